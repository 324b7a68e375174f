/*
 * Adds, edits or deletes one interviewer work-history entry held in a Career object. onCreate
 * takes an optional "career" extra. Without one, it creates a blank Career and sets isNewCareer.
 * Only an entry whose mCareerId is above 0 has its values shown and the remove button revealed.
 * Company and job are copied from the inputs at save time, while the year range is written into
 * career straight from the ChooseYearDialog callback. The save and remove callbacks return a
 * Career and an "opt" of "add", "update" or "remove" to the caller, then finish. highlightField
 * turns on at most one field underline per call.
 */
package cn.ixnoro.job;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixnoro.job.api.APIConfig;
import cn.ixnoro.job.api.ApiClient;
import cn.ixnoro.job.api.ApiResult;
import cn.ixnoro.job.api.JsonHelper;
import cn.ixnoro.job.api.JsonModelMapper;
import cn.ixnoro.job.api.RequestParams;
import cn.ixnoro.job.api.ResponseHandler;
import cn.ixnoro.job.model.Career;
import cn.ixnoro.job.util.DateUtil;
import cn.ixnoro.job.util.Utils;
import cn.ixnoro.job.widget.ChooseYearDialog;

import com.gc.materialdesign.views.ButtonRectangle;
import com.gc.materialdesign.widgets.Dialog;

import java.util.Date;

import org.json.JSONObject;

/**
 * 添加和编辑面试官经历
 *
 */
public class PageInterviewerCareer extends BaseActivity {
    
    private View backButton;
    private View companyRow;
    private View jobRow;
    private View yearRow;
    
    private EditText companyInput;
    private EditText jobInput;
    
    private TextView yearText;

    private ImageView companyLine;
    private ImageView companyLineDisabled;
    private ImageView jobLine;
    private ImageView jobLineDisabled;
    private ImageView yearLine;
    private ImageView yearLineDisabled;
    
    private ButtonRectangle saveButton;
    private ButtonRectangle removeButton;
    private View smallSaveButton;
    
    private Career career;
    private boolean isNewCareer;
    
    /**
     * The year row has no input to focus, so it opens the year dialog and highlights itself. It
     * passes the row view, whose id matches the year case in highlightField. Company and job are
     * highlighted by their focus listeners instead.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.page_interviewer_career_back:
                    PageInterviewerCareer.this.finish();
                    break;
                    
                case R.id.page_interviewer_career_small_save:
                case R.id.page_interviewer_career_save_btn:
                    save();
                    break;
                    
                case R.id.page_interviewer_career_company_view:
                    companyInput.requestFocus();
                    break;
                    
                case R.id.page_interviewer_career_job_view:
                    jobInput.requestFocus();
                    break;

                case R.id.page_interviewer_career_year_view:
                    chooseYearRange();
                    highlightField(v);
                    
                    break;
                    
                case R.id.page_interviewer_career_remove_btn:
                    confirmRemove();
                    break;
            }
        }
    };
    
    /**
     * The Career put in the result is parsed from the "career" object of the reply data, not taken
     * from the local copy, so the caller gets the entry as the server returned it. isNewCareer
     * decides whether the caller is told "add" or "update".
     */
    private ResponseHandler saveCallback = new ResponseHandler() {
        @Override
        public void onSuccess(JSONObject content, RequestParams params) {
            hideLoading();
            ApiResult result = Utils.handleResponse(PageInterviewerCareer.this, content);
            if (result != null) {
                if (result.isSuccess()) {
                    showToast(R.string.submit_success);
                    
                    Career respCareer = JsonModelMapper.parseCareer(JsonHelper.getObject(result.getJsonData(), "career"));
                    
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("career", respCareer);
                    if (isNewCareer) {
                        resultIntent.putExtra("opt", "add");
                    } else {
                        resultIntent.putExtra("opt", "update");
                    }
                    setResult(RESULT_OK, resultIntent);
                    PageInterviewerCareer.this.finish();
                } else {
                    showToast(R.string.submit_fail);
                }
            }
        }

        @Override
        public void showError(int status) {
            hideLoading();
            showToast(R.string.submit_fail);
        }
    };
    
