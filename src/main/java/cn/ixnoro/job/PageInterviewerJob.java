/*
 * Lets the user set up to three job choices, each held as a category id and a job code. The
 * starting values come from the launching intent's extras and are returned as RESULT_OK when the
 * screen closes. Tapping one of the three slots highlights its underline and opens a JobDialog,
 * and the selection is written back into that slot. The back view and the system back key both go
 * through onBackPressed, so each of these exits returns the current values.
 */
package cn.ixnoro.job;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixnoro.job.util.Utils;
import cn.ixnoro.job.category.JobRepository;
import cn.ixnoro.job.widget.JobDialog;

public class PageInterviewerJob extends BaseActivity {
    private View backView;

    /**
     * The three slots are parallel: the text, the active and disabled underlines, the category and
     * the code with suffix N all belong to slot N.
     */
    private TextView jobText1, jobText2, jobText3;
    private ImageView jobLine1, jobLine1Disabled, jobLine2, jobLine2Disabled, jobLine3, jobLine3Disabled;
    /**
     * A category of 0 and a code of "" are what an unset slot holds when the extras do not provide
     * one.
     */
    private int jobCate1, jobCate2, jobCate3;
    private String jobCode1, jobCode2, jobCode3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_interviewer_job);

        backView = findViewById(R.id.page_interviewer_job_back);

        jobText1 = (TextView) findViewById(R.id.page_interviewer_job_1);
        jobText2 = (TextView) findViewById(R.id.page_interviewer_job_2);
        jobText3 = (TextView) findViewById(R.id.page_interviewer_job_3);
        jobLine1 = (ImageView) findViewById(R.id.page_interviewer_job_1_line);
        jobLine1Disabled = (ImageView) findViewById(R.id.page_interviewer_job_1_line_disable);
        jobLine2 = (ImageView) findViewById(R.id.page_interviewer_job_2_line);
        jobLine2Disabled = (ImageView) findViewById(R.id.page_interviewer_job_2_line_disable);
        jobLine3 = (ImageView) findViewById(R.id.page_interviewer_job_3_line);
        jobLine3Disabled = (ImageView) findViewById(R.id.page_interviewer_job_3_line_disable);

        // getExtras returns null when the intent carries no extras, so this screen must be started
        // with an extras bundle.
        Bundle bundle = getIntent().getExtras();
        jobCate1 = bundle.getInt("jobCate1", 0);
        jobCate2 = bundle.getInt("jobCate2", 0);
        jobCate3 = bundle.getInt("jobCate3", 0);
        jobCode1 = bundle.getString("jobCode1", "");
        jobCode2 = bundle.getString("jobCode2", "");
        jobCode3 = bundle.getString("jobCode3", "");

        // A slot with an empty code keeps the layout's default text; otherwise its name is looked
        // up from the code.
        if (!TextUtils.isEmpty(jobCode1)) {
            jobText1.setText(JobRepository.getInstance().getJobName(jobCode1));
        }
        if (!TextUtils.isEmpty(jobCode2)) {
            jobText2.setText(JobRepository.getInstance().getJobName(jobCode2));
        }
        if (!TextUtils.isEmpty(jobCode3)) {
            jobText3.setText(JobRepository.getInstance().getJobName(jobCode3));
        }

        backView.setOnClickListener(clickListener);
        jobText1.setOnClickListener(clickListener);
        jobText2.setOnClickListener(clickListener);
        jobText3.setOnClickListener(clickListener);
    }

    /**
     * Does not call super: it sets the result first and then finishes, so slots the user never
     * changed return exactly the values that came in.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("jobCate1", jobCate1);
        intent.putExtra("jobCate2", jobCate2);
        intent.putExtra("jobCate3", jobCate3);
        intent.putExtra("jobCode1", jobCode1);
        intent.putExtra("jobCode2", jobCode2);
        intent.putExtra("jobCode3", jobCode3);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.page_interviewer_job_back:
                    onBackPressed();
                    break;
                case R.id.page_interviewer_job_1:
                case R.id.page_interviewer_job_2:
                case R.id.page_interviewer_job_3:
                    // The tab highlight changes before the dialog opens, so the chosen slot is
                    // marked even if nothing is selected.
                    updateJobTabs(v.getId());
                    showJobPicker(v.getId());
                    break;
            }
        }
    };

    /**
     * Resets all three slots to the disabled underline, then enables only the one tapped; for
     * example, tapping slot 2 leaves just jobLine2 visible.
     */
    private void updateJobTabs(int viewId) {
        jobLine1.setVisibility(View.INVISIBLE);
        jobLine1Disabled.setVisibility(View.VISIBLE);
        jobLine2.setVisibility(View.INVISIBLE);
        jobLine2Disabled.setVisibility(View.VISIBLE);
        jobLine3.setVisibility(View.INVISIBLE);
        jobLine3Disabled.setVisibility(View.VISIBLE);

        switch (viewId) {
            case R.id.page_interviewer_job_1:
                jobLine1.setVisibility(View.VISIBLE);
                jobLine1Disabled.setVisibility(View.INVISIBLE);
                break;
            case R.id.page_interviewer_job_2:
                jobLine2.setVisibility(View.VISIBLE);
                jobLine2Disabled.setVisibility(View.INVISIBLE);
                break;
            case R.id.page_interviewer_job_3:
                jobLine3.setVisibility(View.VISIBLE);
                jobLine3Disabled.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * viewId is captured so the listener knows which slot to fill; nothing changes unless the
     * dialog calls onSelect.
     */
    private void showJobPicker(final int viewId) {
        JobDialog.OnJobSelectListener listener = new JobDialog.OnJobSelectListener() {
            @Override
            public void onSelect(int cateId, String jobCode, String jobName) {
                switch (viewId) {
                    case R.id.page_interviewer_job_1:
                        jobCate1 = cateId;
                        jobCode1 = jobCode;
                        jobText1.setText(jobName);
                        break;
                    case R.id.page_interviewer_job_2:
                        jobCate2 = cateId;
                        jobCode2 = jobCode;
                        jobText2.setText(jobName);
                        break;
                    case R.id.page_interviewer_job_3:
                        jobCate3 = cateId;
                        jobCode3 = jobCode;
                        jobText3.setText(jobName);
                        break;
                }
            }
        };
        JobDialog dlg = new JobDialog(PageInterviewerJob.this, listener);
        dlg.show();
    }

}
