/*
 * Shows the interviewer's interview records and switches the screen among four states: the record
 * list, which may carry a fill dialog; a fill guide; a no-apply guide; and a load-failed empty
 * view. loadRecords fetches every record in one GetAllAppointApplicant request with no paging.
 * apiCallback replaces the list and uses the server's fullInfo flag to choose the state, while
 * updateContentState makes the same choice from AppConfig when the view is rebuilt or a
 * page-finish broadcast arrives. Opening a record clears its unread flag, and on pause and resume
 * updateRedDot stores whether any record is still unread and broadcasts an icon refresh.
 */
package cn.ixnoro.job.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixnoro.job.PageApplicantInfoNew;
import cn.ixnoro.job.PageInterviewer;
import cn.ixnoro.job.PageInterviewerFillSkype;
import cn.ixnoro.job.R;
import cn.ixnoro.job.adapter.InterviewerRecordAdapter;
import cn.ixnoro.job.api.APIConfig;
import cn.ixnoro.job.api.ApiClient;
import cn.ixnoro.job.api.ApiResult;
import cn.ixnoro.job.api.JsonHelper;
import cn.ixnoro.job.api.JsonModelMapper;
import cn.ixnoro.job.api.RequestParams;
import cn.ixnoro.job.api.ResponseHandler;
import cn.ixnoro.job.event.AppConfig;
import cn.ixnoro.job.model.InterviewRecord;
import cn.ixnoro.job.util.Utils;

import com.gc.materialdesign.views.ButtonRectangle;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONObject;

public class InterviewerInterviewFragment extends BaseFragment {

    /**
     * Container of the list. The show methods toggle it together with guideView, hasApplyView,
     * hasAppointView, emptyView and fillView so that one state is visible at a time.
     */
    private View mainContent;
    private View headView;
    private View headerSkypeDownload;
    private PullToRefreshListView listView;
    /**
     * Shown over the list only by showRecordList(false); tapping the dialog or its close view
     * hides it.
     */
    private View fillDialog;
    private View fillDialogClose;
    private View guideView;
    private View howToTip;
    private View footerSkypeDownload;
    private TextView howToText;
    private View emptyView;
    private ImageView emptyClickImage;
    private TextView emptyText;
    private View hasApplyView;
    private TextView hasApplyTip;
    private ButtonRectangle hasApplyButton;
    private View hasAppointView;
    private ButtonRectangle hasAppointButton;
    private View fillView;
    private ButtonRectangle fillButton;
    private ButtonRectangle fillDialogButton;

