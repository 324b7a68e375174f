/*
 * Lists the user's message groups and keeps the app-wide new-message flag in line with their
 * unread counts. Every load goes through loadMessageGroups, which fetches the whole group list at
 * once (no paging) and is triggered by the first view, a pull, a MESSAGE_GROUP_REFRESH broadcast,
 * or an OK result from the message detail page. apiCallback replaces the shared messageGroups
 * list; updateRedDot reads it on pause and resume to set the flag and broadcast
 * MESSAGE_ICON_FLASH. Taps on a row or on its avatar come from the adapter as Handler messages.
 */
package cn.ixnoro.job.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixnoro.job.PageApplicantInfoNew;
import cn.ixnoro.job.PageInterviewerInfo;
import cn.ixnoro.job.PageMessageDetail;
import cn.ixnoro.job.PageReceiveMsgTip;
import cn.ixnoro.job.R;
import cn.ixnoro.job.adapter.MessageAdapter;
import cn.ixnoro.job.api.APIConfig;
import cn.ixnoro.job.api.ApiClient;
import cn.ixnoro.job.api.ApiResult;
import cn.ixnoro.job.api.JsonHelper;
import cn.ixnoro.job.api.JsonModelMapper;
import cn.ixnoro.job.api.RequestParams;
import cn.ixnoro.job.api.ResponseHandler;
import cn.ixnoro.job.event.AppConfig;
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

public class MessageListFragment extends BaseFragment{

    private PullToRefreshListView messageListView;
    private MessageAdapter adapter;
    private TextView emptyText;
    private View tipView , tipCloseView;

    private Handler handler;
    private ArrayList<MessageGroup> messageGroups;
    /**
     * refreshing marks any group request in flight, not only a pull, and makes loadMessageGroups
     * ignore further calls until a callback clears it.
     */
    private boolean refreshing, firstLoad;

    /**
     * Another part of the app can send this action to make the list reload without a loading
     * dialog.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("cn.ixnoro.job.intent.action.MESSAGE_GROUP_REFRESH")){
                loadMessageGroups(false);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler(new MessageGroupClickHandler());
        messageGroups = new ArrayList<MessageGroup>();
        adapter = new MessageAdapter(getActivity(), handler);
        refreshing = false;
        firstLoad = true;

        // Registered on the activity here and unregistered in onDestroy, so the receiver lives as
        // long as this fragment instance.
        getActivity().registerReceiver(refreshReceiver, createRefreshFilter());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.page_message_frag, null);
        emptyText = (TextView) root.findViewById(R.id.page_message_frag_empty_text);
        messageListView = (PullToRefreshListView) root.findViewById(R.id.page_message_frag_listview);
        tipView = root.findViewById(R.id.page_message_frag_tip);
        tipCloseView = root.findViewById(R.id.page_message_frag_tip_close);
        messageListView.setAdapter(adapter);

        messageListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Unlike the other list pages, refreshing is set inside loadMessageGroups itself,
                // so no flag is set here.
                loadMessageGroups(false);
            }
        });

        tipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PageReceiveMsgTip.class);
                startActivity(intent);
            }
        });

        tipCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipView.setVisibility(View.GONE);
                // Saving false keeps the tip hidden after later loads and rebuilt views as well.
                Preferences.setReceiveMsgTip(false);
            }
        });

        // Only the first view of this instance loads; rebuilt views reuse the groups already held.
        if (firstLoad) {
            firstLoad = false;
            loadMessageGroups(false);
        }else{
            updateViewState();
        }

        return root;
    }

    private void updateViewState(){
        if (messageGroups.isEmpty()) {
            emptyText.setVisibility(View.VISIBLE);
            messageListView.setVisibility(View.GONE);
        } else {
            emptyText.setVisibility(View.GONE);
            messageListView.setVisibility(View.VISIBLE);
            // The tip banner appears only with a non-empty list and while the preference is still
            // on.
            if (Preferences.isReceiveMsgTip()) {
                tipView.setVisibility(View.VISIBLE);
            } else {
                tipView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(refreshReceiver);
    }

    private IntentFilter createRefreshFilter(){
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.ixnoro.job.intent.action.MESSAGE_GROUP_REFRESH");
        return filter;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 is the message detail page started from MessageGroupClickHandler; an OK
        // result reloads the groups with the loading dialog.
        if (Activity.RESULT_OK == resultCode){
            if (requestCode == 100){
                loadMessageGroups(true);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // With no groups loaded the new-message flag is left as it is.
        if (messageGroups != null && messageGroups.size() > 0) {
            updateRedDot();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (messageGroups != null && messageGroups.size() > 0) {
            updateRedDot();
        }
    }
    /* 根据是是否有未读消息判断消息图标是否闪动
     * */
    private void updateRedDot(){
        // Sets the flag to true at the first group with mNewCount above 0 and stops there; for
        // counts 0, 3, 1 it stops at the second group. If none has new messages the flag is set to
        // false. Either way one MESSAGE_ICON_FLASH broadcast is sent.
        int size = messageGroups.size();
        boolean showMsgRedDot = false;
        for(int i = 0; i < size; i++){
            if(messageGroups.get(i).mNewCount > 0){
                showMsgRedDot = true;
                //Judge new message and update AppConfig
                AppConfig.getInstance().setNewMessageFlag(showMsgRedDot);
                Utils.sendBroadcast2("cn.ixnoro.job.intent.action.MESSAGE_ICON_FLASH");
                return;
            }
        }
        AppConfig.getInstance().setNewMessageFlag(showMsgRedDot);
        Utils.sendBroadcast2("cn.ixnoro.job.intent.action.MESSAGE_ICON_FLASH");
    }


