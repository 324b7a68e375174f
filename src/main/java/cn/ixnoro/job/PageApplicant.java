/*
 * Shows the signed-in applicant's profile header and opens pages for editing base info, extra info
 * and the video resume. onCreate fills the header from cached Preferences values and starts a
 * user-detail request. apiCallback stores the parsed Applicant and app list, refreshes the header,
 * then opens whichever page a click had deferred through mPendingAction. Clicks made before the
 * detail arrives record that deferral and re-request instead of navigating. onActivityResult
 * merges what the child pages return into mApplicant and mApplicantApps, and onDestroy cancels the
 * requests tied to this activity.
 */
package cn.ixnoro.job;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixnoro.job.api.APIConfig;
import cn.ixnoro.job.api.ResponseHandler;
import cn.ixnoro.job.api.ApiClient;
import cn.ixnoro.job.api.JsonModelMapper;
import cn.ixnoro.job.api.ApiResult;
import cn.ixnoro.job.api.JsonHelper;
import cn.ixnoro.job.api.RequestParams;
import cn.ixnoro.job.image.ImageLoader;
import cn.ixnoro.job.model.Applicant;
import cn.ixnoro.job.model.ApplicantApp;
import cn.ixnoro.job.event.Preferences;
import cn.ixnoro.job.util.Utils;
import cn.ixnoro.job.category.JobRepository;

import java.util.ArrayList;

import org.json.JSONObject;

public class PageApplicant extends BaseActivity {

    private View backButton;
    private ImageView iconView;
    /**
     * Badge on the extra-info entry, shown only when the activity was launched with the "redDot"
     * extra.
     */
    private ImageView redDotView;
    private TextView nameView;
    private TextView jobView;
    private View editButton;
    private View extInfoButton;
    private View videoInfoButton;

    /**
     * Dispatches by view id; request codes 100, 101 and 102 used here are the ones
     * onActivityResult and the pending-action branch in apiCallback rely on.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent;
            switch (v.getId()) {
                case R.id.page_applicant_back:
                    finish();
                    break;
                case R.id.page_applicant_edit:
                    // Without loaded detail there is nothing to pass to the edit page, so the tap
                    // is remembered and the detail reloaded; each such tap starts a new request
                    // and the last tap's action wins.
                    if (mApplicant == null) {
                        mPendingAction = 1;
                        loadApplicantDetail();
                    }
                    else {
                        intent = new Intent(PageApplicant.this, PageApplicantBaseInfo.class);
                        intent.putExtra("applicant", mApplicant);
                        startActivityForResult(intent, 100);
                    }
                    break;
                case R.id.page_applicant_ext_info:
                    // The badge and flag are cleared before the null check, so the dot goes away
                    // even when the page only opens after a reload.
                    redDotView.setVisibility(View.GONE);
                    showRedDot = false;
                    if (mApplicant == null) {
                        mPendingAction = 2;
                        loadApplicantDetail();
                    }
                    else {
                        intent = new Intent(PageApplicant.this, PageApplicantExtInfo.class);
                        intent.putExtra("applicant", mApplicant);
                        intent.putExtra("applicantApp", mApplicantApps);
                        startActivityForResult(intent, 101);
                    }
                    break;
                case R.id.page_applicant_video_info:
                    if (mApplicant == null) {
                        mPendingAction = 3;
                        loadApplicantDetail();
                    }
                    else {
                        intent = new Intent(PageApplicant.this, PageApplicantResume.class);
                        intent.putExtra("videoUrl", mApplicant.mVideoUrl);
                        intent.putExtra("videoImg", mApplicant.mVideoSnapImage);
                        startActivityForResult(intent, 102);
                    }
                    break;
                // Messages need no applicant data, so this entry opens immediately and expects no
                // result.
                case R.id.page_applicant_msg:
                    Intent msgIntent = new Intent(PageApplicant.this, PageMessage.class);
                    PageApplicant.this.startActivity(msgIntent);
                    break;
            }
        }
    };

    private View msgButton;

    // page to open once the detail has loaded: 1 base info, 2 ext info, 3 video resume
    private int mPendingAction;

    /**
     * Read by showProfile; it stays true until extra info is tapped, so returning from base-info
     * editing shows the dot and tip toast again.
     */
    private boolean showRedDot;

    private Applicant mApplicant;
    private ArrayList<ApplicantApp> mApplicantApps;

