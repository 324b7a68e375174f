/*
 * Lets the user pick one interviewer from a paged, pull-to-refresh list and share with them the
 * record whose id arrives in the launching intent's "recordId" extra. Pages are fetched through
 * interviewerCallback, which replaces the list on page 1 and appends later pages. The refresh
 * listener, the end-of-list listener and that callback all share page, loading and hasNext. The
 * adapter reports a tapped row by sending handler a message with what 100 and the Interviewer as
 * obj, which opens a confirm dialog. Accepting sends the share request, and shareCallback shows
 * its outcome as a toast.
 */
package cn.ixnoro.job;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixnoro.job.adapter.ShareInterviewerAdapter;
import cn.ixnoro.job.api.APIConfig;
import cn.ixnoro.job.api.ApiClient;
import cn.ixnoro.job.api.ApiResult;
import cn.ixnoro.job.api.JsonHelper;
import cn.ixnoro.job.api.JsonModelMapper;
import cn.ixnoro.job.api.RequestParams;
import cn.ixnoro.job.api.ResponseHandler;
import cn.ixnoro.job.model.Interviewer;
import cn.ixnoro.job.util.Utils;

import com.gc.materialdesign.widgets.Dialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 
 * 把记录分享给面试官的页面，一次只能选择一个人
 *
 */
public class PageShareToInterviewer extends BaseActivity{
	private View backView;
	private PullToRefreshListView interviewerListView;
	private View emptyView,emptyClickView;
	private TextView emptyTextView;
	
	private Handler handler;
	private ShareInterviewerAdapter adapter;
	private ArrayList<Interviewer> interviewers;
	/**
	 * 1-based page number sent with each list request; it goes up when the end of the list is
	 * reached and back down when that page fails.
	 */
	private int page = 1;
	/**
	 * loading blocks overlapping list requests and tells the callback a refresh spinner must be
	 * closed; hasNext is the server's flag saying more pages exist.
	 */
	private boolean loading, hasNext;
	
