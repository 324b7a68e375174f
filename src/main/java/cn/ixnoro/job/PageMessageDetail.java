/*
 * Shows one conversation between the user and a single target user, and lets the user send
 * messages and act on interview invitations shown in that conversation. The history comes from the
 * GetMessageDetail request and is parsed in detailCallback into the shared messages list, which
 * feeds the adapter. Pulling down fetches older pages, sends append the message the server
 * returns, and broadcasts for this target append pushed messages or trigger a full reload. Taps in
 * list rows reach the Handler callback, which opens profile pages or starts the deny, accept and
 * interview-date flows; each of those posts a request and reloads the history on success. The
 * screen reports RESULT_OK whenever something changed, so the caller can refresh.
 */
package cn.ixnoro.job;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.ixnoro.job.adapter.MessageDetailAdapter;
import cn.ixnoro.job.api.APIConfig.API;
import cn.ixnoro.job.api.ApiClient;
import cn.ixnoro.job.api.ApiResult;
import cn.ixnoro.job.api.JsonHelper;
import cn.ixnoro.job.api.JsonModelMapper;
import cn.ixnoro.job.api.RequestParams;
import cn.ixnoro.job.api.ResponseHandler;
import cn.ixnoro.job.event.AppConfig;
import cn.ixnoro.job.event.Preferences;
import cn.ixnoro.job.model.Applicant;
import cn.ixnoro.job.model.ApplicantApp;
import cn.ixnoro.job.model.InterviewRecord;
import cn.ixnoro.job.model.Interviewer;
import cn.ixnoro.job.model.JobInfo;
import cn.ixnoro.job.model.Message;
import cn.ixnoro.job.model.MessageGroup;
import cn.ixnoro.job.util.DateUtil;
import cn.ixnoro.job.util.Utils;
import cn.ixnoro.job.widget.FixTimePickerDialog;

