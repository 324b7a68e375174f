/*
 * Provides the screen for adding, editing or removing one app entry on an applicant profile: its
 * name, its package name and a start–end year range. onCreate reads an optional "index" and a
 * serialized "applicantApp" from the launching intent. With no extras it works on a new entry with
 * index -1, and the remove button stays hidden. One click listener routes taps to focusing an
 * input, the year dialog, saving, or a remove confirmation. Save and remove go through ApiClient,
 * and their response handlers return an intent whose "opt" is "add", "update" or "remove" before
 * finishing.
 */
package cn.ixnoro.job;

import android.app.Activity;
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
import cn.ixnoro.job.model.ApplicantApp;
import cn.ixnoro.job.util.DateUtil;
import cn.ixnoro.job.util.Utils;
import cn.ixnoro.job.widget.ChooseYearDialog;

import com.gc.materialdesign.views.ButtonRectangle;
import com.gc.materialdesign.widgets.Dialog;

import java.util.Date;

import org.json.JSONObject;

public class PageAddAppInfo extends BaseActivity {
    private View backView;
    private View nameView;
    private View yearView;
    private View packageView;
    private EditText nameInput;
    private EditText packageInput;
    private TextView yearText;

    private ImageView nameLine;
    private ImageView nameLineDisable;

    private ImageView yearLine;
    private ImageView yearLineDisable;

    private ImageView packageLine;
    private ImageView packageLineDisable;


    private ButtonRectangle saveButton;
    private ButtonRectangle removeButton;
    private View smallSaveView;

    /**
     * Position of the entry in the caller's list, or -1 when adding; the response handlers echo it
     * back and use it to choose between "add" and "update".
     */
    private int appIndex;
    /**
     * Entry being edited. The year dialog writes its dates here directly, while saveAppInfo copies
     * the name and package here just before sending; after a successful save it is replaced by the
     * server's parsed copy.
     */
    private ApplicantApp applicantApp;

