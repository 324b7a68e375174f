/*
 * Holds process-wide app state in one lazily created instance: version and IMEI strings, a shared
 * cached thread pool, and many boolean flags plus an enterprise id that callers set and read
 * through plain accessors. It also wraps a WeChat SDK handle. registerWxApi must run before
 * shareToWx, which remembers the caller's ShareListener and sends the request; notifyShareResult
 * later maps a numeric result onto that listener. Nothing here is written to storage, so every
 * value starts from its initializer each time the process starts.
 */
package cn.ixnoro.job.event;

import cn.ixnoro.job.JobApplication;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppConfig {
	
	/**
	 * Created on the first getInstance call; the private constructor keeps other code from
	 * building a second instance.
	 */
	private static AppConfig instance;
    
    private String appVersion = "";
    
    private int appVersionCode = 0;
    
    /**
     * Null until setImei is called, so getImei returns null before that.
     */
    private String imei;
 
    /**
     * One pool for the whole process, created with the singleton. A cached pool makes new threads
     * on demand and reuses idle ones, so the number of concurrent tasks is not capped here.
     */
    private ExecutorService executor = Executors.newCachedThreadPool();    
    
    private boolean hasHandlerPiracy = false;    
    
    private boolean hasHandleLogout = false;    
   
    private boolean displayMsgDetail = false;
    
    
    private boolean displayMsgGroup = false;
    
    
    private boolean fullUserInfo = false;
   

    private boolean fullApplicantBaseDetail = false;
    

    private boolean fullApplicantExpect = false;
    

    private boolean fullApplicantCareer = false;
    

    private boolean fullInterviewerBaseDetail = false;
  

    private boolean fullInterviewerPrivateInfo = false;
   


    private boolean fullInterviewerCompany = false;
   

    private boolean fullInterviewerJobInfo = false;
    

    private boolean newMessageFlag = false;
   

    private boolean newRecordFlag = false;
    
   

    private boolean hasApplyedInterview = false;
    
   
    private boolean hasAppointInterview = false;
    
  
    /**
     * Zero until setEnterpriseId is called.
     */
    private int enterpriseId = 0;
    
    /**
     * Synchronized so two threads racing on the first call cannot each build an instance and end
     * up holding different state.
     */
    public static synchronized AppConfig getInstance() {
		if (instance == null) {
			instance = new AppConfig();
		}
		return instance;
	}
    
    private AppConfig() {    	
    }

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String mAppVersion) {
		this.appVersion = mAppVersion;
	}

	public void setAppVersionCode(int mAppVersionCode) {
		this.appVersionCode = mAppVersionCode;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getImei() {
		return imei;
	}

	public ExecutorService getExecutor() {
		return executor;
	}
   
	public boolean isHasHandlerPiracy() {
		return hasHandlerPiracy;
	}

	public void setHasHandlerPiracy(boolean hasHandlerPiracy) {
		this.hasHandlerPiracy = hasHandlerPiracy;
	}
	
	public boolean isHasHandleLogout() {
		return hasHandleLogout;
	}

	public void setHasHandleLogout(boolean hasHandleLogout) {
		this.hasHandleLogout = hasHandleLogout;
	}
	
	public boolean isDisplayMsgDetail() {
		return displayMsgDetail;
	}

	public void setDisplayMsgDetail(boolean mDisplayMsgDetail) {
		this.displayMsgDetail = mDisplayMsgDetail;
	}
	
	public boolean isDisplayMsgGroup() {
		return displayMsgGroup;
	}

	public void setDisplayMsgGroup(boolean mDisplayMsgGroup) {
		this.displayMsgGroup = mDisplayMsgGroup;
	}
	
	public boolean isFullUserInfo() {
		return fullUserInfo;
	}

	public void setFullUserInfo(boolean mIsUserFullInfo) {
		this.fullUserInfo = mIsUserFullInfo;
	}

	public boolean isFullApplicantBaseDetail() {
		return fullApplicantBaseDetail;
	}

	public void setFullApplicantBaseDetail(boolean mFullApplicantBaseDetail) {
		this.fullApplicantBaseDetail = mFullApplicantBaseDetail;
	}

	public boolean isFullApplicantExpect() {
		return fullApplicantExpect;
	}

	public void setFullApplicantExpect(boolean mFullApplicantExpect) {
		this.fullApplicantExpect = mFullApplicantExpect;
	}

	public boolean isFullApplicantCareer() {
		return fullApplicantCareer;
	}

	public void setFullApplicantCareer(boolean mFullApplicantCareer) {
		this.fullApplicantCareer = mFullApplicantCareer;
	}

	public boolean isFullInterviewerBaseDetail() {
		return fullInterviewerBaseDetail;
	}

	public void setFullInterviewerBaseDetail(boolean mFullInterviewerBaseDetail) {
		this.fullInterviewerBaseDetail = mFullInterviewerBaseDetail;
	}

	public boolean isFullInterviewerPrivateInfo() {
		return fullInterviewerPrivateInfo;
	}

	public void setFullInterviewerPrivateInfo(
			boolean mFullInterviewerPrivateInfo) {
		this.fullInterviewerPrivateInfo = mFullInterviewerPrivateInfo;
	}

	public boolean isFullInterviewerCompany() {
		return fullInterviewerCompany;
	}

	public void setFullInterviewerCompany(boolean mFullInterviewerCompany) {
		this.fullInterviewerCompany = mFullInterviewerCompany;
	}

	public boolean isFullInterviewerJobInfo() {
		return fullInterviewerJobInfo;
	}

	public void setFullInterviewerJobInfo(boolean mFullInterviewerJobInfo) {
		this.fullInterviewerJobInfo = mFullInterviewerJobInfo;
	}

	public boolean isNewMessageFlag() {
		return newMessageFlag;
	}

	public void setNewMessageFlag(boolean mNewMessageFlag) {
		this.newMessageFlag = mNewMessageFlag;
	}

	public boolean isNewRecordFlag() {
		return newRecordFlag;
	}

	public void setNewRecordFlag(boolean mNewRecordFlag) {
		this.newRecordFlag = mNewRecordFlag;
	}

	public int getEnterpriseId() {
		return enterpriseId;
	}

	public void setEnterpriseId(int mEnterpriseId) {
		this.enterpriseId = mEnterpriseId;
	}
	
	/**
	 * Null until registerWxApi runs; shareToWx does nothing while it is null.
	 */
	private IWXAPI wxApi;
	
	/**
	 * Holds the listener from the most recent shareToWx call that actually sent a request. It is
	 * not cleared after a result, so a later notifyShareResult reaches the same listener again.
	 */
	private ShareListener listener;
	
	/**
	 * Each call builds a new API object from the application context and replaces the previous
	 * one.
	 */
	public void registerWxApi() {
		wxApi = WXAPIFactory.createWXAPI(
			JobApplication.getInstance(), "WEIXIN_APP_ID_PLACEHOLDER"
		);
	}
	
	public IWXAPI getWxApi() {
		return wxApi;
	}
	
	/**
	 * When either wxApi or req is null the call returns quietly and the listener is not stored, so
	 * notifyShareResult keeps reporting to whichever listener was stored before.
	 */
	public void shareToWx(ShareListener listener, SendMessageToWX.Req req) {
		if (wxApi != null && req != null) {
			this.listener = listener;
			wxApi.sendReq(req);
		}
	}
	
	/**
	 * Maps the code to a callback: 1 reports failure, 2 cancellation and 3 success. Any other
	 * value, or no stored listener, calls nothing. For example, notifyShareResult(3) after
	 * shareToWx(l, req) calls l.onShareSucceeded().
	 */
	public void notifyShareResult(int type) {
		if (listener != null) {
			switch (type) {
			case 1:
				listener.onShareFailed();
				break;
			case 2:
				listener.onShareCancelled();
				break;
			case 3:
				listener.onShareSucceeded();
				break;
			}
		}
	}
	
	/**
	 * Callers implement this to learn how a share sent through shareToWx ended; one method runs
	 * per recognized notifyShareResult code.
	 */
	public interface ShareListener {
		void onShareSucceeded();
		void onShareFailed();
		void onShareCancelled();
	}

	public boolean isHasApplyedInterview() {
		return hasApplyedInterview;
	}

	public void setHasApplyedInterview(boolean mHasApplyedInterview) {
		this.hasApplyedInterview = mHasApplyedInterview;
	}

	public void setHasAppointInterview(boolean mHasAppointInterview) {
		this.hasAppointInterview = mHasAppointInterview;
	}
}
