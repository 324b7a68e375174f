/*
 * Runs a form where the interviewer rates a candidate on five rows (tech, business, logic,
 * speaking, potential, each 1 to 4), answers yes or no on fit for the job, attaches tags picked on
 * PageEditTag, and writes a recommendation and optional requirements. One shared click listener
 * stores each choice in the level fields and repaints the matching row through the highlight
 * helpers. submitFeedback reads those same fields, checks them and posts them to the
 * RecApplicantSuccess API. On success the screen returns RESULT_OK, sends two broadcasts, sets the
 * new-record flag and closes. onDestroy cancels any request still tied to this activity.
 */
package cn.ixnoro.job;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.ixnoro.job.api.APIConfig;
import cn.ixnoro.job.api.ApiClient;
import cn.ixnoro.job.api.ApiResult;
import cn.ixnoro.job.api.JsonHelper;
import cn.ixnoro.job.api.RequestParams;
import cn.ixnoro.job.api.ResponseHandler;
import cn.ixnoro.job.category.JobRepository;
import cn.ixnoro.job.event.AppConfig;
import cn.ixnoro.job.util.Utils;
import cn.ixnoro.job.widget.TagView;

import com.gc.materialdesign.views.ButtonRectangle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PageInterviewerInterviewFeedback extends BaseActivity {

    private View backButton;
    private TextView fitTitle;
    private TextView fitYesButton;
    private TextView fitNoButton;
    private TextView businessLowView;
    private TextView businessNormalView;
    private TextView businessHighView;
    private TextView businessSuperView;
    private TextView logicLowView;
    private TextView logicNormalView;
    private TextView logicHighView;
    private TextView logicSuperView;
    private TextView speakLowView;
    private TextView speakNormalView;
    private TextView speakHighView;
    private TextView speakSuperView;
    private TextView potentialLowView;
    private TextView potentialNormalView;
    private TextView potentialHighView;
    private TextView potentialSuperView;
    private TextView techLowView;
    private TextView techNormalView;
    private TextView techHighView;
    private TextView techSuperView;
    private TextView addTagView;
    private TextView tagTip;
    private EditText recommendInput;
    private EditText requirementInput;
    private ButtonRectangle submitButton;
    private TagView tagView;

    /**
     * Read from the "recordId" extra (0 if absent) and sent unchanged as the "recordId" request
     * parameter, so it identifies the record the feedback is attached to.
     */
    private int recordId;
    private int jobCate;
    /**
     * Read from the "jobCode" extra and used only to look up a job name through JobRepository, for
     * the fit title and the missing-fit toast.
     */
    private String jobCode;
    private int workYear;

    /**
     * -1 means no fit answer yet, 1 means yes and 0 means no. submitFeedback refuses to send while
     * this is below zero, and the value goes out as "canDoit".
     */
    private int fitChoice = -1;
    /**
     * Each level field uses 0 for "not picked yet" and 1 to 4 for the low, normal, high and super
     * buttons of its row. submitFeedback requires all five to be non-zero before it sends
     * anything.
     */
    private int techLevel = 0;
    private int businessLevel = 0;
    private int logicLevel = 0;
    private int speakLevel = 0;
    private int potentialLevel = 0;
    /**
     * JSON text handed back by PageEditTag. It stays empty until a tag result arrives, is passed
     * back into the editor on the next visit, and is sent as-is as the "tag" parameter.
     */
    private String tag = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_interviewer_interview_feedback);
        backButton = findViewById(R.id.page_interviewer_interview_feedback_back);
        fitTitle = (TextView) findViewById(R.id.page_interviewer_interview_feedback_fit_title);
        fitYesButton = (TextView) findViewById(R.id.page_interviewer_interview_feedback_fit_yes);
        fitNoButton = (TextView) findViewById(R.id.page_interviewer_interview_feedback_fit_no);
        businessLowView = (TextView) findViewById(R.id.page_interviewer_interview_feedback_busi_low);
        businessNormalView = (TextView) findViewById(R.id.page_interviewer_interview_feedback_busi_normal);
        businessHighView = (TextView) findViewById(R.id.page_interviewer_interview_feedback_buis_high);
        businessSuperView = (TextView) findViewById(R.id.page_interviewer_interview_feedback_busi_super);
        logicLowView = (TextView) findViewById(R.id.page_interviewer_interview_feedback_logic_low);
        logicNormalView = (TextView) findViewById(R.id.page_interviewer_interview_feedback_logic_normal);
        logicHighView = (TextView) findViewById(R.id.page_interviewer_interview_feedback_logic_high);
        logicSuperView = (TextView) findViewById(R.id.page_interviewer_interview_feedback_logic_super);
        speakLowView = (TextView) findViewById(R.id.page_interviewer_interview_feedback_speak_low);
        speakNormalView = (TextView) findViewById(R.id.page_interviewer_interview_feedback_speak_normal);
        speakHighView = (TextView) findViewById(R.id.page_interviewer_interview_feedback_speak_high);
        speakSuperView = (TextView) findViewById(R.id.page_interviewer_interview_feedback_speak_super);
        potentialLowView = (TextView) findViewById(R.id.page_interviewer_interview_feedback_potential_low);
        potentialNormalView = (TextView) findViewById(R.id.page_interviewer_interview_feedback_potential_normal);
        potentialHighView = (TextView) findViewById(R.id.page_interviewer_interview_feedback_potential_high);
        potentialSuperView = (TextView) findViewById(R.id.page_interviewer_interview_feedback_potential_super);
        techLowView = (TextView) findViewById(R.id.page_interviewer_interview_feedback_tech_low);
        techNormalView = (TextView) findViewById(R.id.page_interviewer_interview_feedback_tech_normal);
        techHighView = (TextView) findViewById(R.id.page_interviewer_interview_feedback_tech_high);
        techSuperView = (TextView) findViewById(R.id.page_interviewer_interview_feedback_tech_super);
        addTagView = (TextView) findViewById(R.id.page_interviewer_interview_feedback_addtag);
        tagTip = (TextView) findViewById(R.id.page_interviewer_interview_feedback_tag_tip);
        tagView = (TagView) findViewById(R.id.page_interviwer_interview_feedback_tag);
        recommendInput = (EditText) findViewById(R.id.page_interviewer_interview_feedback_input);
        requirementInput = (EditText) findViewById(R.id.page_interviewer_interview_feedback_requirement);
        submitButton = (ButtonRectangle) findViewById(R.id.page_interviewer_interview_feedback_submit);

        // Every tappable view shares the one clickListener, which dispatches on the view id, so
        // any new button must both be registered here and get a case there.
        backButton.setOnClickListener(clickListener);
        fitYesButton.setOnClickListener(clickListener);
        fitNoButton.setOnClickListener(clickListener);
        businessLowView.setOnClickListener(clickListener);
        businessNormalView.setOnClickListener(clickListener);
        businessHighView.setOnClickListener(clickListener);
        businessSuperView.setOnClickListener(clickListener);
        logicLowView.setOnClickListener(clickListener);
        logicNormalView.setOnClickListener(clickListener);
        logicHighView.setOnClickListener(clickListener);
        logicSuperView.setOnClickListener(clickListener);
        speakLowView.setOnClickListener(clickListener);
        speakNormalView.setOnClickListener(clickListener);
        speakHighView.setOnClickListener(clickListener);
        speakSuperView.setOnClickListener(clickListener);
        potentialLowView.setOnClickListener(clickListener);
        potentialNormalView.setOnClickListener(clickListener);
        potentialHighView.setOnClickListener(clickListener);
        potentialSuperView.setOnClickListener(clickListener);
        techLowView.setOnClickListener(clickListener);
        techNormalView.setOnClickListener(clickListener);
        techHighView.setOnClickListener(clickListener);
        techSuperView.setOnClickListener(clickListener);
        addTagView.setOnClickListener(clickListener);
        submitButton.setOnClickListener(clickListener);

        Bundle bundle = getIntent().getExtras();
        // A missing extra falls back to 0 for recordId and jobCate. workYear also reads as 0 when
        // absent, because Bundle.getInt defaults to 0. jobCode is null when absent.
        recordId = bundle.getInt("recordId", 0);
        jobCate = bundle.getInt("jobCate", 0);
        jobCode = bundle.getString("jobCode");
        workYear = bundle.getInt("workYear");
        // This must run after jobCode is assigned, because the title is built from the job name
        // looked up by that code.
        loadJobTitle();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels requests registered under this activity, the same object passed as the last
        // argument to request in submitFeedback, so a reply arriving after the screen is gone is
        // not delivered to it.
        ApiClient.getInstance().cancelRequests(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the tag editor launched with request code 100 is handled, and only when it returns
        // RESULT_OK with data. A cancelled edit leaves the current tag unchanged.
        if(resultCode == RESULT_OK && requestCode == 100 && data != null){
            String tag = data.getStringExtra("tag");
            // The extra may be null or empty. In that case refreshTags does nothing and the
            // previously shown tags stay on screen, while the field itself now holds the new
            // value.
            this.tag = tag;
            refreshTags();
        }
    }

    /**
     * Resets both fit buttons to the unselected gray text and tag background, then highlights one
     * of them. A level of 0 marks No and 1 marks Yes. Any other value, such as the initial -1,
     * leaves both unselected.
     */
    private void highlightFit(int level){
        fitYesButton.setTextColor(0xFF4D4D4D);
        fitYesButton.setBackgroundResource(R.drawable.shape_tag_bg);
        fitNoButton.setTextColor(0xFF4D4D4D);
        fitNoButton.setBackgroundResource(R.drawable.shape_tag_bg);
        switch (level){
            case 0 :
                fitNoButton.setTextColor(Color.WHITE);
                fitNoButton.setBackgroundResource(R.color.main_color);
                break;
            case 1 :
                fitYesButton.setTextColor(Color.WHITE);
                fitYesButton.setBackgroundResource(R.color.main_color);
                break;
        }
    }

    // classType: 1 tech, 2 business, 3 logic, 4 speak, 5 potential
    private void highlightLevel(int classType, int level){
        // An unknown classType does nothing, so no row is repainted.
        switch (classType){
            case 1 :
                highlightTech(level);
                break;
            case 2 :
                highlightBusiness(level);
                break;
            case 3 :
                highlightLogic(level);
                break;
            case 4 :
                highlightSpeak(level);
                break;
            case 5 :
                highlightPotential(level);
                break;
        }
    }

    /**
     * Resets all four tech buttons to the unselected style first, so at most one stays
     * highlighted. Levels 1 to 4 then turn the low, normal, high or super button to white text on
     * the main color. For example, level 3 repaints only techHighView. Level 0 or anything outside
     * 1 to 4 leaves the whole row unselected.
     */
    private void highlightTech(int level){
        techLowView.setTextColor(0xFF4D4D4D);
        techLowView.setBackgroundResource(R.drawable.shape_tag_bg);
        techNormalView.setTextColor(0xFF4D4D4D);
        techNormalView.setBackgroundResource(R.drawable.shape_tag_bg);
        techHighView.setTextColor(0xFF4D4D4D);
        techHighView.setBackgroundResource(R.drawable.shape_tag_bg);
        techSuperView.setTextColor(0xFF4D4D4D);
        techSuperView.setBackgroundResource(R.drawable.shape_tag_bg);
        switch (level){
            case 1 :
                techLowView.setTextColor(Color.WHITE);
                techLowView.setBackgroundResource(R.color.main_color);
                break;
            case 2 :
                techNormalView.setTextColor(Color.WHITE);
                techNormalView.setBackgroundResource(R.color.main_color);
                break;
            case 3 :
                techHighView.setTextColor(Color.WHITE);
                techHighView.setBackgroundResource(R.color.main_color);
                break;
            case 4 :
                techSuperView.setTextColor(Color.WHITE);
                techSuperView.setBackgroundResource(R.color.main_color);
                break;
        }
    }

    /**
     * Same reset-then-highlight scheme as highlightTech, applied to the business row. Level 3 maps
     * to the view with id ..._buis_high.
     */
    private void highlightBusiness(int level){
        businessLowView.setTextColor(0xFF4D4D4D);
        businessLowView.setBackgroundResource(R.drawable.shape_tag_bg);
        businessNormalView.setTextColor(0xFF4D4D4D);
        businessNormalView.setBackgroundResource(R.drawable.shape_tag_bg);
        businessHighView.setTextColor(0xFF4D4D4D);
        businessHighView.setBackgroundResource(R.drawable.shape_tag_bg);
        businessSuperView.setTextColor(0xFF4D4D4D);
        businessSuperView.setBackgroundResource(R.drawable.shape_tag_bg);
        switch (level){
            case 1 :
                businessLowView.setTextColor(Color.WHITE);
                businessLowView.setBackgroundResource(R.color.main_color);
                break;
            case 2 :
                businessNormalView.setTextColor(Color.WHITE);
                businessNormalView.setBackgroundResource(R.color.main_color);
                break;
            case 3 :
                businessHighView.setTextColor(Color.WHITE);
                businessHighView.setBackgroundResource(R.color.main_color);
                break;
            case 4 :
                businessSuperView.setTextColor(Color.WHITE);
                businessSuperView.setBackgroundResource(R.color.main_color);
                break;
        }
    }

    /**
     * Same reset-then-highlight scheme as highlightTech, applied to the logic row, with levels 1
     * to 4 mapping from low to super.
     */
    private void highlightLogic(int level){
        logicLowView.setTextColor(0xFF4D4D4D);
        logicLowView.setBackgroundResource(R.drawable.shape_tag_bg);
        logicNormalView.setTextColor(0xFF4D4D4D);
        logicNormalView.setBackgroundResource(R.drawable.shape_tag_bg);
        logicHighView.setTextColor(0xFF4D4D4D);
        logicHighView.setBackgroundResource(R.drawable.shape_tag_bg);
        logicSuperView.setTextColor(0xFF4D4D4D);
        logicSuperView.setBackgroundResource(R.drawable.shape_tag_bg);
        switch (level){
            case 1 :
                logicLowView.setTextColor(Color.WHITE);
                logicLowView.setBackgroundResource(R.color.main_color);
                break;
            case 2 :
                logicNormalView.setTextColor(Color.WHITE);
                logicNormalView.setBackgroundResource(R.color.main_color);
                break;
            case 3 :
                logicHighView.setTextColor(Color.WHITE);
                logicHighView.setBackgroundResource(R.color.main_color);
                break;
            case 4 :
                logicSuperView.setTextColor(Color.WHITE);
                logicSuperView.setBackgroundResource(R.color.main_color);
                break;
        }
    }

    /**
     * Same reset-then-highlight scheme as highlightTech, applied to the speaking row.
     */
    private void highlightSpeak(int level){
        speakLowView.setTextColor(0xFF4D4D4D);
        speakLowView.setBackgroundResource(R.drawable.shape_tag_bg);
        speakNormalView.setTextColor(0xFF4D4D4D);
        speakNormalView.setBackgroundResource(R.drawable.shape_tag_bg);
        speakHighView.setTextColor(0xFF4D4D4D);
        speakHighView.setBackgroundResource(R.drawable.shape_tag_bg);
        speakSuperView.setTextColor(0xFF4D4D4D);
        speakSuperView.setBackgroundResource(R.drawable.shape_tag_bg);
        switch (level){
            case 1 :
                speakLowView.setTextColor(Color.WHITE);
                speakLowView.setBackgroundResource(R.color.main_color);
                break;
            case 2 :
                speakNormalView.setTextColor(Color.WHITE);
                speakNormalView.setBackgroundResource(R.color.main_color);
                break;
            case 3 :
                speakHighView.setTextColor(Color.WHITE);
                speakHighView.setBackgroundResource(R.color.main_color);
                break;
            case 4 :
                speakSuperView.setTextColor(Color.WHITE);
                speakSuperView.setBackgroundResource(R.color.main_color);
                break;
        }
    }

    /**
     * Same reset-then-highlight scheme as highlightTech, applied to the potential row.
     */
    private void highlightPotential(int level){
        potentialLowView.setTextColor(0xFF4D4D4D);
        potentialLowView.setBackgroundResource(R.drawable.shape_tag_bg);
        potentialNormalView.setTextColor(0xFF4D4D4D);
        potentialNormalView.setBackgroundResource(R.drawable.shape_tag_bg);
        potentialHighView.setTextColor(0xFF4D4D4D);
        potentialHighView.setBackgroundResource(R.drawable.shape_tag_bg);
        potentialSuperView.setTextColor(0xFF4D4D4D);
        potentialSuperView.setBackgroundResource(R.drawable.shape_tag_bg);
        switch (level){
            case 1 :
                potentialLowView.setTextColor(Color.WHITE);
                potentialLowView.setBackgroundResource(R.color.main_color);
                break;
            case 2 :
                potentialNormalView.setTextColor(Color.WHITE);
                potentialNormalView.setBackgroundResource(R.color.main_color);
                break;
            case 3 :
                potentialHighView.setTextColor(Color.WHITE);
                potentialHighView.setBackgroundResource(R.color.main_color);
                break;
            case 4 :
                potentialSuperView.setTextColor(Color.WHITE);
                potentialSuperView.setBackgroundResource(R.color.main_color);
                break;
        }
    }

    /**
     * Rebuilds the tag display from the tag JSON list. Each object becomes one TagData whose key
     * joins cateId and code with "#" and whose label is the name; for example cateId 5 and code
     * "A1" give the key "5#A1". An empty tag string skips everything, so neither the tags nor the
     * tip change.
     */
    private void refreshTags(){
        if(!TextUtils.isEmpty(tag)){
            ArrayList<TagView.TagData> dataList = new ArrayList<>();
            List<JSONObject> tagList = JsonHelper.toJsonList(tag);
            for (JSONObject json : tagList) {
                int cateId = JsonHelper.getInt(json, "cateId");
                String code = JsonHelper.getString(json, "code");
                String name = JsonHelper.getString(json, "name");
                TagView.TagData label = new TagView.TagData(cateId + "#" + code, name);
                dataList.add(label);
            }
            // Tags here are display-only; they are changed only by going through the tag editor.
            tagView.setCanSelect(false);
            tagView.setDatas(dataList);
            // The tip is shown only when the JSON parsed to an empty list and is hidden as soon as
            // at least one tag is present.
            if(dataList.isEmpty()){
                tagTip.setVisibility(View.VISIBLE);
            }else{
                tagTip.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fills the fit question with the job name resolved from jobCode through the
     * interviewer_feedback_fit_position format string.
     */
    private void loadJobTitle(){
        String jobName = JobRepository.getInstance().getJobName(jobCode);
        String fitTitle = getString(R.string.interviewer_feedback_fit_position, jobName);
        this.fitTitle.setText(fitTitle);
    }

    /**
     * Checks run in a fixed order: recommendation text, then tech, business, logic, speaking and
     * potential levels, then fit. Only the first missing item is reported, and nothing is sent
     * until all pass. The requirement text is never checked, so it may be sent empty.
     */
    private void submitFeedback(){
        String recommend = recommendInput.getText().toString();
        String require = requirementInput.getText().toString();
        if(TextUtils.isEmpty(recommend)){
            showToast(R.string.interviewer_feedback_recommend_empty_hint);
        }else if(techLevel == 0){
            showToast(R.string.interviewer_feedback_tech_level_empty_hint);
        }else if(businessLevel == 0){
            showToast(R.string.interviewer_feedback_business_level_empty_hint);
        }else if(logicLevel == 0){
            showToast(R.string.interviewer_feedback_logic_level_empty_hint);
        }else if(speakLevel == 0){
            showToast(R.string.interviewer_feedback_speak_level_empty_hint);
        }else if(potentialLevel == 0){
            showToast(R.string.interviewer_feedback_potential_level_empty_hint);
        }else if(fitChoice < 0){
            // The fit reminder names the job, so the name is looked up again here in the same way
            // as in loadJobTitle.
            String jobName = JobRepository.getInstance().getJobName(jobCode);
            String text = getString(R.string.interviewer_feedback_fit_level_empty_hint, jobName);
            showToast(text);
        }else {
            // The loading indicator goes up before the request, and both callback paths in
            // submitCallback take it down.
            showLoading(getString(R.string.submit_ing));
            // The common parameters come first, then the feedback fields. The tag goes out as ""
            // when no tags were chosen.
            RequestParams param = Utils.buildCommonParams();
            param.put("recordId", recordId);
            param.put("techLevel", techLevel);
            param.put("businessLevel", businessLevel);
            param.put("logicLevel", logicLevel);
            param.put("speakLevel", speakLevel);
            param.put("potentialLevel", potentialLevel);
            param.put("canDoit", fitChoice);
            param.put("tag", tag);
            param.put("recContent", recommend);
            param.put("requirement", require);
            ApiClient.getInstance().request(APIConfig.API.RecApplicantSuccess, param, submitCallback, this);
        }
    }

    /**
     * Handles the submit reply. The loading indicator is hidden on both success and error. When
     * Utils.handleResponse returns null, nothing further happens here and no toast is shown. A
     * non-success result shows the failure toast and keeps the form open, so the user can retry.
     */
    private ResponseHandler submitCallback = new ResponseHandler() {
        @Override
        public void onSuccess(JSONObject content, RequestParams params) {
            hideLoading();
            ApiResult result = Utils.handleResponse(PageInterviewerInterviewFeedback.this, content);
            if(result != null){
                if(result.isSuccess()){
                    showToast(R.string.interviewer_feedback_submit_success);
                    // The result is set before finish so the calling screen receives RESULT_OK.
                    // The new-record flag is set before the flash broadcast is sent, so a receiver
                    // reacting to that broadcast already sees the flag.
                    setResult(RESULT_OK);
                    Utils.sendBroadcast2("cn.ixnoro.job.intent.action.INTERVIEWER_INTERIVEW_RECORD", new Object[0]);
                    AppConfig.getInstance().setNewRecordFlag(true);
                    Utils.sendBroadcast2("cn.ixnoro.job.intent.action.RECORD_ICON_FLASH", new Object[0]);
                    finish();
                }else{
                    showToast(R.string.submit_fail);
                }
            }
        }

        @Override
        public void showError(int status) {
            // Any error status gets the same generic failure toast, and the entered data stays on
            // screen.
            hideLoading();
            showToast(R.string.submit_fail);
        }
    };

    /**
     * Rating buttons store their level and then repaint their row with the classType from the
     * mapping above highlightLevel. For example, tapping tech_high sets techLevel to 3 and calls
     * highlightLevel(1, 3), which routes to highlightTech(3). Tapping the same button again simply
     * reapplies the same state.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.page_interviewer_interview_feedback_back :
                    finish();
                    break;
                case R.id.page_interviewer_interview_feedback_fit_yes :
                    fitChoice = 1;
                    highlightFit(fitChoice);
                    break;
                case R.id.page_interviewer_interview_feedback_fit_no :
                    fitChoice = 0;
                    highlightFit(fitChoice);
                    break;
                case R.id.page_interviewer_interview_feedback_tech_low :
                    techLevel = 1;
                    highlightLevel(1, techLevel);
                    break;
                case R.id.page_interviewer_interview_feedback_tech_normal :
                    techLevel = 2;
                    highlightLevel(1, techLevel);
                    break;
                case R.id.page_interviewer_interview_feedback_tech_high :
                    techLevel = 3;
                    highlightLevel(1, techLevel);
                    break;
                case R.id.page_interviewer_interview_feedback_tech_super :
                    techLevel = 4;
                    highlightLevel(1, techLevel);
                    break;
                case R.id.page_interviewer_interview_feedback_busi_low :
                    businessLevel = 1;
                    highlightLevel(2, businessLevel);
                    break;
                case R.id.page_interviewer_interview_feedback_busi_normal :
                    businessLevel = 2;
                    highlightLevel(2, businessLevel);
                    break;
                case R.id.page_interviewer_interview_feedback_buis_high :
                    businessLevel = 3;
                    highlightLevel(2, businessLevel);
                    break;
                case R.id.page_interviewer_interview_feedback_busi_super :
                    businessLevel = 4;
                    highlightLevel(2, businessLevel);
                    break;
                case R.id.page_interviewer_interview_feedback_logic_low :
                    logicLevel = 1;
                    highlightLevel(3, logicLevel);
                    break;
                case R.id.page_interviewer_interview_feedback_logic_normal :
                    logicLevel = 2;
                    highlightLevel(3, logicLevel);
                    break;
                case R.id.page_interviewer_interview_feedback_logic_high :
                    logicLevel = 3;
                    highlightLevel(3, logicLevel);
                    break;
                case R.id.page_interviewer_interview_feedback_logic_super :
                    logicLevel = 4;
                    highlightLevel(3, logicLevel);
                    break;
                case R.id.page_interviewer_interview_feedback_speak_low :
                    speakLevel = 1;
                    highlightLevel(4, speakLevel);
                    break;
                case R.id.page_interviewer_interview_feedback_speak_normal :
                    speakLevel = 2;
                    highlightLevel(4, speakLevel);
                    break;
                case R.id.page_interviewer_interview_feedback_speak_high :
                    speakLevel = 3;
                    highlightLevel(4, speakLevel);
                    break;
                case R.id.page_interviewer_interview_feedback_speak_super :
                    speakLevel = 4;
                    highlightLevel(4, speakLevel);
                    break;
                case R.id.page_interviewer_interview_feedback_potential_low :
                    potentialLevel = 1;
                    highlightLevel(5, potentialLevel);
                    break;
                case R.id.page_interviewer_interview_feedback_potential_normal :
                    potentialLevel = 2;
                    highlightLevel(5, potentialLevel);
                    break;
                case R.id.page_interviewer_interview_feedback_potential_high :
                    potentialLevel = 3;
                    highlightLevel(5, potentialLevel);
                    break;
                case R.id.page_interviewer_interview_feedback_potential_super :
                    potentialLevel = 4;
                    highlightLevel(5, potentialLevel);
                    break;
                case R.id.page_interviewer_interview_feedback_addtag :
                    // The current tag JSON is passed in, and the edited value comes back through
                    // onActivityResult under request code 100.
                    Intent tagIntent = new Intent(PageInterviewerInterviewFeedback.this, PageEditTag.class);
                    tagIntent.putExtra("tag", tag);
                    startActivityForResult(tagIntent, 100);
                    break;
                case R.id.page_interviewer_interview_feedback_submit :
                    submitFeedback();
                    break;
            }
        }
    };
}
