/*
 * Shows a static guide image picked by the stored user type, with a back button that closes the
 * page.
 */
package cn.ixnoro.job;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.ixnoro.job.event.Preferences;

public class PageApplyGuide extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.page_apply_guide);

        View back = findViewById(R.id.page_apply_guide_back);
        ImageView tip = (ImageView) findViewById(R.id.page_apply_guide_tip);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        int type = Preferences.getUserType();
        // Only user type 1 gets the applicant image; every other type, including unset ones, gets
        // the interviewer image.
        if (type == 1) {
            tip.setImageResource(R.drawable.icon_apply_guide_4);
        } else {
            tip.setImageResource(R.drawable.icon_apply_guide_interviewer);
        }
    }
}
