/*
 * Fetches one interview record's recommendation details by recordId and shows them in up to three
 * sections. onCreate hides all three sections and calls loadRecommend, which sends the
 * GetRecommendDetail request. On success detailCallback shows meView, filled from the
 * "applicantRec" object. It then shows either emptyView with a tip, when the applicant gave
 * feedback or no "interviewerRec" is present, or otherView filled from "interviewerRec". Numeric
 * levels are turned into text by levelToText and bindOtherRecommend, and tag data is parsed by
 * bindTags into a read-only TagView.
 */
package cn.ixnoro.job;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.ixnoro.job.api.APIConfig;
import cn.ixnoro.job.api.ApiClient;
import cn.ixnoro.job.api.JsonHelper;
import cn.ixnoro.job.api.RequestParams;
import cn.ixnoro.job.api.ResponseHandler;
import cn.ixnoro.job.api.ApiResult;
import cn.ixnoro.job.category.JobRepository;
import cn.ixnoro.job.util.Utils;
import cn.ixnoro.job.widget.TagView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 查看推荐详情页
 */
public class PageInterviewerViewRecommend extends BaseActivity {

    private View backView;
    private View emptyView;
    private View otherView;
    private View meView;
    private TextView emptyTipText;
    private TextView levelText;
    private TextView contentText;
    private TagView tagView;

    private TextView fitTitleText;
    private TextView fitLevelText;
    private TextView busiLevelText;
    private TextView logicLevelText;
    private TextView speakLevelText;
    private TextView potentialLevelText;
    private TextView techLevelText;
    private TextView recommendText;
    private TextView requirementText;