    /**
     * Shared by every clickable view; the small save view and the save button both lead to
     * saveAppInfo. Tapping a row container moves focus to its input, and the focus listeners set
     * in onCreate then swap that row's underline.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.page_add_appinfo_back:
                    finish();
                    break;
                case R.id.page_applicant_appinfo_small_save:
                case R.id.page_add_appinfo_save_btn:
                    saveAppInfo();
                    break;
                case R.id.page_add_appinfo_name_view:
                    nameInput.requestFocus();
                    break;
                case R.id.page_add_appinfo_year_view:
                    // The year row has no focusable input, so its underline is highlighted
                    // directly here instead of through a focus listener.
                    chooseYearRange();
                    showFocusLine(yearText);
                    break;
                case R.id.page_add_appinfo_package_view:
                    packageInput.requestFocus();
                    break;

                case R.id.page_add_appinfo_remove_btn:
                    showRemoveDialog();
                    break;
            }
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.page_add_appinfo);
        backView = findViewById(R.id.page_add_appinfo_back);
        nameView = findViewById(R.id.page_add_appinfo_name_view);
        nameInput = (EditText) findViewById(R.id.page_add_appinfo_name);
        packageView = findViewById(R.id.page_add_appinfo_package_view);
        packageInput = (EditText) findViewById(R.id.page_add_appinfo_package);
        yearView = findViewById(R.id.page_add_appinfo_year_view);
        yearText = (TextView) findViewById(R.id.page_add_appinfo_year);

        nameLine = (ImageView) findViewById(R.id.page_add_appinfo_name_line);
        nameLineDisable = (ImageView) findViewById(R.id.page_add_appinfo_name_line_disable);

        yearLine = (ImageView) findViewById(R.id.page_add_appinfo_year_line);
        yearLineDisable = (ImageView) findViewById(R.id.page_add_appinfo_year_line_disable);

        packageLine = (ImageView) findViewById(R.id.page_add_appinfo_package_line);
        packageLineDisable = (ImageView) findViewById(R.id.page_add_appinfo_package_line_disable);

        saveButton = (ButtonRectangle) findViewById(R.id.page_add_appinfo_save_btn);
        removeButton = (ButtonRectangle) findViewById(R.id.page_add_appinfo_remove_btn);
        smallSaveView = findViewById(R.id.page_applicant_appinfo_small_save);

        backView.setOnClickListener(this.clickListener);
        removeButton.setOnClickListener(this.clickListener);
        saveButton.setOnClickListener(this.clickListener);
        nameView.setOnClickListener(this.clickListener);
        yearView.setOnClickListener(this.clickListener);
        packageView.setOnClickListener(this.clickListener);
        smallSaveView.setOnClickListener(this.clickListener);
        // Hidden by default and shown below only when extras arrive, which marks an existing entry
        // being edited.
        removeButton.setVisibility(View.GONE);

        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            // getInt gives 0 when "index" is missing from a non-null bundle, so a caller that
            // passes extras must include the real index.
            appIndex = bundle.getInt("index");
            applicantApp = (ApplicantApp) bundle.getSerializable("applicantApp");
            removeButton.setVisibility(View.VISIBLE);
        } else {
            appIndex = -1;
            applicantApp = new ApplicantApp();
        }

        // An entry with a positive mAppInfoId has its name locked, and its package too when one is
        // present, leaving only the year range editable; the year underline is highlighted to
        // point there.
        if (applicantApp.mAppInfoId > 0) {
            nameInput.setText(applicantApp.mAppName);
            nameInput.setEnabled(false);
            if (!TextUtils.isEmpty(applicantApp.mAppPackageName)) {
                packageInput.setText(applicantApp.mAppPackageName);
                packageInput.setEnabled(false);
            }
            showFocusLine(yearText);
        } else {
            if (!TextUtils.isEmpty(applicantApp.mAppName)) {
                nameInput.setText(applicantApp.mAppName);
            }
            if (!TextUtils.isEmpty(applicantApp.mAppPackageName)) {
                packageInput.setText(applicantApp.mAppPackageName);
            }
        }

        // Builds the "start - end" label: with both dates set it is "start - end", with only a
        // start it is just the start, and with only an end it becomes " - end".
        String appDate = "";
        if (!TextUtils.isEmpty(applicantApp.mStartDate)) {
            appDate = applicantApp.mStartDate;
        }
        if (!TextUtils.isEmpty(applicantApp.mEndDate)) {
            appDate = appDate + " - " + applicantApp.mEndDate;
        }
        yearText.setText(appDate);

        // Gaining focus highlights this field's underline; losing focus passes null, which leaves
        // every row showing its disabled line.
        nameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showFocusLine(v);
                } else {
                    showFocusLine(null);
                }
            }
        });

        packageInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showFocusLine(v);
                } else {
                    showFocusLine(null);
                }
            }
        });
    }

    /**
     * First resets all three rows to their disabled underline, then turns on the active line for
     * the row whose ID matches v. A null v or an unmatched view leaves all three rows disabled.
     */
    private void showFocusLine(View v) {
        nameLine.setVisibility(View.INVISIBLE);
        nameLineDisable.setVisibility(View.VISIBLE);
        yearLine.setVisibility(View.INVISIBLE);
        yearLineDisable.setVisibility(View.VISIBLE);
        packageLine.setVisibility(View.INVISIBLE);
        packageLineDisable.setVisibility(View.VISIBLE);

        if (v != null) {
            switch (v.getId()) {
                case R.id.page_add_appinfo_name:
                    nameLine.setVisibility(View.VISIBLE);
                    nameLineDisable.setVisibility(View.INVISIBLE);
                    break;
                case R.id.page_add_appinfo_year:
                    yearLine.setVisibility(View.VISIBLE);
                    yearLineDisable.setVisibility(View.INVISIBLE);
                    break;
                case R.id.page_add_appinfo_package:
                    packageLine.setVisibility(View.VISIBLE);
                    packageLineDisable.setVisibility(View.INVISIBLE);
                    break;
            }
        }
    }

    /**
     * Opens the year-range picker preset to the years taken from the stored dates. Its callback
     * stores the picked strings as they are into mStartDate and mEndDate and shows them joined by
     * " - ".
     */
    private void chooseYearRange() {
        ChooseYearDialog.YearRangeSelectListener selectListener = new ChooseYearDialog.YearRangeSelectListener() {
            @Override
            public void onYearRangeSelected(String startYear, String endYear) {
                String yearRange = startYear + " - " + endYear;
                applicantApp.mStartDate = startYear;
                applicantApp.mEndDate = endYear;
                yearText.setText(yearRange);
            }
        };
        String year = "";
        String endYear = "";
        // Stored dates are parsed as yyyy-MM-dd, so "2013-05-20" presets "2013"; if parsing
        // returns null, the preset start year stays empty.
        if (!TextUtils.isEmpty(applicantApp.mStartDate)) {
            Date startDate = DateUtil.parse2(applicantApp.mStartDate, "yyyy-MM-dd");
            if (startDate != null) {
                year = DateUtil.format2(startDate, "yyyy");
            }
        }

        if (!TextUtils.isEmpty(applicantApp.mEndDate)) {
            // The localized "to now" marker is not a date, so it is passed through as the end
            // value instead of being parsed.
            if (applicantApp.mEndDate.equals(Utils.getString2(R.string.to_now))) {
                endYear = Utils.getString2(R.string.to_now);
            } else {
                Date endDate = DateUtil.parse2(applicantApp.mEndDate, "yyyy-MM-dd");
                if (endDate != null) {
                    endYear = DateUtil.format2(endDate, "yyyy");
                }
            }
        }

        // The upper bound is the current year, but never below 2015, and both pickers run from
        // 1980 to it; for example, a current year of 2020 gives {1980, 2020}.
        String currentWorkYear = DateUtil.format2(new Date(), "yyyy");
        int maxWorkYear = Integer.parseInt(currentWorkYear);
        if (maxWorkYear < 2015) {
            maxWorkYear = 2015;
        }
        int[] workYeas = new int[]{1980, maxWorkYear};
        int[] endYears = new int[]{1980, maxWorkYear};

        ChooseYearDialog dlg = new ChooseYearDialog(PageAddAppInfo.this, getString(R.string.applicant_app_year), year, endYear, selectListener, workYeas, endYears, true, 30, 30);
        dlg.show();
    }

