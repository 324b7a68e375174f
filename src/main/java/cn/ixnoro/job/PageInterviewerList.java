/*
 * Shows a screen that hosts InterviewerListFragment in its content container and closes when the
 * back view is tapped. onDestroy cancels any requests registered under this activity.
 */
package cn.ixnoro.job;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import cn.ixnoro.job.api.ApiClient;
import cn.ixnoro.job.fragment.InterviewerListFragment;

public class PageInterviewerList extends BaseFragmentActivity {

    private View backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_interviewer_list_man);
        backButton = findViewById(R.id.page_interviewer_list_main_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageInterviewerList.this.finish();
            }
        });
        // The fragment is added only on a fresh start. After recreation the fragment manager
        // restores the existing one, so adding it again would stack a duplicate list.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            InterviewerListFragment frag = (InterviewerListFragment) Fragment.instantiate(this, InterviewerListFragment.class.getName());
            ft.add(R.id.page_interviewer_list_main_content, frag).commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ApiClient.getInstance().cancelRequests(this);
    }

}
