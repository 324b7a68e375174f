/*
 * Shows the interview records returned by the GetAppointApplicant API in a pull-to-refresh list,
 * with an empty view whose image also serves as a retry button. A load starts in onCreate, on a
 * pull, on a tap of the empty image, on a REFRESH_APPLICANT broadcast, and when the detail screen
 * opened with request code 100 returns RESULT_OK. Every load goes through loadRecords, which sends
 * the request with the shared callback. The callback ends any pull animation, hides the loading
 * indicator, and then either replaces the records or reports the failure. The refreshing flag is
 * shared by the pull listener, loadRecords and both callback methods.
 */
package cn.ixnoro.job;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixnoro.job.adapter.InterviewerRecordAdapter;
import cn.ixnoro.job.api.APIConfig;
import cn.ixnoro.job.api.ResponseHandler;
import cn.ixnoro.job.api.ApiClient;
import cn.ixnoro.job.api.JsonModelMapper;
import cn.ixnoro.job.api.ApiResult;
import cn.ixnoro.job.api.JsonHelper;
import cn.ixnoro.job.api.RequestParams;
import cn.ixnoro.job.model.InterviewRecord;
import cn.ixnoro.job.util.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PageAppointApplicant extends BaseActivity {
    private View backView;
    private PullToRefreshListView listView;
    private View emptyView;
    private ImageView emptyClickView;
    private TextView emptyText;

    private Handler handler;
    private InterviewerRecordAdapter adapter;
    /**
     * True from a pull until its response or error arrives; while it is set, loadRecords sends
     * nothing.
     */
    private boolean refreshing;
    /**
     * The list handed to the adapter; whether it is empty decides if a failure shows the empty
     * view or only a toast.
     */
    private ArrayList<InterviewRecord> records;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_appoint_applicant);

        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        registerReceiver(refreshReceiver, createRefreshFilter());

        backView = findViewById(R.id.page_appoint_applicant_back);
        listView = (PullToRefreshListView) findViewById(R.id.page_appoint_applicant_listview);
        emptyView = findViewById(R.id.page_appoint_applicant_empty);
        emptyClickView = (ImageView) findViewById(R.id.page_appoint_applicant_empty_click);
        emptyText = (TextView) findViewById(R.id.page_appoint_applicant_empty_txt);

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        emptyClickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadRecords(true);
            }
        });

        // adapter init
        handler = new Handler(new RecordMessageHandler());
        // The adapter gets this handler so that row taps arrive as messages with what 1000, which
        // RecordMessageHandler handles.
        adapter = new InterviewerRecordAdapter(this, handler);
        records = new ArrayList<>();
        refreshing = false;
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(PageAppointApplicant.this, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                // loadRecords runs before refreshing is set, because it skips the request while
                // refreshing is true; setting the flag afterwards blocks other loads until the
                // callback clears it.
                loadRecords(false);
                refreshing = true;
            }
        });

        // load data
        loadRecords(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(refreshReceiver);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            // 100 is the request code RecordMessageHandler uses to open PageApplicantInfo, so a
            // confirmed change on that screen reloads the list.
            if (requestCode == 100) {
                loadRecords(true);
            }
        }
    }

    /**
     * When showLoading is false no dialog appears; this is used for pulls, where the list shows
     * its own spinner, and for broadcasts.
     */
    private void loadRecords(boolean showLoading) {
        if (!refreshing) {
            if (showLoading) {
                showLoading(getString(R.string.loading));
            }
            // Hides any earlier empty or failure message while the request runs; the callback
            // shows it again if still needed.
            emptyView.setVisibility(View.GONE);

            RequestParams param = Utils.buildCommonParams();
            ApiClient.getInstance().request(APIConfig.API.GetAppointApplicant, param, callback);
        }
    }

    private ResponseHandler callback = new ResponseHandler() {
        @Override
        public void onSuccess(JSONObject content, RequestParams params) {
            if (refreshing) {
                listView.onRefreshComplete();
                refreshing = false;
            }
            hideLoading();

            ApiResult result = Utils.handleResponse(PageAppointApplicant.this, content);
            // When handleResponse returns null, the list and the empty view are left as they are.
            if (result != null) {
                if (result.isSuccess()) {
                    List<JSONObject> data = JsonHelper.getObjectList(result.getJsonData(), "records");
                    ArrayList<InterviewRecord> list = JsonModelMapper.parseInterviewRecords(data);
                    // The same records instance is cleared and refilled, then passed to the
                    // adapter each time, so an empty result also empties the visible list.
                    records.clear();
                    if (list.isEmpty()) {
                        emptyView.setVisibility(View.VISIBLE);
                        emptyText.setText(R.string.appointment_load_empty);
                    } else {
                        records.addAll(list);
                    }
                    adapter.setItems(records);

                } else {
                    // Example: if the first load fails with no records, the empty view shows the
                    // failure text; if a later pull fails while five records are shown, those stay
                    // and only a toast appears.
                    if (records.isEmpty()) {
                        emptyView.setVisibility(View.VISIBLE);
                        emptyText.setText(R.string.appointment_load_fail);
                    } else {
                        showToast(R.string.load_fail);
                    }
                }
            }
        }

        @Override
        public void showError(int status) {
            if (refreshing) {
                listView.onRefreshComplete();
                refreshing = false;
            }
            hideLoading();

            if (records.isEmpty()) {
                emptyView.setVisibility(View.VISIBLE);
                emptyText.setText(R.string.appointment_load_fail);
            } else {
                showToast(R.string.load_fail);
            }
        }
    };

    /**
     * Only what 1000 is handled, with msg.obj expected to be an InterviewRecord; returning false
     * lets the Handler's own handleMessage run too.
     */
    private class RecordMessageHandler implements Handler.Callback {
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1000:
                    InterviewRecord record = (InterviewRecord) msg.obj;
                    Intent intent = new Intent(PageAppointApplicant.this, PageApplicantInfo.class);
                    intent.putExtra("record", record);
                    startActivityForResult(intent, 100);
                    break;
            }
            return false;
        }
    }

    private IntentFilter createRefreshFilter(){
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.ixnoro.job.intent.action.REFRESH_APPLICANT");
        return filter;
    }
    /**
     * Reloads without a loading dialog; the request is skipped if a pull is already in progress.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("cn.ixnoro.job.intent.action.REFRESH_APPLICANT")){
                loadRecords(false);
            }
        }
    };

}