    /**
     * Only spaces are stripped for the emptiness check, so a name of "   " shows the empty-name
     * tip and sends nothing. Otherwise the name and package are stored unstripped, and the id,
     * name, package and dates go to UpdateApplicantApp, with submitListener handling the reply.
     */
    private void saveAppInfo() {
        String appName = nameInput.getText().toString();
        String packageName = packageInput.getText().toString();
        String nameStr = appName.replaceAll(" ", "");
        if (TextUtils.isEmpty(nameStr)) {
            showToast(R.string.applicant_app_name_empty_tip);
        } else {
            applicantApp.mAppName = appName;
            applicantApp.mAppPackageName = packageName;

            showLoading(getString(R.string.submit_ing));
            RequestParams param = Utils.buildCommonParams();
            param.put("id", applicantApp.mId);
            param.put("appName", applicantApp.mAppName);
            param.put("packageName", applicantApp.mAppPackageName);
            param.put("startDate", applicantApp.mStartDate);
            param.put("endDate", applicantApp.mEndDate);
            // call api
            ApiClient.getInstance().request(APIConfig.API.UpdateApplicantApp, param, submitListener, this);
        }
    }

    /**
     * Asks for confirmation first; removal starts only from the accept button.
     */
    private void showRemoveDialog() {
        Dialog dialog = new Dialog(this, getString(R.string.app_name), getString(R.string.applicant_app_remove_tip));
        dialog.setAcceptText(getString(R.string.confirm));
        dialog.setCancelText(getString(R.string.cancel));
        dialog.setOnAcceptButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeAppInfo();
            }
        });
        dialog.show();
    }

    /**
     * Sends only the entry's id to RemoveApplicantApp, and removeListener handles the reply.
     */
    private void removeAppInfo() {
        showLoading(getString(R.string.submit_ing));
        RequestParams param = Utils.buildCommonParams();
        param.put("id", applicantApp.mId);
        // call api
        ApiClient.getInstance().request(APIConfig.API.RemoveApplicantApp, param, removeListener, this);
    }

    /**
     * Hides the loading indicator and lets Utils.handleResponse interpret the reply; a null result
     * ends here with no toast. On success the server's "applicantApp" object replaces the local
     * entry and is returned to the caller.
     */
    private ResponseHandler submitListener = new ResponseHandler() {
        @Override
        public void onSuccess(JSONObject content, RequestParams params) {
            hideLoading();
            ApiResult result = Utils.handleResponse(PageAddAppInfo.this, content);
            if (result != null) {
                if (result.isSuccess()) {
                    showToast(R.string.submit_success);
                    JSONObject data = result.getJsonData();
                    applicantApp = JsonModelMapper.parseApplicantApp(JsonHelper.getObject(data, "applicantApp"));

                    Intent intent = new Intent();
                    intent.putExtra("applicantApp", applicantApp);
                    // Any index from 0 upward, including a default 0 from a bundle with no
                    // "index", is reported as an update of that position; -1 means the entry is
                    // new.
                    if (appIndex > -1) {
                        intent.putExtra("index", appIndex);
                        intent.putExtra("opt", "update");
                    } else {
                        intent.putExtra("opt", "add");
                    }
                    PageAddAppInfo.this.setResult(Activity.RESULT_OK, intent);
                    PageAddAppInfo.this.finish();
                } else {
                    showToast(R.string.submit_fail);
                }
            }
        }

        // On a request failure the screen stays open with the same fail toast, so the user can
        // retry.
        @Override
        public void showError(int status) {
            hideLoading();
            showToast(R.string.submit_fail);
        }
    };

    /**
     * On success returns only the index with opt "remove" and no entry object, so the caller can
     * drop that list position.
     */
    private ResponseHandler removeListener = new ResponseHandler() {
        @Override
        public void onSuccess(JSONObject content, RequestParams params) {
            hideLoading();
            ApiResult result = Utils.handleResponse(PageAddAppInfo.this, content);
            if (result != null) {
                if (result.isSuccess()) {
                    showToast(R.string.submit_success);

                    Intent intent = new Intent();
                    intent.putExtra("index", appIndex);
                    intent.putExtra("opt", "remove");
                    PageAddAppInfo.this.setResult(Activity.RESULT_OK, intent);
                    PageAddAppInfo.this.finish();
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
}
