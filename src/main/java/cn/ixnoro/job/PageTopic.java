/*
 * Shows topics in a pull-to-refresh list that pages by date instead of by number: each request
 * sends lastDate, which is 0 for the first batch and otherwise the mDate of the last topic shown.
 * topicCallback clears the list when lastDate is 0 and appends otherwise. loading and hasNext,
 * shared with the refresh and end-of-list listeners, keep one request in flight at a time. Tapping
 * a topic opens PageTopicDetail, and the add button opens PageAddTopic; both use request code 100,
 * so a RESULT_OK return from either reloads from the start.
 */
package cn.ixnoro.job;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixnoro.job.adapter.TopicAdapter;
import cn.ixnoro.job.api.APIConfig;
import cn.ixnoro.job.api.ApiClient;
import cn.ixnoro.job.api.ApiResult;
import cn.ixnoro.job.api.JsonHelper;
import cn.ixnoro.job.api.JsonModelMapper;
import cn.ixnoro.job.api.RequestParams;
import cn.ixnoro.job.api.ResponseHandler;
import cn.ixnoro.job.model.Topic;
import cn.ixnoro.job.util.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melnykov.fab.FloatingActionButton;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 
 * 话题页
 *
 */
public class PageTopic extends BaseActivity{
	private View backView;
	private PullToRefreshListView topicListView;
	private FloatingActionButton addButton;
	
	private View emptyView;
	private ImageView emptyImageView;
	private TextView emptyTextView;
	
