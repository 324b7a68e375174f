/*
 * Lets a new user enter an invitation code, using the account and password received as extras. A
 * text watcher enables the submit button only while the field holds text and recolours the skip
 * button to match. Submitting calls checkInviteCode, and on resultCode 100 checkCallback opens
 * PageRegInterviewerBaseInfo with the account, password and code. Tapping the step view, or
 * receiving the ACTION_REGIST_APPLICANT broadcast through registReceiver, calls registerApplicant.
 * That method registers with only the account and password, stores the returned user id and type
 * in Preferences, opens PageAppointmentGuideEntry and broadcasts PAGE_FINISH.
 */
package cn.ixnoro.job;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cn.ixnoro.job.api.APIConfig;
import cn.ixnoro.job.api.ApiClient;
import cn.ixnoro.job.api.JsonHelper;
import cn.ixnoro.job.api.RequestParams;
import cn.ixnoro.job.api.ResponseHandler;
import cn.ixnoro.job.api.ApiResult;
import cn.ixnoro.job.event.AppConfig;
import cn.ixnoro.job.event.Preferences;
import cn.ixnoro.job.util.Utils;
import cn.ixnoro.job.widget.RequireCodeDialog;
import cn.ixnoro.job.widget.RequireCodeJumpDialog;

import com.gc.materialdesign.views.ButtonFlat;
import com.gc.materialdesign.views.ButtonRectangle;

import org.json.JSONObject;

/**
 * 填写邀请码页
 */
public class PageInviteCode extends BaseActivity {
    /** 返回键 */
    private View backView;
    /** 步骤按钮 */
    private View stepView;
    /** 邀请码输入布局 */
    private View codeInputView;
    /** 邀请码输入框 */
    private EditText codeInput;
    /** 输入框线条 */
    private ImageView lineView;
    /** 输入框灰色线条 */
    private ImageView lineDisableView;
    /** 提交按钮 */
    private ButtonRectangle submitButton;
    /** 跳过按钮 */
    private ButtonRectangle jumpButton;
    /** 没有邀请码按钮 */
    private ButtonFlat requireButton;

    /**
     * account and pwd come only from the launch extras and are forwarded unchanged to both the
     * code check flow and the registration request.
     */
    private String account;
    private String pwd;
    /**
     * Set by checkInviteCode and by the skip click, then read by checkCallback when it forwards
     * the code to the next page.
     */
    private String inviteCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The receiver lives exactly as long as this activity, because it is unregistered in
        // onDestroy.
        registerReceiver(registReceiver, buildIntentFilter());

        setContentView(R.layout.page_invite_code);

