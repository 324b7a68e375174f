/*
 * Lets the user edit an interviewer's company, job, email and short introduction, then sends them
 * to the server. onCreate reads the launching intent's extras into string fields and copies them
 * into the inputs. Both save buttons call submit, which reads the inputs back into those same
 * fields, checks them and sends the update request. On a successful reply, submitCallback returns
 * the four values to the caller as the activity result, and it opens the company page next when
 * the intent carried a non-empty "from" extra. onDestroy asks ApiClient to cancel the requests
 * made for this activity.
 */
package cn.ixnoro.job;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.ixnoro.job.api.APIConfig;
import cn.ixnoro.job.api.ApiClient;
import cn.ixnoro.job.api.ApiResult;
import cn.ixnoro.job.api.RequestParams;
import cn.ixnoro.job.api.ResponseHandler;
import cn.ixnoro.job.event.AppConfig;
import cn.ixnoro.job.util.Utils;

import com.gc.materialdesign.views.ButtonRectangle;

import org.json.JSONObject;

public class PageInterviewerBaseDetail extends BaseActivity {
    
    private View backButton;
    private View companyRow;
    private View jobRow;
    private View emailRow;
    private View introRow;
    
    private EditText companyInput;
    private EditText jobInput;
    private EditText emailInput;
    private EditText introInput;
    
    private ButtonRectangle saveButton;
    private View smallSaveButton;
    
    private String company;
    private String job;
    private String email;
    private String shortIntro;
    private String fromPage;
    
