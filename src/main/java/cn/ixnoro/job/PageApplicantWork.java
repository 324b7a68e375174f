/*
 * Lets an applicant edit the expected job, salary and city, then save them. onCreate loads the
 * starting values from intent extras into the fields jobCode, jobCate, salary, city and from, and
 * showWork renders them. Each row opens a dialog whose listener overwrites the matching field and
 * label. Both save buttons call submit, which validates the three values, sends
 * UpdateApplicantExpectWork, and on success marks the expectation complete in AppConfig, may open
 * the career page when "from" is set, returns the values with RESULT_OK and finishes.
 */
package cn.ixnoro.job;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.ixnoro.job.api.APIConfig;
import cn.ixnoro.job.api.ApiClient;
import cn.ixnoro.job.api.ApiResult;
import cn.ixnoro.job.api.RequestParams;
import cn.ixnoro.job.api.ResponseHandler;
import cn.ixnoro.job.category.JobRepository;
import cn.ixnoro.job.event.AppConfig;
import cn.ixnoro.job.util.Utils;
import cn.ixnoro.job.widget.ChooseListDialog;
import cn.ixnoro.job.widget.JobDialog;
import cn.ixnoro.job.widget.SalaryInputDialog;

import com.gc.materialdesign.views.ButtonRectangle;

import org.json.JSONObject;

/**
 * 求职者期望岗位
 */
public class PageApplicantWork extends BaseActivity {

    private View backButton;
    private View jobView;
    private View salaryView;
    private View cityView;
    private TextView jobText;
    private TextView salaryText;
    private TextView cityText;

    private ButtonRectangle saveButton;
    private View smallSaveButton;

    /**
     * The values being edited, changed by the dialogs and sent by submit; a city of 0 means none
     * chosen, because only values above 0 count as set.
     */
    private String jobCode;
    private int jobCate;
    private String salary;
    private int city;

