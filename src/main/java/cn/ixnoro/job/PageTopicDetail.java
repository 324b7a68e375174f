/*
 * Displays a topic passed in the launching intent, fills a list header from it, and loads the
 * topic's comments from the server one page at a time as the last item comes into view. The paging
 * callback and the praise flow both write into the shared topic count, the comments list and the
 * adapter, and finish reports the final count back. Praise taps arrive from the adapter as Handler
 * messages. The UI changes at once and is then overwritten with the server's values when the reply
 * arrives. Sending a comment first requires a complete applicant profile, then a non-empty input.
 */
package cn.ixnoro.job;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixnoro.job.adapter.CommentAdapter;
import cn.ixnoro.job.api.APIConfig;
import cn.ixnoro.job.api.ApiClient;
import cn.ixnoro.job.api.ApiResult;
import cn.ixnoro.job.api.JsonHelper;
import cn.ixnoro.job.api.JsonModelMapper;
import cn.ixnoro.job.api.RequestParams;
import cn.ixnoro.job.api.ResponseHandler;
import cn.ixnoro.job.event.AppConfig;
import cn.ixnoro.job.event.Preferences;
import cn.ixnoro.job.model.Comment;
import cn.ixnoro.job.model.Topic;
import cn.ixnoro.job.util.Utils;
import cn.ixnoro.job.widget.FillInfoTipDialog;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Shows one topic with its paged comments. Only user type 1 gets the input footer to post
 * comments. On finish, the caller gets back the topic id and its latest count.
 */
public class PageTopicDetail extends BaseActivity {

    private View backView;
    private View headerView;
    private View footerView;
    private ImageView sendButton;

    private TextView countText;
    private TextView nameText;
    private TextView jobText;
    private TextView contentText;
    private TextView dateText;

    private PullToRefreshListView listView;
    private TextView emptyText;

    private EditText inputEdit;

    /**
     * Read from the "topic" extra in onCreate. Its mCount is rewritten by each page load and each
     * praise, and finish returns it.
     */
    private Topic topic;

    /**
     * Wraps CommentPraiseHandler and is handed to the adapter, which posts praise messages through
     * it.
     */
    private Handler handler;
    private CommentAdapter commentAdapter;
    /**
     * Holds every loaded page in order: page 1 replaces the contents, later pages append to them,
     * and this same list is given to the adapter.
     */
    private ArrayList<Comment> comments;