    private Handler handler;
    private InterviewerRecordAdapter adapter;
    private ArrayList<InterviewRecord> records;
    /**
     * Set by the pull-to-refresh listener and cleared when apiCallback answers; while it is true
     * loadRecords does nothing.
     */
    private boolean refreshing;
    private boolean firstLoad;
    /**
     * Lets updateContentState pick the fail view over the no-apply guide when the list is empty.
     */
    private boolean loadFailed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().registerReceiver(receiver, createFilter());
        handler = new Handler(new InterviewRecordHandler());
        adapter = new InterviewerRecordAdapter(getActivity(), handler);
        records = new ArrayList<InterviewRecord>();
        refreshing = false;
        firstLoad = true;
        loadFailed = false;
    }

    @Override
    public void onPause(){
        super.onPause();
        // Only with records held; an empty list leaves the stored unread flag as it was.
        if (records!=null&&records.size()>0){
            updateRedDot();
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // Rechecked on resume because opening a record clears its unread flag in markRecordRead
        // without updating the stored flag.
        if (records!=null&&records.size()>0){
            updateRedDot();
        }
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        View main = inflater.inflate(R.layout.page_interviewer_interview, null);
        mainContent = main.findViewById(R.id.page_interviewer_interview_main);
        headView = main.findViewById(R.id.page_interviewer_interview_head);
        headerSkypeDownload = main.findViewById(
                R.id.page_interviewer_interview_header_download_skype);
        listView = (PullToRefreshListView)main.findViewById(R.id.page_interviewer_interview_list);
        fillDialog = main.findViewById(R.id.page_interviewer_interview_fill_dialog);
        fillDialogClose = main.findViewById(R.id.page_interviewer_interview_fill_dialog_close);
        fillDialogButton = (ButtonRectangle)main.findViewById(
                R.id.page_interviewer_interview_fill_dialog_btn);

        emptyView = main.findViewById(R.id.page_interviewer_interview_empty);
        emptyClickImage = (ImageView)main.findViewById(R.id.page_interviewer_interview_empty_click);
        emptyText = (TextView)main.findViewById(R.id.page_interviewer_interview_empty_txt);
        guideView = main.findViewById(R.id.page_interviewer_interview_guide);
        howToTip = main.findViewById(R.id.page_interviewer_interview_how_to_tip);
        howToText = (TextView)main.findViewById(R.id.page_interviewer_interview_how_to_txt);
        footerSkypeDownload = main.findViewById(
                R.id.page_interviewer_interview_footer_download_skype);
        hasApplyView = main.findViewById(R.id.page_interviewer_interview_has_apply);
        hasApplyTip = (TextView)main.findViewById(R.id.page_interviewer_interview_has_apply_tip);
        hasApplyButton = (ButtonRectangle)main.findViewById(
                R.id.page_interviewer_interview_has_apply_btn);
        hasAppointView = main.findViewById(R.id.page_interviewer_interview_has_appoint);
        hasAppointButton = (ButtonRectangle)main.findViewById(
                R.id.page_interviewer_interview_has_appoint_btn);
        fillView = main.findViewById(R.id.page_interviewer_interview_fill);
        fillButton = (ButtonRectangle)main.findViewById(R.id.page_interviewer_interview_fill_btn);
        emptyClickImage.setOnClickListener(clickListener);
        fillDialogButton.setOnClickListener(clickListener);
        fillDialogClose.setOnClickListener(clickListener);
        fillDialog.setOnClickListener(clickListener);
        listView.setAdapter(adapter);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView> () {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String time = DateUtils.formatDateTime(getActivity(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(time);
                // Pull-to-refresh reloads the whole list; refreshing is set after the call so the
                // callback ends the spinner.
                loadRecords(false);
                refreshing = true;
            }
        });
        // The views are new on each onCreateView, so listeners and styling are attached again
        // every time.
        updateHeadVisibility();
        setupHowToTip();
        setupHasApplyTip();
        setupHasAppointButton();
        setupFillButton();
        // Only the first view creation fetches with the loading dialog; later rebuilds redraw from
        // the records already held.
        if (firstLoad) {
            firstLoad = false;
            loadRecords(true);
        } else {
            updateContentState();
        }
        return main;
    }

    private void updateHeadVisibility() {
        // The header is hidden when Utils.isPackageInstalled reports the named package and shown
        // otherwise, checked each time the view is built.
        if (Utils.isPackageInstalled("com.tencent.mobileqq")) {
            headView.setVisibility(View.GONE);
        } else {
            headView.setVisibility(View.VISIBLE);
        }
        headerSkypeDownload.setOnClickListener(clickListener);
    }

    private void setupHowToTip() {
        // setFlags replaces all paint flags with underline only, so antialiasing has to be turned
        // back on after it.
        howToText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        howToText.getPaint().setAntiAlias(true);
        footerSkypeDownload.setOnClickListener(clickListener);
        howToTip.setOnClickListener(clickListener);
    }

    private void setupHasApplyTip() {
        String tip = getString(R.string.appointment_has_apply_tip);
        SpannableString sp = new SpannableString(tip);
        // Colors just the character at index 2 (start 2 inclusive, end 3 exclusive) with an opaque
        // ARGB color; setSpan throws IndexOutOfBoundsException if the string is shorter than 3
        // characters.
        sp.setSpan(new ForegroundColorSpan(0xFFFF5916), 2, 3, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        hasApplyTip.setText(sp);
        hasApplyButton.setOnClickListener(clickListener);
    }

    private void setupHasAppointButton() {
        hasAppointButton.setOnClickListener(clickListener);
    }

    private void setupFillButton() {
        fillButton.setOnClickListener(clickListener);
    }

    private void updateContentState() {
        // Precedence: missing full info with no records shows the fill guide; otherwise an empty
        // list shows the fail view or the no-apply guide according to loadFailed; any records show
        // the list, with the fill dialog when info is not full. For example, 2 records without
        // full info give the list plus the dialog.
        if (!AppConfig.getInstance().isFullUserInfo() && records.isEmpty()) {
            showFillGuide();
        } else if (records.isEmpty()){
            if (loadFailed) {
                showLoadFailed();
            } else {
                showNoApply();
            }
        } else {
            showRecordList(AppConfig.getInstance().isFullUserInfo());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(receiver);
        // Pending API requests tied to this activity are cancelled along with the receiver.
        ApiClient.getInstance().cancelRequests(getActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result from the detail screen, opened with code 100, is not acted on here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private View.OnClickListener clickListener = new View.OnClickListener () {
        public void onClick (View view) {
            switch (view.getId()) {
                case R.id.page_interviewer_interview_how_to_tip :
                    Intent intent = new Intent(getActivity(), PageInterviewerFillSkype.class);
                    startActivity(intent);
                    break;
                case R.id.page_interviewer_interview_header_download_skype :
                case R.id.page_interviewer_interview_footer_download_skype :
                    // The header and footer download views lead to the same Utils.openQqMarket
                    // call.
                    Utils.openQqMarket(getActivity());
                    break;
                case R.id.page_interviewer_interview_empty_click :
                    loadRecords(true);
                    break;
                case R.id.page_interviewer_interview_fill_dialog_btn :
                case R.id.page_interviewer_interview_fill_btn :
                    Intent interviewIntent = new Intent(getActivity(), PageInterviewer.class);
                    startActivity(interviewIntent);
                    break;
                case R.id.page_interviewer_interview_has_appoint_btn :
                case R.id.page_interviewer_interview_has_apply_btn :
                    // Both buttons reload with the loading dialog, the same as the empty-view
                    // retry.
                    loadRecords(true);
                    break;
                case R.id.page_interviewer_interview_fill_dialog :
                case R.id.page_interviewer_interview_fill_dialog_close :
                    // Tapping the dialog itself or its close view hides it until
                    // showRecordList(false) shows it again.
                    fillDialog.setVisibility(View.GONE);
                    break;
            }
        }
    };

    /**
     * Clears mInterviewerRed on every record with a matching id, duplicates included, then hands
     * the list to the adapter again so the rows redraw. The stored unread flag is left for
     * updateRedDot on the next pause or resume.
     */
    private void markRecordRead(int recordId) {
        int size = records.size();
        for (int i = 0; i < size; i++) {
            if (records.get(i).mRecordId == recordId) {
                records.get(i).mInterviewerRed = false;
            }
        }
        adapter.setItems(records);
    }
    private ResponseHandler apiCallback = new ResponseHandler () {
        @Override
        public void onSuccess(JSONObject response, RequestParams params) {
            // Spinner and request guard are released first, so a later refresh is not blocked
            // whatever the outcome.
            if (refreshing) {
                listView.onRefreshComplete();
                refreshing = false;
            }
            dismissLoading();
            ApiResult result = Utils.handleResponse(getActivity(), response);
            if (result != null){
                if (result.isSuccess()) {
                    JSONObject data = result.getJsonData();
                    // Here the server's fullInfo decides the state, not AppConfig as in
                    // updateContentState.
                    boolean full = JsonHelper.getBoolean(data, "fullInfo");
                    ArrayList<InterviewRecord> reds = JsonModelMapper.parseInterviewRecords(
                            JsonHelper.getObjectList(data, "records"));
                    // Each success replaces the whole list; there is no paging.
                    records.clear();
                    records.addAll(reds);
                    // full true with 0 records gives the no-apply guide and full false with 0
                    // gives the fill guide; with records the list shows, plus the fill dialog when
                    // full is false.
                    if (full) {
                        if (records.isEmpty()) {
                            showNoApply();
                        } else {
                            showRecordList(true);
                        }
                    } else {
                        if (records.isEmpty()) {
                            showFillGuide();
                        } else {
                            showRecordList(false);
                        }
                    }

                    adapter.setItems(records);
                } else {
                    // With rows already shown, a failure only raises a toast and the list stays.
                    loadFailed = true;
                    if (records.isEmpty()) {
                        showLoadFailed();
                    } else {
                        showToast(R.string.load_fail);
                    }
                }
            }
        }

        @Override
        public void showError(int errorCode) {
            // Failure below the API level gets the same cleanup and fail display as an
            // unsuccessful result, whatever errorCode is.
            if (refreshing) {
                listView.onRefreshComplete();
                refreshing = false;
            }
            dismissLoading();
            loadFailed = true;
            if (records.isEmpty()) {
                showLoadFailed();
            } else {
                showToast(R.string.load_fail);
            }
        }
    };

    private BroadcastReceiver receiver = new BroadcastReceiver () {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The record action reloads from the server without the dialog; the page-finish action
            // only re-evaluates the state from AppConfig and the records held, with no request.
            if (action.equals("cn.ixnoro.job.intent.action.INTERVIEWER_INTERIVEW_RECORD")) {
                loadRecords(false);
            } else if (action.equals("cn.ixnoro.job.intent.action.INTERVIEWER_PAGE_FINISH")) {
                updateContentState();
            }
        }
    };

    private void loadRecords(boolean immediately) {
        // Skipped only while a pull-to-refresh request is pending, since refreshing is set by the
        // refresh listener and not here.
        if (!refreshing) {
            if (immediately) {
                showLoading(getString(R.string.loading));
            }
            // Reset before sending so only this request's failure sets it again;
            // showRecordList(true) brings the list back and hides the fill dialog while loading.
            loadFailed = false;
            showRecordList(true);
            RequestParams params = Utils.buildCommonParams();
            ApiClient.getInstance().request(APIConfig.API.GetAllAppointApplicant,
                    params, apiCallback, getActivity());
        }
    }

    private IntentFilter createFilter() {
        IntentFilter filter = new IntentFilter ();
        filter.addAction("cn.ixnoro.job.intent.action.INTERVIEWER_INTERIVEW_RECORD");
        filter.addAction("cn.ixnoro.job.intent.action.INTERVIEWER_PAGE_FINISH");
        return filter;
    }

    private class InterviewRecordHandler implements Handler.Callback {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                // 1000 opens the detail screen for the record in obj and marks it read at once,
                // without waiting for a result.
                case 1000 :
                    InterviewRecord record = (InterviewRecord)message.obj;
                    Intent intent = new Intent(getActivity(), PageApplicantInfoNew.class);
                    intent.putExtra("record", record);
                    startActivityForResult(intent, 100);
                    markRecordRead(record.mRecordId);
                    break;
            }
            return false;
        }
    }

    /**
     * Shows the list and hides every other state; full decides whether the fill dialog covers it.
     */
    private void showRecordList(boolean full) {
        mainContent.setVisibility(View.VISIBLE);
        guideView.setVisibility(View.GONE);
        hasApplyView.setVisibility(View.GONE);
        hasAppointView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        fillView.setVisibility(View.GONE);
        if (full) {
            fillDialog.setVisibility(View.GONE);
        } else {
            fillDialog.setVisibility(View.VISIBLE);
        }
    }

    private void showLoadFailed() {
        // Sets loadFailed itself so a later updateContentState keeps choosing the fail text.
        loadFailed = true;
        mainContent.setVisibility(View.GONE);
        fillView.setVisibility(View.GONE);
        guideView.setVisibility(View.GONE);
        hasApplyView.setVisibility(View.GONE);
        hasAppointView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        emptyText.setText(R.string.appointment_load_fail);
    }

    /**
     * Empty list with full info: shows the guide in place of the list.
     */
    private void showNoApply() {
        mainContent.setVisibility(View.GONE);
        guideView.setVisibility(View.VISIBLE);
        hasApplyView.setVisibility(View.GONE);
        hasAppointView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        fillView.setVisibility(View.GONE);
    }

    /**
     * Empty list without full info: shows the fill view in place of the list.
     */
    private void showFillGuide() {
        fillView.setVisibility(View.VISIBLE);
        mainContent.setVisibility(View.GONE);
        guideView.setVisibility(View.GONE);
        hasApplyView.setVisibility(View.GONE);
        hasAppointView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
    }

    // Stores whether any record is still unread and tells the record icon to refresh
    private void updateRedDot() {
        // Exactly one broadcast is sent either way. The loop stops at the first unread record; for
        // flags [false, true, true] it stores true at index 1, broadcasts and returns, and a list
        // with no unread record stores false.
        int size = records.size();
        boolean record = false;
        for (int i = 0; i < size; i++) {
            if (records.get(i).mInterviewerRed) {
                record = true;
                AppConfig.getInstance().setNewRecordFlag(record);
                Utils.sendBroadcast2("cn.ixnoro.job.intent.action.RECORD_ICON_FLASH");
                return;
            }
        }
        AppConfig.getInstance().setNewRecordFlag(false);
        Utils.sendBroadcast2("cn.ixnoro.job.intent.action.RECORD_ICON_FLASH");
    }
}