        backView = findViewById(R.id.page_invite_code_back);
        stepView = findViewById(R.id.page_invite_code_step);
        codeInputView = findViewById(R.id.page_invite_code_code_input_view);
        codeInput = (EditText) findViewById(R.id.page_invite_code_code_input);
        lineView = (ImageView) findViewById(R.id.page_invite_code_line);
        lineDisableView = (ImageView) findViewById(R.id.page_invite_code_line_disable);
        submitButton = (ButtonRectangle) findViewById(R.id.page_invite_code_btn);
        jumpButton = (ButtonRectangle) findViewById(R.id.page_invite_code_jump);
        requireButton = (ButtonFlat) findViewById(R.id.page_invite_code_require);

        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            account = bundle.getString("account");
            pwd = bundle.getString("pwd");
        }

        backView.setOnClickListener(clickListener);
        stepView.setOnClickListener(clickListener);
        jumpButton.setOnClickListener(clickListener);
        requireButton.setOnClickListener(clickListener);
        codeInputView.setOnClickListener(clickListener);

        // Focus swaps the coloured underline for the grey one, so exactly one of the two lines is
        // visible at a time.
        codeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    lineView.setVisibility(View.VISIBLE);
                    lineDisableView.setVisibility(View.INVISIBLE);
                }else{
                    lineView.setVisibility(View.INVISIBLE);
                    lineDisableView.setVisibility(View.VISIBLE);
                }
            }
        });
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The submit button gets no listener in onCreate, so until the first non-empty
                // text arrives here, tapping it does nothing.
                String code = s.toString();

                if(TextUtils.isEmpty(code)){
                    submitButton.setBackgroundColor(getResources().getColor(R.color.font_grey));
                    // Removing the listener, and not just recolouring the button, is what makes
                    // submit inactive while the field is empty.
                    submitButton.setOnClickListener(null);
                    jumpButton.setBackgroundColor(getResources().getColor(R.color.main_color));
                }else{
                    submitButton.setBackgroundColor(getResources().getColor(R.color.main_color));
                    submitButton.setOnClickListener(clickListener);
                    jumpButton.setBackgroundColor(getResources().getColor(R.color.font_grey));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        unregisterReceiver(registReceiver);
        ApiClient.getInstance().cancelRequests(this);
    }

    /**
     * The single action added here must match the string checked in registReceiver, or the
     * broadcast would never trigger registration.
     */
    private IntentFilter buildIntentFilter(){
        IntentFilter filter = new IntentFilter();

        filter.addAction("cn.ixnoro.job.intent.action.ACTION_REGIST_APPLICANT");

        return filter;
    }

    private BroadcastReceiver registReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Any sender of this action triggers the same registration as tapping the step view.
            if(action.equals("cn.ixnoro.job.intent.action.ACTION_REGIST_APPLICANT")){
                registerApplicant();
            }
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.page_invite_code_back:{
                    finish();
                    break;
                }
                case R.id.page_invite_code_step:{
                    registerApplicant();
                    break;
                }
                case R.id.page_invite_code_code_input_view:{
                    codeInput.requestFocus();
                    break;
                }
                case R.id.page_invite_code_btn:{
                    checkInviteCode();
                    break;
                }
                case R.id.page_invite_code_jump:{
                    // The skip button keeps its listener at all times, but the dialog only opens
                    // when the field is empty; with text entered, a tap just stores the code.
                    inviteCode = codeInput.getText().toString();
                    if(TextUtils.isEmpty(inviteCode)){
                        showJumpDialog();
                    }
                    break;
                }
                case R.id.page_invite_code_require:{
                    showRequireDialog();
                    break;
                }
            }
        }
    };

    /**
     * 检查邀请码接口回调
     */
    private ResponseHandler checkCallback = new ResponseHandler() {
        @Override
        public void onSuccess(JSONObject content, RequestParams params) {
            hideLoading();

            // The raw resultCode is checked here without Utils.handleResponse, so any value other
            // than 100, like a network error, shows the same error toast.
            int resultCode = JsonHelper.getInt(content, "resultCode");
            if(resultCode == 100){
                // 邀请码验证正确
                Intent intent = new Intent(PageInviteCode.this, PageRegInterviewerBaseInfo.class);
                intent.putExtra("account", account);
                intent.putExtra("pwd", pwd);
                intent.putExtra("inviteCode", inviteCode);
                // This page is not finished after navigating, so going back returns to the code
                // entry screen.
                startActivity(intent);
            }else{
                showToast(R.string.invite_code_check_error);
            }
        }

        @Override
        public void showError(int status) {
            hideLoading();
            showToast(R.string.invite_code_check_error);
        }
    };

    /**
     * 检查邀请码正确性
     */
    private void checkInviteCode(){
        inviteCode = codeInput.getText().toString();
        // Empty input shows the hint toast and sends no request.
        if(TextUtils.isEmpty(inviteCode)){
            showToast(R.string.invite_code_hint);
        }else{
            showLoading(getString(R.string.invite_code_checking));

            RequestParams param = Utils.buildCommonParams();
            param.put("code", inviteCode);

            ApiClient.getInstance().request(APIConfig.API.CheckInviteCode, param, checkCallback, this);
        }
    }

    /**
     * 显示还没有邀请码弹窗
     */
    private void showRequireDialog(){
        RequireCodeDialog dlg = new RequireCodeDialog(this);
        dlg.show();
    }

    /**
     * 显示跳过提交邀请码提示框
     */
    private void showJumpDialog(){
        RequireCodeJumpDialog dlg = new RequireCodeJumpDialog(this);
        dlg.show();
    }

    /**
     * 注册申请人接口回调
     */
    private ResponseHandler registerCallback = new ResponseHandler() {
        @Override
        public void onSuccess(JSONObject content, RequestParams params) {
            hideLoading();

            ApiResult result = Utils.handleResponse(PageInviteCode.this, content);
            if(result != null){
                if(result.isSuccess()){
                    showToast(R.string.reg_success);

                    JSONObject data = result.getJsonData();
                    // The user id and type are stored before any navigation, so the next page can
                    // already read them from Preferences.
                    int userId = JsonHelper.getInt(data, "userId");
                    int userType = JsonHelper.getInt(data, "userType");
                    Preferences.setUserId(userId);
                    Preferences.setUserType(userType);

                    // 跳转到预约引导页
                    Intent intent = new Intent(PageInviteCode.this, PageAppointmentGuideEntry.class);
                    startActivity(intent);

                    // This broadcast goes out after the guide page has been started, so receivers
                    // registered for PAGE_FINISH can close while the new page opens.
                    Utils.sendBroadcast2("cn.ixnoro.job.intent.action.PAGE_FINISH");

                    // 重置登录与退出业务处理标志位
                    AppConfig.getInstance().setHasHandleLogout(false);
                }else{
                    // A non-success result shows the same failure toast as a transport error in
                    // showError.
                    showToast(R.string.reg_fail);
                }
            }
        }

        @Override
        public void showError(int status) {
            hideLoading();
            showToast(R.string.reg_fail);
        }
    };

    /**
     * 注册申请人
     */
    private void registerApplicant(){
        showLoading(getString(R.string.reg_ing));

        RequestParams param = Utils.buildCommonParams();
        // Registration sends only the account and password plus the common params; the typed
        // invitation code is not part of this request.
        param.put("account", account);
        param.put("pwd", pwd);

        ApiClient.getInstance().request(APIConfig.API.RegisterApplicant, param, registerCallback, this);
    }
}