import com.gc.materialdesign.widgets.Dialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.squareup.timessquare.CalendarPickerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class PageMessageDetail extends BaseActivity
{
    /**
     * View references bound once in onCreate. newCountView shows, in parentheses, how many
     * messages pushed for other conversations have arrived while this page is open.
     */
    private View backButton;
    private ImageView sendButton;
    private TextView newCountView;
    private TextView titleView;
    private PullToRefreshListView listView;
    private EditText inputView;

    /**
     * The conversation's target. It comes from the intent, or is built from the target id and name
     * extras. detailCallback fills in its applicant, interviewer and record id on every full
     * reload.
     */
    private MessageGroup group;

    private MessageDetailAdapter messageAdapter;
    private Handler handler;
    /**
     * True while a pull-to-refresh request is in flight. loadMessages returns early while it is
     * set, and both detailCallback paths clear it after completing the pull animation.
     */
    private boolean refreshing;
    /**
     * Ordered oldest first: older pages are inserted at index 0 and new messages are appended. A
     * full reload may put a synthetic profile-header message at index 0.
     */
    private ArrayList<Message> messages;
    private boolean fromPush;
    /**
     * Read from the "debug_system" extra. When set, every conversation request also sends
     * isSystem=1.
     */
    private boolean isSystem;
    /**
     * When true, the next successful detail response replaces the whole list and the target info.
     * It is set before the first load and by reloadMessages, and cleared after each successful
     * parse.
     */
    private boolean reloadAll;
    /**
     * Counts broadcasts that belong to other conversations. It is only ever incremented.
     */
    private int newCount = 0;

    private SoundPool soundPool;
    /**
     * Keyed by a short sound number. Key 1 holds the notification clip when it loads successfully.
     */
    private HashMap<Short, Integer> soundIds;
    private AudioManager audioManager;

    private CalendarPickerView calendarView;
    /**
     * Date range and the chosen pieces for proposing an interview time. dateText and timeText are
     * joined as "yyyy-MM-dd HH:mm" and parsed in applyInterview.
     */
    private Date minDate, maxDate;
    private String dateText, timeText;
    /**
     * Guards the time picker so a single dialog leads to the confirmation step at most once.
     */
    private boolean timeSelected = false;
    /**
     * Record id taken from the accepted invitation in handleAcceptInvite and reused by
     * applyInterview once the date and time are chosen.
     */
    private int recordId;

    /**
     * Receives the messages the adapter posts through the shared Handler. msg.what selects the
     * action and msg.obj carries its argument, whose type must match the case (Applicant,
     * Interviewer, JSON string or map). Codes not listed here are ignored.
     */
    private class MessageHandlerCallback implements Handler.Callback
    {
        public boolean handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 100: {
                    Applicant info = (Applicant) msg.obj;
                    openApplicantInfo(info);
                    break;
                }
                case 101: {
                    Interviewer info = (Interviewer) msg.obj;
                    openInterviewerInfo(info);
                    break;
                }
                case 102: {
                    String extInfo = (String) msg.obj;
                    showDenyDialog(extInfo);
                    break;
                }
                case 103: {
                    String extInfo = (String) msg.obj;
                    handleAcceptInvite(extInfo);
                    break;
                }
                case 105: {
                    String extInfo = (String) msg.obj;
                    openRecord(extInfo);
                    break;
                }
                case 106: {
                    // Code 106 carries the web-recommend parameters as a map with keys name,
                    // webUrl, applicantId and applicantRecordId.
                    @SuppressWarnings("unchecked")
                    HashMap<String, Object> info = (HashMap<String, Object>) msg.obj;
                    openWebRecommend(info);
                    break;
                }
                default:
                    break;
            }
            // Returning false lets the Handler also run its own handleMessage after this callback.
            return false;
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.page_message_detail_back: {
                    onBackPressed();
                    break;
                }
                case R.id.page_message_detail_send: {
                    sendMessage();
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the shared display flag as soon as the page exists. onResume and onPause keep it in
        // step with visibility after that.
        AppConfig.getInstance().setDisplayMsgDetail(true);
        // Registered before any views exist and unregistered in onDestroy. The receiver reads
        // group, which is assigned further down in this method.
        registerReceiver(pushReceiver, buildPushFilter());
        setContentView(R.layout.page_message_detail);
        backButton = findViewById(R.id.page_message_detail_back);
        sendButton = (ImageView) findViewById(R.id.page_message_detail_send);
        newCountView = (TextView) findViewById(R.id.page_message_detail_new_count);
        titleView = (TextView) findViewById(R.id.page_messge_detail_title);
        listView = (PullToRefreshListView) findViewById(R.id.page_message_detail_listview);
        inputView = (EditText) findViewById(R.id.page_message_detail_input);
        backButton.setOnClickListener(clickListener);
        sendButton.setOnClickListener(clickListener);
        // Only swaps the send icon: an empty field shows the plain icon, any character including a
        // space shows the enabled one. Sending is still validated in sendMessage.
        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str = s.toString();
                if (TextUtils.isEmpty(str)) {
                    sendButton.setImageResource(R.drawable.icon_add_comment);
                } else {
                    sendButton.setImageResource(R.drawable.icon_add_comment_enable);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // getExtras must return a bundle. A launch without extras would fail on the next line.
        Bundle bundle = getIntent().getExtras();
        fromPush = bundle.getBoolean("fromPush", false);
        group = (MessageGroup) bundle.getSerializable("group");
        int targetUserId = bundle.getInt("targetUserId", 0);
        String targetUserName = bundle.getString("targetUserName", "");
        isSystem = bundle.getBoolean("debug_system", false);

        /** make up the group! **/
        if (group == null) {
            group = new MessageGroup();
            group.mTargetUserId = targetUserId;
            group.mTargetUserName = targetUserName;
        }

        titleView.setText(group.mTargetUserName);

        handler = new Handler(new MessageHandlerCallback());
        refreshing = false;
        messages = new ArrayList<Message>();
        messageAdapter = new MessageDetailAdapter(this, handler);
        listView.setAdapter(messageAdapter);
        // Pulling down requests an older page without the blocking loader. refreshing is set only
        // after loadMessages returns, because loadMessages itself returns early while the flag is
        // true.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(PageMessageDetail.this, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                loadMessages(false);
                refreshing = true;
            }
        });
        // The first response must replace everything and load the target info, so the flag is set
        // before the initial load.
        reloadAll = true;
        loadMessages(true);
        initSound();

        // Both calendars start at the current moment, so minDate is now and maxDate is one year
        // from now. These bounds limit the date picker.
        Calendar oneDayBefore = Calendar.getInstance();
        minDate = oneDayBefore.getTime();

        Calendar oneYearAfter = Calendar.getInstance();
        oneYearAfter.add(Calendar.YEAR, 1);
        maxDate = oneYearAfter.getTime();
    }

    /**
     * First step of proposing an interview. It shows a calendar that starts on today, and on
     * confirm it stores the date as yyyy-MM-dd and chains to the time picker. Cancelling ends the
     * flow with nothing changed.
     */
    private void showDatePicker()
    {
        calendarView = (CalendarPickerView) getLayoutInflater().inflate(R.layout.calendar_dialog, null, false);
        calendarView.init(minDate, maxDate).withSelectedDate(new Date());
        AlertDialog dlg = new AlertDialog.Builder(this)
                .setTitle(R.string.apply_appointment_date)
                .setView(calendarView)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dateText = DateUtil.format2(calendarView.getSelectedDate(), "yyyy-MM-dd");
                        showTimePicker();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        dlg.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Called only once the dialog is showing, so the calendar can size itself within
                // the shown dialog.
                calendarView.fixDialogDimens();
            }
        });
        dlg.show();
    }

    /**
     * Second step: opens a 24-hour picker preset to one minute from now. For example, at 09:59 it
     * shows 10:00. The chosen time is stored as HH:mm before the confirmation dialog opens.
     */
    private void showTimePicker()
    {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MINUTE, 1);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int min = cal.get(Calendar.MINUTE);
        FixTimePickerDialog dialog = new FixTimePickerDialog(this, R.style.Time_Theme_dialog, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Only the first onTimeSet for this dialog goes on to showConfirmDateDialog. Later
                // calls are ignored until the next dialog resets the flag.
                if (!timeSelected) {
                    Calendar c = Calendar.getInstance();
                    c.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    c.set(Calendar.MINUTE, minute);
                    String text = DateUtil.format2(c.getTime(), "HH:mm");
                    timeText = text;
                    timeSelected = true;
                    showConfirmDateDialog();
                }
            }
        }, hour, min, true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // Reset after show() so each newly opened picker can accept one selection again.
        timeSelected = false;
    }

    @SuppressLint("UseSparseArrays")
    private void initSound() {
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // At most two streams at once on the music stream. If loading the asset throws, the error
        // is swallowed and soundIds stays empty.
        soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
        soundIds = new HashMap<Short, Integer>();
        try {
            Integer id1 = soundPool.load(getAssets().openFd("audio/notification.mp3"), 1);
            soundIds.put((short) 1, id1);
        } catch (Exception e) { }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 is the web-recommend page started by openWebRecommend. When it returns
        // RESULT_OK, this page closes as well.
        if (resultCode == RESULT_OK && requestCode == 100) {
            finish();
        }
    }

    @Override
    public void onBackPressed()
    {
        // When opened from a push, there may be no main screen beneath this page. So it starts the
        // user-type main page first, PageMain for type 1 and PageInterviewerMain otherwise, with
        // CLEAR_TOP and NEW_TASK, then finishes.
        if (fromPush) {
            int userType = Preferences.getUserType();
            if (userType == 1) {
                Intent intent = new Intent(this, PageMain.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, PageInterviewerMain.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppConfig.getInstance().setDisplayMsgDetail(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppConfig.getInstance().setDisplayMsgDetail(false);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        unregisterReceiver(pushReceiver);
        soundPool.release();
        // Cancels any requests still tagged with this activity, so their callbacks do not touch
        // views after the activity is destroyed.
        ApiClient.getInstance().cancelRequests(this);
    }

    private void openInterviewerInfo(Interviewer info)
    {
        Intent intent = new Intent(this, PageInterviewerInfo.class);
        intent.putExtra("interviewer", info);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    private void openApplicantInfo(Applicant info)
    {
        // The applicant page expects an InterviewRecord. Its record id comes from group and is
        // valid once a full reload has filled it in.
        InterviewRecord record = new InterviewRecord();
        record.mApplicant = info;
        record.mRecordId = group.mTargetApplicantRecordId;

        Intent intent = new Intent(this, PageApplicantInfoNew.class);
        intent.putExtra("record", record);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    /**
     * Fetches the page of messages before the oldest one held. firstMsgId is the id at index 0, or
     * 0 when the list is empty, which asks for the latest page. The response is handled by
     * detailCallback.
     */
    private void loadMessages(boolean showLoading)
    {
        if (refreshing) {
            return;
        }
        if (showLoading) {
            showLoading(getString(R.string.loading));
        }
        RequestParams param = Utils.buildCommonParams();
        param.put("targetUserId", group.mTargetUserId);
        if (messages.size() > 0) {
            param.put("firstMsgId", messages.get(0).mMsgId);
        } else {
            param.put("firstMsgId", 0);
        }
        if (isSystem) {
            param.put("isSystem", "1");
        }
        ApiClient.getInstance().request(API.GetMessageDetail, param, detailCallback, this);
    }

    private void sendMessage()
    {
        String content = inputView.getText().toString();
        // Only spaces are removed for this check, so text of tabs or newlines alone is still sent.
        // The original text, spaces included, is what gets posted.
        if (TextUtils.isEmpty(content.replaceAll(" ", ""))) {
            showToast(R.string.applicant_msg_input_hint);
            return;
        }
        showLoading(getString(R.string.submit_ing));
        RequestParams param = Utils.buildCommonParams();
        param.put("targetUserId", group.mTargetUserId);
        param.put("content", content);
        if (isSystem) {
            param.put("isSystem", "1");
        }
        ApiClient.getInstance().request(API.SendMessage, param, sendCallback, this);
    }

    /**
     * Handles both the initial or full reload and the older-page loads. A successful full reload
     * replaces target info and messages. A page load prepends the parsed messages and keeps the
     * view on the same message by selecting the count of inserted rows.
     */
    private ResponseHandler detailCallback = new ResponseHandler()
    {
        @Override
        public void onSuccess(JSONObject content, RequestParams params)
        {
            hideLoading();
            // Ends the pull animation before any parsing, so a failed or empty response still
            // releases the refreshing guard.
            if (refreshing) {
                listView.onRefreshComplete();
                refreshing = false;
            }
            ApiResult result = Utils.handleResponse(PageMessageDetail.this, content);
            // A null result means Utils.handleResponse has already handled the response, so
            // nothing more is done here.
            if (result != null) {
                if (result.isSuccess()) {
                    JSONObject json = result.getJsonData();

                    if (reloadAll) {
                        group.mTargetApplicant = JsonModelMapper.parseApplicant(JsonHelper.getObject(json, "targetApplicant"));
                        group.mTargetInterviewer = JsonModelMapper.parseInterviewer(JsonHelper.getObject(json, "targetInterviewer"));
                        group.mTargetApplicantRecordId = JsonHelper.getInt(json, "targetRecordId");
                        messageAdapter.setTarget(group.mTargetApplicant, group.mTargetInterviewer, group.mTargetApplicantRecordId);
                    }

                    ArrayList<Message> msgs = JsonModelMapper.parseMessages(JsonHelper.getObjectList(json, "msgDetail"));
                    if (reloadAll) {
                        messages.clear();
                    }

                    // Position used to keep the view in place after prepending. For example, 20
                    // older messages give position 20. With a profile header it becomes 22, since
                    // two is added below.
                    int position = msgs.size();
                    messages.addAll(0, msgs);
                    JSONObject targetUserJson = JsonHelper.getObject(json, "targetUser");
                    // A targetUser object adds a synthetic first message carrying a profile, and
                    // turns off pull-to-refresh so no older pages are requested after that.
                    // userType 1 builds an applicant header with its app list, and userType 2
                    // builds an interviewer header with its job list. A missing or unreadable
                    // userType leaves -1, and no header is added.
                    if (targetUserJson != null) {
                        position += 2;
                        listView.setMode(PullToRefreshBase.Mode.DISABLED);
                        int userType = -1;
                        try {
                            userType = targetUserJson.getInt("userType");
                        } catch (Exception e) {}

                        if (userType == 1) {
                            Applicant target = JsonModelMapper.parseApplicant(targetUserJson);
                            Message first = new Message();
                            first.mTargetApplicant = target;
                            if (json.has("appList")) {
                                ArrayList<ApplicantApp> apps = JsonModelMapper.parseApplicantApps(JsonHelper.getObjectList(json, "appList"));
                                first.mApplicantApp = apps;
                            }
                            messages.add(0, first);
                        } else if (userType == 2) {
                            Interviewer target = JsonModelMapper.parseInterviewer(targetUserJson);
                            Message first = new Message();
                            first.mTargetInterviewer = target;
                            if (json.has("jobInfoList")) {
                                ArrayList<JobInfo> jobs = JsonModelMapper.parseJobInfos(JsonHelper.getObjectList(json, "jobInfoList"));
                                first.mJobInfos = jobs;
                            }
                            messages.add(0, first);
                        }
                    }
                    messageAdapter.setItems(messages);
                    // A full reload selects a fixed row number, while a page load selects the
                    // computed position.
                    if (reloadAll) {
                        ((ListView)listView.getRefreshableView()).setSelection(130);
                    } else {
                        ((ListView)listView.getRefreshableView()).setSelection(position);
                    }
                    // Cleared only on success. After a failed response the next successful load
                    // still counts as a full reload.
                    reloadAll = false;
                } else {
                    showToast(R.string.load_fail);
                }
            }
        }
        
        // Network or server failure: it hides the loader, releases the pull guard and shows a
        // generic load failure. The list stays as it was.
        @Override
        public void showError(int error)
        {
            hideLoading();
            if (refreshing) {
                listView.onRefreshComplete();
                refreshing = false;
            }
            showToast(R.string.load_fail);
        }
    };

    /**
     * A successful send clears the input and appends the message the server returns in "msg". It
     * then jumps the list to the fixed row and sets RESULT_OK so the caller refreshes.
     */
    private ResponseHandler sendCallback = new ResponseHandler()
    {
        @Override
        public void onSuccess(JSONObject content, RequestParams params)
        {
            hideLoading();
            ApiResult result = Utils.handleResponse(PageMessageDetail.this, content);
            if (result != null) {
                if (result.isSuccess()) {
                    inputView.setText("");
                    JSONObject json = result.getJsonData();
                    Message msg = JsonModelMapper.parseMessage(JsonHelper.getObject(json, "msg"));
                    messages.add(msg);
                    messageAdapter.setItems(messages);
                    ((ListView)listView.getRefreshableView()).setSelection(130);
                    setResultOk();
                } else {
                    showToast(R.string.submit_fail);
                }
            }
        }

        @Override
        public void showError(int error)
        {
            hideLoading();
            showToast(R.string.submit_fail);
        }
    };

    private IntentFilter buildPushFilter()
    {
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.ixnoro.job.intent.action.MESSAGE_PUSH_RECEIVE");
        filter.addAction("cn.ixnoro.job.intent.action.MESSAGE_DETAIL_PUSH");
        return filter;
    }

    private void setResultOk()
    {
        setResult(RESULT_OK);
    }

    /**
     * Handles the two push actions from buildPushFilter. For this conversation, a plain message
     * push is appended locally and a detail push triggers a full reload. For any other target, it
     * only raises and shows newCount and sets RESULT_OK.
     */
    private BroadcastReceiver pushReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (action.equals("cn.ixnoro.job.intent.action.MESSAGE_PUSH_RECEIVE")) {
                int targetUserId = intent.getIntExtra("targetUserId", 0);
                // A missing targetUserId extra reads as 0, so it matches only a group whose target
                // id is also 0.
                if (targetUserId == group.mTargetUserId) {
                    // Built from the broadcast extras instead of being fetched, so mMsgId keeps
                    // the Message default. The current user's icon comes from Preferences. A
                    // missing createTime gives a date of 0.
                    Message msg = new Message();
                    msg.mContent = intent.getStringExtra("content");
                    msg.mDate = intent.getLongExtra("createTime", 0);
                    msg.mIsSender = false;
                    msg.mTargetUserIconUrl = intent.getStringExtra("targetUserIcon");
                    msg.mTargetUserIconExt = intent.getStringExtra("targetUserExt");
                    msg.mMyUserIconUrl = Preferences.getIconUrl();
                    msg.mMyUserIconExt = Preferences.getIconExtName();
                    messages.add(msg);
                    messageAdapter.setItems(messages);
                    ((ListView)listView.getRefreshableView()).setSelection(130);
                    // Reports this conversation to the server through UpdateMsgNewCount, because
                    // the pushed message was shown while the page was open.
                    updateNewCount();
                    setResultOk();
                } else {
                    setResultOk();
                    newCount ++;
                    if (newCount > 0) {
                        newCountView.setText("(" + String.valueOf(newCount) + ")");
                    }
                }
            } else if (action.equals("cn.ixnoro.job.intent.action.MESSAGE_DETAIL_PUSH")) {
                int targetUserId = intent.getIntExtra("targetUserId", 0);
                if (targetUserId == group.mTargetUserId) {
                    reloadMessages();
                } else {
                    setResultOk();
                    newCount ++;
                    if (newCount > 0) {
                        newCountView.setText("(" + String.valueOf(newCount) + ")");
                    }
                }
            }
        }
    };

    /**
     * Response to updateNewCount. The result goes only to Utils.handleResponse, and failures are
     * ignored.
     */
    private ResponseHandler unreadCallback = new ResponseHandler()
    {
        @Override
        public void onSuccess(JSONObject content, RequestParams params)
        {
            Utils.handleResponse(PageMessageDetail.this, content);
        }

        @Override
        public void showError(int error)
        {
        }
    };

    private void updateNewCount()
    {
        RequestParams param = Utils.buildCommonParams();
        param.put("targetUserId", group.mTargetUserId);
        if (isSystem) {
            param.put("isSystem", "1");
        }
        ApiClient.getInstance().request(API.UpdateMsgNewCount, param, unreadCallback, this);
    }

    /**
     * extInfo is a JSON string from the list row. type other than 1 gives the appointment-deny
     * prompt. type 1 gives the application-deny prompt when recordId is positive and the
     * interest-deny prompt otherwise. Accepting passes the same three values to denyInvitation,
     * and cancelling does nothing.
     */
    private void showDenyDialog(String extInfo)
    {
        String content;
        JSONObject json = JsonHelper.parseJson(extInfo);
        final int recordId = JsonHelper.getInt(json, "recordId");
        final int interestId= JsonHelper.getInt(json, "interestId");
        final int type = JsonHelper.getInt(json, "type");
        if (type != 1) {
            content = getString(R.string.msg_operation_appoint_deny);
        } else {
            if (recordId > 0) {
                content = getString(R.string.msg_operation_apply_deny);
            } else {
                content = getString(R.string.msg_operation_interest_deny);
            }
        }
        Dialog dialog = new Dialog(this, getString(R.string.app_name), content);
        dialog.setAcceptText(getString(R.string.confirm));
        dialog.setCancelText(getString(R.string.cancel));
        dialog.setCancelable(false);
        dialog.setOnAcceptButtonClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                denyInvitation(recordId, interestId, type);
            }
        });
        dialog.setOnCancelButtonClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            }
        });
        dialog.show();
    }

    /**
     * Uses the same branching as showDenyDialog to choose one of three endpoints. recordId goes to
     * the two record-based calls and interestId to DenyInterest. The success text travels in the
     * request params as returnTip, so optionCallback can show it.
     */
    private void denyInvitation(int recordId, int interestId, int type)
    {
        showLoading(getString(R.string.submit_ing));
        RequestParams params = Utils.buildCommonParams();
        if (type != 1) {
            params.put("recordId", recordId);
            params.put("returnTip", getString(R.string.msg_operation_appoint_deny_success));
            ApiClient.getInstance().request(API.ApplicantCancelInterview, params, optionCallback, this);
        } else {
            if (recordId > 0) {
                params.put("recordId", recordId);
                params.put("returnTip", getString(R.string.msg_operation_apply_deny_success));
                ApiClient.getInstance().request(API.CancelApplicantInterview, params, optionCallback, this);
            } else {
                params.put("interestId", interestId);
                params.put("returnTip", getString(R.string.msg_operation_interest_deny_success));
                ApiClient.getInstance().request(API.DenyInterest, params, optionCallback, this);
            }
        }
    }

    private ResponseHandler optionCallback = new ResponseHandler()
    {
        @Override
        public void onSuccess(JSONObject content, RequestParams params)
        {
            hideLoading();
            ApiResult result = Utils.handleResponse(PageMessageDetail.this, content);
            if (result != null) {
                if (result.isSuccess()) {
                    // returnTip is read back from the params of the original request, so the toast
                    // matches whichever deny endpoint was called.
                    String tip = params.getValue("returnTip");
                    showToast(tip);
                    reloadMessages();
                    setResultOk();
                } else {
                    showToast(R.string.submit_fail);
                }
            }
        }
        
        @Override
        public void showError(int error)
        {
            hideLoading();
            showToast(R.string.submit_fail);
        }
    };

    /**
     * Final step of the date flow: shows the combined date and time with the target's name.
     * Confirming calls applyInterview, and cancelling discards the choice with nothing sent.
     */
    private void showConfirmDateDialog()
    {
        String date = dateText + " " + timeText;
        String content = getString(R.string.people_info_apply_interview_date_tip, date, group.mTargetUserName);
        Dialog dialog = new Dialog(this, getString(R.string.app_name), content);
        dialog.setAcceptText(getString(R.string.confirm));
        dialog.setCancelText(getString(R.string.cancel));
        dialog.setCancelable(false);
        dialog.setOnAcceptButtonClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                applyInterview();
            }
        });
        dialog.setOnCancelButtonClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

            }
        });
        dialog.show();
    }

    /**
     * Accepting an invitation of type other than 1 confirms it right away with the given recordId
     * and stateId. type 1 needs an interview time, so it stores recordId in the field and starts
     * the date, time and confirm chain that ends in applyInterview.
     */
    private void handleAcceptInvite(String extInfo)
    {
        JSONObject json = JsonHelper.parseJson(extInfo);
        int type = JsonHelper.getInt(json, "type");
        recordId = JsonHelper.getInt(json, "recordId");
        if (type != 1) {
            int stateId = JsonHelper.getInt(json, "stateId");
            showLoading(getString(R.string.submit_ing));
            RequestParams params = Utils.buildCommonParams();
            params.put("recordId", recordId);
            params.put("stateId", stateId);
            ApiClient.getInstance().request(API.ApplicantConfirmInterview, params, new ResponseHandler()
            {
                @Override
                public void onSuccess(JSONObject content, RequestParams params)
                {
                    hideLoading();
                    ApiResult result = Utils.handleResponse(PageMessageDetail.this, content);
                    if (result != null) {
                        if (result.isSuccess()) {
                            showToast(R.string.msg_operation_appoint_accept_success);
                            reloadMessages();
                            setResultOk();
                            // Also broadcasts an action so other pages that listen for it can
                            // refresh their interview records.
                            Utils.sendBroadcast2("cn.ixnoro.job.intent.action.APPLICANT_INTERIVEW_RECORD");
                        } else {
                            showToast(R.string.submit_fail);
                        }
                    }
                }
                
                @Override
                public void showError(int error)
                {
                    hideLoading();
                    showToast(R.string.submit_fail);
                }
            }, this);
        } else {
            showToast(R.string.people_info_please_choose_date);
            showDatePicker();
        }
    }

    /**
     * Validates the chosen time before posting. An unparseable date or time restarts the picker.
     * The time must also be at least 1000 ms ahead: choosing 10:00 at 09:59:59.500 gives 500 ms,
     * which is rejected, and the picker reopens.
     */
    private void applyInterview()
    {
        Date applyDate = DateUtil.parse2(dateText + " " + timeText, "yyyy-MM-dd HH:mm");
        if (applyDate == null) {
            showToast(R.string.people_info_set_apply_date_error);
            showDatePicker();
            return;
        }

        long newDate = applyDate.getTime();
        long curDate = System.currentTimeMillis();
        if (newDate - curDate < 1000) {
            showToast(R.string.people_info_set_apply_date_invalid);
            showDatePicker();
            return;
        }

        showLoading(getString(R.string.submit_ing));
        RequestParams params = Utils.buildCommonParams();
        params.put("applicantId", group.mTargetUserId);
        params.put("recordId", recordId);
        // The interview time is sent as epoch milliseconds, and the target user id is sent as
        // applicantId.
        params.put("interviewDate", newDate);

        // A positive recordId (from handleAcceptInvite) goes to ApplyApplicantInterview, and any
        // other value goes to ApplyToApplicant.
        if (recordId > 0) {
            ApiClient.getInstance().request(API.ApplyApplicantInterview, params, applyCallback, this);
        } else {
            ApiClient.getInstance().request(API.ApplyToApplicant, params, applyCallback, this);
        }
    }

    private ResponseHandler applyCallback = new ResponseHandler()
    {
        @Override
        public void onSuccess(JSONObject content, RequestParams params)
        {
            hideLoading();
            ApiResult result = Utils.handleResponse(PageMessageDetail.this, content);
            if (result != null) {
                if (result.isSuccess()) {
                    showToast(R.string.people_info_apply_interview_success);
                    reloadMessages();
                    setResultOk();
                    Utils.sendBroadcast2("cn.ixnoro.job.intent.action.INTERVIEWER_INTERIVEW_RECORD");
                } else {
                    showToast(R.string.submit_fail);
                }
            }
        }

        @Override
        public void showError(int error)
        {
            hideLoading();
            showToast(R.string.submit_fail);
        }
    };

    /**
     * Requests the newest page from scratch. firstMsgId is always 0, and reloadAll is set so
     * detailCallback replaces the list and target info. Unlike loadMessages, it skips the
     * refreshing guard and shows no loader.
     */
    private void reloadMessages()
    {
        reloadAll = true;
        RequestParams params = Utils.buildCommonParams();
        params.put("targetUserId", group.mTargetUserId);
        params.put("firstMsgId", 0);
        if (isSystem) {
            params.put("isSystem", "1");
        }
        ApiClient.getInstance().request(API.GetMessageDetail, params, detailCallback, this);
    }

    /**
     * Opens the interview record from the row's extInfo JSON, passing only the record id and the
     * user name. The name goes into an Interviewer object. It then broadcasts SWITCH_TAB with tab
     * 0 and closes this page.
     */
    private void openRecord(String extInfo)
    {
        JSONObject json = JsonHelper.parseJson(extInfo);
        int recordId = JsonHelper.getInt(json, "recordId");
        String userName = JsonHelper.getString(json, "userName");

        InterviewRecord record = new InterviewRecord();
        record.mRecordId = recordId;
        Interviewer applicant = new Interviewer();
        applicant.mName = userName;
        record.mInterviewer = applicant;
        Intent intent = new Intent(this, PageApplicantInterviewRecordDetail.class);
        intent.putExtra("record", record);
        startActivity(intent);
        Utils.sendBroadcast2("cn.ixnoro.job.intent.action.SWITCH_TAB", "tab", 0);
        finish();
    }

    /**
     * The map must hold Integer values for applicantId and applicantRecordId, because unboxing a
     * missing value throws. name is converted with String.valueOf, so a missing name becomes
     * "null". The page is started with request code 100, which onActivityResult watches.
     */
    private void openWebRecommend(HashMap<String, Object> info)
    {
        String name = String.valueOf(info.get("name"));
        String webUrl = (String) info.get("webUrl");
        int applicantId = (Integer) info.get("applicantId");
        int applicantRecordId = (Integer) info.get("applicantRecordId");
        Intent intent = new Intent(this, PageWebRecommend.class);
        intent.putExtra("name", name);
        intent.putExtra("webUrl", webUrl);
        intent.putExtra("applicantId", applicantId);
        intent.putExtra("applicantRecordId", applicantRecordId);
        startActivityForResult(intent, 100);
    }
}
