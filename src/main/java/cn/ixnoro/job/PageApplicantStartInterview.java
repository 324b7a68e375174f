/*
 * Shows the applicant's interview start screen: a countdown to the interview, the saved call
 * account or a field to enter one, and a submit button styled by those states. onCreate picks a
 * display mode from Utils.getInterviewCountdown and schedules a repeating alarm every minute (id
 * 100) or every second (id 101). timeReceiver redraws on each broadcast, switches from minute to
 * second ticks within half an hour, and stops ticking once the time passes. Submitting either
 * saves a new account through UpdateSkypeAccount or, once the interview has started, launches an
 * external app and opens PageInterviewComplete.
 */
package cn.ixnoro.job;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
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

/**
 * @description：开始面试(求职者)
 */
public class PageApplicantStartInterview extends BaseActivity {
    private static final String TAG = PageApplicantStartInterview.class.getSimpleName();

    /**
     * Both actions are prefixed with the simple class name, giving
     * "PageApplicantStartInterview.TIME_MIN", and the receiver's filter matches exactly these two
     * strings.
     */
    private static final String TIME_MIN_ACTION = TAG + ".TIME_MIN";

    private static final String TIME_SECOND_ACTION = TAG + ".TIME_SECOND";

    private View backView;
    private View logoView;
    private TextView timeView;
    private View inputView;
    private View accountTipView;
    private EditText skypeEdit;
    private TextView accountText;
    private TextView skypeTipText;
    private TextView downloadSkypeText;
    private ButtonRectangle submitButton;
    private View guideEntryView;

