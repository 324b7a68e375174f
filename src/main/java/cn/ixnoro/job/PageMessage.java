/*
 * Shows the list of message groups and loads pages from the system message group API only when the
 * starting intent sets debug_system; otherwise nothing loads and pull-to-refresh ends at once.
 * loadMessages sends lastGroupId as a cursor, and loadCallback either replaces or appends to
 * messageGroups. The refreshing, loadingMore and hasNext flags decide when another request may
 * start. Taps on adapter rows come back as Handler messages that open the group detail or the
 * other party's profile. A RESULT_OK from the detail screen, or a refresh broadcast, reloads the
 * first page.
 */
package cn.ixnoro.job;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixnoro.job.adapter.MessageAdapter;
import cn.ixnoro.job.api.APIConfig;
import cn.ixnoro.job.api.ApiClient;
import cn.ixnoro.job.api.ApiResult;
import cn.ixnoro.job.api.JsonHelper;
import cn.ixnoro.job.api.JsonModelMapper;
import cn.ixnoro.job.api.RequestParams;
import cn.ixnoro.job.api.ResponseHandler;
import cn.ixnoro.job.event.Preferences;
import cn.ixnoro.job.model.Applicant;
import cn.ixnoro.job.model.InterviewRecord;
import cn.ixnoro.job.model.Interviewer;
import cn.ixnoro.job.model.MessageGroup;
import cn.ixnoro.job.util.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONObject;

public class PageMessage extends BaseActivity {

    private View backView;
    private TextView titleView;
    private TextView emptyTextView;
    private PullToRefreshListView listView;
    private View tipView;
    private View tipCloseView;

    /**
     * Set from the debug_system extra in onCreate. Pull-to-refresh, the last-item listener, the
     * detail result and the broadcast load only when it is true.
     */
    private boolean systemMode = false;
    /**
     * True from a pull-to-refresh load until loadCallback or its error path ends the pull. While
     * it is true, loadMessages sends nothing.
     */
    private boolean refreshing;
    /** True while a next page is requested, until its callback. */
    private boolean loadingMore;
    private ArrayList<MessageGroup> messageGroups;
    private MessageAdapter adapter;

    private Handler handler;