    private boolean hasTakeIn;
    /**
     * Taken from the last successful page response. When false, scrolling to the end loads nothing
     * more, and a sent comment is appended locally.
     */
    private boolean hasNext;
    /**
     * One-based number of the page last requested. It is raised before a request and lowered again
     * on failure, so after a reply it names the last page actually shown.
     */
    private int page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.page_topic_detail);

        backView = this.findViewById(R.id.page_topic_detail_back);

        headerView = LayoutInflater.from(this).inflate(R.layout.page_topic_detail_header, null);
        countText = (TextView) headerView.findViewById(R.id.page_topic_detail_count);
        nameText = (TextView) headerView.findViewById(R.id.page_topic_detail_name);
        jobText = (TextView) headerView.findViewById(R.id.page_topic_detail_job);
        contentText = (TextView) headerView.findViewById(R.id.page_topic_detail_content);
        dateText = (TextView) headerView.findViewById(R.id.page_topic_detail_date);

        listView = (PullToRefreshListView) this.findViewById(R.id.page_topic_detail_listview);
        emptyText = (TextView) this.findViewById(R.id.page_topic_detail_empty_text);

        inputEdit = (EditText) this.findViewById(R.id.page_topic_detail_input);
        sendButton = (ImageView) this.findViewById(R.id.page_topic_detail_send);
        footerView = this.findViewById(R.id.page_topic_detail_footer);

        handler = new Handler(new CommentPraiseHandler());
        comments = new ArrayList<Comment>();
        commentAdapter = new CommentAdapter(this, handler);
        page = 1;

        ((ListView) listView.getRefreshableView()).addHeaderView(headerView);
        // The header view was added to the inner ListView just before this. On older Android
        // versions a header must be added before the adapter is set.
        listView.setAdapter(commentAdapter);
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // The page is advanced before the request, and both failure paths in
                // topicLoadCallback step it back. For example, a failed page 3 leaves page at 2,
                // and the next scroll to the end asks for page 3 again.
                if (hasNext) {
                    page += 1;
                    loadComments();
                }
            }
        });
        // Pull gestures are switched off, so the last-item listener above is the only way to fetch
        // more.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);

        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = s.toString();
                // Only the icon changes here; sendComment still rejects empty input on its own.
                if (TextUtils.isEmpty(text)) {
                    sendButton.setImageResource(R.drawable.icon_add_comment);
                } else {
                    sendButton.setImageResource(R.drawable.icon_add_comment_enable);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        backView.setOnClickListener(clickListener);
        sendButton.setOnClickListener(clickListener);

        if (Preferences.getUserType() == 1) {
            footerView.setVisibility(View.VISIBLE);
        } else {
            footerView.setVisibility(View.GONE);
        }

        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            topic = (Topic) bundle.getSerializable("topic");
            countText.setText(String.valueOf(topic.mCount));
            nameText.setText(topic.mName);
            jobText.setText(topic.mJob);
            String content = topic.mContent;
            if (!TextUtils.isEmpty(content)) {
                // The pattern removes each CRLF pair, so "a\r\nb" becomes "ab"; lone line feeds
                // are kept.
                content = content.replaceAll("\\r\\n", "");
            }
            contentText.setText(content);
            dateText.setText(topic.mDateText);
            // Runs only after topic is set, since loadComments reads its id.
            loadComments();
        } else {
            this.finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the requests that were issued with this activity as their last argument, which
        // covers loads, sends and praises.
        ApiClient.getInstance().cancelRequests(this);
    }

    @Override
    public void finish() {
        // Set before finishing: the result goes to the caller when the page finishes. topic stays
        // null when the page was opened without extras
        if (topic != null) {
            Intent intent = new Intent();
            intent.putExtra("topicId", topic.mTopicId);
            intent.putExtra("takeCount", topic.mCount);
            this.setResult(RESULT_OK, intent);
        }
        super.finish();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.page_topic_detail_back:
                // Goes through the overridden finish above, so the caller still receives the topic
                // id and count.
                finish();
                break;
            case R.id.page_topic_detail_send:
                sendComment();
                break;
            }
        }
    };

    private void loadComments() {
        // The loading indicator is hidden in both onSuccess and showError of topicLoadCallback.
        this.showLoading(getString(R.string.loading));
        RequestParams param = Utils.buildCommonParams();
        // page is read when the request is built, so the last-item listener must update it before
        // calling this.
        param.put("topicId", topic.mTopicId);
        param.put("page", page);
        ApiClient.getInstance().request(APIConfig.API.GetComments, param, topicLoadCallback, this);
    }

    private void showFillInfoTip() {
        FillInfoTipDialog.ConfirmListener listener = new FillInfoTipDialog.ConfirmListener() {

            @Override
            public void onConfirm() {
                // Checked again on confirm, so the profile form opens only if the profile is still
                // incomplete at that moment.
                if (!AppConfig.getInstance().isFullApplicantBaseDetail()) {
                    Intent intent = new Intent(PageTopicDetail.this, PageApplicantBaseDetail.class);
                    intent.putExtra("icon", Preferences.getIconUrl());
                    intent.putExtra("iconExt", Preferences.getIconExtName());
                    intent.putExtra("name", Preferences.getUserName());
                    // Gender, education and work years are sent as 0, while the icon, name and
                    // Skype account come from the stored preferences.
                    intent.putExtra("gender", 0);
                    intent.putExtra("education", 0);
                    intent.putExtra("workyear", 0);
                    intent.putExtra("skype", Preferences.getSkypeAccount());
                    intent.putExtra("from", PageTopicDetail.class.getSimpleName());
                    startActivity(intent);
                }
            }
        };
        String tip = getString(R.string.cmt_fill_info_first);
        FillInfoTipDialog dlg = new FillInfoTipDialog(this, tip, listener);
        dlg.show();
    }

    private void sendComment() {
        // The profile check comes before the input check, so a user with an incomplete profile
        // sees the dialog even when the input is empty.
        if (!AppConfig.getInstance().isFullApplicantBaseDetail()) {
            showFillInfoTip();
            return;
        }
        String cmtText = inputEdit.getText().toString();
        if (TextUtils.isEmpty(cmtText)) {
            this.showToast(R.string.topic_cmt_input_empty_tip);
            return;
        }
        this.showLoading(getString(R.string.submit_ing));
        RequestParams param = Utils.buildCommonParams();
        param.put("topicId", topic.mTopicId);
        param.put("cmt", cmtText);
        ApiClient.getInstance().request(APIConfig.API.SendComment, param, sendCallback, this);
    }

    /**
     * Maps a job category from preferences to a display string. Values 1 to 4 each have their own
     * resource, and any other value, including 0 or a negative one, falls to the default resource.
     */
    private String getJobName(int p) {
        String jobName = "";
        switch (p) {
        default:
            jobName = getString(R.string.baomi);
            break;
        case 1:
            jobName = getString(R.string.chengxuyuan);
            break;
        case 2:
            jobName = getString(R.string.chanpingjl);
            break;
        case 3:
            jobName = getString(R.string.shejishi);
            break;
        case 4:
            jobName = getString(R.string.shichangyy);
            break;
        }
        return jobName;
    }

    private ResponseHandler topicLoadCallback = new ResponseHandler() {

        @Override
        public void onSuccess(JSONObject content, RequestParams params) {
            hideLoading();
            ApiResult result = Utils.handleResponse(PageTopicDetail.this, content);
            // A null result stops processing here, with the loading indicator already hidden.
            if (result != null) {
                if (result.isSuccess()) {
                    JSONObject data = result.getJsonData();
                    hasNext = JsonHelper.getBoolean(data, "hasNext");
                    hasTakeIn = JsonHelper.getBoolean(data, "hasTakein");
                    int totalCount = JsonHelper.getInt(data, "totalCount");
                    // The header count is replaced by the server's total on every page,
                    // overwriting any local changes made by praises.
                    topic.mCount = totalCount;
                    countText.setText(String.valueOf(topic.mCount));
                    List<JSONObject> jsonCmts = JsonHelper.getObjectList(data, "cmts");
                    ArrayList<Comment> cmtList = JsonModelMapper.parseComments(jsonCmts);
                    // Page 1 starts a fresh list, so reloading the first page does not duplicate
                    // entries.
                    if (page == 1) {
                        comments.clear();
                    }
                    // The empty label shows only when nothing has been loaded at all. An empty
                    // later page keeps the existing entries and just sets them on the adapter
                    // again.
                    if (cmtList.isEmpty() && comments.isEmpty()) {
                        emptyText.setVisibility(View.VISIBLE);
                    } else {
                        emptyText.setVisibility(View.GONE);
                        comments.addAll(cmtList);
                        commentAdapter.setItems(comments);
                    }
                } else {
                    // Steps page back so the failed page is requested again on the next scroll;
                    // page 1 is never lowered.
                    if (page > 1) {
                        page -= 1;
                    }
                    PageTopicDetail.this.showToast(R.string.load_fail);
                }
            }

        }

        @Override
        public void showError(int status) {
            hideLoading();
            if (page > 1) {
                page -= 1;
            }
            PageTopicDetail.this.showToast(R.string.load_fail);
        }

    };

    private ResponseHandler sendCallback = new ResponseHandler() {

        @Override
        public void onSuccess(JSONObject content, RequestParams params) {
            hideLoading();
            ApiResult result = Utils.handleResponse(PageTopicDetail.this, content);
            if (result != null) {
                if (result.isSuccess()) {
                    PageTopicDetail.this.showToast(R.string.topic_cmt_send_success);
                    Utils.hideKeyboard(PageTopicDetail.this, inputEdit);
                    // When no further page remains, a local copy is appended at the end with id 0
                    // and the stored fake name and icon, so it shows without a reload. When
                    // hasNext is true, nothing is added here.
                    if (!hasNext) {
                        Comment comment = new Comment();
                        comment.mCmtId = 0;
                        // The input is read before it is cleared below; that order matters because
                        // the local copy takes its text from the field.
                        comment.mContent = inputEdit.getText().toString();
                        comment.mIconUrl = Preferences.getFakeIconUrl();
                        comment.mUserName = Preferences.getFakeUserName();
                        comment.mJob = getJobName(Preferences.getJobCate());
                        // setItems and notifyDataSetChanged both follow, so the adapter picks up
                        // the appended entry.
                        comments.add(comment);
                        emptyText.setVisibility(View.GONE);
                        commentAdapter.setItems(comments);
                        commentAdapter.notifyDataSetChanged();
                    }
                    // Cleared on every success, which also resets the send icon through the
                    // TextWatcher.
                    inputEdit.setText("");
                } else {
                    PageTopicDetail.this.showToast(R.string.submit_fail);
                }
            }
        }

        @Override
        public void showError(int status) {
            hideLoading();
            PageTopicDetail.this.showToast(R.string.submit_fail);
        }

    };

    private class CommentPraiseHandler implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
            // praise request sent by the comment adapter
            case 100:
                Comment cmt = (Comment) msg.obj;
                praiseComment(cmt);
                break;
            }
            // Returning false lets the Handler's own handleMessage run as well, as
            // Handler.Callback defines.
            return false;
        }
    }

    /**
     * Sends the toggle request and then updates the UI without waiting for the reply. For a
     * comment with 3 praises that this user has not yet praised, hasPraise becomes true, its count
     * becomes 4, and topic.mCount rises by 1; undoing a praise reverses both.
     */
    private void praiseComment(Comment cmt) {
        RequestParams param = Utils.buildCommonParams();
        param.put("cmtId", cmt.mCmtId);
        ApiClient.getInstance().request(APIConfig.API.SendPraise, param, praiseCallback, this);

        boolean hasPraise = !cmt.mHasPraise;
        int praiseCount = cmt.mPraiseCount;
        if (hasPraise) {
            praiseCount += 1;
            topic.mCount += 1;
        } else {
            praiseCount -= 1;
            topic.mCount -= 1;
        }
        updatePraiseState(cmt.mCmtId, topic.mCount, praiseCount, hasPraise);
    }

    private ResponseHandler praiseCallback = new ResponseHandler() {

        @Override
        public void onSuccess(JSONObject content, RequestParams params) {
            hideLoading();
            ApiResult result = Utils.handleResponse(PageTopicDetail.this, content);
            if (result != null) {
                if (result.isSuccess()) {
                    JSONObject data = result.getJsonData();
                    // The server's count and state replace the values set by praiseComment, while
                    // topic.mCount is passed through unchanged.
                    int praiseCount = JsonHelper.getInt(data, "praiseCount");
                    boolean hasPraise = JsonHelper.getBoolean(data, "hasPraise");
                    // The comment id is read back from the sent request parameters, since only the
                    // count and state are read from the response.
                    int cmtId = Integer.parseInt(params.getValue("cmtId"));
                    updatePraiseState(cmtId, topic.mCount, praiseCount, hasPraise);
                    hasTakeIn = true;
                }
            }
        }

        @Override
        public void showError(int status) {
        }

    };

    /**
     * Sets the header count to totalCount, then scans comments in order and updates only the first
     * entry whose id matches. If none matches, only the header changes. The adapter is notified in
     * either case.
     */
    private void updatePraiseState(int cmtId, int totalCount, int praiseCount, boolean hasPraise) {
        topic.mCount = totalCount;
        countText.setText(String.valueOf(topic.mCount));
        int size = comments.size();
        for (int i = 0; i < size; i++) {
            if (comments.get(i).mCmtId == cmtId) {
                comments.get(i).mPraiseCount = praiseCount;
                comments.get(i).mHasPraise = hasPraise;
                break;
            }
        }
        commentAdapter.notifyDataSetChanged();
    }

}
