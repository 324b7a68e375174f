/*
 * Records page views as ActionLog rows through JobRepository and later uploads them in batches.
 * uploadActionLogs takes the date returned by getLatestAction and loads that date's rows. It
 * converts them to a JSON array and sends it as the "log" parameter. Only when the server answers
 * with resultCode 100 does it delete rows below the batch's largest record id. A failed request or
 * a JSON error leaves the stored rows in place for the next upload.
 */
package cn.ixnoro.job.statistics;

import android.text.TextUtils;

import cn.ixnoro.job.api.APIConfig;
import cn.ixnoro.job.api.ApiClient;
import cn.ixnoro.job.api.JsonHelper;
import cn.ixnoro.job.api.RequestParams;
import cn.ixnoro.job.api.ResponseHandler;
import cn.ixnoro.job.category.JobRepository;
import cn.ixnoro.job.event.AppConfig;
import cn.ixnoro.job.event.Preferences;
import cn.ixnoro.job.util.DateUtil;
import cn.ixnoro.job.util.Utils;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActionLogger {
	/**
	 * 记录页面浏览情况。
	 */
	public static void logPageView(String pageName) {
		ActionLog al = new ActionLog();
		
		al.userToken = Preferences.getToken();
		al.userName = Preferences.getUserName();
		al.versionName = AppConfig.getInstance().getAppVersion();
		al.actionType = "PageView";
		al.actionName = pageName;
		al.actionValue = "";
		al.actionTime = System.currentTimeMillis();
		// The date string is derived from the same timestamp stored in actionTime, so the two
		// fields always agree.
		String date = DateUtil.format2(new Date(al.actionTime), "yyyy-MM-dd");
		al.actionDate = date;
		
		JobRepository.getInstance().saveActionLog(al);
	}
	
	/**
	 * 上报操作日志。
	 */
	public static void uploadActionLogs() {
		String uploadDate = JobRepository.getInstance().getLatestAction();
		if (!TextUtils.isEmpty(uploadDate)) {
			ArrayList<ActionLog> data = JobRepository.getInstance().getActionLogs(uploadDate);
			if (data != null && data.size() > 0) {
				// maxId is computed before the asynchronous request and captured as final. The
				// later deletion is bounded by ids that were actually sent, not by rows inserted
				// while the request was pending.
				final int maxId = findMaxId(data);
				JSONArray json = toJsonArray(data);
				if (json != null && json.length() > 0) {
					RequestParams param = Utils.buildCommonParams();
					param.put("log", json.toString());
					ApiClient.getInstance().request(APIConfig.API.UploadActionLog, param, new ResponseHandler() {
						@Override
						public void onSuccess(JSONObject content, RequestParams params) {
							if (JsonHelper.getInt(content, "resultCode") == 100) {
								JobRepository.getInstance().deleteActionLogsBefore(maxId);
							}
						}
						
						@Override
						public void showError(int resultCode) {
						}
					});
				}
			}
		}
	}
	
	/**
	 * ArrayList转JSON数组。
	 */
	private static JSONArray toJsonArray(ArrayList<ActionLog> data) {
		JSONArray array = null;
		try {
			array = new JSONArray();
			for (ActionLog al : data) {
				JSONObject json = new JSONObject();
				json.put("userToken", al.userToken);
				json.put("userName", al.userName);
				json.put("versionName", al.versionName);
				json.put("actionType", al.actionType);
				json.put("actionName", al.actionName);
				json.put("actionValue", al.actionValue);
				json.put("actionTime", al.actionTime);
				json.put("actionDate", al.actionDate);
				array.put(json);
			}
		} catch (Exception e) {
			// A JSON error on any row discards the whole array. The caller then skips the upload,
			// and every row stays stored.
			array = null;
		}
		return array;
	}

	/**
	 * 找到最大的记录Id。
	 */
	private static int findMaxId(ArrayList<ActionLog> data) {
		// Starts at 0, so an empty list yields 0. uploadActionLogs only calls it with a non-empty
		// list.
		int maxId = 0;
		for (ActionLog al : data) {
			if (al.recordId > maxId) {
				maxId = al.recordId;
			}
		}
		return maxId;
	}
}