    /**
     * The result carries the local career, because the reply is not parsed for an entry. The
     * caller finds the row to drop by matching its mCareerId.
     */
    private ResponseHandler removeCallback = new ResponseHandler() {
        @Override
        public void onSuccess(JSONObject content, RequestParams params) {
            hideLoading();
            ApiResult result = Utils.handleResponse(PageInterviewerCareer.this, content);
            if (result != null) {
                if (result.isSuccess()) {
                    showToast(R.string.submit_success);
                    
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("career", career);
                    resultIntent.putExtra("opt", "remove");
                    setResult(RESULT_OK, resultIntent);
                    PageInterviewerCareer.this.finish();
                } else {
                    showToast(R.string.submit_fail);
                }
            }
        }

        @Override
        public void showError(int status) {
            hideLoading();
            showToast(R.string.submit_fail);
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_interviewer_career);
        
        backButton = findViewById(R.id.page_interviewer_career_back);
        companyRow = findViewById(R.id.page_interviewer_career_company_view);
        companyInput = (EditText) findViewById(R.id.page_interviewer_career_company);
        jobRow = findViewById(R.id.page_interviewer_career_job_view);
        jobInput = (EditText) findViewById(R.id.page_interviewer_career_job);
        yearRow = findViewById(R.id.page_interviewer_career_year_view);
        yearText = (TextView) findViewById(R.id.page_interviewer_career_year);

        companyLine = (ImageView) findViewById(R.id.page_interviewer_career_company_line);
        companyLineDisabled = (ImageView) findViewById(R.id.page_interviewer_career_company_line_disable);
        jobLine = (ImageView) findViewById(R.id.page_interviewer_career_job_line);
        jobLineDisabled = (ImageView) findViewById(R.id.page_interviewer_career_job_line_disable);
        yearLine = (ImageView) findViewById(R.id.page_interviewer_career_year_line);
        yearLineDisabled = (ImageView) findViewById(R.id.page_interviewer_career_year_line_disable);
        
        saveButton = (ButtonRectangle) findViewById(R.id.page_interviewer_career_save_btn);
        removeButton = (ButtonRectangle) findViewById(R.id.page_interviewer_career_remove_btn);
        smallSaveButton = findViewById(R.id.page_interviewer_career_small_save);
        
        backButton.setOnClickListener(clickListener);
        saveButton.setOnClickListener(clickListener);
        removeButton.setOnClickListener(clickListener);
        smallSaveButton.setOnClickListener(clickListener);
        companyRow.setOnClickListener(clickListener);
        jobRow.setOnClickListener(clickListener);
        yearRow.setOnClickListener(clickListener);
        
        // The bundle is null when the screen is opened from the list's add button, because that
        // intent carries no extras. A missing or null "career" both lead to a new blank entry.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            career = (Career) bundle.getSerializable("career");
        }
        if (career == null) {
            career = new Career();
            isNewCareer = true;
        } else {
            isNewCareer = false;
        }
        
        // Remove stays hidden unless the entry has an id above 0. Only such entries get their
        // company, job and years copied into the views.
        removeButton.setVisibility(View.GONE);
        if (career.mCareerId > 0) {
            companyInput.setText(career.mCompany);
            jobInput.setText(career.mJob);

            // Builds the year label. Start "2010" with end "2014" gives "2010 - 2014". A start
            // with no end gives "2010". An end with no start gives " - 2014".
            String text = "";
            if (!TextUtils.isEmpty(career.mStartYear)) {
                text = career.mStartYear;
            }
            if (!TextUtils.isEmpty(career.mEndYear)) {
                text = text + " - " + career.mEndYear;
            }
            
            yearText.setText(text);
            
            removeButton.setVisibility(View.VISIBLE);
        }

