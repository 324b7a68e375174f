/*
 * Shows the interview records returned by the GetConfirmingApplicant API in a pull-to-refresh
 * list, with an empty view whose image serves as a retry button. A load starts in onCreate, on a
 * pull, on a tap of the empty image, and when the detail screen opened with request code 100
 * returns RESULT_OK. loadRecords sends every request with the shared callback, which ends the pull
 * state, hides the loading indicator and either replaces the records or reports the failure. The
 * refreshing flag links the pull listener, loadRecords and the callback, so a second request is
 * not sent while a pull is pending.
 */
package cn.ixnoro.job;

import android.app.Activity;
import android.content.Intent;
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

public class PageConfirmingApplicant extends BaseActivity {
    private View backView;
    private PullToRefreshListView listView;
    private View emptyView;
    private ImageView emptyClickView;
    private TextView emptyText;

    private Handler handler;
    private InterviewerRecordAdapter adapter;
    /**
     * Set by a pull and cleared by either callback method; while it is set, loadRecords does
     * nothing.
     */
    private boolean refreshing;
    /**
     * Cleared and refilled on each successful response; when it is empty, failures show the empty
     * view instead of a toast.
     */
    private ArrayList<InterviewRecord> records;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_confirming_applicant);

        backView = findViewById(R.id.page_confirming_applicant_back);
        listView = (PullToRefreshListView) findViewById(R.id.page_confirming_applicant_listview);
        emptyView = findViewById(R.id.page_confirming_applicant_empty);
        emptyClickView = (ImageView) findViewById(R.id.page_confirming_applicant_empty_click);
        emptyText = (TextView) findViewById(R.id.page_confirming_applicant_empty_txt);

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
        // Row taps come back through this handler as messages with what 1000.
        adapter = new InterviewerRecordAdapter(this, handler);
        records = new ArrayList<>();
        refreshing = false;
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(PageConfirmingApplicant.this, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                // The request must be sent before refreshing becomes true, since loadRecords
                // ignores calls while the flag is set.
                loadRecords(false);
                refreshing = true;
            }
        });

        // load data
        loadRecords(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            // Matches the request code passed to startActivityForResult in RecordMessageHandler.
            if (requestCode == 100) {
                loadRecords(true);
            }
        }
    }

    private void loadRecords(boolean showLoading) {
        if (!refreshing) {
            if (showLoading) {
                showLoading(getString(R.string.loading));
            }
            // Clears any earlier message while loading; the callback restores it if the result is
            // empty or failed.
            emptyView.setVisibility(View.GONE);

            RequestParams param = Utils.buildCommonParams();
            ApiClient.getInstance().request(APIConfig.API.GetConfirmingApplicant, param, callback);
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

            ApiResult result = Utils.handleResponse(PageConfirmingApplicant.this, content);
            // A null result from handleResponse leaves the list and the empty view unchanged.
            if (result != null) {
                if (result.isSuccess()) {
                    List<JSONObject> data = JsonHelper.getObjectList(result.getJsonData(), "records");
                    ArrayList<InterviewRecord> list = JsonModelMapper.parseInterviewRecords(data);
                    records.clear();
                    // An empty list still reaches the adapter, so the old rows disappear while the
                    // empty text is shown.
                    if (list.isEmpty()) {
                        emptyView.setVisibility(View.VISIBLE);
                        emptyText.setText(R.string.appointment_load_empty);
                    } else {
                        records.addAll(list);
                    }
                    adapter.setItems(records);

                } else {
                    // Example: a failure with no rows loaded shows the failure text in the empty
                    // view; a failure while rows are shown keeps them and shows a toast.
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

    private class RecordMessageHandler implements Handler.Callback {
        /**
         * Opens the detail screen for the tapped record; other message codes are ignored, and
         * returning false lets the Handler continue its own handling.
         */
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1000:
                    InterviewRecord record = (InterviewRecord) msg.obj;
                    Intent intent = new Intent(PageConfirmingApplicant.this, PageApplicantInfo.class);
                    intent.putExtra("record", record);
                    startActivityForResult(intent, 100);
                    break;
            }
            return false;
        }
    }

}
