/*
 * Settings page whose rows open privacy settings, the about page, the message-tip page, a version
 * check or a logout confirmation, all routed through one click listener. The version check posts
 * to the CheckVersion API and, depending on the returned updateType, shows a normal update dialog,
 * a forced update dialog or a toast. Both buttons of the forced dialog send the PAGE_FINISH
 * broadcast and close the page. Logout clears stored user data, opens the login entry page and
 * sends the LOGOUT and PAGE_FINISH broadcasts.
 */
package cn.ixnoro.job;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.ixnoro.job.api.APIConfig;
import cn.ixnoro.job.api.ApiClient;
import cn.ixnoro.job.api.ApiResult;
import cn.ixnoro.job.api.JsonHelper;
import cn.ixnoro.job.api.RequestParams;
import cn.ixnoro.job.api.ResponseHandler;
import cn.ixnoro.job.event.AppConfig;
import cn.ixnoro.job.event.Preferences;
import cn.ixnoro.job.util.DownloadUtil;
import cn.ixnoro.job.util.Utils;

import com.gc.materialdesign.widgets.Dialog;

import org.json.JSONObject;

/**
 * 设置
 */
public class PageSetting extends BaseActivity 
{
	private View backButton;
	private View privateButton;
	private View checkVersionButton;
	private View aboutButton;
	private View accountButton;
	private View notReceiveMsgButton;
	