    /**
     * When an input gains focus, its cursor moves to the end of any existing text, so typing
     * appends to the prefilled value instead of inserting at the tapped spot. An empty input is
     * left alone because there is nothing to move past. The cast to EditText holds because
     * onCreate attaches this listener only to the four inputs.
     */
    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                String txt = ((EditText) v).getText().toString();
                if (!TextUtils.isEmpty(txt)) {
                    ((EditText) v).setSelection(txt.length());
                }
            }
        }
    };
    
    /**
     * One handler serves every clickable view. A tap on a row moves focus into that row's input,
     * so the whole row acts as the touch target. The small and large save buttons both go through
     * submit.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.page_interviewer_base_detail_back:
                    PageInterviewerBaseDetail.this.finish();
                    break;
                    
                case R.id.page_interviewer_base_detail_small_save:
                case R.id.page_interviewer_base_detail_save:
                    submit();
                    break;
                    
                case R.id.page_interviewer_base_detail_company_view:
                    companyInput.requestFocus();
                    break;
                    
                case R.id.page_interviewer_base_detail_job_view:
                    jobInput.requestFocus();
                    break;
                    
                case R.id.page_interviewer_base_detail_email_view:
                    emailInput.requestFocus();
                    break;
                    
                case R.id.page_interviewer_base_detail_intro_view:
                    introInput.requestFocus();
                    break;
            }
        }
    };
    
    /**
     * hideLoading runs first on both the success and the error path, so the loading shown by
     * submit is always dismissed. When Utils.handleResponse returns null, nothing further happens
     * here and no toast is shown.
     */
    private ResponseHandler submitCallback = new ResponseHandler() {
        @Override
        public void onSuccess(JSONObject content, RequestParams params) {
            hideLoading();
            ApiResult result = Utils.handleResponse(PageInterviewerBaseDetail.this, content);
            if (result != null) {
                if (result.isSuccess()) {

                    // Records in the shared AppConfig that the base details have been filled in,
                    // before any navigation happens.
                    AppConfig.getInstance().setFullInterviewerBaseDetail(true);

                    // A non-empty "from" means this screen was opened as one step of a sequence,
                    // so the company page is started next. That page receives this class's simple
                    // name as its "from". Otherwise only a success toast is shown.
                    if (!TextUtils.isEmpty(fromPage)) {
                        Intent intentCompany = new Intent(PageInterviewerBaseDetail.this, PageInterviewerCompany.class);
                        intentCompany.putExtra("from", PageInterviewerBaseDetail.class.getSimpleName());
                        PageInterviewerBaseDetail.this.startActivity(intentCompany);
                    } else {
                        showToast(R.string.submit_success);
                    }
                    
                    // The result carries the field values that submit stored, which are exactly
                    // the strings that were sent, so the caller can show them without reading the
                    // server again.
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("company", company);
                    resultIntent.putExtra("job", job);
                    resultIntent.putExtra("email", email);
                    resultIntent.putExtra("shortIntro", shortIntro);
                    setResult(RESULT_OK, resultIntent);
                    
                    // The activity finishes even after starting the company page, so pressing back
                    // from that page does not return here.
                    PageInterviewerBaseDetail.this.finish();
                } else {
                    showToast(R.string.submit_fail);
                    
                }
            }
        }

        // On a request failure only the loading is dismissed and a toast is shown. The inputs keep
        // what the user typed, so save can simply be pressed again.
        @Override
        public void showError(int status) {
            hideLoading();
            showToast(R.string.submit_fail);
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_interviewer_base_detail);
        
        backButton = findViewById(R.id.page_interviewer_base_detail_back);
        companyRow = findViewById(R.id.page_interviewer_base_detail_company_view);
        companyInput = (EditText) findViewById(R.id.page_interviewer_base_detail_company);
        jobRow = findViewById(R.id.page_interviewer_base_detail_job_view);
        jobInput = (EditText) findViewById(R.id.page_interviewer_base_detail_job);
        emailRow = findViewById(R.id.page_interviewer_base_detail_email_view);
        emailInput = (EditText) findViewById(R.id.page_interviewer_base_detail_email);
        introRow = findViewById(R.id.page_interviewer_base_detail_intro_view);
        introInput = (EditText) findViewById(R.id.page_interviewer_base_detail_intro);
        saveButton = (ButtonRectangle) findViewById(R.id.page_interviewer_base_detail_save);
        smallSaveButton = findViewById(R.id.page_interviewer_base_detail_small_save);
        
        backButton.setOnClickListener(clickListener);
        saveButton.setOnClickListener(clickListener);
        smallSaveButton.setOnClickListener(clickListener);
        companyRow.setOnClickListener(clickListener);
        jobRow.setOnClickListener(clickListener);
        emailRow.setOnClickListener(clickListener);
        introRow.setOnClickListener(clickListener);
        
        companyInput.setOnFocusChangeListener(focusChangeListener);
        jobInput.setOnFocusChangeListener(focusChangeListener);
        emailInput.setOnFocusChangeListener(focusChangeListener);
        introInput.setOnFocusChangeListener(focusChangeListener);
        
        // "from" falls back to "" when it is absent, which submitCallback treats as a standalone
        // edit. The other keys may come back null, and showBaseDetail handles that.
        Bundle bundle = getIntent().getExtras();
        company = bundle.getString("company");
        job = bundle.getString("job");
        email = bundle.getString("email");
        shortIntro = bundle.getString("shortIntro");
        fromPage = bundle.getString("from", "");
        showBaseDetail();
    }
    
    /**
     * Copies the four fields into their inputs. A null or empty value is written as "", so a null
     * extra never reaches setText.
     */
    private void showBaseDetail() {
        
        if (TextUtils.isEmpty(company)) {
            companyInput.setText("");
        } else {
            companyInput.setText(company);
        }
        
        if (TextUtils.isEmpty(job)) {
            jobInput.setText("");
        } else {
            jobInput.setText(job);
        }
        
        if (TextUtils.isEmpty(email)) {
            emailInput.setText("");
        } else {
            emailInput.setText(email);
        }
        
        if (TextUtils.isEmpty(shortIntro)) {
            introInput.setText("");
        } else {
            introInput.setText(shortIntro);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        ApiClient.getInstance().cancelRequests(this);
    }

    /**
     * The inputs are checked in the order company, job, introduction, and the first empty one
     * shows its tip and stops without sending. The emptiness test removes only ASCII spaces, so "
     * " is rejected, while a tab or a full-width space counts as content. The untrimmed text is
     * what gets stored and sent: " Acme " goes out with its spaces. Each field is overwritten as
     * soon as it is read, even if a later check fails.
     */
    private void submit() {
        company = companyInput.getText().toString();
        String companyNameStr = company.replaceAll(" ", "");
        if (TextUtils.isEmpty(companyNameStr)) {
            showToast(R.string.interviewer_base_detail_company_tip);
            return;
        }
        
        job = jobInput.getText().toString();
        String jobStr = job.replaceAll(" ", "");
        if (TextUtils.isEmpty(jobStr)) {
            showToast(R.string.interviewer_base_detail_job_tip);
            return;
        }
        
        shortIntro = introInput.getText().toString();
        String shortIntroStr = shortIntro.replaceAll(" ", "");
        if (TextUtils.isEmpty(shortIntroStr)) {
            showToast(R.string.interviewer_base_detail_short_intro_tip);
            return;
        }

        // Email is not checked, so an empty input is sent as "".
        email = emailInput.getText().toString();
        
        
        // The loading shown here is dismissed in submitCallback, on both success and error.
        showLoading(getString(R.string.submit_ing));
        RequestParams param = Utils.buildCommonParams();
        param.put("company", company);
        param.put("job", job);
        param.put("email", email);
        param.put("shortIntro", shortIntro);
        ApiClient.getInstance().request(APIConfig.API.UpdateInterviewerBaseDetail, param, submitCallback, this);
    }
}