    /**
     * One callback serves every loadApplicantDetail call, both the initial load and
     * click-triggered reloads.
     */
    private ResponseHandler apiCallback = new ResponseHandler() {

        @Override
        public void onSuccess(JSONObject content, RequestParams request) {
            hideLoading();
            // When handleResponse returns null, nothing beyond hiding the dialog happens.
            ApiResult apiResult = Utils.handleResponse(PageApplicant.this, content);
            if (apiResult != null) {
                if (apiResult.isSuccess()) {
                    JSONObject data = apiResult.getJsonData();
                    mApplicant = JsonModelMapper.parseApplicant(JsonHelper.getObject(data, "user"));
                    mApplicantApps = JsonModelMapper.parseApplicantApps(JsonHelper.getObjectList(data, "appList"));

                    nameView.setText(mApplicant.mRealName);
                    // The job code is turned into a display name through JobRepository;
                    // showProfile never sets this view, so it stays empty until this point.
                    jobView.setText(JobRepository.getInstance().getJobName(mApplicant.mJobCode));

                    if (! TextUtils.isEmpty(mApplicant.mIconUrl)) {
                        // The sized icon name is the base URL, then "_200", then the extension;
                        // for example "avatar" and ".png" give "avatar_200.png", displayed at 90
                        // dp.
                        String iconUrl = mApplicant.mIconUrl + "_200" + mApplicant.mIconExt;
                        ImageLoader.getInstance().displayImage(iconUrl, iconView, Utils.dpToPx(90));
                    }
                    // do pending action:
                    if (mPendingAction == 1) {
                        Intent intent = new Intent(PageApplicant.this, PageApplicantBaseInfo.class);
                        intent.putExtra("applicant", mApplicant);
                        startActivityForResult(intent, 100);;
                    }
                    else if (mPendingAction == 2) {
                        Intent intent = new Intent(PageApplicant.this, PageApplicantExtInfo.class);
                        intent.putExtra("applicant", mApplicant);
                        intent.putExtra("applicantApp", mApplicantApps);
                        startActivityForResult(intent, 101);
                    } else if (mPendingAction == 3) {
                        Intent intent = new Intent(PageApplicant.this, PageApplicantResume.class);
                        intent.putExtra("videoUrl", mApplicant.mVideoUrl);
                        intent.putExtra("videoImg", mApplicant.mVideoSnapImage);
                        startActivityForResult(intent, 102);
                    }
                    // Reset so a later reload does not reopen the same page.
                    mPendingAction = 0;

                }
                else {
                    showToast(R.string.load_fail);
                }
            }
        }

        @Override
        public void showError(int errCode) {
            hideLoading();
            // mPendingAction is left as it was here; the next click overwrites it anyway.
            showToast(R.string.load_fail);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.page_applicant);

        backButton = findViewById(R.id.page_applicant_back);
        iconView = (ImageView) findViewById(R.id.page_applicant_icon);
        redDotView = (ImageView) findViewById(R.id.page_applicant_red_dot);
        nameView = (TextView) findViewById(R.id.page_applicant_name);
        jobView = (TextView) findViewById(R.id.page_applicant_job);
        editButton = findViewById(R.id.page_applicant_edit);
        extInfoButton = findViewById(R.id.page_applicant_ext_info);
        videoInfoButton = findViewById(R.id.page_applicant_video_info);
        msgButton = findViewById(R.id.page_applicant_msg);

        backButton.setOnClickListener(clickListener);
        editButton.setOnClickListener(clickListener);
        extInfoButton.setOnClickListener(clickListener);
        videoInfoButton.setOnClickListener(clickListener);
        msgButton.setOnClickListener(clickListener);

        mPendingAction = 0;

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Defaults to false when the key is absent; with no extras at all the field keeps its
            // initial false.
            showRedDot = bundle.getBoolean("redDot", false);
        }

        // Cached values from Preferences fill the header so it is not blank while the request runs.
        showProfile();


        loadApplicantDetail();

    }

    private void showProfile() {
        String iconUrl = Preferences.getIconUrl();
        String extName = Preferences.getIconExtName();

        if (! TextUtils.isEmpty(iconUrl)) {
            iconUrl = iconUrl + "_200" + extName;
            ImageLoader.getInstance().displayImage(iconUrl, iconView, Utils.dpToPx(90));
        }

        nameView.setText(Preferences.getUserName());

        if (showRedDot) {
            redDotView.setVisibility(View.VISIBLE);
            showToast(R.string.fill_ext_info_tip);
        }
        else {
            redDotView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the activity passed as the last argument of request in loadApplicantDetail,
        // dropping any detail request still pending when the page closes.
        ApiClient.getInstance().cancelRequests(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed child pages leave the stored applicant and the header unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                // The edit page returns a whole Applicant, which replaces the stored one instead
                // of being merged.
                mApplicant = (Applicant) data.getSerializableExtra("applicant");
                // showProfile rereads Preferences for the name and icon but does not set the job, so
                // the job is set from the returned applicant.
                showProfile();
                jobView.setText(JobRepository.getInstance().getJobName(mApplicant.mJobCode));
            }
            else if (requestCode == 101) {
                // Extra-info editing can change both the applicant and its app list, so both are
                // replaced together.
                mApplicant = (Applicant) data.getSerializableExtra("applicant");
                mApplicantApps = (ArrayList<ApplicantApp>) data.getSerializableExtra("applicantApp");
            }
            else if (requestCode == 102) {
                String vUrl = data.getStringExtra("videoUrl");
                String vImg = data.getStringExtra("videoImg");
                // Only the two video fields are updated in place; mApplicant is non-null here
                // because request code 102 is only started once it is set.
                mApplicant.mVideoUrl = vUrl;
                mApplicant.mVideoSnapImage = vImg;
            }
        }
    }

    private void loadApplicantDetail() {
        // The dialog is hidden in both onSuccess and showError.
        showLoading(getString(R.string.loading));
        // The detail request carries only the common parameters.
        RequestParams params = Utils.buildCommonParams();
        ApiClient.getInstance().request(APIConfig.API.GetUserDetail, params, apiCallback, this);
    }
}
