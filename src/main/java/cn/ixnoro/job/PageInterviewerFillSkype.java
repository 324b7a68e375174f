/*
 * Lets the user register an account under the skypeAccount parameter through the
 * UpdateInterviewerSkypeAccount API. When Preferences already holds an account, the screen shows
 * it read-only, and the submit button just closes the page. Otherwise it shows an input field and
 * sends the entered value. A successful submit stores the value in Preferences and closes the
 * page.
 */
package cn.ixnoro.job;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.ixnoro.job.api.APIConfig;
import cn.ixnoro.job.api.ApiClient;
import cn.ixnoro.job.api.ApiResult;
import cn.ixnoro.job.api.RequestParams;
import cn.ixnoro.job.api.ResponseHandler;
import cn.ixnoro.job.event.Preferences;
import cn.ixnoro.job.util.Utils;

import com.gc.materialdesign.views.ButtonRectangle;

import org.json.JSONObject;

public class PageInterviewerFillSkype extends BaseActivity {

    private View backView;
    private View inputView;
    private View accountView;
    private EditText skypeInput;
    private TextView accountText;
    private TextView skypeTipText;
    private TextView downloadSkypeText;
    private ButtonRectangle submitButton;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The input row only forwards focus to the EditText; the download text calls
            // Utils.openQqMarket.
            switch (view.getId()) {
                case R.id.page_interviewer_fill_skype_back:
                    finish();
                    break;
                case R.id.page_interviewer_fill_skype_input:
                    skypeInput.requestFocus();
                    break;
                case R.id.page_interviewer_fill_skype_download_skype:
                    Utils.openQqMarket(PageInterviewerFillSkype.this);
                    break;
                case R.id.page_interviewer_fill_skype_submit_btn:
                    submitSkypeAccount();
                    break;
            }
        }
    };

    private ResponseHandler submitCallback = new ResponseHandler() {
        @Override
        public void onSuccess(JSONObject content, RequestParams params) {
            hideLoading();
            ApiResult result = Utils.handleResponse(PageInterviewerFillSkype.this, content);
            if (result != null) {
                if (result.isSuccess()) {
                    // The value is read back from the sent request parameters, so what is stored
                    // locally is exactly what the server accepted.
                    String skypeAccount = params.getValue("skypeAccount");
                    Preferences.setSkypeAccount(skypeAccount);

                    showToast(R.string.submit_success);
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_interviewer_fill_skype);

        backView = findViewById(R.id.page_interviewer_fill_skype_back);
        inputView = findViewById(R.id.page_interviewer_fill_skype_input);
        accountView = findViewById(R.id.page_interviewer_fill_skype_account_view);
        skypeInput = (EditText) findViewById(R.id.page_interviewer_fill_skype_skype);
        accountText = (TextView) findViewById(R.id.page_interviewer_fill_skype_account);
        skypeTipText = (TextView) findViewById(R.id.page_interviewer_fill_skype_skype_tip);
        downloadSkypeText = (TextView) findViewById(R.id.page_interviewer_fill_skype_download_skype);
        submitButton = (ButtonRectangle) findViewById(R.id.page_interviewer_fill_skype_submit_btn);

        backView.setOnClickListener(clickListener);
        downloadSkypeText.setOnClickListener(clickListener);
        submitButton.setOnClickListener(clickListener);
        inputView.setOnClickListener(clickListener);

        // Underlines the download text so it reads as a link.
        downloadSkypeText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        downloadSkypeText.getPaint().setAntiAlias(true);

        // The saved account decides which view is shown: an empty one shows the input and the
        // first tip, otherwise the read-only account and the second tip.
        if (TextUtils.isEmpty(Preferences.getSkypeAccount())) {
            inputView.setVisibility(View.VISIBLE);
            accountView.setVisibility(View.GONE);
            skypeTipText.setText(R.string.interviewer_fill_skype_tip1);
        } else {
            inputView.setVisibility(View.GONE);
            accountView.setVisibility(View.VISIBLE);
            accountText.setText(Preferences.getSkypeAccount());
            skypeTipText.setText(R.string.interviewer_fill_skype_tip2);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any request tagged with this activity so its callback cannot toast or finish
        // after destruction.
        ApiClient.getInstance().cancelRequests(this);
    }

    private void submitSkypeAccount() {
        // The saved-account check is repeated here, so an existing account makes the button close
        // the page instead of resubmitting.
        if (TextUtils.isEmpty(Preferences.getSkypeAccount())) {
            String skypeAccount = skypeInput.getText().toString();
            // Blank input shows a hint toast and sends no request.
            if (TextUtils.isEmpty(skypeAccount)) {
                showToast(R.string.apply_skype_account_hint);
            } else {
                showLoading(getString(R.string.submit_ing));

                RequestParams param = Utils.buildCommonParams();
                param.put("skypeAccount", skypeAccount);
                ApiClient.getInstance().request(APIConfig.API.UpdateInterviewerSkypeAccount, param, submitCallback, this);
            }
        } else {
            finish();
        }
    }
}