    /** 记录ID */
    private int recordId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.page_interviewer_view_recommend);

        backView = findViewById(R.id.page_interviewer_view_recommend_back);
        emptyView = findViewById(R.id.page_interviewer_view_recommend_empty);
        otherView = findViewById(R.id.page_interviewer_view_recommend_other);
        meView = findViewById(R.id.page_interviewer_view_recommend_me);
        emptyTipText = (TextView) findViewById(R.id.page_interviewer_view_recommend_empty_tip);
        levelText = (TextView) findViewById(R.id.page_interviewer_view_recommend_level);
        contentText = (TextView) findViewById(R.id.page_interviewer_view_recommend_content);

        fitTitleText = (TextView) findViewById(R.id.page_interviewer_view_recommend_fit_title);
        fitLevelText = (TextView) findViewById(R.id.page_interviewer_view_recommend_fit_level);
        tagView = (TagView) findViewById(R.id.page_interviewer_view_recommend_tag);
        busiLevelText = (TextView) findViewById(R.id.page_interviewer_view_recommend_busi_level);
        logicLevelText = (TextView) findViewById(R.id.page_interviewer_view_recommend_logic_level);
        speakLevelText = (TextView) findViewById(R.id.page_interviewer_view_recommend_speak_level);
        potentialLevelText = (TextView) findViewById(R.id.page_interviewer_view_recommend_potential_level);
        techLevelText = (TextView) findViewById(R.id.page_interviewer_view_recommend_tech_level);
        recommendText = (TextView) findViewById(R.id.page_interviewer_view_recommend_recommend);
        requirementText = (TextView) findViewById(R.id.page_interviewer_view_recommend_requirement);

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // This expects the page to be started with extras holding recordId, because getExtras is
        // read directly without a null check.
        recordId = getIntent().getExtras().getInt("recordId");

        // All three sections start hidden, and only a successful response decides which ones
        // appear; after a failure they stay hidden and only a toast is shown.
        emptyView.setVisibility(View.GONE);
        otherView.setVisibility(View.GONE);
        meView.setVisibility(View.GONE);

        loadRecommend();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        ApiClient.getInstance().cancelRequests(this);
    }

    /**
     * 请求推荐详情
     */
    private void loadRecommend(){
        // The loading indicator shown here is hidden at the top of both callback paths, so success
        // and error each dismiss it.
        showLoading(getString(R.string.loading));

        RequestParams param = Utils.buildCommonParams();
        param.put("recordId", recordId);

        // The request is tagged with this activity, which lets onDestroy cancel it through
        // cancelRequests.
        ApiClient.getInstance().request(APIConfig.API.GetRecommendDetail, param, detailCallback, this);
    }

    /**
     * 获取推荐详情回调
     */
    private ResponseHandler detailCallback = new ResponseHandler() {
        @Override
        public void onSuccess(JSONObject content, RequestParams params) {
            hideLoading();

            // When handleResponse returns null nothing more happens here, so the loading indicator
            // is already hidden and no section is shown.
            ApiResult result = Utils.handleResponse(PageInterviewerViewRecommend.this, content);
            if(result != null){
                if(result.isSuccess()){
                    JSONObject data = result.getJsonData();

                    // The viewer's own recommendation is always shown on success, whatever the
                    // feedback flag or the other recommendation hold.
                    meView.setVisibility(View.VISIBLE);
                    bindDetail(JsonHelper.getObject(data, "applicantRec"));

                    // 先检查是否有申请人反馈
                    boolean applicantFeedback = JsonHelper.getBoolean(data, "applicantFeedback");
                    // Applicant feedback takes priority: when the flag is true, interviewerRec is
                    // not read at all, even if it is present.
                    if(applicantFeedback){
                        // 申请人反馈过
                        emptyView.setVisibility(View.VISIBLE);
                        emptyTipText.setText(R.string.interview_feedback_applicant_problem);
                    }else{
                        JSONObject interviewerRec = JsonHelper.getObject(data, "interviewerRec");
                        if(interviewerRec == null){
                            // 没有其他人的推荐
                            emptyView.setVisibility(View.VISIBLE);
                            emptyTipText.setText(R.string.interview_feedback_applicant_empty);
                        }else{
                            // 有其他人的推荐
                            otherView.setVisibility(View.VISIBLE);
                            bindOtherRecommend(interviewerRec);
                        }
                    }
                }else{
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
     * 绑定内容信息
     * @param json JSON格式的推荐信息
     */
    private void bindDetail(JSONObject json){
        String jobCode = JsonHelper.getString(json, "jobCode");
        String jobName = JobRepository.getInstance().getJobName(jobCode);
        String fitTitle = getString(R.string.interviewer_feedback_fit_position, jobName);
        fitTitleText.setText(fitTitle);

        // Only 0 and 1 set text; any other canDoit value leaves fitLevelText with whatever the
        // layout already holds.
        int fitLevel = JsonHelper.getInt(json, "canDoit");
        switch (fitLevel){
            case 0:{
                fitLevelText.setText(R.string.interviewer_feedback_fit_no);
                break;
            }
            case 1:{
                fitLevelText.setText(R.string.interviewer_feedback_fit_yes);
                break;
            }
        }

        String tagStr = JsonHelper.getString(json, "recTag");
        bindTags(tagStr);

        String recommend = JsonHelper.getString(json, "recommend");
        recommendText.setText(recommend);

        String requirement = JsonHelper.getString(json, "requirement");
        // The text is reset to an empty string explicitly, so an empty or missing requirement
        // always clears the field.
        if(!TextUtils.isEmpty(requirement)){
            requirementText.setText(requirement);
        }else{
            requirementText.setText("");
        }

        busiLevelText.setText(levelToText(JsonHelper.getInt(json, "businessLevel")));
        logicLevelText.setText(levelToText(JsonHelper.getInt(json, "logicLevel")));
        speakLevelText.setText(levelToText(JsonHelper.getInt(json, "speakLevel")));
        potentialLevelText.setText(levelToText(JsonHelper.getInt(json, "potentialLevel")));
        techLevelText.setText(levelToText(JsonHelper.getInt(json, "techLevel")));
    }

    /**
     * 根据等级值获取等级文本描述
     * @param level 等级值，未知值按一般等级处理
     * @return 返回等级的文本描述
     */
    private String levelToText(int level){
        String string;

        switch (level){
            case 1:{
                string = getString(R.string.interviewer_feedback_level_low);
                break;
            }
            case 2:{
                string = getString(R.string.interviewer_feedback_level_normal);
                break;
            }
            case 3:{
                string = getString(R.string.interviewer_feedback_level_high);
                break;
            }
            case 4:{
                string = getString(R.string.interviewer_feedback_level_super);
                break;
            }
            default:{
                string = getString(R.string.interviewer_feedback_level_normal);
                break;
            }
        }

        return string;
    }

    /**
     * 根据JSON数据绑定选择的标签
     *
     * @param tag JSON格式数据
     */
    private void bindTags(String tag) {
        // An empty or null tag string leaves the TagView untouched, so it keeps its layout
        // default.
        if (!TextUtils.isEmpty(tag)) {
            ArrayList<TagView.TagData> dataList = new ArrayList<TagView.TagData>();

            // The tag string is parsed as a JSON list of objects, each read for cateId, code and
            // name.
            List<JSONObject> tagList = JsonHelper.toJsonList(tag);

            for (JSONObject json : tagList) {
                int cateId = JsonHelper.getInt(json, "cateId");
                String code = JsonHelper.getString(json, "code");
                String name = JsonHelper.getString(json, "name");

                // The key joins category and code with "#"; for example, cateId 3 with code "A1"
                // gives "3#A1", and the name is the displayed label.
                TagView.TagData label = new TagView.TagData(cateId + "#" + code, name);
                dataList.add(label);
            }

            // Selection is turned off before the data is set, so the tags are shown read-only.
            tagView.setCanSelect(false);
            tagView.setDatas(dataList);
        }
    }

    /**
     * 绑定他人推荐内容信息
     * @param json JSON格式的推荐信息
     */
    private void bindOtherRecommend(JSONObject json){
        String recommend = JsonHelper.getString(json, "recommend");
        contentText.setText(recommend);

        // Starting from the normal label means any recLevel other than 1 or 3, including 2,
        // missing values and unknown numbers, shows normal.
        String levelStr = getString(R.string.feedback_normal);
        int level = JsonHelper.getInt(json, "recLevel");
        switch (level){
            case 1:{
                levelStr = getString(R.string.feedback_bad);
                break;
            }
            case 2:{
                levelStr = getString(R.string.feedback_normal);
                break;
            }
            case 3:{
                levelStr = getString(R.string.feedback_good);
                break;
            }
        }

        levelText.setText(levelStr);
    }
}
