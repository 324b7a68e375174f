/*
 * Shows a web page from the "webUrl" extra with a title built from the applicant's name, and lets
 * the user jump to that applicant's details. Links followed inside the page load in the same
 * WebView, and its user agent carries the app version. The jump builds a minimal record from the
 * ids and name in the extras, opens PageApplicantInfoNew, and closes this page with RESULT_OK.
 */
package cn.ixnoro.job;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.ixnoro.job.event.AppConfig;
import cn.ixnoro.job.model.Applicant;
import cn.ixnoro.job.model.InterviewRecord;

public class PageWebRecommend extends BaseActivity {

    private View backView;
    private TextView titleText;
    private WebView webView;
    private TextView toUserButton;

    private String webUrl;
    private String applicantName;
    private int applicantId;
    private int applicantRecordId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.page_recommend_web);

        backView = this.findViewById(R.id.page_recommend_web_back);
        titleText = (TextView) this.findViewById(R.id.page_recommend_web_title);
        webView = (WebView) this.findViewById(R.id.page_recommend_web_webview);
        toUserButton = (TextView) this.findViewById(R.id.page_recommend_web_to_user);

        backView.setOnClickListener(clickListener);
        toUserButton.setOnClickListener(clickListener);

        Bundle bundle = this.getIntent().getExtras();
        applicantName = bundle.getString("name");
        webUrl = bundle.getString("webUrl");
        applicantId = bundle.getInt("applicantId");
        // getInt yields 0 when either id extra is absent.
        applicantRecordId = bundle.getInt("applicantRecordId");

        titleText.setText(getString(R.string.share_web_title, applicantName));

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL in this view and returning true keeps navigation inside the
                // WebView instead of handing links to another app.
                view.loadUrl(url);
                return true;
            }
        });
        // Together these settings lay the page out at its own viewport width and zoom out so it
        // fits the screen.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        String userAgent = webView.getSettings().getUserAgentString();
        // Appends a token with the app version to the default agent, so every request from this
        // view carries the version.
        userAgent = userAgent + " tiaocao/" + AppConfig.getInstance().getAppVersion();
        webView.getSettings().setUserAgentString(userAgent);

        webView.loadUrl(webUrl);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.page_recommend_web_back:
                finish();
                break;
            case R.id.page_recommend_web_to_user:
                openApplicantInfo();
                break;
            }
        }
    };

    private void openApplicantInfo() {
        // Only the record id and the applicant's id and name are filled; every other field keeps
        // its default.
        InterviewRecord record = new InterviewRecord();
        record.mRecordId = applicantRecordId;

        Applicant applicant = new Applicant();
        applicant.mUserId = applicantId;
        applicant.mRealName = applicantName;
        record.mApplicant = applicant;

        Intent intent = new Intent(this, PageApplicantInfoNew.class);
        intent.putExtra("record", record);
        startActivity(intent);
        // The result is set before finish, so the caller sees RESULT_OK after the details page
        // opens.
        this.setResult(RESULT_OK);
        this.finish();
    }

}
