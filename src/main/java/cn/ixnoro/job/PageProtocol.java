/*
 * Shows the static protocol page, with a back control that closes it.
 */
package cn.ixnoro.job;

import android.os.Bundle;
import android.view.View;

public class PageProtocol extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.page_protocol);

        View back = findViewById(R.id.page_protocol_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
