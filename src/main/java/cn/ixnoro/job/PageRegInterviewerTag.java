/*
 * Final step of interviewer registration: it takes the profile fields gathered on earlier pages
 * from the intent extras, shows selectable tags for up to three job categories, and sends
 * everything in one register request. Tags for each category come from paired resource arrays and
 * are merged into one map keyed "category#code". The TagView callback keeps selectedTags in step
 * with the user's choices, and submit splits those keys back into category and code to build a
 * JSON array. An upload broadcast can replace the icon fields while the page is open, because
 * submit reads the fields only when it runs.
 */
package cn.ixnoro.job;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import cn.ixnoro.job.api.APIConfig;
import cn.ixnoro.job.api.ResponseHandler;
import cn.ixnoro.job.api.ApiClient;
import cn.ixnoro.job.api.JsonModelMapper;
import cn.ixnoro.job.api.ApiResult;
import cn.ixnoro.job.api.JsonHelper;
import cn.ixnoro.job.api.RequestParams;
import cn.ixnoro.job.event.AppConfig;
import cn.ixnoro.job.util.Utils;
import cn.ixnoro.job.widget.TagView;

import com.gc.materialdesign.views.ButtonRectangle;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PageRegInterviewerTag extends BaseActivity {
	
	private View backButton;
	private TagView tagView;
	private ButtonRectangle submitButton;
	
	/**
	 * Filled from the extras in onCreate. If there are no extras they stay null, and submit sends
	 * them unchanged.
	 */
	private String account, pwd, inviteCode, iconUrl, iconExt, realName, job, company, intro,
						jobCode1, jobCode2, jobCode3;
	/**
	 * A value of 0 (the default when an extra is absent) means no category. loadTags skips any
	 * value that is not above 0, and loadTagsByCate only knows the ids 1 to 4.
	 */
	private int jobCate1, jobCate2, jobCate3;
	
	/**
	 * The key is the category id, "#", then the tag code, and the value is the display name. For
	 * example, code c in category 2 is stored under "2#c". The prefix keeps equal codes from
	 * different categories apart.
	 */
	private HashMap<String, String> selectedTags;
	private TagView.TagSelectListener tagSelectListener;
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch(v.getId()){
				case R.id.page_reg_interviewer_tag_back:
					finish();
					break;
				case R.id.page_reg_interviewer_tag_btn:
					submit();
					break;
			}
		}
	};
	
	private ResponseHandler registerCallback = new ResponseHandler() {
		@Override
		public void onSuccess(JSONObject obj, RequestParams params) {
			hideLoading();
			// handleResponse may return null, and then nothing more happens here because the
			// loading indicator is already hidden.
			ApiResult result = Utils.handleResponse(PageRegInterviewerTag.this, obj);

			if (result != null) {
				if (result.isSuccess()) {
					// The user object from the response is saved before the main page is started.
					JsonModelMapper.saveUserInfo(JsonHelper.getObject(result.getJsonData(), "user"));
					Intent mainIntent = new Intent(PageRegInterviewerTag.this, PageInterviewerMain.class);
					startActivity(mainIntent);
					Utils.sendBroadcast2("cn.ixnoro.job.intent.action.PAGE_FINISH");
					AppConfig.getInstance().setHasHandleLogout(false);
				} else {
					showToast(R.string.reg_fail);
				}
			}
		}

		@Override
		public void showError(int statusCode) {
			hideLoading();
			showToast(R.string.reg_fail);
		}
	};
	
	/**
	 * Replaces the icon URL and extension received in the extras with the ones from a finished
	 * upload; the last broadcast received before submit wins.
	 */
	private BroadcastReceiver uploadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("cn.ixnoro.job.intent.action.REG_UPLOAD_IMAGE")) {
				iconUrl = intent.getStringExtra("iconUrl");
				iconExt = intent.getStringExtra("iconExt");
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			registerReceiver(uploadReceiver, buildUploadFilter(),
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(uploadReceiver, buildUploadFilter());
		}
		
		setContentView(R.layout.page_reg_interviewer_tag);
		backButton = findViewById(R.id.page_reg_interviewer_tag_back);
		tagView = (TagView) findViewById(R.id.page_reg_interviewer_tag_label);
		submitButton = (ButtonRectangle) findViewById(R.id.page_reg_interviewer_tag_btn);
		
		backButton.setOnClickListener(clickListener);
		submitButton.setOnClickListener(clickListener);
		
		// Without extras, every registration field keeps its default of null or 0.
		Bundle bundle = getIntent().getExtras();
		if(bundle != null) {
			account = bundle.getString("account");
			pwd = bundle.getString("pwd");
			inviteCode = bundle.getString("inviteCode");
			iconUrl = bundle.getString("iconUrl");
			iconExt = bundle.getString("iconExt");
			realName = bundle.getString("realName");
			job = bundle.getString("job");
			company = bundle.getString("company");
			intro = bundle.getString("intro");
			jobCode1 = bundle.getString("jobCode1");
			jobCode2 = bundle.getString("jobCode2");
			jobCode3 = bundle.getString("jobCode3");
			jobCate1 = bundle.getInt("jobCate1", 0);
			jobCate2 = bundle.getInt("jobCate2", 0);
			jobCate3 = bundle.getInt("jobCate3", 0);
		}
		
		selectedTags = new HashMap<String, String>();
		// Selecting a tag again only overwrites the same key, and deselecting removes it by its
		// composite key, so the map never holds duplicates.
		tagSelectListener = new TagView.TagSelectListener() {
			@Override
			public void onTagSelected(boolean selected, String tagName, String tagCode) {
				if(selected) {
					selectedTags.put(tagCode, tagName);
				} else {
					selectedTags.remove(tagCode);
				}
			}
		};
		tagView.setTagSelectListener(tagSelectListener);
		
		// Runs last because it needs the jobCate fields read above and the TagView set up.
		loadTags();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the registration made in onCreate, and cancels requests sent with this activity
		// so registerCallback does not run after destroy.
		unregisterReceiver(uploadReceiver);
		ApiClient.getInstance().cancelRequests(this);
	}

	/**
	 * If two categories are the same, for example jobCate1 = jobCate2 = 1, the second putAll only
	 * rewrites the same keys. Tags are shown in HashMap iteration order, not in resource order.
	 */
	private void loadTags() {
		HashMap<String, String> dataMap = new HashMap<String, String>();
		if(jobCate1 > 0) {
			dataMap.putAll(loadTagsByCate(jobCate1));
		}
		if(jobCate2 > 0) {
			dataMap.putAll(loadTagsByCate(jobCate2));
		}
		if (jobCate3 > 0) {
			dataMap.putAll(loadTagsByCate(jobCate3));
		}
		
		ArrayList<TagView.TagData> dataList = new ArrayList<TagView.TagData>();
		for (String key : dataMap.keySet()) {
			TagView.TagData tl = new TagView.TagData(key, dataMap.get(key));
			dataList.add(tl);
		}
		tagView.setDatas(dataList);
	}
	
	/**
	 * Code and name arrays are paired by index, and the loop length comes from the code array. Any
	 * cateId other than 1 to 4 returns an empty map.
	 */
	private HashMap<String, String> loadTagsByCate(int cateId) {
		HashMap<String, String> dataMap = new HashMap<String, String>();
		switch (cateId) {
		case 1:
			String tagCode1[] = getResources().getStringArray(R.array.tag_code_1);
			String tagName1[] = getResources().getStringArray(R.array.tag_name_1);
			int size = tagCode1.length;
			for (int i = 0; i < size; i++) {
				dataMap.put("1#" + tagCode1[i], tagName1[i]);
			}
			break;
		case 2:
			String tagCode2[] = getResources().getStringArray(R.array.tag_code_2);
			String tagName2[] = getResources().getStringArray(R.array.tag_name_2);
			size = tagCode2.length;
			for (int i = 0; i < size; i++) {
				dataMap.put("2#" + tagCode2[i], tagName2[i]);
			}
			break;
		case 3:
			String tagCode3[] = getResources().getStringArray(R.array.tag_code_3);
			String tagName3[] = getResources().getStringArray(R.array.tag_name_3);
			size = tagCode3.length;
			for (int i = 0; i < size; i++) {
				dataMap.put("3#" + tagCode3[i], tagName3[i]);
			}
			break;
		case 4:
			String tagCode4[] = getResources().getStringArray(R.array.tag_code_4);
			String tagName4[] = getResources().getStringArray(R.array.tag_name_4);
			size = tagCode4.length;
			for (int i = 0; i < size; i++) {
				dataMap.put("4#" + tagCode4[i], tagName4[i]);
			}
			break;
		}
		return dataMap;
	}

	private void submit() {
		showLoading(getString(R.string.submit_ing));
		
		RequestParams param = Utils.buildCommonParams();
		param.put("account", account);
		param.put("pwd", pwd);
		param.put("userType", 2);
		param.put("iconUrl", iconUrl);
		param.put("iconExt", iconExt);
		param.put("realName", realName);
		param.put("job", job);
		param.put("company", company);
		param.put("inviteCode", inviteCode);
		param.put("introdution", intro);
		param.put("jobOne", jobCode1);
		param.put("jobTwo", jobCode2);
		param.put("jobThree", jobCode3);
		param.put("jobCate1", jobCate1);
		param.put("jobCate2", jobCate2);
		param.put("jobCate3", jobCate3);
		
		// Stays empty when no tag is selected or when building the JSON throws.
		String tagStr = "";
		if(!selectedTags.isEmpty()) {
			try {
				JSONArray jsonList = new JSONArray();
				for (String key : selectedTags.keySet()) {
					JSONObject json = new JSONObject();
					// Splitting on "#" recovers the parts. For example, "3#c" gives cateId 3 and
					// code "c".
					String items[] = key.split("#");
					int cateId = Integer.parseInt(items[0]);
					String tagCode = items[1];
					String name = selectedTags.get(key);
					json.put("cateId", cateId);
					json.put("code", tagCode);
					json.put("name", name);
					jsonList.put(json);
				}
				tagStr = jsonList.toString();
			} catch (Exception e) {
			}
		}
		
		param.put("tag", tagStr);
		// The activity is passed with the request so that onDestroy can cancel it; the reply goes
		// to registerCallback.
		ApiClient.getInstance().request(APIConfig.API.Register, param, registerCallback, this);
	}

	/**
	 * Matches only the upload action, the same one onReceive checks.
	 */
	private IntentFilter buildUploadFilter(){
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.ixnoro.job.intent.action.REG_UPLOAD_IMAGE");
		return filter;
	}
}