	private Handler handler;
	private TopicAdapter adapter;
	private ArrayList<Topic> topics;
	/**
	 * Cursor for the next request: 0 means start over, any other value is the date of the last
	 * loaded topic.
	 */
	private long lastDate;
	/**
	 * loading is set in loadTopics and cleared by either callback method; hasNext comes from the
	 * server's answer.
	 */
	private  boolean loading, hasNext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_topic_list);

		backView = findViewById(R.id.page_topic_list_back);
		topicListView = (PullToRefreshListView) findViewById(R.id.page_topic_list_listview);
		emptyView = findViewById(R.id.page_topic_list_empty);
		emptyImageView = (ImageView) findViewById(R.id.page_topic_list_empty_click);
		emptyTextView = (TextView) findViewById(R.id.page_topic_list_empty_txt);
		addButton = (FloatingActionButton) findViewById(R.id.page_topic_list_add);
		
		backView.setOnClickListener(clickListener);
		addButton.setOnClickListener(clickListener);
		emptyImageView.setOnClickListener(clickListener);

		handler = new Handler(new TopicHandlerCallback());
		topics = new ArrayList<Topic>();
		adapter = new TopicAdapter(PageTopic.this, handler);

		loading              = false;
		lastDate             = 0L;

		topicListView.setAdapter(adapter);
		topicListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(PageTopic.this, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// The request already running closes the spinner when it answers.
				if (loading) return;
				lastDate = 0L;
				loadTopics(false);
				// Repeats what loadTopics already set; the flag also tells the callback to close
				// the refresh spinner.
				loading              = true;
			}
		});
		topicListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				if (hasNext && !loading) {
					int topicCount = topics.size();
					// Example: if the last shown topic has mDate 1500, the next request sends
					// lastDate 1500 and its answer is appended.
					lastDate = topics.get(topicCount - 1).mDate;
					loadTopics(false);
				}
			}
		});

		// Attaches the button to the inner ListView so it follows the list's scrolling.
		addButton.attachToListView(topicListView.getRefreshableView());

		loadTopics(true);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the requests that were sent with this activity as their tag.
		ApiClient.getInstance().cancelRequests(PageTopic.this);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// Both the add page and the detail page are started with code 100, so either one
			// returning RESULT_OK reloads the list from the first batch.
			if (requestCode == 100) {
				//创建了新的话题
				lastDate = 0L;
				loadTopics(false);
			}else if (requestCode == 100 && data != null) {
				//话题信息读取到了，看看是不是需要更新话题参与数
				int topicId = data.getIntExtra("topicId", 0);
				int count   = data.getIntExtra("takeCount", 0);
				updateTakeCount(topicId, count);
			}
		}
	}
	
	/**
	 * This method sets loading itself, so a second call before the answer arrives is ignored.
	 */
	private void loadTopics(boolean showLoading){
		if(!loading){
			if (showLoading) showLoading(getString(R.string.loading));
			
			emptyView.setVisibility(View.GONE);
			RequestParams param=Utils.buildCommonParams();
			param.put("lastDate", lastDate);
			ApiClient.getInstance().request(APIConfig.API.GetTopics,param,topicCallback,PageTopic.this);
			loading = true;
		}
	}
	/**
	 * Linear search by topic id that stops at the first match; an unknown id changes nothing but
	 * the adapter is still refreshed.
	 */
	private void updateTakeCount(int topicId,int count) {
		int topicCount = topics.size();
		for (int i = 0; i < topicCount; i++) {
			if (topics.get(i).mTopicId == topicId) {
				topics.get(i).mCount = count; break;
			}
		}
		adapter.notifyDataSetChanged();
	}

	private class TopicHandlerCallback implements Handler.Callback {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case 100://来到详情页
					Topic topic = (Topic) msg.obj;
					Intent intent = new Intent(PageTopic.this, PageTopicDetail.class);
					intent.putExtra("topic", topic);
					// Request code 100 is shared with the add page, so onActivityResult handles
					// both the same way.
					startActivityForResult(intent, 100);
					break;
				default:break;
			}
			return false;
		}
	}
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.page_topic_list_back:
					finish();
					break;
				case R.id.page_topic_list_empty_click:
					// Retry from the empty view reloads with the blocking indicator, using
					// whatever lastDate holds.
					loadTopics(true);
					break;
				case R.id.page_topic_list_add:
					Intent intent = new Intent(PageTopic.this,PageAddTopic.class);
					startActivityForResult(intent,100);
					break;
				default:
					break;
			}
		}
	};
	private ResponseHandler topicCallback   = new ResponseHandler() {
		@Override
		public void onSuccess(JSONObject content,RequestParams params) {
			if (loading) {
				topicListView.onRefreshComplete();
				loading = false;
			}
			hideLoading();
			ApiResult apiResult = Utils.handleResponse(PageTopic.this, content);
			if (apiResult != null) {
				if (apiResult.isSuccess()) {
					JSONObject data = apiResult.getJsonData();
					hasNext = JsonHelper.getBoolean(data, "hasNext");
					ArrayList<Topic> temp = JsonModelMapper.parseTopics(JsonHelper.getObjectList(data,
							"topics"));
					// A cursor of 0 means this answer is the first batch, so it replaces the old
					// list.
					if (lastDate == 0) topics.clear();
					// The adapter is only handed the list when there is something to show; an
					// empty result just reveals the empty view.
					if (temp.isEmpty() && topics.isEmpty()) {
						//没有数据
						emptyView.setVisibility(View.VISIBLE);
						emptyTextView.setText(R.string.topic_empty_hint);
					} else {
						topics.addAll(temp);
						adapter.setItems(topics);
					}
				} else {
					//服务端出错啦
					if (topics.isEmpty()) {
						emptyView.setVisibility(View.VISIBLE);
						emptyTextView.setText(R.string.topic_error_tip);
					} else {
						showToast(R.string.load_fail);
					}
				}
			}
		}

		@Override
		public void showError(int errorCode) {
			// Failure leaves lastDate unchanged; the next end-of-list event recomputes it from the
			// last shown topic anyway.
			if (loading) {
				topicListView.onRefreshComplete();
				loading = false;
			}
			hideLoading();

			//请求失败
			if (topics.isEmpty()) {
				emptyView.setVisibility(View.VISIBLE);
				emptyTextView.setText(R.string.topic_error_tip);
			} else {
				showToast(R.string.load_fail);
			}
		}
	};
}