	private TextView versionText;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_setting);
		
		backButton = findViewById(R.id.page_setting_back);
		privateButton = findViewById(R.id.page_setting_private);
		checkVersionButton = findViewById(R.id.page_setting_check_version);
		aboutButton = findViewById(R.id.page_setting_about);
		accountButton = findViewById(R.id.page_setting_account);
		versionText = (TextView) findViewById(R.id.page_setting_version);
		notReceiveMsgButton = findViewById(R.id.page_setting_not_receive_msg);
		
		backButton.setOnClickListener(clickListener);
		privateButton.setOnClickListener(clickListener);
		checkVersionButton.setOnClickListener(clickListener);
		aboutButton.setOnClickListener(clickListener);
		accountButton.setOnClickListener(clickListener);
		notReceiveMsgButton.setOnClickListener(clickListener);

		// The privacy row starts hidden and is shown only when the stored user type equals 1; any
		// other value keeps it hidden.
		privateButton.setVisibility(View.GONE);

		int userType = Preferences.getUserType();

		if (userType == 1) {
			privateButton.setVisibility(View.VISIBLE);
		}
		
		// The app version from AppConfig fills the placeholder in the version string.
		String version = getString(R.string.setting_version, 
				AppConfig.getInstance().getAppVersion());
		versionText.setText(version);
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// One listener serves all six rows and dispatches on the view id; an id not listed
			// falls to default and does nothing.
			switch (v.getId()) {
			case R.id.page_setting_back:
				finish();
				break;
			case R.id.page_setting_private: // 隐私设置
				Intent privateIntent = new Intent(PageSetting.this, PagePrivateSetting.class);
				startActivity(privateIntent);
				break;
			case R.id.page_setting_check_version: // 检查更新
				checkVersion();
				break;
			case R.id.page_setting_about: // 关于
				Intent aboutIntent = new Intent(PageSetting.this, PageAbout.class);
				startActivity(aboutIntent);
				break;
			case R.id.page_setting_not_receive_msg:
				Intent tipIntent = new Intent(PageSetting.this, PageReceiveMsgTip.class);
				startActivity(tipIntent);
				break;
			case R.id.page_setting_account: // 退出登录
				showAccountDialog();
				break;

			default:
				break;
			}

		}
	};

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Cancels requests tagged with this activity, which is the last argument passed in
		// checkVersion.
		ApiClient.getInstance().cancelRequests(this);
	}
	
	/**
	 * 检查版本
	 */
	private void checkVersion()
	{
		showLoading(getString(R.string.loading));
		RequestParams param = Utils.buildCommonParams();
		ApiClient.getInstance().request(APIConfig.API.CheckVersion, param, checkVersionCallback, this);
	}
	
	/**
	 * 检查版本的回调
	 */
	private ResponseHandler checkVersionCallback = new ResponseHandler() 
	{	
		@Override
		public void onSuccess(JSONObject content, RequestParams params) 
		{
			// hideLoading runs first on every response path, matching the showLoading call in
			// checkVersion.
			hideLoading();
			ApiResult result = Utils.handleResponse(PageSetting.this, content);
			if (result == null) {
				return;
			}
			if (result.isSuccess()) {
				JSONObject json = result.getJsonData();
				// The fields read are updateType, content, url and version. content and version go
				// into the dialog text, and url is used only when the user accepts the download.
				int type = JsonHelper.getInt(json, "updateType");
				String message = JsonHelper.getString(json, "content");
				// The pattern is the regex for a backslash followed by n, so the two-character
				// text \n in the server's content becomes a real line break.
				message = message.replaceAll("\\\\n", "\n"); // 还原转义的换行符
				String downloadUrl = JsonHelper.getString(json, "url");
				String version = JsonHelper.getString(json, "version");
				// Any updateType other than 1 or 2 leads to the up-to-date toast.
				if (type == 1) {  // 正常升级
					showUpdateDialog(version, message, downloadUrl);
				} else if (type == 2) {  // 强制升级
					Preferences.setLastCheckVersion(0L);
					showForceUpdateDialog(version, message, downloadUrl);
				} else {
					showToast(R.string.version_is_newest);
				}
			} else {
				showToast(R.string.load_fail);
			}
		}
		@Override
		public void showError(int status) {
			hideLoading();
			showToast(R.string.load_fail);
		}
	};
	
	/**
	 * 显示升级对话框
	 * @param message 对话框内容
	 * @param downloadUrl 下载地址
	 */
	private void showUpdateDialog(String version, String message, final String downloadUrl)
	{
		// The title is formatted with the server's version, and accepting starts the APK download
		// through the application context. No cancel listener is set here, so this page stays
		// open.
		Dialog dialog = new Dialog(this, getString(R.string.version_check_version_title, version), message);
		dialog.setAcceptText(getString(R.string.version_begin_download));
		dialog.setCancelText(getString(R.string.version_download_later));
		dialog.setOnAcceptButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DownloadUtil.downloadApk(JobApplication.getInstance(), downloadUrl);
			}
		});
		dialog.show();
	}
	
	/**
	 * 显示强制升级对话框
	 * @param message 对话框内容
	 * @param downloadUrl 下载地址
	 */
	private void showForceUpdateDialog(String version, String message, final String downloadUrl)
	{
		// Unlike the normal dialog, both buttons here send PAGE_FINISH and finish this page, so
		// declining does not leave the screen usable. Accepting starts the download before
		// closing.
		Dialog dialog = new Dialog(this, getString(R.string.version_check_version_title, version), message);
		dialog.setAcceptText(getString(R.string.version_begin_download));
		dialog.setCancelText(getString(R.string.cancel));

		dialog.setOnAcceptButtonClickListener(
			new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					DownloadUtil.downloadApk(JobApplication.getInstance(), downloadUrl);
					Utils.sendBroadcast2("cn.ixnoro.job.intent.action.PAGE_FINISH");					
					finish();
				}
			}
		);

		dialog.setOnCancelButtonClickListener(
			new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					Utils.sendBroadcast2("cn.ixnoro.job.intent.action.PAGE_FINISH");					
					finish();
				}
			}
		);

		dialog.show();
	}
	
	/**
	 * 显示用户登出确认对话框
	 */
	private void showAccountDialog()
	{
		Dialog dialog = new Dialog(this, getString(R.string.app_name), 
				getString(R.string.setting_account_tip));
		dialog.setAcceptText(getString(R.string.confirm));
		dialog.setCancelText(getString(R.string.cancel));
		// The dialog is not cancelable, so the user must answer with one of its buttons; the
		// cancel listener has an empty body.
		dialog.setCancelable(false);

		dialog.setOnAcceptButtonClickListener(
			new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					logout();
				}
			});

		dialog.setOnCancelButtonClickListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		dialog.show();
	}	
	
	/**
	 * 登出
	 * 1.清空数据 2.跳入登录页面 3.finish 所有页面
	 */
	private void logout() 
	{
		// 清空用户数据
		Preferences.clearUserData();
		
		// 跳入到登录页面
		Intent intent = new Intent(PageSetting.this, PageLoginEntry.class);
		// The login page is started before the LOGOUT and PAGE_FINISH broadcasts are sent; this
		// method does not call finish() itself.
		startActivity(intent);
		
		// 发送登出广播
		Intent logout = new Intent();
		logout.setAction("cn.ixnoro.job.intent.action.LOGOUT");
		sendBroadcast(logout);
		
		// 发送 page finish
		Intent finishPage = new Intent();
		finishPage.setAction("cn.ixnoro.job.intent.action.PAGE_FINISH");
		sendBroadcast(finishPage);
	}

}
