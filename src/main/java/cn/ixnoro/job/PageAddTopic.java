/*
 * Lets the user write a topic text and post it to AddTopic. Send checks that the text is not
 * empty, shows a loading indicator and issues the request. A successful server reply sets
 * RESULT_OK and closes the screen; any other outcome shows a failure toast and leaves the text in
 * place. onDestroy cancels the requests that were started with this activity passed as their tag.
 */
package cn.ixnoro.job;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.ixnoro.job.api.APIConfig;
import cn.ixnoro.job.api.ApiClient;
import cn.ixnoro.job.api.ApiResult;
import cn.ixnoro.job.api.RequestParams;
import cn.ixnoro.job.api.ResponseHandler;
import cn.ixnoro.job.util.Utils;

import org.json.JSONObject;

public class PageAddTopic extends BaseActivity {
    private View backView;
    private View sendView;
    private EditText inputEdit;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.page_add_topic_back:
                    finish();
                    break;
                case R.id.page_add_topic_send:
                    submitTopic();
                    break;
            }
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.page_add_topic);
        backView = findViewById(R.id.page_add_topic_back);
        sendView = findViewById(R.id.page_add_topic_send);
        inputEdit = (EditText) findViewById(R.id.page_add_topic_input);
        backView.setOnClickListener(this.clickListener);
        sendView.setOnClickListener(this.clickListener);
    }

    /**
     * Cancels requests started with this activity as their last argument, so none of them stays
     * tied to the closed screen.
     */
    protected void onDestroy() {
        super.onDestroy();
        ApiClient.getInstance().cancelRequests(this);
    }

    /**
     * TextUtils.isEmpty rejects only zero-length text, so whitespace-only content is still sent as
     * it is.
     */
    private void submitTopic() {
        String content = inputEdit.getText().toString();
        if (TextUtils.isEmpty(content)) {
            showToast(R.string.add_topic_empty_hint);
        } else {
            showLoading(getString(R.string.submit_ing));
            RequestParams param = Utils.buildCommonParams();
            param.put("content", content);
            //call api
            ApiClient.getInstance().request(APIConfig.API.AddTopic, param, this.submitListener, this);
        }
    }

    /**
     * Reads only the success flag and no data. A null result from handleResponse ends with no
     * toast, and a request error gets the same fail toast as a rejected reply.
     */
    private ResponseHandler submitListener = new ResponseHandler() {
        @Override
        public void onSuccess(JSONObject content, RequestParams params) {
            hideLoading();
            ApiResult result = Utils.handleResponse(PageAddTopic.this, content);
            if (result != null) {
                if (result.isSuccess()) {
                    showToast(R.string.submit_success);
                    PageAddTopic.this.setResult(RESULT_OK);
                    PageAddTopic.this.finish();
                } else {
                    showToast(R.string.submit_fail);
                }
            }
        }

        @Override
        public void showError(int status) {
            hideLoading();
            showToast(R.string.submit_fail);
        }
    };
}