    /**
     * This value is compared directly with System.currentTimeMillis(), so it must be an epoch time
     * in milliseconds.
     */
    private long interviewTime;    // 开始面试时间(毫秒)
    /**
     * Passed unchanged to both the account update request and PageInterviewComplete.
     */
    private int stateId;
    /**
     * True when Preferences holds a non-empty account, and also set after a successful save. It
     * decides whether submit starts the call or saves the typed account.
     */
    private boolean hasSkype;
    /**
     * Set by the countdown type, the logo tap or a second tick once the interview time has passed.
     * Submit with an account acts only when it is true.
     */
    private boolean interviewStarted;    // 是否已经开始面试

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_applicant_start_interview);

        // The receiver is registered before any alarm is scheduled below, so the first tick, one
        // second or one minute later, already has a listener.
        registerReceiver(timeReceiver, createReceiverFilter());

        backView = findViewById(R.id.page_applicant_start_interview_back);
        logoView = findViewById(R.id.page_applicant_start_interview_logo);
        timeView = (TextView) findViewById(R.id.page_applicant_start_interview_time);
        inputView = findViewById(R.id.page_applicant_start_interview_input);
        accountTipView = findViewById(R.id.page_applicant_start_interview_account_tip);
        skypeEdit = (EditText) findViewById(R.id.page_applicant_start_interview_skype);
        accountText = (TextView) findViewById(R.id.page_applicant_start_interivew_account);
        skypeTipText = (TextView) findViewById(R.id.page_applicant_start_interview_skype_tip);
        downloadSkypeText = (TextView)
                findViewById(R.id.page_applicant_start_interview_download_skype);
        submitButton= (ButtonRectangle) findViewById(R.id.page_applicant_start_interview_submit_btn);
        guideEntryView = findViewById(R.id.page_applicant_start_interview_guide_entry);

        backView.setOnClickListener(clickListener);
        downloadSkypeText.setOnClickListener(clickListener);
        submitButton.setOnClickListener(clickListener);
        guideEntryView.setOnClickListener(clickListener);
        logoView.setOnClickListener(clickListener);

        showDownloadSkypeLink();

        hasSkype = !TextUtils.isEmpty(Preferences.getSkypeAccount());
        if (hasSkype) {
            inputView.setVisibility(View.GONE);
            accountTipView.setVisibility(View.VISIBLE);
            accountText.setText(Preferences.getSkypeAccount());
            skypeTipText.setText(R.string.apply_has_skype_tip_2);
        } else {
            inputView.setVisibility(View.VISIBLE);
            accountTipView.setVisibility(View.GONE);
            skypeTipText.setText(R.string.apply_has_skype_tip);
        }

        // Without extras, stateId and interviewTime stay 0 and no alarm is scheduled. Tapping the
        // logo then reports the interview as started, because time 0 is in the past.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            stateId = bundle.getInt("stateId");
            interviewTime = bundle.getLong("interviewTime");

            // Only the "type" entry of the returned map is read, and it must be an Integer. The
            // values -1, 0 and 1 are handled; any other value leaves the time text unset and no
            // alarm running.
            int type = (Integer) Utils.getInterviewCountdown(interviewTime).get("type");
            switch (type) {
                case -1:    // 已经开始
                    showStartText();
                    interviewStarted = true;
                    break;

                case 0:
                    showShortCountdown();
                    // The first tick comes one second from now, then one every 1000 ms, under
                    // request code 101. Codes 101 and 100 let the two alarms be cancelled
                    // separately.
                    Utils.scheduleAlarm(TIME_SECOND_ACTION, null, 101,
                            System.currentTimeMillis() + 1000, 1000);
                    interviewStarted = false;
                    break;

                case 1:
                    showLongCountdown();
                    // The first tick comes 60,000 ms from now, then one every minute, under
                    // request code 100.
                    Utils.scheduleAlarm(TIME_MIN_ACTION, null, 100,
                            System.currentTimeMillis() + 1000 * 60, 1000 * 60);
                    interviewStarted = false;
                    break;
            }
        }

        // With an account, the button shows the start label and turns green only after the start.
        // Without one, it shows confirm and stays green, because saving is allowed at any time.
        if (hasSkype) {
            submitButton.setText(getString(R.string.start_video_interview));
            if (interviewStarted) {
                submitButton.setBackgroundColor(getResources().getColor(R.color.btn_green));
            } else {
                submitButton.setBackgroundColor(getResources().getColor(R.color.font_grey));
            }
        } else {
            submitButton.setText(getString(R.string.confirm));
            submitButton.setBackgroundColor(getResources().getColor(R.color.btn_green));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied again on every resume, so the link always stays visible and underlined.
        showDownloadSkypeLink();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering the receiver and cancelling both alarms stops ticks from reaching a
        // destroyed screen. Pending account requests tagged with this activity are also cancelled.
        unregisterReceiver(timeReceiver);
        Utils.cancelAlarm(TIME_SECOND_ACTION, null, 101);
        Utils.cancelAlarm(TIME_MIN_ACTION, null, 100);
        ApiClient.getInstance().cancelRequests(this);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.page_applicant_start_interview_back: {
                    finish();
                    break;
                }

                case R.id.page_applicant_start_interview_download_skype: {    // 下载Skype
                    Utils.openQqMarket(PageApplicantStartInterview.this);
                    break;
                }

                case R.id.page_applicant_start_interview_submit_btn: {
                    onSubmitClick();
                    break;
                }

                case R.id.page_applicant_start_interview_guide_entry: {
                    Intent intent = new Intent(PageApplicantStartInterview.this, PageApplyGuide.class);
                    startActivity(intent);
                    break;
                }
                
                case R.id.page_applicant_start_interview_logo: {    // 刷新时间显示
                    onTimeClick();
                    break;
                }
            }
        }
    };

    private void showDownloadSkypeLink() {
        downloadSkypeText.setVisibility(View.VISIBLE);
        downloadSkypeText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        downloadSkypeText.getPaint().setAntiAlias(true);
    }

    private void showStartText() {
        timeView.setText(R.string.interview_time_start);
        timeView.setTextColor(getResources().getColor(R.color.font_red));
    }

    /**
     * The remaining milliseconds are formatted; an interview 90 seconds away, for example, passes
     * 90,000 to formatCountdownShort.
     */
    private void showShortCountdown() {
        timeView.setText(Utils.formatCountdownShort(
                interviewTime - System.currentTimeMillis()));
        timeView.setTextColor(getResources().getColor(R.color.font_red));
    }

    private void showLongCountdown() {
        timeView.setText(Utils.formatCountdownLong(
                interviewTime - System.currentTimeMillis()));
        timeView.setTextColor(0xff4a4a4a);
    }

    /**
     * Applies the receiver's thresholds on demand without touching the alarms. More than 1,800,000
     * ms (30 minutes) ahead shows the long form, so 45 minutes shows the long form and 20 minutes
     * the short one. Any positive remainder shows the short form, and otherwise the screen
     * switches to the started state.
     */
    private void onTimeClick() {
        if (interviewTime > System.currentTimeMillis() + 1000 * 60 * 30) {
            showLongCountdown();
        } else if (interviewTime > System.currentTimeMillis()) {
            showShortCountdown();
        } else {
            showStartText();
            interviewStarted = true;
            // Only the account case restyles the button; without an account it stays the green
            // confirm button.
            if (hasSkype) {
                submitButton.setText(getString(R.string.start_video_interview));
                submitButton.setBackgroundColor(getResources().getColor(R.color.btn_green));
            }
        }
    }

    private void onSubmitClick() {
        // With an account but before the start, a tap does nothing, and the grey colour reflects
        // this.
        if (hasSkype) {
            if (interviewStarted) {
                // 判断应用是否安装
                if (Utils.isPackageInstalled("com.tencent.mobileqq")) {
                    String skypeName1 = "com.tencent.mobileqq";
                    Utils.launchApp(this, skypeName1);
                    // After 500 ms the completion page opens and this screen finishes, so
                    // returning from the launched app lands on PageInterviewComplete.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(PageApplicantStartInterview.this,
                                    PageInterviewComplete.class);
                            intent.putExtra("stateId", stateId);
                            intent.putExtra("isApplicant", true);
                            startActivity(intent);
                            finish();
                        }
                    }, 500);
                } else {
                    showToast(R.string.download_skype_first);
                }
            }
        } else {
            String account = skypeEdit.getText().toString();
            // Any non-empty text is accepted, including text made only of spaces.
            if (TextUtils.isEmpty(account)) {
                showToast(R.string.apply_skype_account_hint);
            } else {
                showLoading(getString(R.string.submit_ing));
                RequestParams param = Utils.buildCommonParams();
                param.put("skypeAccount", account);
                // onSuccess reads the account back from these params under "skypeAccount", so the
                // key must stay the same in both places.
                param.put("stateId", stateId);
                ApiClient.getInstance().request(APIConfig.API.UpdateSkypeAccount, param, responseHandler, this);
            }
        }
    }

    private ResponseHandler responseHandler = new ResponseHandler() {
        @Override
        public void onSuccess(JSONObject content, RequestParams params) {
            hideLoading();
            ApiResult result = Utils.handleResponse(PageApplicantStartInterview.this, content);
            if (result != null) {
                if (result.isSuccess()) {
                    // The value comes from the sent request, not the edit field, so edits made
                    // after submitting don't change what is stored.
                    String account = params.getValue("skypeAccount");
                    hasSkype = true;
                    Preferences.setSkypeAccount(account);
                    inputView.setVisibility(View.GONE);
                    accountTipView.setVisibility(View.VISIBLE);
                    accountText.setText(account);
                    // Both branches set the same label; only the colour differs, turning green
                    // once the interview has started.
                    if (interviewStarted) {
                        submitButton.setText(getString(R.string.start_video_interview));
                        submitButton.setBackgroundColor(getResources().getColor(R.color.btn_green));
                    } else {
                        submitButton.setText(getString(R.string.start_video_interview));
                        submitButton.setBackgroundColor(getResources().getColor(R.color.font_grey));
                    }
                } else {
                    showToast(R.string.submit_fail);
                }
            }
        }

        @Override
        public void showError(int status) {
            // Every error status gets the same failure toast. The input stays visible and hasSkype
            // stays false, so the user can submit again.
            hideLoading();
            showToast(R.string.submit_fail);
        }
    };

    // 时间广播监听
    private BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // On a minute tick, an interview still more than 30 minutes away, say 45, gets the
            // long form redrawn. Within 30 minutes, the minute alarm is cancelled and the
            // one-second alarm takes over, first firing a second later.
            if (action.equals(TIME_MIN_ACTION)) {
                if (interviewTime > System.currentTimeMillis() + 1000 * 60 * 30) {  // 还有半小时以上
                    showLongCountdown();
                } else {    // 不到半小时
                    showShortCountdown();
                    Utils.cancelAlarm(TIME_MIN_ACTION, null, 100);
                    Utils.scheduleAlarm(TIME_SECOND_ACTION, null, 101,
                            System.currentTimeMillis() + 1000, 1000);
                }
            } else if (action.equals(TIME_SECOND_ACTION)) {
                // A second tick shows the short countdown until interviewTime. The first tick at
                // or past it shows the start text, turns the button green if there is an account,
                // and cancels its own alarm so no further ticks arrive.
                if (interviewTime > System.currentTimeMillis()) {   //　还没开始
                    showShortCountdown();
                } else {    // 已经开始
                    showStartText();
                    interviewStarted = true;
                    if (hasSkype) {
                        submitButton.setText(getString(R.string.start_video_interview));
                        submitButton.setBackgroundColor(getResources().getColor(R.color.btn_green));
                    }
                    Utils.cancelAlarm(TIME_SECOND_ACTION, null, 101);
                }
            }
        }
    };

    /**
     * Both actions share one filter and one receiver, which branches on getAction.
     */
    private IntentFilter createReceiverFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(TIME_MIN_ACTION);
        filter.addAction(TIME_SECOND_ACTION);
        return filter;
    }
}
