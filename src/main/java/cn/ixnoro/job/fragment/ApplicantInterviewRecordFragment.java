/*
 * Shows an applicant's interview records as a paged pull-to-refresh list or, when there are none,
 * one status panel: fill in info, info complete, resume sent, interview booked, or load failed.
 * Records are fetched one page at a time through ApiClient. requestCallback merges each page into
 * records, hands them to the adapter and picks the panel from the server's fullInfo flag and
 * whether the list is empty. The flags refreshing and loadingMore and the page counter coordinate
 * pull-to-refresh with load-more. viewState remembers the visible panel so broadcasts and view
 * recreation can restore or advance it.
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
import android.text.SpannableString;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixnoro.job.PageApplicantFillSkype;
import cn.ixnoro.job.PageApplicantInterviewRecordDetail;
import cn.ixnoro.job.PageApplicantNew;
import cn.ixnoro.job.PageInterviewerInfo;
import cn.ixnoro.job.R;
import cn.ixnoro.job.adapter.InterviewRecordAdapter;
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

public class ApplicantInterviewRecordFragment extends BaseFragment {

    /********************************* 基础组件 **********************************/

    private PullToRefreshListView recordListView;
    private View fillLayout, fillCompleteLayout, applySuccessLayout;
    private View appointLayout, emptyLayout;
    private View howToTipLayout, downloadSkypeView;
    private TextView howToTipText;
    private ButtonRectangle fillButton, applySuccessButton;
    private TextView appointTipText;
    private ButtonRectangle appointButton;
    private TextView emptyText;
    private ImageView emptyClickView;
    private View fillDialog, fillDialogClose;
    private ButtonRectangle fillDialogButton;

    /******************************* 页面间通信事件与事件处理 **************************/

    private Handler handler;
    /**
     * The adapter receives the handler at construction, so messages posted to it are dispatched to
     * RecordMessageHandler.
     */
    private InterviewRecordAdapter adapter;

    // 列表数据集合
    private ArrayList<InterviewRecord> records;
    // 下拉刷新状态和是否有下一页
    private boolean refreshing, hasNext, loadingMore;
    // 加载的页码
    private int page;
    // 首次加载、加载失败
    private boolean firstLoad, loadFailed;
    // 页面状态
    private int viewState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is a field initializer, so it already exists here; it stays registered
        // until onDestroy, across any number of view recreations.
        getActivity().registerReceiver(receiver, createIntentFilter());
        handler = new Handler(new RecordMessageHandler());
        records = new ArrayList<InterviewRecord>();
        adapter = new InterviewRecordAdapter(getActivity(), handler);
        refreshing = false;
        hasNext = false;
        // Pages count from 1: a page-1 response replaces records and any later page is appended.
        page = 1;
        // firstLoad is set in onCreate rather than onCreateView, so only the first onCreateView
        // fetches with a loading dialog; later ones redraw from stored state.
        firstLoad = true;
        loadFailed = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The red-dot state is recomputed only once records exist, so an empty or unloaded list
        // leaves the stored flag unchanged.
        if (records != null && records.size() > 0) {
            updateRedDot();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (records != null && records.size() > 0) {
            updateRedDot();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.page_applicant_interview_record, null);
        recordListView = (PullToRefreshListView) view
                .findViewById(R.id.page_applicant_interview_record_listview);
        fillLayout = view.findViewById(R.id.page_applicant_interview_record_fill);
        fillCompleteLayout = view
                .findViewById(R.id.page_applicant_interview_record_fill_complete);
        applySuccessLayout = view
                .findViewById(R.id.page_applicant_interview_record_apply_success);
        appointLayout = view
                .findViewById(R.id.page_applicant_interview_record_appoint);
        emptyLayout = view.findViewById(R.id.page_applicant_interview_record_list_empty);
        howToTipLayout = view
                .findViewById(R.id.page_applicant_interview_record_fill_complete_how_to_tip);
        howToTipText = (TextView) view.findViewById(R.id.page_applicant_interview_record_fill_complete_how_to_txt);
        downloadSkypeView = view
                .findViewById(R.id.page_applicant_interview_record_fill_complete_download_skype);
        applySuccessButton = (ButtonRectangle) view
                .findViewById(R.id.page_applicant_interview_record_apply_success_btn);
        appointTipText = (TextView) view
                .findViewById(R.id.page_applicant_interview_record_appoint_tip);
        appointButton = (ButtonRectangle) view
                .findViewById(R.id.page_applicant_interview_record_appoint_btn);
        emptyText = (TextView) view.findViewById(R.id.page_applicant_interview_record_list_empty_txt);
        emptyClickView = (ImageView) view
                .findViewById(R.id.page_applicant_interview_record_list_empty_click);
        fillButton = (ButtonRectangle) view
                .findViewById(R.id.page_applicant_interview_record_fill_btn);
        fillDialog = view.findViewById(R.id.page_applicant_interview_record_fill_dialog);
        fillDialogClose = view
                .findViewById(R.id.page_applicant_interview_record_fill_dialog_close);
        fillDialogButton = (ButtonRectangle) view
                .findViewById(R.id.page_applicant_interview_record_fill_dialog_btn);

        emptyClickView.setOnClickListener(clickListener);
        recordListView.setAdapter(adapter);
        recordListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getActivity(),
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // A pull always restarts from page 1, however many pages were loaded; that
                // response clears records before adding.
                page = 1;
                // While a page is loading, the refresh request is sent once that page returns.
                if (!loadingMore) {
                    // loadRecords must run before refreshing is set, since it sends nothing while
                    // refreshing is true. Example: page 2 is loading, and a pull sets page to 1
                    // and refreshing only. When page 2's response arrives, sendDeferredRefresh
                    // sends page 1 and drops page 2's data.
                    loadRecords(false);
                }
                refreshing = true;
            }
        });
        recordListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                // Load-more runs only when the server reported another page and nothing else is
                // loading. page is advanced before the request, and the callbacks roll it back on
                // failure: 2 becomes 3, then 2 again, so the next scroll retries page 3.
                if (hasNext && !refreshing && !loadingMore) {
                    loadingMore = true;
                    page++;
                    loadRecords(false);
                }
            }
        });

        bindFillDialogListeners();
        initHowToTip();
        bindApplySuccessListener();
        initAppointTip();
        if (firstLoad) {
            // 第一次加载，需要显示加载对话框
            firstLoad = false;
            // The loading dialog is shown only on this first fetch; pulls use the list's own
            // refresh indicator.
            loadRecords(true);
        } else {
            // The view is new but the fields are not, so panels are rebuilt from viewState,
            // records and loadFailed without a request.
            refreshViewState();
        }
        return view;
    }

    private void bindFillDialogListeners() {
        fillButton.setOnClickListener(clickListener);
        fillDialogClose.setOnClickListener(clickListener);
        fillDialogButton.setOnClickListener(clickListener);
        fillDialog.setOnClickListener(clickListener);
    }

    private void initHowToTip() {
        howToTipLayout.setOnClickListener(clickListener);
        downloadSkypeView.setOnClickListener(clickListener);
        // setFlags replaces the paint's whole flag set with underline alone, which is why
        // anti-aliasing is turned back on afterwards.
        howToTipText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        howToTipText.getPaint().setAntiAlias(true);
    }

    private void bindApplySuccessListener() {
        applySuccessButton.setOnClickListener(clickListener);
    }

    private void initAppointTip() {
        String tip = getString(R.string.appointment_appoint_tip);
        SpannableString sp = new SpannableString(tip);
        // Colors only the character at index 2 of the tip (start 2 inclusive, end 3 exclusive), so
        // the string must have at least three characters for setSpan to accept the range.
        sp.setSpan(new ForegroundColorSpan(0xFFFF5916), 2, 3,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        appointTipText.setText(sp);
        appointButton.setOnClickListener(clickListener);
    }

    /**
     * Redraws panels without a request. viewState is 0 for the list, 1 for fill in info, 2 for
     * info complete, 3 for resume sent and 4 for booked, as set by the show methods. With
     * incomplete info and no records, 3 and 4 keep their panel and anything else falls back to
     * fill. With complete info and no records, a failed load wins, then 1 or 2 show info complete,
     * 3 shows resume sent, and any other value, including 0, shows booked. Records present always
     * show the list.
     */
    private void refreshViewState() {
        if (!AppConfig.getInstance().isFullUserInfo()
                && records.isEmpty()) {
            if (viewState == 3) {
                // 已投递简历
                recordListView.setVisibility(View.INVISIBLE);
                fillLayout.setVisibility(View.INVISIBLE);
                fillCompleteLayout.setVisibility(View.INVISIBLE);
                applySuccessLayout.setVisibility(View.VISIBLE);
                appointLayout.setVisibility(View.INVISIBLE);
                emptyLayout.setVisibility(View.INVISIBLE);
            } else if (viewState == 4) {
                // 已预约面试
                recordListView.setVisibility(View.INVISIBLE);
                fillLayout.setVisibility(View.INVISIBLE);
                fillCompleteLayout.setVisibility(View.INVISIBLE);
                applySuccessLayout.setVisibility(View.INVISIBLE);
                appointLayout.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.INVISIBLE);
            } else {
                showFillState();
            }
        } else {
            // 已填写基本信息且数据集合为空的情况
            if (records.isEmpty()) {
                // 加载失败
                if (loadFailed) {
                    showLoadFailState();
                } else {
                    // 但是viewState的值不一样会有不同的状态
                    if (viewState == 2 || viewState == 1) {
                        // 填写基础信息完成
                        showFillCompleteState();
                    } else if (viewState == 3) {
                        // 已投递简历
                        recordListView.setVisibility(View.INVISIBLE);
                        fillLayout.setVisibility(View.INVISIBLE);
                        fillCompleteLayout.setVisibility(View.INVISIBLE);
                        applySuccessLayout.setVisibility(View.VISIBLE);
                        appointLayout.setVisibility(View.INVISIBLE);
                        emptyLayout.setVisibility(View.INVISIBLE);
                    } else {
                        // 已预约面试
                        recordListView.setVisibility(View.INVISIBLE);
                        fillLayout.setVisibility(View.INVISIBLE);
                        fillCompleteLayout.setVisibility(View.INVISIBLE);
                        applySuccessLayout.setVisibility(View.INVISIBLE);
                        appointLayout.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.INVISIBLE);
                    }
                }
            } else {
                // 数据列表已经加载内容时的情况
                showRecordList(!AppConfig.getInstance().isFullUserInfo());
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(receiver);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (getActivity() == null) {
            return;
        }
    }

    /**
     * 查看应试详情时，标记为已读
     */
    private void markRecordRead(int recordId) {
        // Clears the unread flag on every record with this id, duplicates included, then resets
        // the adapter so the rows redraw. The stored red-dot flag is not touched here but on the
        // next pause or resume.
        int size = records.size();
        for (int i = 0; i < size; ++i) {
            if (records.get(i).mRecordId == recordId) {
                records.get(i).mApplicantRed = false;
            }
        }
        adapter.setItems(records);
    }

    private class RecordMessageHandler implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            // obj is cast before what is checked, so each message on this handler must carry an
            // InterviewRecord or null.
            InterviewRecord record = (InterviewRecord) msg.obj;
            switch (msg.what) {
                case 1000:
                    Intent detailIntent = new Intent(getActivity(),
                            PageApplicantInterviewRecordDetail.class);
                    detailIntent.putExtra("record", record);
                    startActivityForResult(detailIntent, 100);
                    // The record is marked read as soon as the detail page is launched, not when
                    // it returns with request code 100.
                    markRecordRead(record.mRecordId);
                    break;

                case 1001:
                    Intent intent = new Intent(getActivity(), PageInterviewerInfo.class);
                    intent.putExtra("interviewer", record.mInterviewer);
                    startActivity(intent);
                    break;

                default:
                    break;
            }
            // Returning false lets the Handler also run its own handleMessage afterwards.
            return false;
        }

    }

    private IntentFilter createIntentFilter() {
        IntentFilter filter = new IntentFilter();
        // Senders must broadcast exactly these action strings for onReceive to match them.
        filter.addAction("cn.ixnoro.job.intent.action.APPLICANT_INTERIVEW_RECORD");
        filter.addAction("cn.ixnoro.job.intent.action.APPLICANT_PAGE_FINISH");
        return filter;
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action
                    .equals("cn.ixnoro.job.intent.action.APPLICANT_INTERIVEW_RECORD")) {
                // 根据数据列表的值和viewState值来判断
                if (!records.isEmpty()) {
                    // 数据列表不为空，直接刷新加载数据
                    page = 1;
                    // This sends nothing while a pull refresh is pending, because loadRecords
                    // checks refreshing.
                    loadRecords(false);
                } else if (AppConfig.getInstance().isHasApplyedInterview()) {
                    // 数据为空，直接显示apply成功
                    showAppointResult("apply");
                } else {
                    // 数据为空，直接显示appointment成功
                    showAppointResult("appoint");
                }
            } else if (action.equals("cn.ixnoro.job.intent.action.APPLICANT_PAGE_FINISH")) {
                // A page finish only redraws from stored state; no request is sent.
                refreshViewState();
            }
        }
    };

    /**
     * 加载面试记录
     */
    private void loadRecords(boolean showLoading) {
        // Requests go out only when no pull refresh is in flight, so calls during one, including
        // button taps, do nothing; sendDeferredRefresh clears refreshing first to get past this.
        // Before sending, loadFailed is reset and the list is shown with the dialog hidden, so any
        // panel disappears until the response picks one.
        if (!refreshing) {
            if (showLoading) {
                showLoading(getString(R.string.loading));
            }
            loadFailed = false;
            showRecordList(false);
            RequestParams param = Utils.buildCommonParams();
            param.put("page", page);
            ApiClient.getInstance().request(APIConfig.API.GetApplicantInterviewRecord, param,
                    requestCallback, getActivity());
        }
    }

    /**
     * Sends a refresh that was pulled while a page was loading, dropping that page's response.
     */
    private boolean sendDeferredRefresh() {
        // Both flags are set only when a pull arrives during a load-more, because onRefresh then
        // sets refreshing without sending.
        if (!loadingMore || !refreshing) {
            return false;
        }
        // Clearing both flags lets loadRecords send and skips the callbacks' page rollback. The
        // pull already set page to 1, so the new response replaces records.
        loadingMore = false;
        refreshing = false;
        loadRecords(false);
        // Setting refreshing again makes the page-1 response end the pull animation; with
        // loadingMore now false, that response returns false here and is processed.
        refreshing = true;
        return true;
    }

    private void showRecordList(boolean showFillDialog) {
        // viewState 0 marks the list as the visible state.
        viewState = 0;
        recordListView.setVisibility(View.VISIBLE);
        fillLayout.setVisibility(View.INVISIBLE);
        fillCompleteLayout.setVisibility(View.INVISIBLE);
        applySuccessLayout.setVisibility(View.INVISIBLE);
        appointLayout.setVisibility(View.INVISIBLE);
        emptyLayout.setVisibility(View.INVISIBLE);
        if (showFillDialog) {
            fillDialog.setVisibility(View.VISIBLE);
        } else {
            fillDialog.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 显示填写个人信息
     */
    private void showFillState() {
        viewState = 1;
        recordListView.setVisibility(View.INVISIBLE);
        fillDialog.setVisibility(View.INVISIBLE);
        fillLayout.setVisibility(View.VISIBLE);
        fillCompleteLayout.setVisibility(View.INVISIBLE);
        applySuccessLayout.setVisibility(View.INVISIBLE);
        appointLayout.setVisibility(View.INVISIBLE);
        emptyLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * 显示填写基本信息完成
     */
    private void showFillCompleteState() {
        viewState = 2;
        recordListView.setVisibility(View.INVISIBLE);
        fillDialog.setVisibility(View.INVISIBLE);
        fillLayout.setVisibility(View.INVISIBLE);
        fillCompleteLayout.setVisibility(View.VISIBLE);
        applySuccessLayout.setVisibility(View.INVISIBLE);
        appointLayout.setVisibility(View.INVISIBLE);
        emptyLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * 数据加载失败的界面显示
     */
    private void showLoadFailState() {
        // loadFailed lets refreshViewState show this panel again after view recreation; viewState
        // is left as it was.
        loadFailed = true;
        recordListView.setVisibility(View.INVISIBLE);
        fillDialog.setVisibility(View.INVISIBLE);
        fillLayout.setVisibility(View.INVISIBLE);
        fillCompleteLayout.setVisibility(View.INVISIBLE);
        applySuccessLayout.setVisibility(View.INVISIBLE);
        appointLayout.setVisibility(View.INVISIBLE);
        emptyLayout.setVisibility(View.VISIBLE);
        emptyText.setText(R.string.appointment_load_fail);
    }

    /**
     * 显示填写完简历之后，且数据为空时，面试预约的结果
     *
     * @param type apply表示投递简历，appoint表示预约成功
     */
    private void showAppointResult(String type) {
        // Moves only from the fill or info-complete panels (viewState 1 or 2); from the list or an
        // earlier result nothing changes. "apply" leads to 3 and any other string to 4.
        if (viewState == 2 || viewState == 1) {
            recordListView.setVisibility(View.INVISIBLE);
            fillDialog.setVisibility(View.INVISIBLE);
            fillLayout.setVisibility(View.INVISIBLE);
            fillCompleteLayout.setVisibility(View.INVISIBLE);
            applySuccessLayout.setVisibility(View.INVISIBLE);
            appointLayout.setVisibility(View.INVISIBLE);
            emptyLayout.setVisibility(View.INVISIBLE);
            if (type.equals("apply")) {
                viewState = 3;
                applySuccessLayout.setVisibility(View.VISIBLE);
            } else {
                viewState = 4;
                appointLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 根据数据列表处理红点的显示
     */
    private void updateRedDot() {
        // The first unread record stores true and broadcasts at once; otherwise false is stored.
        // The same broadcast is sent in both cases, and the result lives in setNewRecordFlag.
        int size = records.size();
        boolean showRecordRedDot = false;
        for (int i = 0; i < size; ++i) {
            if (records.get(i).mApplicantRed) {
                showRecordRedDot = true;
                AppConfig.getInstance().setNewRecordFlag(showRecordRedDot);
                Utils.sendBroadcast2("cn.ixnoro.job.intent.action.RECORD_ICON_FLASH");
                return;
            }
        }
        AppConfig.getInstance().setNewRecordFlag(showRecordRedDot);
        Utils.sendBroadcast2("cn.ixnoro.job.intent.action.RECORD_ICON_FLASH");
    }

    // 获取面试记录
    private ResponseHandler requestCallback = new ResponseHandler() {

        @Override
        public void onSuccess(JSONObject content, RequestParams params) {
            // A load-more overtaken by a pending pull is dropped here, before any flag or list is
            // touched.
            if (sendDeferredRefresh()) {
                return;
            }
            if (refreshing) {
                // Ends the pull animation started by onRefresh.
                recordListView.onRefreshComplete();
                refreshing = false;
            }
            dismissLoading();
            final ApiResult result = Utils.handleResponse(getActivity(),
                    content);
            // A null result from handleResponse counts as a failed load-more too, so page is
            // rolled back. With a null result nothing after this line changes the screen.
            if (loadingMore && (result == null || !result.isSuccess())) {
                page--;
            }
            loadingMore = false;
            if (result != null) {
                if (result.isSuccess()) {
                    JSONObject data = result.getJsonData();
                    boolean isFullInfo = JsonHelper.getBoolean(data,
                            "fullInfo");
                    // hasNext is updated only on success, so after a failure the previous value
                    // still governs load-more.
                    hasNext = JsonHelper.getBoolean(data, "hasNext");
                    ArrayList<InterviewRecord> list = JsonModelMapper
                            .parseInterviewRecords(JsonHelper.getObjectList(data,
                                    "records"));
                    // Page 1 replaces records and later pages append; the same record arriving on
                    // two pages is kept twice.
                    if (page == 1) {
                        records.clear();
                    }
                    records.addAll(list);
                    // fullInfo comes from the server. Complete info with no records shows the
                    // info-complete panel, otherwise the list. Incomplete info with no records
                    // shows the fill panel; with records it shows the list plus the fill dialog.
                    if (isFullInfo) {
                        if (list.isEmpty() && records.isEmpty()) {
                            // 如果用户基础信息完整，直接显示填写基础信息完成
                            showFillCompleteState();
                        } else {
                            // 显示列表数据
                            showRecordList(false);
                        }
                    } else {
                        // 用户资料不完整的情况则需要判断数据列表中是否有数据
                        if (records.isEmpty()) {
                            // 设置初始化状态为显示填写基础信息
                            showFillState();
                        } else {
                            showRecordList(true);
                        }
                    }
                    // The adapter always receives the whole accumulated list, not just the new
                    // page.
                    adapter.setItems(records);
                } else {
                    // On a server-side failure the failure panel replaces the screen only when
                    // nothing is loaded; otherwise the list stays and a toast is shown.
                    if (records.isEmpty()) {
                        showLoadFailState();
                    } else {
                        showToast(R.string.load_fail);
                    }
                }
            }
        }

        @Override
        public void showError(int status) {
            // As in onSuccess, a network failure on an overtaken load-more is ignored, since the
            // deferred page-1 request replaces it.
            if (sendDeferredRefresh()) {
                return;
            }
            if (loadingMore) {
                // Undoes the increment made in onLastItemVisible, so the same page is retried on
                // the next scroll.
                page--;
                loadingMore = false;
            }
            if (refreshing) {
                recordListView.onRefreshComplete();
                refreshing = false;
            }
            dismissLoading();
            if (records.isEmpty()) {
                showLoadFailState();
            } else {
                showToast(R.string.load_fail);
            }
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.page_applicant_interview_record_fill_dialog:
                case R.id.page_applicant_interview_record_fill_dialog_close:
                    // 关闭dialog
                    fillDialog.setVisibility(View.GONE);
                    break;

                case R.id.page_applicant_interview_record_fill_dialog_btn:
                case R.id.page_applicant_interview_record_fill_btn:
                    // 必须先填写基本信息
                    Intent userIntent = new Intent(getActivity(), PageApplicantNew.class);
                    startActivity(userIntent);
                    break;

                case R.id.page_applicant_interview_record_fill_complete_how_to_tip:
                    // 如何面试
                    Intent skypeIntent = new Intent(getActivity(),
                            PageApplicantFillSkype.class);
                    skypeIntent.putExtra("title",
                            getString(R.string.appointment_how_to_interview));
                    startActivity(skypeIntent);
                    break;

                case R.id.page_applicant_interview_record_fill_complete_download_skype:
                    // 下载Skype
                    Utils.openQqMarket(getActivity());
                    break;

                case R.id.page_applicant_interview_record_apply_success_btn:
                    // 申请面试按钮
                    loadRecords(true);
                    break;

                case R.id.page_applicant_interview_record_appoint_btn:
                    // 预约面试按钮
                    loadRecords(true);
                    break;

                case R.id.page_applicant_interview_record_list_empty_click:
                    // 点击重新刷新
                    loadRecords(true);
                    break;

                default:
                    break;
            }
        }

    };

}
