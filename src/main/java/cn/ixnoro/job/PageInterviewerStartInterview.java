/*
 * Shows the interviewer's pre-interview screen in one of three states, chosen from the interview
 * start time passed in the intent extras. The states are waiting (more than 30 minutes away),
 * countdown (within 30 minutes) and started. onCreate picks the first state and schedules a
 * repeating alarm, and timeReceiver handles those alarm broadcasts: minute ticks give way to
 * second ticks once the start is 30 minutes off, and second ticks stop when the start time passes.
 * Each show method sets canStart, which gates startInterview; that method opens an external app
 * and posts jumpRunnable to move to the completion page. onDestroy undoes the receiver, both
 * alarms, pending requests and any queued jump.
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
import android.widget.TextView;

import cn.ixnoro.job.api.ApiClient;
import cn.ixnoro.job.util.Utils;

import com.gc.materialdesign.views.ButtonRectangle;

/**
 * 口试开始页
 *
 */
public class PageInterviewerStartInterview extends BaseActivity{
    private static final String TAG = PageInterviewerStartInterview.class.getSimpleName();

    /**
     * Both actions are prefixed with the class name, so the receiver reacts only to this page's
     * own alarms; request code 100 always goes with the minute action and 101 with the second
     * action, and cancel calls must use the same pair to match.
     */
    private static final String timeMinAction = TAG + ".TIME_MIN";
    private static final String timeSecondAction = TAG + ".TIME_SECOND";

    private View backView;
    private View logoView;
    private TextView timeText;
    private TextView accountTipText;
    private TextView accountText;
    private View accountView;
    private TextView skypeText;
    private ButtonRectangle startButton;
    private View guideEntryView;

    /** 口试记录ID */
    private int recordId;
    /** 面试开始时间 */
    private long interviewDate;
    private String skypeAccount;

    /** 是否可以开始口试 */
    private boolean canStart;

    private int jobCate;
    private String jobCode;
    private int workYear;

    /**
     * Created in onCreate on the main thread, so jumpRunnable runs on the UI thread; it is also
     * needed in onDestroy to drop a jump that is still pending.
     */
    private Handler handler;

