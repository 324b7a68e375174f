/*
 * Shows a list of topics with pull-to-refresh and load-more, paging by the date of the last topic
 * shown instead of a page number. loadTopics sends lastDate to the topics API; apiCallback clears
 * the shared topics list when lastDate is 0 and appends otherwise, then hands the list to the
 * adapter. A floating add button, shown only for one user type, opens the add-topic page, or first
 * a prompt to complete the applicant profile. Topic taps come from the adapter as Handler messages
 * and open the topic detail page.
 */
package cn.ixnoro.job.fragment;

import android.app.Activity;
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

import cn.ixnoro.job.PageAddTopic;
import cn.ixnoro.job.PageApplicantBaseDetail;
import cn.ixnoro.job.PageTopicDetail;
import cn.ixnoro.job.R;
import cn.ixnoro.job.adapter.TopicAdapter;
import cn.ixnoro.job.api.APIConfig;
import cn.ixnoro.job.api.ApiClient;
import cn.ixnoro.job.api.JsonHelper;
import cn.ixnoro.job.api.JsonModelMapper;
import cn.ixnoro.job.api.RequestParams;
import cn.ixnoro.job.api.ResponseHandler;
import cn.ixnoro.job.api.ApiResult;
import cn.ixnoro.job.event.AppConfig;
import cn.ixnoro.job.event.Preferences;
import cn.ixnoro.job.model.Topic;
import cn.ixnoro.job.util.Utils;
import cn.ixnoro.job.widget.FillInfoTipDialog;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melnykov.fab.FloatingActionButton;

import java.util.ArrayList;

import org.json.JSONObject;

public class TopicListFragment extends BaseFragment {

    private PullToRefreshListView topicListView;
    private FloatingActionButton addButton;
    private TopicAdapter adapter;
    private View emptyView;
    private ImageView emptyClickImage;
    private TextView emptyText;

