/*
 * Shows a paged list of interviewers with pull-to-refresh and load-more on reaching the last row.
 * Both gestures and the empty-view retry go through loadInterviewers, which sends the current page
 * number to the interviewer-list API; apiCallback then merges the result into the shared
 * interviewers list and hands it to the adapter. The flags refreshing and loadingMore mark
 * requests in flight, and both callback paths clear them. Row taps arrive from the adapter as
 * Handler messages and open either another interviewer's profile or the user's own page.
 */
package cn.ixnoro.job.fragment;

import android.content.Intent;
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

import cn.ixnoro.job.PageInterviewer;
import cn.ixnoro.job.PageInterviewerInfo;
import cn.ixnoro.job.R;
import cn.ixnoro.job.adapter.InterviewerAdapter;
import cn.ixnoro.job.api.APIConfig;
import cn.ixnoro.job.api.ApiClient;
import cn.ixnoro.job.api.ApiResult;
import cn.ixnoro.job.api.JsonHelper;
import cn.ixnoro.job.api.JsonModelMapper;
import cn.ixnoro.job.api.RequestParams;
import cn.ixnoro.job.api.ResponseHandler;
import cn.ixnoro.job.event.Preferences;
import cn.ixnoro.job.model.Interviewer;
import cn.ixnoro.job.model.JobInfo;
import cn.ixnoro.job.util.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class InterviewerListFragment extends BaseFragment{

    private PullToRefreshListView interviewerListView;
    private InterviewerAdapter adapter;
    private View emptyView;
    private ImageView emptyClickImage;
    private TextView emptyText;

    private Handler handler;
    private ArrayList<Interviewer> interviewers;
    /**
     * 1-based page index: a pull resets it to 1, load-more increments it, and a failed later page
     * decrements it again.
     */
    private int page;
    /**
     * refreshing is true while a pull-to-refresh request runs and makes loadInterviewers skip
     * other requests; loadingMore stops repeated last-row events from requesting the same page
     * twice.
     */
    private boolean refreshing, hasNext, firstLoad, loadFailed, loadingMore;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter posts row clicks to this handler, so clicks are handled by
        // InterviewerClickHandler on the main thread.
        handler = new Handler(new InterviewerClickHandler());
        interviewers = new ArrayList<Interviewer>();
        adapter = new InterviewerAdapter(getActivity(), handler);
        refreshing = false;
        hasNext = false;
        page = 1;
        firstLoad = true;
        loadFailed = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.page_interviewer_list, null);
        interviewerListView = (PullToRefreshListView) root.findViewById(R.id.page_interviewer_listview);
        emptyView = root.findViewById(R.id.page_interviewer_list_empty);
        emptyClickImage = (ImageView) root.findViewById(R.id.page_interviewer_list_empty_click);
        emptyText = (TextView) root.findViewById(R.id.page_interviewer_list_empty_txt);
        interviewerListView.setAdapter(adapter);

        interviewerListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                page = 1;
                // loadInterviewers runs before refreshing is set because it does nothing while
                // refreshing is true; swapping these two lines would stop a pull from ever sending
                // a request.
                loadInterviewers(false);
                refreshing = true;
            }
        });

        interviewerListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Load more only when the server said there is another page and no pull or earlier
                // load-more is pending; for example, on page 2 with hasNext true this asks for
                // page 3.
                if (hasNext && !refreshing && !loadingMore) {
                    loadingMore = true;
                    page++;
                    loadInterviewers(false);
                }
            }
        });

        emptyClickImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the empty-state image retries the current page and shows the loading
                // dialog.
                loadInterviewers(true);
            }
        });

        // onCreate runs once per fragment instance but the view can be rebuilt, so only the first
        // view triggers a load; later views redraw from the data already held.
        if (firstLoad) {
            firstLoad = false;
            loadInterviewers(false);
        }else{
            updateViewState();
        }

        return root;
    }

    private void updateViewState(){
        if (interviewers.isEmpty()){
            emptyView.setVisibility(View.VISIBLE);
            if (loadFailed){
                emptyText.setText(R.string.interviewer_list_error_tip);
            }else{
                emptyText.setText(R.string.interviewer_list_empty_hint);
            }
        }else{
            interviewerListView.setVisibility(View.VISIBLE);
        }
    }

    private class InterviewerClickHandler implements Handler.Callback{
        @Override
        public boolean handleMessage(Message message) {
            switch(message.what){
                case 100: {
                    Interviewer interviewer = (Interviewer) message.obj;
                    // Tapping one's own entry opens the personal page instead of the public
                    // interviewer profile.
                    if(interviewer.mUserId != Preferences.getUserId()) {
                        Intent viewInterviewerIntent = new Intent(getActivity(), PageInterviewerInfo.class);
                        viewInterviewerIntent.putExtra("interviewer", interviewer);
                        startActivity(viewInterviewerIntent);
                    }else{
                    	//打开个人信息页面
                    	Intent myInterviewerIntent = new Intent(getActivity(), PageInterviewer.class);
                    	startActivity(myInterviewerIntent);
                    }
                    break;
                }
            }
            // Returning false lets the Handler also pass the message to its own handleMessage.
            return false;
        }
    }

    private void loadInterviewers(boolean showLoading){
        if (!refreshing){
            if (showLoading) {
                showLoading(getString(R.string.loading));
            }
            // The empty view is hidden while a request runs; the callbacks show it again if the
            // list stays empty.
            emptyView.setVisibility(View.GONE);
            final RequestParams param = Utils.buildCommonParams();
            param.put("page", page);
            ApiClient.getInstance().request(APIConfig.API.GetInterviewerList, param, apiCallback, getActivity());
        }
    }

    private ResponseHandler apiCallback = new ResponseHandler() {
        @Override
        public void onSuccess(JSONObject content, RequestParams params) {
            // Only a pull sets refreshing, so the pull-to-refresh indicator is closed only for
            // that kind of request.
            if (refreshing) {
                interviewerListView.onRefreshComplete();
                refreshing = false;
            }
            loadingMore = false;
            dismissLoading();
            ApiResult response = Utils.handleResponse(getActivity(), content);
            if ((response == null || !response.isSuccess()) && page > 1) {
                // A later page that failed is asked for again on the next scroll to the end.
                page--;
            }
            if (response != null){
                if (response.isSuccess()){
                    loadFailed = false;
                    JSONObject data = response.getJsonData();
                    hasNext = JsonHelper.getBoolean(data, "hasNext");
                    ArrayList<Interviewer> interviewerList = JsonModelMapper.parseInterviewers(JsonHelper.getObjectList(data, "interviewers"));
                    List<JSONObject> jobInfos = JsonHelper.getObjectList(data, "jobInfos");

                    // Job infos are grouped by userId; if a userId repeats, the later entry
                    // replaces the earlier one.
                    HashMap<Integer, ArrayList<JobInfo>> map = new HashMap<Integer, ArrayList<JobInfo>>();
                    for (JSONObject temp : jobInfos) {
                        int userId =  JsonHelper.getInt(temp, "userId");
                        ArrayList<JobInfo> list = JsonModelMapper.parseJobInfos(JsonHelper.getObjectList(temp, "job"));
                        map.put(userId, list);
                    }

                    // Page 1 replaces the held list, later pages append; so a pull drops
                    // everything loaded before.
                    if (page == 1){
                        interviewers.clear();
                    }
                    // The empty hint shows only when the response has no interviewers and nothing
                    // is held; an empty later page keeps the rows already shown.
                    if (interviewerList.isEmpty() && interviewers.isEmpty()){
                        adapter.setItems(interviewers);
                        emptyView.setVisibility(View.VISIBLE);
                        emptyText.setText(R.string.interviewer_list_empty_hint);
                    }else{
                        adapter.addJobInfos(map);
                        interviewers.addAll(interviewerList);
                        adapter.setItems(interviewers);
                    }
                }else{
                    loadFailed = true;
                    if (interviewers.isEmpty()){
                        emptyView.setVisibility(View.VISIBLE);
                        emptyText.setText(R.string.interviewer_list_error_tip);
                    }else{
                        showToast(R.string.load_fail);
                    }
                }
            }
        }

        @Override
        public void showError(int errorCode) {
            if (refreshing) {
                interviewerListView.onRefreshComplete();
                refreshing = false;
            }
            loadingMore = false;
            dismissLoading();
            loadFailed = true;
            // Same rollback as on an unsuccessful response: page 3 failing sets page back to 2, so
            // the next load-more asks for 3 again.
            if (page > 1) {
                page--;
            }
            if (interviewers.isEmpty()){
                emptyView.setVisibility(View.VISIBLE);
                emptyText.setText(R.string.interviewer_list_error_tip);
            }else{
                showToast(R.string.load_fail);
            }
        }
    };
}