    /**
     * Empty unless the caller passes "from"; a non-empty value changes what happens after a
     * successful save.
     */
    private String from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.page_applicant_work);

        backButton = findViewById(R.id.page_applicant_work_back);
        jobView = findViewById(R.id.page_applicant_work_expect_job);
        salaryView = findViewById(R.id.page_applicant_work_expect_salary);
        cityView = findViewById(R.id.page_applicant_work_expect_city);
        jobText = (TextView) findViewById(R.id.page_applicant_work_expect_job_txt);
        salaryText = (TextView) findViewById(R.id.page_applicant_work_expect_salary_txt);
        cityText = (TextView) findViewById(R.id.page_applicant_work_expect_city_txt);

        saveButton = (ButtonRectangle) findViewById(R.id.page_applicant_work_save);
        smallSaveButton = findViewById(R.id.page_applicant_work_small_save);

        // Extras must be present; a missing jobCode or salary becomes null and a missing jobCate
        // or city becomes 0, which showWork renders as blank.
        Bundle bundle = getIntent().getExtras();
        jobCode = bundle.getString("jobCode");
        jobCate = bundle.getInt("jobCate");
        salary = bundle.getString("salary");
        city = bundle.getInt("city");
        from = bundle.getString("from", "");

        backButton.setOnClickListener(clickListener);
        jobView.setOnClickListener(clickListener);
        salaryView.setOnClickListener(clickListener);
        cityView.setOnClickListener(clickListener);

        saveButton.setOnClickListener(clickListener);
        smallSaveButton.setOnClickListener(clickListener);

        showWork();
    }

    /**
     * Example: salary "15" shows "15K", while city 0 or an empty jobCode shows an empty label.
     */
    private void showWork() {
        if (TextUtils.isEmpty(jobCode)) {
            jobText.setText("");
        } else {
            jobText.setText(JobRepository.getInstance().getJobName(jobCode));
        }

        if (TextUtils.isEmpty(salary)) {
            salaryText.setText("");
        } else {
            salaryText.setText(salary + "K");
        }

        if (city > 0) {
            cityText.setText(Utils.cityName(city));
        } else {
            cityText.setText("");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ApiClient.getInstance().cancelRequests(this);
    }

    /**
     * One shared listener dispatches by view id; the small and the large save button both end in
     * submit.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.page_applicant_work_back:
                    finish();
                    break;

                case R.id.page_applicant_work_small_save:
                case R.id.page_applicant_work_save:
                    submit();
                    break;

                case R.id.page_applicant_work_expect_job:
                    chooseJob();
                    break;

                case R.id.page_applicant_work_expect_salary:
                    inputSalary();
                    break;

                case R.id.page_applicant_work_expect_city:
                    chooseCity();
                    break;
            }
        }
    };

    private void chooseJob() {
        JobDialog.OnJobSelectListener listener = new JobDialog.OnJobSelectListener() {
            @Override
            public void onSelect(int cateId, String jobCode, String jobName) {
                // jobCate and jobCode are updated together so submit sends a matching pair; the
                // label uses the dialog's jobName rather than a repository lookup.
                jobCate = cateId;
                PageApplicantWork.this.jobCode = jobCode;
                jobText.setText(jobName);
            }
        };
        JobDialog dlg = new JobDialog(this, listener);
        dlg.show();
    }

    private void inputSalary() {
        SalaryInputDialog.SalaryInputListener listener = new SalaryInputDialog.SalaryInputListener() {
            @Override
            public void onConfirm(String text) {
                // The confirmed text is stored as is and shown with "K" appended; onCancel leaves
                // the previous salary in place.
                PageApplicantWork.this.salary = text;
                salaryText.setText(text + "K");
            }

            @Override
            public void onCancel() {

            }
        };
        // The current salary is passed in as the dialog's starting value.
        SalaryInputDialog dlg = new SalaryInputDialog(this, salary, listener);
        dlg.show();
    }

    private void chooseCity() {
        String[] names = {getString(R.string.city_sh), getString(R.string.city_bj), getString(R.string.city_hz),
                getString(R.string.city_sz), getString(R.string.city_gz),
                getString(R.string.city_chengdu), getString(R.string.city_wuhan), getString(R.string.city_nanjing),
                getString(R.string.city_zhuhai), getString(R.string.city_other)};
        // city codes, in the same order as the names above
        int[] codes = {1, 2, 3, 4, 5, 7, 8, 9, 10, 6};
        ChooseListDialog.ChoiceListener listener = new ChooseListDialog.ChoiceListener() {
            @Override
            public void onChoiceSelected(String name, Object tag) {
                // The selected tag is unboxed into city; with codes paired to names by position,
                // choosing the last name stores 6.
                city = (Integer)tag;
                cityText.setText(name);
            }
        };
        ChooseListDialog dlg = new ChooseListDialog(this, getString(R.string.reg_city), names, codes, listener);
        dlg.show();
    }

    /**
     * Checks job, then salary, then city, and reports only the first missing one; city < 1 catches
     * the unset default 0.
     */
    private void submit() {
        if (TextUtils.isEmpty(jobCode)) {
            showToast(R.string.applicant_expect_job_tip);
        } else if (TextUtils.isEmpty(salary)) {
            showToast(R.string.applicant_expect_salary_tip);
        } else if (city < 1) {
            showToast(R.string.applicant_expect_city_tip);
        } else {
            showLoading(getString(R.string.submit_ing));
            RequestParams param = Utils.buildCommonParams();

            param.put("jobCode", jobCode);
            param.put("jobCate", jobCate);
            param.put("salary", salary);
            param.put("city", city);

            ApiClient.getInstance().request(APIConfig.API.UpdateApplicantExpectWork, param, new ResponseHandler() {
                @Override
                public void onSuccess(JSONObject content, RequestParams params) {
                    hideLoading();
                    ApiResult result = Utils.handleResponse(PageApplicantWork.this, content);
                    if (result == null) {
                        return;
                    }
                    if (!result.isSuccess()) {
                        showToast(R.string.submit_fail);
                        return;
                    }
                    // Set before the branch, so the completion flag is recorded whichever path
                    // follows.
                    AppConfig.getInstance().setFullApplicantExpect(true);
                    // When started with "from", no success toast appears, and the career page
                    // opens only if the career part is not yet complete, receiving this class's
                    // simple name as its own "from".
                    if (!TextUtils.isEmpty(from)) {
                        if (!AppConfig.getInstance().isFullApplicantCareer()) {
                            Intent intent = new Intent(PageApplicantWork.this, PageApplicantCareer.class);
                            intent.putExtra("from", PageApplicantWork.class.getSimpleName());
                            startActivity(intent);
                        }
                    } else {
                        showToast(R.string.submit_success);
                    }
                    // In both branches, the saved values go back to the caller in the RESULT_OK
                    // intent before this page finishes.
                    Intent intent = new Intent();
                    intent.putExtra("jobCode", jobCode);
                    intent.putExtra("jobCate", jobCate);
                    intent.putExtra("salary", salary);
                    intent.putExtra("city", city);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }

                @Override
                public void showError(int status) {
                    hideLoading();
                    showToast(R.string.submit_fail);
                }
            }, this);
        }
    }
}
