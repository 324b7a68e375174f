/*
 * Edits the applicant's self-introduction title and description, and links to the video resume.
 * onCreate fills the two fields from the launching intent. The save buttons run submitSelfIntro,
 * which validates the text and sends it to the UpdateApplicantSelfIntro API. On success,
 * responseHandler returns the title, description, video URL and snapshot image with RESULT_OK and
 * closes the screen. The video entry opens PageApplicantResume with request code 100, and a
 * returned recording updates the video fields and sets a result without closing.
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
import cn.ixnoro.job.util.Utils;

import com.gc.materialdesign.views.ButtonRectangle;

import org.json.JSONObject;

/**
 * @description：自我介绍
 */
public class PageApplicantSelfIntro extends BaseActivity {

    private View backView;
    private View titleView;
    private EditText titleEdit;
    private EditText descEdit;
    private View videoView;
    private ButtonRectangle saveButton;
    private View smallSaveButton;

    /**
     * These four values go back to the caller under "selfIntroTitle", "selfIntro", "videoUrl" and
     * "videoSnapImage". The description arrives under "selfIntroDesc" but leaves under
     * "selfIntro".
     */
    private String selfIntroTitle;
    private String selfIntro;
    private String videoUrl;
    private String videoSnapImage;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_applicant_self_intro);

        backView = findViewById(R.id.page_applicant_self_intro_back);
        titleView= findViewById(R.id.page_applicant_self_intro_title_view);
        titleEdit = (EditText) findViewById(R.id.page_applicant_self_intro_title);
        descEdit  = (EditText) findViewById(R.id.page_applicant_self_intro_desc);
        videoView = findViewById(R.id.page_applicant_self_intro_video);
        saveButton= (ButtonRectangle) findViewById(R.id.page_applicant_self_intro_save);
        smallSaveButton =  findViewById(R.id.page_applicant_self_intro_small_save);
        
        backView.setOnClickListener(clickListener);
        videoView.setOnClickListener(clickListener);
        saveButton.setOnClickListener(clickListener);
        smallSaveButton.setOnClickListener(clickListener);
        titleView.setOnClickListener(clickListener);
        titleEdit.setOnFocusChangeListener(focusListener);
        descEdit.setOnFocusChangeListener(focusListener);

        // The caller must supply an extras bundle, because it is used here without a null check.
        Bundle bundle = getIntent().getExtras();
        selfIntroTitle = bundle.getString("selfIntroTitle");
        selfIntro = bundle.getString("selfIntroDesc");
        videoUrl = bundle.getString("videoUrl");
        videoSnapImage = bundle.getString("videoSnapImage");

        // A missing or empty title is shown as an empty field.
        if (TextUtils.isEmpty(selfIntroTitle)) {
            titleEdit.setText("");
        } else {
            titleEdit.setText(selfIntroTitle);
        }
        descEdit.setText(selfIntro);
    }

    /**
     * When either field gains focus, the cursor moves to the end of its text, for example to
     * position 5 for "Hello", so typing appends. An empty field is left alone.
     */
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Requests are tagged with this activity in submitSelfIntro, so any request still pending
        // when the screen closes is cancelled here.
        ApiClient.getInstance().cancelRequests(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // The new URL and image replace the local copies and go into a result right away, so
            // the caller receives them even if the user leaves with back instead of saving. The
            // title and description in that result are the values from entry or from the last
            // submit attempt, not unsaved edits.
            case 100: {
                if (resultCode == RESULT_OK) {
                    String newVideoUrl = data.getStringExtra("videoUrl");
                    String newVideoImg = data.getStringExtra("videoImg");

                    videoUrl = newVideoUrl;
                    videoSnapImage = newVideoImg;

                    Intent intent = new Intent();
                    intent.putExtra("selfIntroTitle", selfIntroTitle);
                    intent.putExtra("selfIntro", selfIntro);
                    intent.putExtra("videoUrl", videoUrl);
                    intent.putExtra("videoSnapImage", videoSnapImage);
                    setResult(RESULT_OK, intent);
                }
                break;
            }
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.page_applicant_self_intro_back: {
                    finish();
                    break;
                }

                case R.id.page_applicant_self_intro_video: {
                    Intent intent = new Intent(PageApplicantSelfIntro.this, PageApplicantResume.class);
                    intent.putExtra("videoUrl", videoUrl);
                    intent.putExtra("videoImg", videoSnapImage);
                    startActivityForResult(intent, 100);
                    break;
                }

                case R.id.page_applicant_self_intro_small_save:
                case R.id.page_applicant_self_intro_save: {
                    submitSelfIntro();
                    break;
                }

                case R.id.page_applicant_self_intro_title_view: {
                    // 使标题获取焦点
                    titleEdit.requestFocus();
                    break;
                }
            }
        }
    };

    private void submitSelfIntro() {
        // The raw text is stored before it is checked, so a rejected attempt still overwrites
        // selfIntroTitle. Only plain spaces are stripped: "   " is rejected, but a tab or a
        // newline passes.
        selfIntroTitle = titleEdit.getText().toString();
        String titleStr = selfIntroTitle.replaceAll(" ", "");
        if (TextUtils.isEmpty(titleStr)) {
            showToast(R.string.applicant_self_intro_title_tip);
            return;
        }

        selfIntro = descEdit.getText().toString();
        String descStr = selfIntro.replaceAll(" ", "");
        // The description is optional. An empty field passes, while one made only of spaces, such
        // as "   ", is rejected with the hint toast.
        if (!TextUtils.isEmpty(selfIntro) && TextUtils.isEmpty(descStr)) {
            showToast(R.string.applicant_self_intro_desc_hint);
            return;
        }

        showLoading(getString(R.string.submit_ing));
        // Only the title and description are sent; the video fields are not part of this request.
        RequestParams param = Utils.buildCommonParams();
        param.put("selfIntroTitle", selfIntroTitle);
        param.put("selfIntro", selfIntro);
        ApiClient.getInstance().request(APIConfig.API.UpdateApplicantSelfIntro, param, responseHandler, this);
    }

    private ResponseHandler responseHandler = new ResponseHandler() {
        @Override
        public void onSuccess(JSONObject content, RequestParams params) {
            hideLoading();
            // If handleResponse returns null, no toast appears and no result is set, and the
            // loading indicator is already hidden.
            ApiResult result = Utils.handleResponse(PageApplicantSelfIntro.this, content);
            if (result != null) {
                if (result.isSuccess()) {
                    showToast(R.string.submit_success);
                    // The video fields are included, so a recording made earlier on this screen
                    // reaches the caller with this later result as well.
                    Intent intent = new Intent();
                    intent.putExtra("selfIntroTitle", selfIntroTitle);
                    intent.putExtra("selfIntro", selfIntro);
                    intent.putExtra("videoUrl", videoUrl);
                    intent.putExtra("videoSnapImage", videoSnapImage);
                    setResult(RESULT_OK, intent);
                    finish();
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
