/*
 * Shows the tip page opened from the tip banner on the message list, with a back control that
 * closes it.
 */
package cn.ixnoro.job;

import android.os.Bundle;
import android.view.View;

public class PageReceiveMsgTip extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.page_receive_msg_tip);

        View back = findViewById(R.id.page_receive_msg_tip_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