    /**
     * Copied from each page's hasNext flag. It is false until the first page arrives, so paging
     * cannot start before that.
     */
    private boolean hasNext;
    /**
     * Cursor sent as lastGroupId. A value of 0 asks for the first page and makes loadCallback
     * replace the list. Otherwise it is the mGroupId of the last loaded group: if that group's id
     * is 57, 57 is sent and the returned page is appended.
     */
    private int lastGroupId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.page_message);

        // Registered here and unregistered in onPause only when the activity is finishing, so the
        // receiver also works while the screen is paused.
        registerReceiver(receiver, buildIntentFilter());

        backView = findViewById(R.id.page_message_back);
        titleView = (TextView) findViewById(R.id.page_message_title);
        emptyTextView = (TextView) findViewById(R.id.page_message_empty_text);
        listView = (PullToRefreshListView) findViewById(R.id.page_message_listview);
        tipView = findViewById(R.id.page_message_tip);
        tipCloseView = findViewById(R.id.page_message_tip_close);

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent tipIntent = new Intent(PageMessage.this, PageReceiveMsgTip.class);
                startActivity(tipIntent);
            }
        });

        tipCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipView.setVisibility(View.GONE);
                Preferences.setReceiveMsgTip(false);
            }
        });

        // Adapter rows post their messages to this handler, and MessageItemCallback turns them
        // into navigation.
        handler = new Handler(new MessageItemCallback());

        refreshing = false;
        messageGroups = new ArrayList<MessageGroup>();
        adapter = new MessageAdapter(this, handler);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(PageMessage.this, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // The cursor reset and load must come before refreshing is set, because
                // loadMessages does nothing once refreshing is true. Without system mode nothing
                // loads, so the pull ends at once.
                if (systemMode) {
                    lastGroupId = 0;
                    loadMessages(false);
                    refreshing = true;
                } else {
                    listView.onRefreshComplete();
                }
            }
        });

        // systemMode is read before any load starts, because every load path below depends on it.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            systemMode = bundle.getBoolean("debug_system", false);
        }

        if (systemMode) {
            titleView.setText(R.string.system_message_title);
            listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
                @Override
                public void onLastItemVisible() {
                    // Assumes hasNext true means at least one group is loaded, since get(size - 1)
                    // needs a non-empty list. Skipping while refreshing keeps a page from being
                    // appended during a reload, and skipping while a page is loading keeps it from
                    // being requested twice.
                    if (hasNext && !refreshing && !loadingMore) {
                        loadingMore = true;
                        int size = messageGroups.size();
                        lastGroupId = messageGroups.get(size - 1).mGroupId;
                        loadMessages(false);
                    }
                }
            });

            // First page, with the loading indicator and lastGroupId still 0, so loadCallback
            // replaces the list.
            loadMessages(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleanup runs only when the activity is really leaving. The receiver is removed, and
        // requests sent with this activity as their last argument are cancelled.
        if (isFinishing()) {
            unregisterReceiver(receiver);
            ApiClient.getInstance().cancelRequests(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 100 is the detail screen started from MessageItemCallback. On RESULT_OK the
        // cursor goes back to 0 and the list reloads with the loading indicator.
        if (resultCode == RESULT_OK && requestCode == 100) {
            if (systemMode) {
                lastGroupId = 0;
                loadMessages(true);
            }
        }
    }

    /**
     * Handles messages from the adapter. A what of 100 opens the group detail for a result and
     * clears the group's counts locally. A what of 101 opens the other party's profile.
     */
    private class MessageItemCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            // The cast runs before the switch, so every message sent to this handler must carry a
            // MessageGroup or null in obj.
            MessageGroup group = (MessageGroup) msg.obj;
            switch (msg.what) {
                // 打开消息详情
                case 100:
                    Intent i = new Intent(PageMessage.this, PageMessageDetail.class);
                    i.putExtra("group", group);
                    i.putExtra("debug_system", systemMode);
                    startActivityForResult(i, 100);
                    // Runs right after the detail screen is started, so the unread counts clear in
                    // the local list without waiting for that screen's result.
                    markGroupRead(group);
                    break;
                // 打开对方的资料
                case 101:
                    // An interviewer target takes priority over an applicant target. If neither is
                    // set, nothing opens.
                    if (group.mTargetInterviewer != null) {
                        openInterviewerInfo(group.mTargetInterviewer);
                    } else if (group.mTargetApplicant != null) {
                        openApplicantInfo(group.mTargetApplicant, group.mTargetApplicantRecordId);
                    }
                    break;
            }
            // Returning false lets Handler.handleMessage run as well; for a Handler built with
            // only a callback, that method does nothing.
            return false;
        }
    }

    private void openInterviewerInfo(Interviewer interviewer) {
        Intent intent = new Intent(this, PageInterviewerInfo.class);
        intent.putExtra("interviewer", interviewer);
        startActivity(intent);
    }

    /**
     * The applicant screen takes an InterviewRecord, so a new one is built that holds only the
     * record id and the applicant.
     */
    private void openApplicantInfo(Applicant applicant, int recordId) {
        Intent intent = new Intent(this, PageApplicantInfoNew.class);
        InterviewRecord record = new InterviewRecord();
        record.mRecordId = recordId;
        record.mApplicant = applicant;
        intent.putExtra("record", record);
        startActivity(intent);
    }

    /**
     * Clears mNewCount on every list entry whose mGroupId matches, and also clears mRedNew unless
     * the passed group's mRedType is 4. It then hands the list back to the adapter.
     */
    private void markGroupRead(MessageGroup group) {
        int size = messageGroups.size();
        for (int i = 0; i < size; i++) {
            if (messageGroups.get(i).mGroupId == group.mGroupId) {
                messageGroups.get(i).mNewCount = 0;
                // 红点类型为4时保留红点标记
                if (group.mRedType != 4) {
                    messageGroups.get(i).mRedNew = 0;
                }
            }
        }
        adapter.setItems(messageGroups);
    }

    /**
     * Sends one request for the page after lastGroupId, and loadCallback handles the reply.
     * showLoading only decides whether the loading dialog appears. While refreshing is true,
     * nothing is sent.
     */
    private void loadMessages(boolean showLoading) {
        if (!refreshing) {
            if (showLoading) {
                showLoading(getString(R.string.loading));
            }
            RequestParams param = Utils.buildCommonParams();
            param.put("lastGroupId", lastGroupId);
            ApiClient.getInstance().request(APIConfig.API.GetSystemMessageGroup, param, loadCallback, this);
        }
    }

    private ResponseHandler refreshCallback = new ResponseHandler() {
        @Override
        public void onSuccess(JSONObject content, RequestParams params) {
            hideLoading();
            if (refreshing) {
                listView.onRefreshComplete();
                refreshing = false;
            }
            ApiResult result = Utils.handleResponse(PageMessage.this, content);
            if (result != null) {
                if (result.isSuccess()) {
                    JSONObject data = result.getJsonData();
                    ArrayList<MessageGroup> msgGroup = JsonModelMapper.parseMessageGroups(JsonHelper.getObjectList(data,
                            "msgGroup"));
                    messageGroups.clear();
                    if (msgGroup.isEmpty()) {
                        listView.setVisibility(View.INVISIBLE);
                        emptyTextView.setVisibility(View.VISIBLE);
                    } else {
                        if (Preferences.isReceiveMsgTip()) {
                            tipView.setVisibility(View.VISIBLE);
                        } else {
                            tipView.setVisibility(View.GONE);
                        }
                        listView.setVisibility(View.VISIBLE);
                        emptyTextView.setVisibility(View.GONE);
                        messageGroups.addAll(msgGroup);
                        adapter.setItems(messageGroups);
                    }
                } else {
                    showToast(R.string.load_fail);
                }
            }
        }

        @Override
        public void showError(int status) {
            hideLoading();
            if (refreshing) {
                listView.onRefreshComplete();
                refreshing = false;
            }
            showToast(R.string.load_fail);
        }
    };

    /**
     * Handles every page request. The list is replaced when the cursor is 0 and appended to
     * otherwise. The callback then ends any pull in progress.
     */
    private ResponseHandler loadCallback = new ResponseHandler() {
        @Override
        public void onSuccess(JSONObject content, RequestParams params) {
            hideLoading();
            // Cleared on both success and error, so the next last-item event can request a page
            // again.
            loadingMore = false;
            ApiResult result = Utils.handleResponse(PageMessage.this, content);
            if (result != null) {
                if (result.isSuccess()) {
                    JSONObject data = result.getJsonData();
                    // Decides whether the last-item listener may ask for another page.
                    hasNext = JsonHelper.getBoolean(data, "hasNext");
                    ArrayList<MessageGroup> msgGroup = JsonModelMapper.parseMessageGroups(JsonHelper.getObjectList(data,
                            "msgGroup"));
                    // A cursor of 0 means this is the first page, so old groups are dropped before
                    // the new ones are added.
                    if (lastGroupId == 0) {
                        messageGroups.clear();
                    }
                    // The empty text shows only when there is nothing to display. An empty later
                    // page leaves the groups already loaded on screen.
                    if (msgGroup.isEmpty() && messageGroups.isEmpty()) {
                        listView.setVisibility(View.INVISIBLE);
                        emptyTextView.setVisibility(View.VISIBLE);
                    } else {
                        listView.setVisibility(View.VISIBLE);
                        emptyTextView.setVisibility(View.GONE);
                        messageGroups.addAll(msgGroup);
                        adapter.setItems(messageGroups);
                    }
                } else {
                    showToast(R.string.load_fail);
                }
            }

            // The pull ends only after the list has been updated or the failure has been handled.
            if (refreshing) {
                listView.onRefreshComplete();
                refreshing = false;
            }
        }

        @Override
        public void showError(int status) {
            hideLoading();
            // Error path: the same resets as on success, so neither paging nor pull-to-refresh
            // stays blocked.
            loadingMore = false;
            if (refreshing) {
                listView.onRefreshComplete();
                refreshing = false;
            }
            showToast(R.string.load_fail);
        }
    };

    /**
     * Listens for the message group refresh action and, in system mode only, reloads the first
     * page without the loading dialog.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Must match the action added in buildIntentFilter. Reloads the first page, in system
            // mode only.
            if (intent.getAction().equals("cn.ixnoro.job.intent.action.MESSAGE_GROUP_REFRESH") && systemMode) {
                lastGroupId = 0;
                loadMessages(false);
            }
        }
    };

    private IntentFilter buildIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.ixnoro.job.intent.action.MESSAGE_GROUP_REFRESH");
        return filter;
    }
}