	private int recordId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_share_to_interviewer);

		backView = findViewById(R.id.page_share_to_interviewer_back);
		interviewerListView = (PullToRefreshListView) findViewById(R.id.page_share_to_interviewer_listview);
		emptyView = findViewById(R.id.page_share_to_interviewer_empty);
		emptyClickView = findViewById(R.id.page_share_to_interviewer_empty_click);
		emptyTextView = (TextView) findViewById(R.id.page_share_to_interviewer_empty_txt);
		
		// Requires the launching intent to carry extras; a missing "recordId" key yields 0 from
		// Bundle.getInt.
		recordId = getIntent().getExtras().getInt("recordId");
		
		backView.setOnClickListener(clickListener);
		emptyClickView.setOnClickListener(clickListener);

		handler = new Handler(new InterviewerHandlerCallback());
		interviewers = new ArrayList<Interviewer>();
		adapter = new ShareInterviewerAdapter(PageShareToInterviewer.this, handler);

		interviewerListView.setAdapter(adapter);
		interviewerListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(PageShareToInterviewer.this,
						System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// The request already running closes the spinner when it answers.
				if (loading) return;
				// A refresh restarts at page 1, so the callback clears the current list before
				// adding the answer.
				page = 1;
				loadInterviewers(false);
				// Set after the call because loadInterviewers only sends while loading is false;
				// the callback clears it and closes the spinner.
				loading = true;
			}
		});
		interviewerListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Fetches the next page only when the server said one exists and nothing is
				// pending, so repeated end-of-list events during a load do nothing.
				if (hasNext && !loading) {
					page++;
					loadInterviewers(false);
					loading = true;
				}
			}
		});

		// The first load shows the blocking indicator and leaves loading false, so the callback
		// has no refresh spinner to close.
		loadInterviewers(true);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the requests that were sent with this activity as their tag.
		ApiClient.getInstance().cancelRequests(PageShareToInterviewer.this);
	}
	
	/**
	 * Sends a request for the current page unless one is pending; callers set loading afterwards.
	 * The empty view is hidden first so it only comes back if the answer is empty or fails.
	 */
	private void loadInterviewers(boolean showLoading){
		if(!loading){
			if (showLoading) showLoading(getString(R.string.loading));
			emptyView.setVisibility(View.GONE);
			RequestParams param=Utils.buildCommonParams();
			param.put("page", page);
			ApiClient.getInstance().request(APIConfig.API.GetShareInterviewer,param,interviewerCallback,PageShareToInterviewer.this);
		}
	}
	/**
	 * Only the accept button sends the share request; cancel just lets the dialog close.
	 */
	private void showShareDialog(final int interviewerId, String name) {
		Dialog dialog = new Dialog(PageShareToInterviewer.this, getString(R.string.share_to_interviewer),
				getString(R.string.share_to_confrim, name));
		dialog.setAcceptText(getString(R.string.confirm));
		dialog.setCancelText(getString(R.string.cancel));
		dialog.setOnAcceptButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareToInterviewer(interviewerId);
			}
		});
		dialog.setOnCancelButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {}
		});
		dialog.show();
	}
	
	/**
	 * Sends the record id with the chosen interviewer's id; shareCallback hides the loading
	 * indicator started here.
	 */
	private void shareToInterviewer(int interviewerId) {
		showLoading(getString(R.string.loading));
		RequestParams param=Utils.buildCommonParams();
		param.put("recordId", recordId);
		param.put("interviewerId", interviewerId);
		ApiClient.getInstance().request(APIConfig.API.ShareToInterviewer, param, shareCallback, PageShareToInterviewer.this);
	}
	
	
	private class InterviewerHandlerCallback implements Handler.Callback {
		@Override
		public boolean handleMessage(Message msg) {
			// Cast before the switch, so every message sent to this handler is expected to carry
			// an Interviewer in obj.
			Interviewer interviewer = (Interviewer) msg.obj;
			switch (msg.what) {
				case 100://分享给面试官
					showShareDialog(interviewer.mUserId, interviewer.mName);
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
				case R.id.page_share_to_interviewer_back:
					finish();
					break;
				case R.id.page_share_to_interviewer_empty_click:
					// Retry from the empty view reloads the current page with the blocking
					// indicator.
					loadInterviewers(true);
					break;
				default:
					break;
			}
		}
	};
	private ResponseHandler interviewerCallback = new ResponseHandler() {
		@Override
		public void onSuccess(JSONObject content,RequestParams params) {
			if (loading) {
				interviewerListView.onRefreshComplete();
				loading = false;
			}
			hideLoading();
			ApiResult apiResult = Utils.handleResponse(PageShareToInterviewer.this, content);
			// A failed later page is asked for again on the next scroll to the end.
			if ((apiResult == null || !apiResult.isSuccess()) && page > 1) page--;
			if (apiResult != null) {
				if (apiResult.isSuccess()) {
					JSONObject data = apiResult.getJsonData();
					hasNext = JsonHelper.getBoolean(data, "hasNext");
					ArrayList<Interviewer> temp = JsonModelMapper.parseInterviewers(JsonHelper.getObjectList(data,
							"interviewers"));
					// Page 1 replaces the list: a refresh returning 3 interviewers leaves exactly
					// those 3, while page 2 returning 3 appends them after the earlier rows.
					if (page == 1) interviewers.clear();
					// The empty view appears only when both this answer and the kept list are
					// empty; the adapter still gets the cleared list so rows from before a refresh
					// disappear.
					if (temp.isEmpty() && interviewers.isEmpty()) {
						//没有数据
						emptyView.setVisibility(View.VISIBLE);
						emptyTextView.setText(R.string.interviewer_list_empty_hint);
						adapter.setItems(interviewers);
					} else {
						interviewers.addAll(temp);
						adapter.setItems(interviewers);
					}
				} else {
					//服务端出错啦
					if (interviewers.isEmpty()) {
						// With nothing on screen the error takes the list's place; otherwise the
						// rows stay and only a toast reports it.
						emptyView.setVisibility(View.VISIBLE);
						emptyTextView.setText(R.string.interviewer_list_error_tip);
					} else {
						showToast(R.string.load_fail);
					}
				}
			}
		}

		@Override
		public void showError(int errorCode) {
			if (loading) {
				interviewerListView.onRefreshComplete();
				loading = false;
			}
			hideLoading();
			// Same rollback as in onSuccess: if page 3 fails, page returns to 2 and the next
			// end-of-list event asks for 3 again.
			if (page > 1) page--;
			//请求失败
			if (interviewers.isEmpty()) {
				emptyView.setVisibility(View.VISIBLE);
				emptyTextView.setText(R.string.interviewer_list_error_tip);
			} else {
				showToast(R.string.load_fail);
			}
		}
	};
	
	private ResponseHandler shareCallback = new ResponseHandler() {
		@Override
		public void onSuccess(JSONObject content, RequestParams params) {
			hideLoading();
			ApiResult apiResult = Utils.handleResponse(PageShareToInterviewer.this, content);
			// When handleResponse returns null no toast is shown here.
			if (apiResult != null) {
				if (apiResult.isSuccess()) {
					showToast(R.string.share_success);
				}else {
					//服务端出错啦
					showToast(R.string.share_fail);
				}
			}
		}

		@Override
		public void showError(int errorCode) {
			hideLoading();
			showToast(R.string.share_fail);
		}
	};
}
