/*
 * Shows an interviewer's recommendation of an applicant for one interview state, and links on to
 * the feedback page. onCreate binds the views, reads "stateId" from the launching intent, hides
 * both the tip and content panels, then calls loadRecommend, which requests GetRecommendDetail for
 * that id. recommendCallback decides which panel appears: only the tip when the response has no
 * "interviewerRec", otherwise the content panel, filled by bindRecommend and bindDetail (which
 * uses bindTags and levelText). onDestroy cancels any request still pending for this activity.
 */
package cn.ixnoro.job;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.ixnoro.job.api.APIConfig;
import cn.ixnoro.job.api.ApiClient;
import cn.ixnoro.job.api.ApiResult;
import cn.ixnoro.job.api.JsonHelper;
import cn.ixnoro.job.api.RequestParams;
import cn.ixnoro.job.api.ResponseHandler;
import cn.ixnoro.job.category.JobRepository;
import cn.ixnoro.job.util.Utils;
import cn.ixnoro.job.widget.TagView;

import com.gc.materialdesign.views.ButtonRectangle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PageApplicantViewRecommend extends BaseActivity {

    private View backButton;
    private View tipView;
    private View contentView;

    private ButtonRectangle submitButton;

    private TextView levelView;
    private TextView myContentView;

    private TextView fitTitleView;
    private TextView fitLevelView;
    private TagView tagView;
    private TextView businessLevelView;
    private TextView logicLevelView;
    private TextView speakLevelView;
    private TextView potentialLevelView;
    private TextView techLevelView;
    private TextView requirementView;

    /**
     * Id of the interview state, read once from the "stateId" extra; it is both the request
     * parameter and the value handed to the feedback page.
     */
    private int interviewStateId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.page_applicant_view_recommend);

        backButton = findViewById(R.id.page_applicant_view_recommend_back);
        tipView = findViewById(R.id.page_applicant_view_recommed_tip);
        contentView = findViewById(R.id.page_applicant_view_recommend_content);

        submitButton = (ButtonRectangle) findViewById(R.id.page_applicant_view_recommend_btn);

        levelView = (TextView) findViewById(R.id.page_applicant_view_recommend_level);

        myContentView = (TextView) findViewById(R.id.page_applicant_view_recommend_my_content);

        fitTitleView = (TextView) findViewById(R.id.page_applicant_view_recommend_fit_title);
        fitLevelView = (TextView) findViewById(R.id.page_applicant_view_recommend_fit_level);
        tagView = (TagView) findViewById(R.id.page_applicant_view_recommend_tag);

        businessLevelView = (TextView) findViewById(R.id.page_applicant_view_recommend_busi_level);
        logicLevelView = (TextView) findViewById(R.id.page_applicant_view_recommend_logic_level);
        speakLevelView = (TextView) findViewById(R.id.page_applicant_view_recommend_speak_level);
        potentialLevelView = (TextView) findViewById(R.id.page_applicant_view_recommend_potential_level);
        techLevelView = (TextView) findViewById(R.id.page_applicant_view_recommend_tech_level);
        requirementView = (TextView) findViewById(R.id.page_applicant_view_recommend_requirement);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click handler reads interviewStateId when clicked, so it sees the value
                // assigned further down in onCreate; finish() removes this page from the back
                // stack.
                Intent intent = new Intent(PageApplicantViewRecommend.this, PageApplicantInterviewFeedback.class);
                intent.putExtra("stateId", interviewStateId);
                startActivity(intent);
                finish();
            }
        });

        // Requires the launcher to supply extras, since getExtras() is dereferenced directly; if
        // "stateId" is absent, getInt yields 0 and that id is requested.
        interviewStateId = getIntent().getExtras().getInt("stateId");

        // Both panels stay hidden until the response picks one; on a failed load neither is ever
        // shown, only the failure toast.
        tipView.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);

        loadRecommend();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ApiClient.getInstance().cancelRequests(this);
    }

    /**
     * Starts the detail request for interviewStateId.
     */
    private void loadRecommend() {
        // Every response path hides this loading indicator again, in onSuccess and in showError
        // alike.
        showLoading(getString(R.string.loading));
        RequestParams param = Utils.buildCommonParams();
        param.put("stateId", interviewStateId);
        ApiClient.getInstance().request(APIConfig.API.GetRecommendDetail, param, recommendCallback, this);
    }

    private ResponseHandler recommendCallback = new ResponseHandler() {
        @Override
        public void onSuccess(JSONObject content, RequestParams params) {
            hideLoading();
            // When handleResponse returns null, nothing more happens here: no panel and no toast
            // from this handler.
            ApiResult result = Utils.handleResponse(PageApplicantViewRecommend.this, content);
            if (result != null) {
                if (result.isSuccess()) {
                    JSONObject data = result.getJsonData();
                    JSONObject interviewerRec = JsonHelper.getObject(data, "interviewerRec");
                    // With no interviewerRec object, only the tip becomes visible and applicantRec
                    // is never read.
                    if (interviewerRec == null) {
                        tipView.setVisibility(View.VISIBLE);
                    } else {
                        contentView.setVisibility(View.VISIBLE);
                        bindRecommend(interviewerRec);
                        bindDetail(JsonHelper.getObject(data, "applicantRec"));
                    }

                } else {
                    showToast(R.string.load_fail);
                }
            }
        }

        @Override
        public void showError(int status) {
            hideLoading();
            showToast(R.string.load_fail);
        }
    };

    /**
     * Fills the applicant part: the position title from the job name looked up by jobCode, the fit
     * verdict from canDoit, tags, the free-text requirement and five ability ratings.
     */
    private void bindDetail(JSONObject json) {
        String jobCode = JsonHelper.getString(json, "jobCode");
        String jobName = JobRepository.getInstance().getJobName(jobCode);

        String fitTitle = getString(R.string.interviewer_feedback_fit_position, jobName);
        fitTitleView.setText(fitTitle);

        int fitLevel = JsonHelper.getInt(json, "canDoit");
        // Only 0 and 1 are mapped; any other canDoit value leaves fitLevelView showing whatever
        // text it already had.
        switch (fitLevel) {
            case 0:
                fitLevelView.setText(R.string.interviewer_feedback_fit_no);
                break;

            case 1:
                fitLevelView.setText(R.string.interviewer_feedback_fit_yes);
                break;
        }

        String tagStr = JsonHelper.getString(json, "recTag");
        bindTags(tagStr);

        String requirement = JsonHelper.getString(json, "requirement");
        // A null or empty requirement sets the text to empty explicitly, so no earlier text
        // remains.
        if (!TextUtils.isEmpty(requirement)) {
            requirementView.setText(requirement);
        } else {
            requirementView.setText("");
        }

        // Each rating goes through levelText, e.g. businessLevel 3 shows the "high" string and a
        // missing or 0 value shows "normal".
        businessLevelView.setText(levelText(JsonHelper.getInt(json, "businessLevel")));
        logicLevelView.setText(levelText(JsonHelper.getInt(json, "logicLevel")));
        speakLevelView.setText(levelText(JsonHelper.getInt(json, "speakLevel")));
        potentialLevelView.setText(levelText(JsonHelper.getInt(json, "potentialLevel")));
        techLevelView.setText(levelText(JsonHelper.getInt(json, "techLevel")));
    }

    /**
     * Maps 1 to low, 2 to normal, 3 to high and 4 to super; every other value, such as 0 or 5,
     * falls back to normal.
     */
    private String levelText(int level) {
        String string;
        switch (level) {
            case 1:
                string = getString(R.string.interviewer_feedback_level_low);
                break;

            case 2:
                string = getString(R.string.interviewer_feedback_level_normal);
                break;

            case 3:
                string = getString(R.string.interviewer_feedback_level_high);
                break;

            case 4:
                string = getString(R.string.interviewer_feedback_level_super);
                break;

            default:
                string = getString(R.string.interviewer_feedback_level_normal);
                break;
        }
        return string;
    }

    /**
     * Parses the tag string as a JSON list; an empty or null string leaves tagView untouched.
     * Example: an entry with cateId 2 and code "A1" gets key "2#A1" and shows its name.
     */
    private void bindTags(String tag) {
        if (!TextUtils.isEmpty(tag)) {
            ArrayList<TagView.TagData> dataList = new ArrayList<TagView.TagData>();
            List<JSONObject> tagList = JsonHelper.toJsonList(tag);
            for (JSONObject json : tagList) {
                int cateId = JsonHelper.getInt(json, "cateId");
                String code = JsonHelper.getString(json, "code");
                String name = JsonHelper.getString(json, "name");
                // tag key is "<cateId>#<code>"
                TagView.TagData label = new TagView.TagData(cateId + "#" + code, name);
                dataList.add(label);
            }
            // Selection is switched off before the data is set.
            tagView.setCanSelect(false);
            tagView.setDatas(dataList);
        }
    }

    /**
     * Shows the interviewer's text and the overall rating: recLevel 1 bad, 2 normal, 3 good;
     * levelStr starts as normal, so any other value, e.g. 0, also shows normal.
     */
    private void bindRecommend(JSONObject json) {
        String recommend = JsonHelper.getString(json, "recommend");
        myContentView.setText(recommend);
        String levelStr = getString(R.string.feedback_normal);
        int level = JsonHelper.getInt(json, "recLevel");
        switch (level) {
            case 1:
                levelStr = getString(R.string.feedback_bad);
                break;

            case 2:
                levelStr = getString(R.string.feedback_normal);
                break;

            case 3:
                levelStr = getString(R.string.feedback_good);
                break;
        }
        levelView.setText(levelStr);
    }
}