    private class MessageGroupClickHandler implements Handler.Callback{
        @Override
        public boolean handleMessage(Message msg) {
            // msg.obj is read before the switch, so every message kind carries a MessageGroup.
            MessageGroup group = (MessageGroup) msg.obj;
            switch(msg.what) {
                case 100: {
                    Intent intent = new Intent(getActivity(), PageMessageDetail.class);
                    intent.putExtra("group", group);
                    intent.putExtra("debug_system", false);
                    // Code 100 makes onActivityResult reload the groups when the detail page
                    // returns OK.
                    startActivityForResult(intent, 100);
                    // Counts are cleared locally right away so the row updates without waiting for
                    // a reload.
                    markGroupRead(group);

                    break;
                }
                
                /*
                 * 当点击消息面板的面试官或者学生头像时转入面试官或者学生详情页
                 */
                case 101:
                    // If a group holds both an interviewer and an applicant, the interviewer
                    // profile wins.
                    if (group.mTargetInterviewer != null) {
                        openInterviewer(group.mTargetInterviewer);
                    } else if (group.mTargetApplicant != null) {
                        openApplicant(group.mTargetApplicant, group.mTargetApplicantRecordId);
                    }
                    break;
            }
            return false;
        }
    }
    /* 将未读标签置为已读
     * */
    private void markGroupRead(MessageGroup group){
        int size = messageGroups.size();
        for(int i = 0;i < size;i++){
           int groupId = messageGroups.get(i).mGroupId;
           // Every entry with the clicked group's id is reset, not just the first; whether mRedNew
           // is kept depends on the clicked group's mRedType.
           if(groupId == group.mGroupId){
               //general redType unread messageNumber
               messageGroups.get(i).mNewCount = 0;
               //red type 4 keeps its red mark
               if(group.mRedType != 4){
                   messageGroups.get(i).mRedNew = 0;
               }
           }
        }
        // Passing the list again makes the adapter redraw the cleared counts.
        adapter.setItems(messageGroups);
    }

    private void openInterviewer(Interviewer interviewer){
        Intent viewUserIntent = new Intent(getActivity(), PageInterviewerInfo.class);
        viewUserIntent.putExtra("interviewer", interviewer);
        startActivity(viewUserIntent);
    }

    private void openApplicant(Applicant applicant,int recordId){
        Intent viewUserIntent = new Intent(getActivity(), PageApplicantInfoNew.class);
        // The applicant page expects an InterviewRecord, so a new one is built from the group's
        // applicant and record id.
        InterviewRecord interviewRecord = new InterviewRecord();
        interviewRecord.mRecordId = recordId;
        interviewRecord.mApplicant = applicant;
        viewUserIntent.putExtra("record", interviewRecord);
        startActivity(viewUserIntent);
    }

    private void loadMessageGroups(boolean showLoading){
        // A call while a request is pending is dropped; for example, a refresh broadcast during a
        // pull is not queued.
        if (!refreshing) {
            refreshing = true;
            if (showLoading) {
                showLoading(getString(R.string.loading));
            }
            final RequestParams param = Utils.buildCommonParams();
            ApiClient.getInstance().request(APIConfig.API.GetMessageGroup, param, apiCallback, getActivity());
        }
    }

    private ResponseHandler apiCallback = new ResponseHandler() {
        @Override
        public void onSuccess(JSONObject content, RequestParams params) {
            dismissLoading();
            // Every request sets refreshing, so any finished load also closes the pull indicator.
            if (refreshing) {
                messageListView.onRefreshComplete();
                refreshing = false;
            }
            ApiResult response = Utils.handleResponse(getActivity(), content);
            if (response != null){
                if (response.isSuccess()){
                    ArrayList<MessageGroup> messageGroupList = JsonModelMapper.parseMessageGroups(JsonHelper.getObjectList(response.getJsonData(), "msgGroup"));
                    // The list is cleared before the empty check, so an empty response discards
                    // the groups held before.
                    messageGroups.clear();
                    if (messageGroupList.isEmpty()){
                        // The list view becomes INVISIBLE rather than GONE here, while
                        // updateViewState uses GONE.
                        messageListView.setVisibility(View.INVISIBLE);
                        emptyText.setVisibility(View.VISIBLE);
                    }else{
                        messageListView.setVisibility(View.VISIBLE);
                        emptyText.setVisibility(View.GONE);
                        messageGroups.addAll(messageGroupList);
                        adapter.setItems(messageGroups);
                        if (Preferences.isReceiveMsgTip()) {
                            tipView.setVisibility(View.VISIBLE);
                        } else {
                            tipView.setVisibility(View.GONE);
                        }
                    }
                }else{
                    showToast(R.string.load_fail);
                }
            }
        }

        @Override
        public void showError(int errorCode) {
            dismissLoading();
            if (refreshing) {
                messageListView.onRefreshComplete();
                refreshing = false;
            }
            // An error leaves the held groups and views unchanged, with only a toast.
            showToast(R.string.load_fail);
        }
    };
}