        // Gaining focus highlights this input. Losing focus clears every highlight, including the
        // year row's.
        companyInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    highlightField(v);
                } else {
                    highlightField(null);
                }
            }
        });
        jobInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    highlightField(v);
                } else {
                    highlightField(null);
                }
            }
        });
    }
    
    /**
     * First resets all three underlines to their inactive images, then activates the one whose
     * view id matches. A null view, or an id not listed, leaves every underline inactive. The
     * company and job cases match the input ids, while the year case matches the row id.
     */
    private void highlightField(View v) {
        companyLine.setVisibility(View.INVISIBLE);
        companyLineDisabled.setVisibility(View.VISIBLE);
        jobLine.setVisibility(View.INVISIBLE);
        jobLineDisabled.setVisibility(View.VISIBLE);
        yearLine.setVisibility(View.INVISIBLE);
        yearLineDisabled.setVisibility(View.VISIBLE);
        
        if (v == null) {
            return;
        } else {
            switch (v.getId()) {
                case R.id.page_interviewer_career_company:
                    companyLine.setVisibility(View.VISIBLE);
                    companyLineDisabled.setVisibility(View.INVISIBLE);
                    break;
                    
                case R.id.page_interviewer_career_job:
                    jobLine.setVisibility(View.VISIBLE);
                    jobLineDisabled.setVisibility(View.INVISIBLE);
                    break;
                    
                case R.id.page_interviewer_career_year_view:
                    yearLine.setVisibility(View.VISIBLE);
                    yearLineDisabled.setVisibility(View.INVISIBLE);
                    break;
            }
        }
    }
    
    /**
     * The listener writes the chosen years into career and the label right away, so save reads
     * mStartYear and mEndYear from career rather than from any input.
     */
    private void chooseYearRange() {
        ChooseYearDialog.YearRangeSelectListener yearListener = new ChooseYearDialog.YearRangeSelectListener() {
            @Override
            public void onYearRangeSelected(String startYear, String endYear) {
                String text = startYear + " - " + endYear;
                career.mStartYear = startYear;
                career.mEndYear = endYear;
                yearText.setText(text);
            }
        };
        
        // The upper bound of both ranges is the device clock's year, raised to 2015 when the clock
        // reads earlier. Both the start and end ranges run from 1980 to that year.
        Date now = new Date();
        String year = DateUtil.format2(now, "yyyy");
        int yearInt = Integer.parseInt(year);
        if (yearInt < 2015) {
            yearInt = 2015;
        }
        int startYearRange[] = {1980, yearInt};
        int endYearRange[] = {1980, yearInt};
        
        // The entry's current start and end years are passed as the dialog's starting selection.
        // Both may be null for a new entry.
        ChooseYearDialog dlg = new ChooseYearDialog(this, 
                getString(R.string.interviewer_career_year), 
                career.mStartYear, career.mEndYear, 
                yearListener, startYearRange, endYearRange, 
                true, 30, 30);
        dlg.show();
    }

    /**
     * Company and job use the same space-only emptiness check as the base detail screen.
     * career.mCompany is assigned before the job check, so a failed save can leave career partly
     * updated. A start year is required; the end year is sent even when empty.
     */
    private void save() {
        String company = companyInput.getText().toString();
        String companyStr = company.replaceAll(" ", "");
        if (TextUtils.isEmpty(companyStr)) {
            showToast(R.string.interviewer_career_company_tip);
            return;
        }
        career.mCompany = company;
        
        String job = jobInput.getText().toString();
        String jobStr = job.replaceAll(" ", "");
        if (TextUtils.isEmpty(jobStr)) {
            showToast(R.string.interviewer_career_job_tip);
            return;
        }
        career.mJob = job;
        
        if (TextUtils.isEmpty(career.mStartYear)) {
            showToast(R.string.interviewer_career_year_empty_hint);
            return;
        }
        
        showLoading(getString(R.string.submit_ing));
        RequestParams param = Utils.buildCommonParams();
        // The same UpdateInterviewerCareer call serves both add and edit, with the id sent as it
        // stands. isNewCareer, not the id, decides which opt is reported back.
        param.put("id", career.mCareerId);
        param.put("company", career.mCompany);
        param.put("job", career.mJob);
        param.put("startYear", career.mStartYear);
        param.put("endYear", career.mEndYear);
        ApiClient.getInstance().request(APIConfig.API.UpdateInterviewerCareer, param, saveCallback, this);
    }
    
    /**
     * The delete request is sent only when the accept button is pressed. Cancel just closes the
     * dialog.
     */
    private void confirmRemove() {
        Dialog dialog = new Dialog(this, 
                getString(R.string.app_name), 
                getString(R.string.interviewer_career_remove_tip));
        dialog.setAcceptText(getString(R.string.confirm));
        dialog.setCancelText(getString(R.string.cancel));
        dialog.setOnAcceptButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeCareer();
            }
        });
        dialog.show();
    }
    
    /**
     * Only the entry's id is sent. removeCallback then returns the local career to the list.
     */
    private void removeCareer() {
        showLoading(getString(R.string.submit_ing));
        RequestParams param = Utils.buildCommonParams();
        param.put("id", career.mCareerId);
        ApiClient.getInstance().request(APIConfig.API.RemoveInterviewerCareer, param, removeCallback, this);
    }
}
