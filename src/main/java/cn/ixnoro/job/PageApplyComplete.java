/*
 * Confirms a completed booking and asks for a Skype account when none is stored. onCreate reads
 * stateId and isFirstEnter from the extras and checks Preferences: with a stored account it shows
 * that account, otherwise it shows an input and a submit button. Submitting posts the account,
 * plus stateId when positive, and on success stores it in Preferences, broadcasts a refresh action
 * and closes. Leaving while no account is stored sends a separate empty-account broadcast.
 */
package cn.ixnoro.job;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.ixnoro.job.api.APIConfig;
import cn.ixnoro.job.api.ResponseHandler;
import cn.ixnoro.job.api.ApiClient;
import cn.ixnoro.job.api.ApiResult;
import cn.ixnoro.job.api.RequestParams;
import cn.ixnoro.job.event.Preferences;
import cn.ixnoro.job.util.Utils;

import com.gc.materialdesign.views.ButtonRectangle;

import org.json.JSONObject;

/**
 * 预约完成后的提示界面
 **/
public class PageApplyComplete extends BaseActivity {
    private View backButton;
    private TextView tipText;
    private View skypeInputLayout;
    private View accountTipLayout;
    private EditText skypeInput;
    private TextView accountText;
    private TextView skypeTipText;
    private TextView downloadSkypeText;
    private ButtonRectangle submitButton;
    private View guideEntry;

    /**
     * Stays 0 without extras, and is sent to the server only when positive.
     */
    private int stateId;
    private boolean hasSkypeAccount = false;
    /**
     * Keeps its true default only when there are no extras at all; a bundle without the key makes
     * getBoolean return false.
     */
    private boolean isFirstEnter = true; // 是否第一次进入

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_appliy_complete);

        backButton = findViewById(R.id.page_apply_complete_back);
        tipText = (TextView) findViewById(R.id.page_apply_complete_tip);
        skypeInputLayout = findViewById(R.id.page_apply_complete_input);
        accountTipLayout = findViewById(R.id.page_apply_complete_account_tip);
        skypeInput = (EditText) findViewById(R.id.page_apply_complete_skype);
        accountText = (TextView) findViewById(R.id.page_apply_complete_account);
        skypeTipText = (TextView) findViewById(R.id.page_apply_complete_skype_tip);
        downloadSkypeText = (TextView) findViewById(R.id.page_apply_complete_download_skype);
        submitButton = (ButtonRectangle) findViewById(R.id.page_apply_complete_submit_btn);
        guideEntry = findViewById(R.id.page_apply_complete_guide_entry);

        backButton.setOnClickListener(clickListener);
        downloadSkypeText.setOnClickListener(clickListener);
        submitButton.setOnClickListener(clickListener);
        guideEntry.setOnClickListener(clickListener);

        downloadSkypeText.setVisibility(View.VISIBLE);
        // setFlags replaces all of the paint's flags, so anti-aliasing is switched back on right
        // after.
        downloadSkypeText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        downloadSkypeText.getPaint().setAntiAlias(true);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            stateId = bundle.getInt("stateId");
            isFirstEnter = bundle.getBoolean("isFirstEnter");
        }
        // Read once here; it chooses the layout and decides what the submit button does.
        hasSkypeAccount = !TextUtils.isEmpty(Preferences.getSkypeAccount());

        if (hasSkypeAccount) {
            skypeInputLayout.setVisibility(View.INVISIBLE);
            accountTipLayout.setVisibility(View.VISIBLE);
            accountText.setText(Preferences.getSkypeAccount());
            tipText.setText(R.string.apply_complete);
            skypeTipText.setText(R.string.apply_has_skype_tip);
        } else {
            skypeInputLayout.setVisibility(View.VISIBLE);
            accountTipLayout.setVisibility(View.INVISIBLE);
            skypeTipText.setText(R.string.apply_skype_tip);
            // Chooses between the completion message and a prompt to submit the account.
            if (isFirstEnter) {
                tipText.setText(R.string.apply_complete);
            } else {
                tipText.setText(R.string.submit_skype_account_tip);
            }

            submitButton.setText(getString(R.string.submit));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ApiClient.getInstance().cancelRequests(this);
    }

    @Override
    public void onBackPressed() {
        // 没有skype账号时发送广播通知
        if (TextUtils.isEmpty(Preferences.getSkypeAccount())) {
            Utils.sendBroadcast2("cn.ixnoro.job.intent.action.SKYPE_ACCOUNT_EMPTY");
        }
        finish();
    }

    /**
     * 提交skype账号
     */
    private void submitSkypeAccount() {
        // With an account already stored, the button just closes the screen.
        if (hasSkypeAccount) {
            finish();
        } else {
            String skypeAccount = skypeInput.getText().toString();
            if (TextUtils.isEmpty(skypeAccount)) {
                showToast(R.string.apply_skype_account_hint);
            } else {
                showLoading(getString(R.string.submit_ing));

                RequestParams param = Utils.buildCommonParams();
                param.put("skypeAccount", skypeAccount);
                // The state id is included only when one was passed in.
                if (stateId > 0) {
                    param.put("stateId", stateId);
                }
                ApiClient.getInstance().request(APIConfig.API.UpdateSkypeAccount, param, apiCallback, this);
            }
        }
    }

    //////////////////////////////////////////////////////////////////////////////////
    /////// CLICK EVENT AND CALLBACK
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.page_apply_complete_back:
                    // The on-screen back button goes through onBackPressed, so it sends the same
                    // empty-account broadcast.
                    onBackPressed();
                    break;
                case R.id.page_apply_complete_download_skype:
                    Utils.openUrl(PageApplyComplete.this, "market://details?id=com.skype.rover");
                    break;
                case R.id.page_apply_complete_submit_btn:
                    submitSkypeAccount();
                    break;
                case R.id.page_apply_complete_guide_entry:
                    Intent intent = new Intent(PageApplyComplete.this, PageApplyGuide.class);
                    startActivity(intent);
                    break;
            }
        }
    };

    private ResponseHandler apiCallback = new ResponseHandler() {
        @Override
        public void onSuccess(JSONObject content, RequestParams params) {
            hideLoading();
            ApiResult result = Utils.handleResponse(PageApplyComplete.this, content);
            if(result != null) {
                if(result.isSuccess()) {
                    // The account is read from the request params rather than the input field, so
                    // the stored value is exactly the one the server accepted.
                    String skypeAccount = params.getValue("skypeAccount");
                    Preferences.setSkypeAccount(skypeAccount);
                    showToast(R.string.submit_success);
                    // Tells listeners to reload appointments now that the account is on record.
                    Utils.sendBroadcast2("cn.ixnoro.job.intent.action.REFRESH_APPOINTMENT");
                    finish();
                } else {
                    showToast(R.string.submit_fail);
                }
            }
        }
        @Override
        public void showError(int status) {
            // A request error only reports failure and keeps the screen open for another try.
            hideLoading();
            showToast(R.string.submit_fail);
        }
    };
}
