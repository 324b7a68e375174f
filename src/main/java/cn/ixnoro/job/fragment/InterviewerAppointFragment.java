/*
 * Shows an interviewer's appointment applicants in a pull-to-refresh list, fetched page by page
 * from GetApplyApplicant. Every load goes through loadApplicants, which sends the lastLoginLogId
 * cursor and sets refreshing so no second request starts. appointCallback clears that flag,
 * empties the list if the cursor was 0, stores the next cursor and appends the page.
 * Pull-to-refresh, the broadcast receiver and an OK result from the detail screen reset the cursor
 * to 0, and reaching the last item asks for the next page if hasNext was reported. Messages with
 * what 1000 on the Handler given to the adapter open a record.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixnoro.job.PageApplicantInfoNew;
import cn.ixnoro.job.R;
import cn.ixnoro.job.adapter.InterviewQueuingAdapter;
import cn.ixnoro.job.api.ApiClient;
import cn.ixnoro.job.api.ApiResult;
import cn.ixnoro.job.api.APIConfig;
import cn.ixnoro.job.api.JsonHelper;
import cn.ixnoro.job.api.JsonModelMapper;
import cn.ixnoro.job.api.RequestParams;
import cn.ixnoro.job.api.ResponseHandler;
import cn.ixnoro.job.model.InterviewRecord;
import cn.ixnoro.job.util.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONObject;

public class InterviewerAppointFragment extends BaseFragment {

    private PullToRefreshListView appointList;
    private View emptyView;
    private ImageView emptyClickImage;
    private TextView emptyText;
    /**
     * Wraps AppointRecordHandler and is handed to the adapter, so messages with what 1000 carrying
     * an InterviewRecord open the detail screen.
     */
    private Handler handler;
    private InterviewQueuingAdapter adapter;
    private ArrayList<InterviewRecord> records;
    /**
     * True from the moment a request is sent until appointCallback gets a response or an error;
     * loadApplicants does nothing while it is set.
     */
    private boolean refreshing;
    private boolean firstLoad;
    /**
     * Records that the last load failed, so updateEmptyState can choose the fail text over the
     * empty text when the view is rebuilt.
     */
    private boolean loadFailed;
    /**
     * The server's hasNext from the last successful page; onLastItemVisible loads more only while
     * it is true.
     */
    private boolean hasNext;
    /**
     * Paging cursor returned by the server with each page. A value of 0 means start over, and a
     * response that arrives while it is 0 replaces the list instead of appending to it.
     */
    private int lastLoginLogId;

    private View.OnClickListener emptyClickListener = new View.OnClickListener () {
        public void onClick (View view) {
            switch (view.getId()) {
                case R.id.page_interviewer_appoint_empty_click :
                    // Retry from the empty view shows the loading dialog and keeps the current
                    // cursor.
                    loadApplicants(true);
                    break;
            }
        }
    };

    private ResponseHandler appointCallback = new ResponseHandler () {
        @Override
        public void onSuccess(JSONObject response, RequestParams request) {
            // Stops the spinner and releases the request guard before anything else, so a later
            // load is not blocked even if this response turns out to be an error.
            if (refreshing) {
                appointList.onRefreshComplete();
                refreshing = false;
            }
            dismissLoading();
            // When handleResponse gives null, nothing else changes beyond the spinner and dialog
            // already cleared.
            ApiResult result = Utils.handleResponse(getActivity(), response);
            if (result != null) {
                if (result.isSuccess()) {
                    loadFailed = false;
                    JSONObject data = result.getJsonData();
                    hasNext = JsonHelper.getBoolean(data, "hasNext");
                    ArrayList<InterviewRecord> reds = JsonModelMapper.parseInterviewRecords(
                            JsonHelper.getObjectList(data, "records"));
                    // The cursor is checked before it is overwritten: 0 means this response is the
                    // first page, so old rows are dropped. For example, cursor 0 clears the list
                    // and stores the returned id, say 57; the next scroll to the end sends 57 and
                    // appends.
                    if (lastLoginLogId == 0) {
                        records.clear();
                    }
                    lastLoginLogId = JsonHelper.getInt(data, "lastLoginLogId");
                    // The empty message shows only when both the new page and the kept list are
                    // empty; an empty later page leaves the existing rows in place.
                    if (reds.isEmpty() && records.isEmpty()) {
                        emptyView.setVisibility(View.VISIBLE);
                        emptyText.setText(R.string.appointment_load_empty);
                    } else {
                        records.addAll(reds);
                    }
                    // The adapter gets the whole list again after every success, even when nothing
                    // was added.
                    adapter.setItems(records);
                } else {
                    loadFailed = true;
                    // With rows already shown, a failure only raises a toast so the list stays
                    // visible; only an empty list switches to the fail message.
                    if (records.isEmpty()) {
                        emptyView.setVisibility(View.VISIBLE);
                        emptyText.setText(R.string.appointment_load_fail);
                    } else {
                        showToast(R.string.load_fail);
                    }
                }
            }
        }

        // Failure below the API level gets the same cleanup and fail display as an unsuccessful
        // result, whatever errorCode is.
        @Override
        public void showError(int errorCode) {
            if (refreshing) {
                appointList.onRefreshComplete();
                refreshing = false;
            }
            dismissLoading();
            loadFailed = true;
            if (records.isEmpty()) {
                emptyView.setVisibility(View.VISIBLE);
                emptyText.setText(R.string.appointment_load_fail);
            } else {
                showToast(R.string.load_fail);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the receiver lives for the whole
        // fragment rather than only its view.
        getActivity().registerReceiver(receiver, createFilter());
        handler = new Handler(new AppointRecordHandler());
        adapter = new InterviewQueuingAdapter(getActivity(), handler);
        records = new ArrayList<InterviewRecord>();
        refreshing = false;
        // firstLoad lets only the first onCreateView fetch data; later view rebuilds redraw from
        // the records kept in the fragment.
        firstLoad = true;
        loadFailed = false;
        hasNext = false;
        lastLoginLogId = 0;
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        View main = inflater.inflate(R.layout.page_interviewer_appoint, null);
        appointList = (PullToRefreshListView)main.findViewById(
                R.id.page_interviewer_appoint_list);
        emptyView = main.findViewById(R.id.page_interviewer_appoint_empty);
        emptyClickImage = (ImageView)main.findViewById(
                R.id.page_interviewer_appoint_empty_click);
        emptyText = (TextView)main.findViewById(
                R.id.page_interviewer_appoint_empty_txt);
        emptyClickImage.setOnClickListener(emptyClickListener);
        appointList.setAdapter(adapter);
        appointList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView> () {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String time = DateUtils.formatDateTime(getActivity(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(time);
                // Pull-to-refresh restarts from the first page.
                lastLoginLogId = 0;
                loadApplicants(false);
                refreshing = true;
            }
        });
        appointList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener (){
            @Override
            public void onLastItemVisible() {
                // Only when the last page reported more; the guard in loadApplicants drops repeat
                // calls while a page is still loading.
                if (hasNext) {
                    loadApplicants(false);
                    refreshing = true;
                }
            }
        });
        if (firstLoad) {
            firstLoad = false;
            loadApplicants(false);
        } else {
            // A rebuilt view shows the state implied by the records already held instead of
            // loading again.
            updateEmptyState();
        }
        return main;
    }

    private void updateEmptyState() {
        if (records.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            if (loadFailed) {
                emptyText.setText(R.string.appointment_load_fail);
            } else {
                emptyText.setText(R.string.appointment_load_empty);
            }
        } else {
            appointList.setVisibility(View.VISIBLE);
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
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 is the one AppointRecordHandler uses to open PageApplicantInfoNew; an
        // OK result reloads from the first page with the loading dialog.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            lastLoginLogId = 0;
            loadApplicants(true);
        }
    }

    private void loadApplicants(boolean immediately) {
        // While a request is in flight the call is dropped, not queued.
        if (!refreshing) {
            if (immediately) {
                showLoading(getString(R.string.loading));
            }
            // The empty view stays hidden while loading; the callback shows it again if the result
            // is still empty or the load failed.
            emptyView.setVisibility(View.GONE);
            RequestParams params = Utils.buildCommonParams();
            // lastLoginLogId is the paging cursor; 0 requests the first page
            params.put("lastLoginLogId", lastLoginLogId);
            refreshing = true;
            ApiClient.getInstance().request(APIConfig.API.GetApplyApplicant, params, appointCallback, getActivity());
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver () {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The only action in createFilter; it reloads from the first page without the loading
            // dialog.
            if (intent.getAction().equals("cn.ixnoro.job.intent.action.INTERVIEWER_INTERIVEW_RECORD")) {
                lastLoginLogId = 0;
                loadApplicants(false);
            }
        }
    };

    private IntentFilter createFilter() {
        IntentFilter filter = new IntentFilter ();
        filter.addAction("cn.ixnoro.job.intent.action.INTERVIEWER_INTERIVEW_RECORD");
        return filter;
    }

    private class AppointRecordHandler implements Handler.Callback {
        @Override
        public boolean handleMessage(Message message) {
            // 1000 opens the detail screen for the record in obj with request code 100, whose OK
            // result is handled in onActivityResult.
            switch (message.what) {
                case 1000 :
                    InterviewRecord record = (InterviewRecord)message.obj;
                    Intent intent = new Intent(getActivity(), PageApplicantInfoNew.class);
                    intent.putExtra("record", record);
                    startActivityForResult(intent, 100);
                    break;
            }
            // Returning false lets the Handler also run its own handleMessage, which does nothing
            // for a plain Handler.
            return false;
        }
    }
}