    private Handler handler;
    private ArrayList<Topic> topics;
    private boolean refreshing, hasNext, firstLoad, loadFailed, loadingMore;
    /**
     * Paging cursor: 0 means the first batch; otherwise it holds the mDate of the last topic
     * already loaded.
     */
    private long lastDate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler(new TopicClickHandler());
        topics = new ArrayList<Topic>();
        adapter = new TopicAdapter(getActivity(), handler);
        refreshing = false;
        lastDate = 0;
        firstLoad = true;
        loadFailed = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.page_topic, null);
        topicListView = (PullToRefreshListView) root.findViewById(R.id.page_topic_listview);
        emptyView = root.findViewById(R.id.page_topic_empty);
        emptyClickImage = (ImageView) root.findViewById(R.id.page_topic_empty_click);
        emptyText = (TextView) root.findViewById(R.id.page_topic_empty_txt);
        addButton = (FloatingActionButton) root.findViewById(R.id.page_topic_add);

        topicListView.setAdapter(adapter);
        topicListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Resetting the cursor to 0 makes the response replace the list instead of
                // appending.
                lastDate = 0;
                loadTopics(false);
                // Set after the call because loadTopics does nothing while refreshing is true.
                refreshing = true;
            }
        });

        topicListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if (hasNext && !refreshing && !loadingMore) {
                    loadingMore = true;
                    int size = topics.size();
                    // The next batch is requested after the last loaded topic; if that topic's
                    // mDate is, for example, 5000, the request sends lastDate 5000.
                    lastDate = topics.get(size - 1).mDate;
                    loadTopics(false);
                }
            }
        });

        // Only user type 1 gets the add button; attaching it to the inner ListView lets the button
        // react to list scrolling.
        if (Preferences.getUserType() == 1) {
            addButton.setVisibility(View.VISIBLE);
            addButton.attachToListView(topicListView.getRefreshableView());
            addButton.setOnClickListener(clickListener);
        }else{
            addButton.setVisibility(View.GONE);
        }
        // One listener serves both the empty-state image and the add button, told apart by view
        // id.
        emptyClickImage.setOnClickListener(clickListener);

        // Only the first view of this instance loads; rebuilt views redraw from the held topics.
        if (firstLoad) {
            firstLoad = false;
            loadTopics(false);
        }else{
            updateViewState();
        }

        return root;
    }

    private void updateViewState(){
        if (topics.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            if (loadFailed){
                emptyText.setText(R.string.topic_error_tip);
            }else{
                emptyText.setText(R.string.topic_empty_hint);
            }
        } else {
            topicListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getActivity();
        // Code 100 is used for both the add-topic and the topic-detail page, so an OK result from
        // either reloads from the first batch.
        if (Activity.RESULT_OK == resultCode) {
            if (requestCode == 100) {
                lastDate = 0;
                loadTopics(false);
            } else if (requestCode == 100 && data != null) {
                int topicId = data.getIntExtra("topicId", 0);
                int takeCount = data.getIntExtra("takeCount", 0);
                updateTopicCount(topicId, takeCount);
            }
        }
    }

    private void showFillInfoTip(){

        FillInfoTipDialog.ConfirmListener confirmListener = new FillInfoTipDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                // The profile state is checked again at confirm time, so the edit page opens only
                // if the profile is still incomplete.
                if (!AppConfig.getInstance().isFullApplicantBaseDetail()){
                    Intent editIntent = new Intent(getActivity(), PageApplicantBaseDetail.class);
                    editIntent.putExtra("icon", Preferences.getIconUrl());
                    editIntent.putExtra("iconExt", Preferences.getIconExtName());
                    editIntent.putExtra("name", Preferences.getUserName());
                    editIntent.putExtra("gender", 0);
                    editIntent.putExtra("education", 0);
                    editIntent.putExtra("workyear", 0);
                    editIntent.putExtra("skype", Preferences.getSkypeAccount());
                    // Gender, education and work year go as 0, and "from" tells the edit page it
                    // was opened from this list.
                    editIntent.putExtra("from", TopicListFragment.class.getSimpleName());
                    startActivity(editIntent);
                }
            }
        };
        String tip = getString(R.string.topic_fill_info_first);
        FillInfoTipDialog dlg = new FillInfoTipDialog(getActivity(), tip, confirmListener);
        dlg.show();

    }

    private void openAddTopic() {
        // Adding a topic needs a complete applicant profile; otherwise the fill-info dialog is
        // shown instead.
        if (!AppConfig.getInstance().isFullApplicantBaseDetail()){
            showFillInfoTip();
        }else{
            Intent intent = new Intent(getActivity(), PageAddTopic.class);
            startActivityForResult(intent, 100);
        }
    }

    private void loadTopics(boolean showLoading) {
        if (!refreshing) {
            if (showLoading) {
                showLoading(getString(R.string.loading));
            }
            emptyView.setVisibility(View.GONE);
            final RequestParams param = Utils.buildCommonParams();
            // lastDate travels as a long, the same type as a topic's mDate.
            param.put("lastDate", lastDate);
            ApiClient.getInstance().request(APIConfig.API.GetTopics, param, apiCallback, getActivity());
        }
    }

    private void updateTopicCount(int topicId, int takeCount) {
        int size = topics.size();
        for (int i = 0; i < size; i++) {
            // Only the first topic with a matching id is updated; if none matches, the list only
            // redraws.
            if (topics.get(i).mTopicId == topicId) {
                topics.get(i).mCount = takeCount;
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    private ResponseHandler apiCallback = new ResponseHandler() {

        @Override
        public void onSuccess(JSONObject content, RequestParams params) {
            if (refreshing) {
                topicListView.onRefreshComplete();
                refreshing = false;
            }
            loadingMore = false;
            dismissLoading();
            ApiResult response = Utils.handleResponse(getActivity(), content);
            if (response != null) {
                if (response.isSuccess()) {
                    loadFailed = false;
                    JSONObject data = response.getJsonData();
                    hasNext = JsonHelper.getBoolean(data, "hasNext");
                    ArrayList<Topic> topicList = JsonModelMapper.parseTopics(JsonHelper.getObjectList(data, "topics"));
                    // A lastDate of 0 marks a first-batch request, from a pull, the first view or
                    // a returning OK result, so the held list is replaced.
                    if (lastDate == 0) {
                        topics.clear();
                    }
                    // The empty hint shows only when both the response and the held list are
                    // empty; an empty later batch keeps existing rows.
                    if (topicList.isEmpty() && topics.isEmpty()) {
                        adapter.setItems(topics);
                        emptyView.setVisibility(View.VISIBLE);
                        emptyText.setText(R.string.topic_empty_hint);
                    } else {
                        topics.addAll(topicList);
                        adapter.setItems(topics);
                    }
                } else {
                    loadFailed = true;
                    if (topics.isEmpty()) {
                        emptyView.setVisibility(View.VISIBLE);
                        emptyText.setText(R.string.topic_error_tip);
                    }else{
                        showToast(R.string.load_fail);
                    }
                }
            }
        }

        @Override
        public void showError(int errorCode) {
            if (refreshing) {
                topicListView.onRefreshComplete();
                refreshing = false;
            }
            loadingMore = false;
            dismissLoading();
            // lastDate is not restored here, so the next load-more recomputes it from the last
            // held topic anyway.
            loadFailed = true;
            if (topics.isEmpty()) {
                emptyView.setVisibility(View.VISIBLE);
                emptyText.setText(R.string.topic_error_tip);
            } else {
                showToast(R.string.load_fail);
            }
        }
    };

    private class TopicClickHandler implements Handler.Callback {

        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 100: {
                    Topic topic = (Topic) message.obj;
                    Intent intent = new Intent(getActivity(), PageTopicDetail.class);
                    intent.putExtra("topic", topic);
                    // The result comes back through onActivityResult with code 100 and triggers a
                    // reload when it is OK.
                    startActivityForResult(intent, 100);
                    break;
                }
            }
            return false;
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ids other than the empty image and the add button are ignored.
            switch (v.getId()) {
                case R.id.page_topic_empty_click: {
                    loadTopics(true);
                    break;
                }
                case R.id.page_topic_add:{
                    openAddTopic();
                    break;
                }
            }
        }
    };
}
