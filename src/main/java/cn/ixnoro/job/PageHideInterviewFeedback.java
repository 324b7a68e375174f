/*
 * Shows a pull-to-refresh list of interview feedback, fetched page by page from the
 * GetInterviewFeedbackList API. Paging is keyed by lastFeedbackId: 0 asks for the first page and
 * replaces the list, while the id of the last shown item asks for the next page and appends to it.
 * The refreshing and loadingMore flags keep a refresh and a load-more from overlapping.
 * feedbackCallback clears both flags whatever the outcome.
 */
package cn.ixnoro.job;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ListView;

import cn.ixnoro.job.adapter.HideFeedbackAdapter;
import cn.ixnoro.job.api.APIConfig;
import cn.ixnoro.job.api.ApiClient;
import cn.ixnoro.job.api.JsonHelper;
import cn.ixnoro.job.api.JsonModelMapper;
import cn.ixnoro.job.api.RequestParams;
import cn.ixnoro.job.api.ResponseHandler;
import cn.ixnoro.job.api.ApiResult;
import cn.ixnoro.job.model.UserInterviewFeedback;
import cn.ixnoro.job.util.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONObject;

public class PageHideInterviewFeedback extends BaseActivity {
	private View backView;
	private PullToRefreshListView listView;
	private ArrayList<UserInterviewFeedback> feedbackList;
	private HideFeedbackAdapter feedbackAdapter;
	/**
	 * hasNext starts false and changes only on a successful response, so load-more stays off until
	 * a page reports more.
	 */
	private boolean refreshing, hasNext;
	private boolean loadingMore = false;
	/**
	 * Sent as lastId: 0 requests the first page, any other value the page after that id.
	 */
	private int lastFeedbackId = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_hide_interview_feedback);
		backView = findViewById(R.id.page_hide_interview_feedback_back);
		listView = (PullToRefreshListView) findViewById(R.id.page_hide_interview_feedback_listview);
		backView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		
		refreshing = false;
		feedbackList = new ArrayList<UserInterviewFeedback>();
		feedbackAdapter = new HideFeedbackAdapter(this);
		listView.setAdapter(feedbackAdapter);
		
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(PageHideInterviewFeedback.this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// loadFeedbacks is called before refreshing is set, because it skips any call made
				// while refreshing is true. Setting the flag afterwards then blocks load-more
				// until the response arrives.
				lastFeedbackId = 0;
				loadFeedbacks(false);
				refreshing = true;
			}
		});
		listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				if(hasNext && !loadingMore && !refreshing) {//还有更多，继续加载
					int position = feedbackList.size();
					// For example, with 20 items loaded, position is 20, and the id of item 19,
					// the last one, becomes the next lastId.
					lastFeedbackId = feedbackList.get(position - 1).mFeedbackId;
					loadingMore = true;
					loadFeedbacks(false);
				}
			}
		});
		
		loadFeedbacks(true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Requests are cancelled only when the screen is really closing, not on a plain pause.
		if(isFinishing())
			ApiClient.getInstance().cancelRequests(this);
	}
	
	private void loadFeedbacks(boolean showLoading) {
		if(!refreshing) {
			if(showLoading)
				showLoading(getString(R.string.loading));
			RequestParams param = Utils.buildCommonParams();
			param.put("lastId", lastFeedbackId);
			ApiClient.getInstance().request(APIConfig.API.GetInterviewFeedbackList, param, feedbackCallback, this);
		}
	}
	
	private ResponseHandler feedbackCallback = new ResponseHandler() {
		@Override
		public void onSuccess(JSONObject content, RequestParams params) {
			hideLoading();
			// Both flags are cleared on success and on error alike, so a later pull or scroll can
			// start a new request.
			loadingMore = false;
			if(refreshing) {
				listView.onRefreshComplete();
				refreshing = false;
			}
			ApiResult result = Utils.handleResponse(PageHideInterviewFeedback.this, content);
			if(result != null) {
				if(result.isSuccess()) {
					JSONObject json = result.getJsonData();
					hasNext = JsonHelper.getBoolean(json, "hasNext");
					ArrayList<UserInterviewFeedback> feedbacks = JsonModelMapper.parseFeedbacks(JsonHelper.getObjectList(json, "feedbackList"));
					// A zero id means this reply answers a first load or a refresh, so old items
					// are dropped; otherwise the new page is appended. The whole list is then
					// handed to the adapter again.
					if(lastFeedbackId == 0)//第一次获取数据
						feedbackList.clear();
					feedbackList.addAll(feedbacks);
					feedbackAdapter.setItems(feedbackList);
				} else
					showToast(R.string.load_fail);
			}
		}

		@Override
		public void showError(int status) {
			hideLoading();
			loadingMore = false;
			if(refreshing) {
				listView.onRefreshComplete();
				refreshing = false;
			}
			showToast(R.string.load_fail);
		}
		
	};

	
}