    /**
     * One listener serves every clickable view and dispatches by view id, so a new clickable view
     * must both be registered in onCreate and get a case here.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.page_interviewer_start_interview_back:{
                    finish();
                    break;
                }
                case R.id.page_interviewer_start_interview_logo:{
                    refreshState();
                    break;
                }
                case R.id.page_interviewer_start_interview_account:{
                    // The account view is only made visible by the countdown and started states
                    // when skypeAccount is non-empty, so a tap normally copies a real value.
                    Utils.copyToClipboard(skypeAccount);
                    showToast(R.string.interviewer_start_interview_has_copy);
                    break;
                }
                case R.id.page_interviewer_start_interview_download_skype:{
                    Utils.openQqMarket(PageInterviewerStartInterview.this);
                    break;
                }
                case R.id.page_interviewer_start_interview_start_btn:{
                    startInterview();
                    break;
                }
                case R.id.page_interviewer_start_interview_guide_entry:{
                    Intent intent = new Intent(PageInterviewerStartInterview.this, PageApplyGuide.class);
                    startActivity(intent);
                    break;
                }
            }
        }
    };

    /**
     * 时间提醒广播监听
     */
    private BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the two actions added in createIntentFilter reach this receiver, so any action
            // that matches neither branch is ignored.
            String action = intent.getAction();
            if(action.equals(timeMinAction)){
                // 1800000 ms is 30 minutes; for example, a start 31 minutes away stays in waiting,
                // while a start 29 minutes away switches to countdown on this tick.
                if(interviewDate > (System.currentTimeMillis() + 1800000L)){
                    showWaiting();
                }else{
                    showCountdown();

                    // The minute alarm is replaced by a one-second alarm that first fires a second
                    // from now, so the countdown text then changes every second instead of every
                    // minute.
                    Utils.cancelAlarm(timeMinAction, null, 100);
                    Utils.scheduleAlarm(timeSecondAction, null, 101, System.currentTimeMillis() + 1000L, 1000L);
                }
            }else if(action.equals(timeSecondAction)){
                // Once the start time is reached or passed, the page moves to the started state
                // and the second alarm is cancelled, so no more ticks arrive.
                if(interviewDate > System.currentTimeMillis()){
                    showCountdown();
                }else{
                    showInterviewStarted();

                    Utils.cancelAlarm(timeSecondAction, null, 101);
                }
            }
        }
    };

    /**
     * 页面跳转任务
     */
    private Runnable jumpRunnable = new Runnable() {
        @Override
        public void run() {
            // isApplicant is false because this flow belongs to the interviewer; the other extras
            // are the values read from this page's own launch intent.
            Intent intent = new Intent(PageInterviewerStartInterview.this, PageInterviewComplete.class);
            intent.putExtra("isApplicant", false);
            intent.putExtra("recordId", recordId);
            intent.putExtra("jobCate", jobCate);
            intent.putExtra("jobCode", jobCode);
            intent.putExtra("workYear", workYear);
            startActivity(intent);

            // After the broadcast goes out, finish removes this page from the back stack, so
            // returning from the completion page does not land here.
            Utils.sendBroadcast2("cn.ixnoro.job.intent.action.FINISH_APPLICANT_INFO");
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The receiver is registered before the views are looked up, but its broadcasts are
        // delivered on the main thread, so they cannot run until onCreate has finished assigning
        // the views.
        registerReceiver(timeReceiver, createIntentFilter());

        setContentView(R.layout.page_interviewer_start_interview);

        backView = findViewById(R.id.page_interviewer_start_interview_back);
        logoView = findViewById(R.id.page_interviewer_start_interview_logo);
        timeText = (TextView) findViewById(R.id.page_interviewer_start_interview_time);
        accountTipText = (TextView) findViewById(R.id.page_interviewer_start_interview_account_tip);
        accountText = (TextView) findViewById(R.id.page_interviewer_start_interview_account);
        accountView = findViewById(R.id.page_interviewer_start_interview_account_view);
        skypeText = (TextView) findViewById(R.id.page_interviewer_start_interview_download_skype);
        startButton = (ButtonRectangle) findViewById(R.id.page_interviewer_start_interview_start_btn);
        guideEntryView = findViewById(R.id.page_interviewer_start_interview_guide_entry);

        backView.setOnClickListener(clickListener);
        accountText.setOnClickListener(clickListener);
        skypeText.setOnClickListener(clickListener);
        startButton.setOnClickListener(clickListener);
        guideEntryView.setOnClickListener(clickListener);
        logoView.setOnClickListener(clickListener);

        skypeText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        skypeText.getPaint().setAntiAlias(true);

        handler = new Handler();
        // Without extras every field keeps its default, which is 0 for the numbers and null for
        // the strings.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            recordId = bundle.getInt("recordId");
            interviewDate = bundle.getLong("interviewDate");
            skypeAccount = bundle.getString("skypeAccount");
            jobCate = bundle.getInt("jobCate");
            jobCode = bundle.getString("jobCode");
            workYear = bundle.getInt("workYear");
        }

        // Each known type shows its state and sets up its own alarm: -1 shows started with no
        // alarm, 0 shows countdown with the per-second alarm, and 1 shows waiting with the
        // per-minute alarm; any other value shows nothing and schedules nothing.
        int type = (Integer) Utils.getInterviewCountdown(interviewDate).get("type");
        switch (type){
            case -1:{
                showInterviewStarted();
                break;
            }
            case 0:{
                showCountdown();

                // The second alarm first fires one second later and then every 1000 ms, driving
                // timeSecondAction in timeReceiver.
                Utils.scheduleAlarm(timeSecondAction, null, 101, System.currentTimeMillis() + 1000L, 1000L);
                break;
            }
            case 1:{
                showWaiting();

                // The minute alarm first fires 60 s later and then every 60000 ms, so the waiting
                // text set just above is refreshed once a minute.
                Utils.scheduleAlarm(timeMinAction, null, 100, System.currentTimeMillis() + 60000L, 60000L);
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Both alarm codes are cancelled because either one may still be active, depending on
        // which state the page was in when it closed.
        unregisterReceiver(timeReceiver);
        Utils.cancelAlarm(timeSecondAction, null, 101);
        Utils.cancelAlarm(timeMinAction, null, 100);

        ApiClient.getInstance().cancelRequests(this);

        // This removes a jump queued by startInterview, so it cannot start a new page after this
        // one is gone.
        handler.removeCallbacks(jumpRunnable);
    }

    /**
     * 显示口试已经开始的提示
     */
    private void showInterviewStarted(){
        // The started state allows the start button, just as the countdown state does.
        canStart = true;

        timeText.setText(R.string.interview_time_start);
        timeText.setTextColor(getResources().getColor(R.color.font_red));
        startButton.setBackgroundColor(getResources().getColor(R.color.btn_green));
        // TextUtils.isEmpty treats null as empty, so a missing account extra shows the
        // empty-account tip instead of a blank account view.
        if(TextUtils.isEmpty(skypeAccount)){
            accountTipText.setVisibility(View.VISIBLE);
            accountTipText.setText(R.string.interviewer_start_interview_account_empty);
            accountView.setVisibility(View.INVISIBLE);
        }else{
            accountTipText.setVisibility(View.INVISIBLE);
            accountView.setVisibility(View.VISIBLE);
            accountText.setText(skypeAccount);
        }
    }

    /**
     * 显示口试倒计时
     */
    private void showCountdown(){
        // The countdown state shares the account and button handling of the started state; only
        // the time text differs.
        canStart = true;

        // This branch only runs within 30 minutes, so at most 1,800,000 ms reaches the formatter.
        timeText.setText(Utils.formatCountdownShort(interviewDate - System.currentTimeMillis()));
        timeText.setTextColor(getResources().getColor(R.color.font_red));
        startButton.setBackgroundColor(getResources().getColor(R.color.btn_green));
        if(TextUtils.isEmpty(skypeAccount)){
            accountTipText.setVisibility(View.VISIBLE);
            accountTipText.setText(R.string.interviewer_start_interview_account_empty);
            accountView.setVisibility(View.INVISIBLE);
        }else{
            accountTipText.setVisibility(View.INVISIBLE);
            accountView.setVisibility(View.VISIBLE);
            accountText.setText(skypeAccount);
        }
    }

    /**
     * 等待口试开始
     */
    private void showWaiting(){
        // In this state startInterview does nothing, because the start button's listener stays
        // attached and the guard is canStart itself.
        canStart = false;

        timeText.setText(Utils.formatCountdownLong(interviewDate - System.currentTimeMillis()));
        timeText.setTextColor(0xff4a4a4a);
        startButton.setBackgroundColor(getResources().getColor(R.color.font_grey));
        accountTipText.setVisibility(View.VISIBLE);
        accountTipText.setText(R.string.interviewer_start_interview_account_tip);
        accountView.setVisibility(View.INVISIBLE);
    }

    /**
     * 刷新界面显示状态
     */
    private void refreshState(){
        // The thresholds match timeReceiver, but this method changes no alarms; for example,
        // tapping the logo with a start 10 minutes away shows countdown while the minute alarm may
        // keep ticking.
        if(interviewDate > System.currentTimeMillis() + 1800000L){
            // 距离面试开始时间大于30分钟，等待状态
            showWaiting();
        }else if(interviewDate > System.currentTimeMillis()){
            // 距离口试开始不足30分钟，显示倒计时状态
            showCountdown();
        }else{
            // 大于面试开始时间，口试已经开始状态
            showInterviewStarted();
        }
    }

    private IntentFilter createIntentFilter(){
        IntentFilter filter = new IntentFilter();

        // Both actions must be in the filter, otherwise the matching alarm broadcast would never
        // reach timeReceiver.
        filter.addAction(timeMinAction);
        filter.addAction(timeSecondAction);

        return filter;
    }

    /**
     * 开始口试操作
     */
    private void startInterview(){
        // When canStart is false the tap is ignored silently, with no toast.
        if(canStart){
            // 如果已安装QQ，则直接跳转
            if (Utils.isPackageInstalled("com.tencent.mobileqq")) {
                Utils.launchApp(this, "com.tencent.mobileqq");

                // Any earlier pending jump is removed first, so repeated taps leave only one
                // queued navigation.
                handler.removeCallbacks(jumpRunnable);
                // The delay is 500 ms plus the time left until the start; for example, a start 10
                // minutes away gives 600000 + 500 = 600500 ms, and a start already passed gives
                // 500 ms.
                long delayTime = 500;
                if(interviewDate > System.currentTimeMillis()){
                    delayTime += (interviewDate - System.currentTimeMillis());
                }
                handler.postDelayed(jumpRunnable, delayTime);
            } else {
                showToast(R.string.download_skype_first);
            }
        }
    }
}
