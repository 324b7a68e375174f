/*
 * Lets the user edit an applicant's tags and up to five linked app entries, then saves both to the
 * server. onCreate reads the Applicant and its app list from the intent extras and builds two tag
 * views from four resource categories. It then loads the applicant's stored tag JSON into the
 * shared selectedTags map and draws the app slots. Adding, editing and removing apps happens in
 * PageAddAppInfo under request code 101; onActivityResult applies the change to applicantApps and
 * redraws. Saving turns selectedTags and applicantApps into JSON strings, and a successful reply
 * hands the applicant and the server's app list back to the caller through setResult.
 */
package cn.ixnoro.job;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixnoro.job.api.APIConfig;
import cn.ixnoro.job.api.ApiClient;
import cn.ixnoro.job.api.ResponseHandler;
import cn.ixnoro.job.api.JsonModelMapper;
import cn.ixnoro.job.api.ApiResult;
import cn.ixnoro.job.api.JsonHelper;
import cn.ixnoro.job.api.RequestParams;
import cn.ixnoro.job.image.ImageLoader;
import cn.ixnoro.job.model.Applicant;
import cn.ixnoro.job.model.ApplicantApp;
import cn.ixnoro.job.event.Preferences;
import cn.ixnoro.job.util.Utils;
import cn.ixnoro.job.util.LogUtil;
import cn.ixnoro.job.widget.TagView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Applicant more info activity
 **/
public class PageApplicantExtInfo extends BaseActivity {
    /**
     * Tag passed to LogUtil when building the app JSON throws.
     */
    private static final String logTag = PageApplicantExtInfo.class.getSimpleName();

    private View backButton;
    private View saveButton;
    private View addAppButton;
    /**
     * Five fixed slots: slot n+1 shows applicantApps entry n, so list order and slot position must
     * stay aligned.
     */
    private View app1Container, app2Container, app3Container, app4Container, app5Container;
    private ImageView appIcon1, appIcon2, appIcon3, appIcon4, appIcon5;
    private TextView appName1, appName2, appName3, appName4, appName5;
    private TagView tagView;
    private TagView otherTagView;

    // data
    private Applicant applicant;
    /**
     * Its order sets which slot each app occupies and which index is sent to PageAddAppInfo for
     * editing.
     */
    private ArrayList<ApplicantApp> applicantApps;
    private TagView.TagSelectListener tagSelectListener, otherTagSelectListener;
    /**
     * Maps a "cateId#code" key to the tag's display name, e.g. code "a" in category 2 gives key
     * "2#a". Both tag views and both listeners share this one map, so the five-tag cap counts
     * selections across the two views together.
     */
    private HashMap<String, String> selectedTags = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_applicant_extinfo);

        backButton = findViewById(R.id.page_applicant_extinfo_back);
        saveButton = findViewById(R.id.page_applicant_extinfo_save);
        addAppButton = findViewById(R.id.page_applicant_extinfo_add_app);
        app1Container = findViewById(R.id.page_applicant_extinfo_app1);
        app2Container = findViewById(R.id.page_applicant_extinfo_app2);
        app3Container = findViewById(R.id.page_applicant_extinfo_app3);
        app4Container = findViewById(R.id.page_applicant_extinfo_app4);
        app5Container = findViewById(R.id.page_applicant_extinfo_app5);
        appIcon1 = (ImageView) findViewById(R.id.page_applicant_extinfo_app_icon1);
        appIcon2 = (ImageView) findViewById(R.id.page_applicant_extinfo_app_icon2);
        appIcon3 = (ImageView) findViewById(R.id.page_applicant_extinfo_app_icon3);
        appIcon4 = (ImageView) findViewById(R.id.page_applicant_extinfo_app_icon4);
        appIcon5 = (ImageView) findViewById(R.id.page_applicant_extinfo_app_icon5);
        appName1 = (TextView) findViewById(R.id.page_applicant_extinfo_app_name1);
        appName2 = (TextView) findViewById(R.id.page_applicant_extinfo_app_name2);
        appName3 = (TextView) findViewById(R.id.page_applicant_extinfo_app_name3);
        appName4 = (TextView) findViewById(R.id.page_applicant_extinfo_app_name4);
        appName5 = (TextView) findViewById(R.id.page_applicant_extinfo_app_name5);
        tagView = (TagView) findViewById(R.id.page_applicant_extinfo_tag_label);
        otherTagView = (TagView) findViewById(R.id.page_applicant_extinfo_other_tag_label);

        // One shared listener handles every button and slot, dispatching on the view id.
        backButton.setOnClickListener(clickListener);
        saveButton.setOnClickListener(clickListener);
        addAppButton.setOnClickListener(clickListener);
        app1Container.setOnClickListener(clickListener);
        app2Container.setOnClickListener(clickListener);
        app3Container.setOnClickListener(clickListener);
        app4Container.setOnClickListener(clickListener);
        app5Container.setOnClickListener(clickListener);

        Bundle bundle = getIntent().getExtras();
        // Both extras must be present: initTagViews reads applicant.mJobCate and refreshAppViews
        // iterates applicantApps.
        applicant = (Applicant) bundle.getSerializable("applicant");
        applicantApps = (ArrayList<ApplicantApp>) bundle.getSerializable("applicantApp");

        // initTagViews fills the views with their tag data first; initTags then applies the stored
        // selections, attaches the listeners and draws the apps.
        initTagViews();
        initTags();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Requests are cancelled only when the activity is really finishing, so a plain pause,
        // such as another screen opening on top, leaves a pending save running.
        if (isFinishing()) {
            ApiClient.getInstance().cancelRequests(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 101 is the request code used by both openAddApp and openEditApp.
        if (resultCode == RESULT_OK && data != null && requestCode == 101) {
            String opt = data.getStringExtra("opt");
            // "add" appends, so the new app takes the next free slot; openAddApp opens the editor
            // only while fewer than five apps exist.
            if (opt.equals("add")) {
                ApplicantApp aapp = (ApplicantApp) data.getSerializableExtra("applicantApp");
                applicantApps.add(aapp);

            } else if (opt.equals("update")) {
                ApplicantApp aapp = (ApplicantApp) data.getSerializableExtra("applicantApp");
                // The index is the one openEditApp sent; the -1 default means no index came back,
                // and the update is skipped.
                int index = data.getIntExtra("index", -1);
                if (index > -1) {
                    applicantApps.set(index, aapp);
                }

            } else if (opt.equals("remove")) {
                int index = data.getIntExtra("index", -1);
                if (index > -1) {
                    // remove(int) shifts later entries down, so the redraw moves them into earlier
                    // slots. For example, removing index 1 from three apps moves the former index
                    // 2 into the second slot.
                    applicantApps.remove(index);
                }
            }

            // Redraw after any of the three operations so the slots match the list.
            refreshAppViews();
        }
    }

    /**
     * init tagView and other tagView
     */
    private void initTagViews() {
        ArrayList<TagView.TagData> dataList1 = new ArrayList<TagView.TagData>();
        ArrayList<TagView.TagData> dataList2 = new ArrayList<TagView.TagData>();
        ArrayList<TagView.TagData> dataList3 = new ArrayList<TagView.TagData>();
        ArrayList<TagView.TagData> dataList4 = new ArrayList<TagView.TagData>();

        // cate 1
        String[] tagCode1 = getResources().getStringArray(R.array.tag_code_1);
        String[] tagName1 = getResources().getStringArray(R.array.tag_name_1);
        for (int i = 0, size = tagCode1.length; i < size; i++) {
            // Each key is the category number, "#", then the code, so equal codes in different
            // categories stay distinct, and initTags and submit can split the category back out.
            TagView.TagData label = new TagView.TagData("1#" + tagCode1[i], tagName1[i]);
            dataList1.add(label);
        }
        // cate 2
        String[] tagCode2 = getResources().getStringArray(R.array.tag_code_2);
        String[] tagName2 = getResources().getStringArray(R.array.tag_name_2);
        for (int i = 0, size = tagCode2.length; i < size; i++) {
            TagView.TagData label = new TagView.TagData("2#" + tagCode2[i], tagName2[i]);
            dataList2.add(label);
        }
        // cate 3
        String[] tagCode3 = getResources().getStringArray(R.array.tag_code_3);
        String[] tagName3 = getResources().getStringArray(R.array.tag_name_3);
        for (int i = 0, size = tagCode3.length; i < size; i++) {
            TagView.TagData label = new TagView.TagData("3#" + tagCode3[i], tagName3[i]);
            dataList3.add(label);
        }
        // cate 4
        String[] tagCode4 = getResources().getStringArray(R.array.tag_code_4);
        String[] tagName4 = getResources().getStringArray(R.array.tag_name_4);
        for (int i = 0, size = tagCode4.length; i < size; i++) {
            TagView.TagData label = new TagView.TagData("4#" + tagCode4[i], tagName4[i]);
            dataList4.add(label);
        }

        /* init tag data */
        ArrayList<TagView.TagData> tagList = new ArrayList<TagView.TagData>();
        ArrayList<TagView.TagData> otherTag = new ArrayList<TagView.TagData>();

        // separate to two lists by category: main - the same as applicant.mJobCate, otherwise other
        ArrayList[] allTag={dataList1,dataList2,dataList3,dataList4};
        // Categories are numbered from 1, hence i-1 as the array index. The category equal to
        // applicant.mJobCate goes to the main view and the rest to the other view. If mJobCate is
        // outside 1..4, all four go to the other view.
        for (int i = 1; i <= allTag.length; i++) {
            if (i == applicant.mJobCate) {
               tagList.addAll(allTag[i-1]);
            } else {
              otherTag.addAll(allTag[i-1]);
            }
        }

        tagView.setDatas(tagList);
        otherTagView.setDatas(otherTag);
    }

    private void initTags() {
        // applicant.mTag holds a JSON array of {cateId, code, name} objects, the same shape submit
        // writes. Each entry becomes a key matching the "cateId#code" keys built in initTagViews.
        List<JSONObject> tagList = JsonHelper.toJsonList(applicant.mTag);
        for (int i = 0, size = tagList.size(); i < size; i++) {
            JSONObject json = tagList.get(i);
            int cateId = JsonHelper.getInt(json, "cateId");
            String code = JsonHelper.getString(json, "code");
            String name = JsonHelper.getString(json, "name");
            selectedTags.put(cateId + "#" + code, name);
        }

        // Both views receive the same map, so a saved tag is shown as selected in whichever view
        // holds its key.
        tagView.setSelectedTag(selectedTags);
        // select listener for main job tag view
        tagSelectListener = new TagView.TagSelectListener() {
            @Override
            public void onTagSelected(boolean isSelected, String text, String tag) {
                if(isSelected) {
                    // When five tags are already selected across both views, the label is switched
                    // back off in the view and the map is left unchanged.
                    if(selectedTags.size() >= 5) { // limit selected tag max count 5
                        tagView.setSelectedLabel(tag, false);
                    } else {
                        selectedTags.put(tag, text);
                    }
                } else {
                    // Deselecting removes the key; removing a key that is absent changes nothing.
                    selectedTags.remove(tag);
                }
            }
        };
        tagView.setTagSelectListener(tagSelectListener);

        // select listener for only other tag view
        otherTagView.setSelectedTag(selectedTags);
        otherTagSelectListener = new TagView.TagSelectListener() {
            @Override
            public void onTagSelected(boolean isSelected, String text, String tag) {
                if(isSelected) {
                    if(selectedTags.size() >= 5) { // limit selected tag max count 5
                        // Same cap as the main view, counted on the same shared map.
                        otherTagView.setSelectedLabel(tag, false);
                    } else {
                        selectedTags.put(tag, text);
                    }
                } else {
                    selectedTags.remove(tag);
                }
            }
        };
        otherTagView.setTagSelectListener(otherTagSelectListener);

        // Draws the initial app list passed in the intent.
        refreshAppViews();
    }

    private void refreshAppViews() {
        // hide all first, then show
        app1Container.setVisibility(View.INVISIBLE);
        app2Container.setVisibility(View.INVISIBLE);
        app3Container.setVisibility(View.INVISIBLE);
        app4Container.setVisibility(View.INVISIBLE);
        app5Container.setVisibility(View.INVISIBLE);

        // Only indices 0 to 4 have a slot in showAppItem; any further entry draws nothing.
        for (int i = 0, len = applicantApps.size(); i < len; i++) {
            showAppItem(i, applicantApps.get(i));
        }
    }

    /**
     * Each case shows one slot. An empty icon URL shows the icon_verifying placeholder; otherwise
     * the URL plus its extension is loaded at a 41dp size.
     */
    private void showAppItem(int index, ApplicantApp aapp) {
        String iconUrl = aapp.mAppIconUrl;
        String iconExt = aapp.mAppIconExt;
        switch (index) {
            case 0:
                app1Container.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(iconUrl)) {
                    appIcon1.setImageResource(R.drawable.icon_verifying);
                } else {
                    ImageLoader.getInstance().displayImage(iconUrl + iconExt, appIcon1, Utils.dpToPx(41));
                }
                appName1.setText(aapp.mAppName);
                break;
            case 1:
                app2Container.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(iconUrl)) {
                    appIcon2.setImageResource(R.drawable.icon_verifying);
                } else {
                    ImageLoader.getInstance().displayImage(iconUrl + iconExt, appIcon2, Utils.dpToPx(41));
                }
                appName2.setText(aapp.mAppName);
                break;
            case 2:
                app3Container.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(iconUrl)) {
                    appIcon3.setImageResource(R.drawable.icon_verifying);
                } else {
                    ImageLoader.getInstance().displayImage(iconUrl + iconExt, appIcon3, Utils.dpToPx(41));
                }
                appName3.setText(aapp.mAppName);
                break;
            case 3:
                app4Container.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(iconUrl)) {
                    appIcon4.setImageResource(R.drawable.icon_verifying);
                } else {
                    ImageLoader.getInstance().displayImage(iconUrl + iconExt, appIcon4, Utils.dpToPx(41));
                }
                appName4.setText(aapp.mAppName);
                break;
            case 4:
                app5Container.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(iconUrl)) {
                    appIcon5.setImageResource(R.drawable.icon_verifying);
                } else {
                    ImageLoader.getInstance().displayImage(iconUrl + iconExt, appIcon5, Utils.dpToPx(41));
                }
                appName5.setText(aapp.mAppName);
                break;
        }
    }

    private void openAddApp() {
        // The limit of five matches the number of slots.
        if (applicantApps.size() >= 5) {
            showToast(getString(R.string.applicant_app_max_limit, 5));
        } else {
            Intent intent = new Intent(this, PageAddAppInfo.class);
            startActivityForResult(intent, 101);
        }
    }

    private void openEditApp(int index, ApplicantApp aapp) {
        Intent intent = new Intent(this, PageAddAppInfo.class);
        // The index comes back in the result extras, so onActivityResult knows which entry to
        // update or remove.
        intent.putExtra("index", index);
        intent.putExtra("applicantApp", aapp);
        startActivityForResult(intent, 101);
    }

    /**
     * Builds the tag JSON and the app JSON, then posts both; the reply arrives in apiCallback.
     */
    private void submit() {
        showLoading(getString(R.string.submit_ing));

        RequestParams param = Utils.buildCommonParams();

        // With no tags selected, the empty string is sent rather than a JSON array.
        String tagStr = "";
        if (!selectedTags.isEmpty()) {
            try {
                JSONArray jsonList = new JSONArray();
                Iterator<String> iterator = selectedTags.keySet().iterator();
                while (iterator.hasNext()) {
                    JSONObject json = new JSONObject();
                    String tag = iterator.next(); // cateId#${tagCode}
                    // Splitting on "#" recovers the category and code, e.g. "3#x" gives cateId 3
                    // and code "x".
                    String[] items = tag.split("#");
                    int cateId = Integer.parseInt(items[0]);
                    String tagCode = items[1];
                    String name = selectedTags.get(tag);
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
        // The applicant is updated here so that the object returned to the caller after a
        // successful save carries the new tag string.
        applicant.mTag = tagStr;

        String appInfos = buildAppInfosJson(applicantApps);
        param.put("appInfos", appInfos);

        ApiClient.getInstance().request(APIConfig.API.UpdateApplicantExtInfo, param, apiCallback, this);
    }

    /**
     * Writes one object per app, in list order, with id, dates, name and package. An empty list
     * gives "[]"; if building throws, the exception is logged and "" is returned.
     */
    private String buildAppInfosJson(ArrayList<ApplicantApp> data) {
        String appInfos = "";
        try {
            JSONArray array = new JSONArray();
            for (ApplicantApp aapp : data) {
                JSONObject json = new JSONObject();
                json.put("id", aapp.mId);
                json.put("startDate", aapp.mStartDate);
                json.put("endDate", aapp.mEndDate);
                json.put("appName", aapp.mAppName);
                json.put("appPackageName", aapp.mAppPackageName);
                array.put(json);
            }
            appInfos = array.toString();

        } catch (Exception e) {
            LogUtil.log(logTag, e.toString(), e);
        }
        return appInfos;
    }

    //////////////////////////////////////////////////////////////////////////////////
    /////// CLICK EVENT AND CALLBACK
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each slot edits the entry at its own index; a slot is visible only while an entry
            // exists at that index.
            switch (v.getId()) {
                case R.id.page_applicant_extinfo_back:
                    finish();
                    break;
                case R.id.page_applicant_extinfo_save:
                    submit();
                    break;
                case R.id.page_applicant_extinfo_add_app:
                    openAddApp();
                    break;
                case R.id.page_applicant_extinfo_app1:
                    openEditApp(0, applicantApps.get(0));
                    break;
                case R.id.page_applicant_extinfo_app2:
                    openEditApp(1, applicantApps.get(1));
                    break;
                case R.id.page_applicant_extinfo_app3:
                    openEditApp(2, applicantApps.get(2));
                    break;
                case R.id.page_applicant_extinfo_app4:
                    openEditApp(3, applicantApps.get(3));
                    break;
                case R.id.page_applicant_extinfo_app5:
                    openEditApp(4, applicantApps.get(4));
                    break;
            }
        }
    };

    private ResponseHandler apiCallback = new ResponseHandler() {
        @Override
        public void onSuccess(JSONObject content, RequestParams params) {
            hideLoading();
            // When handleResponse returns null, this handler does nothing further.
            ApiResult result = Utils.handleResponse(PageApplicantExtInfo.this, content);
            if(result != null) {
                if(result.isSuccess()) {
                    showToast(R.string.submit_success);
                    JSONObject json = result.getJsonData();
                    // The local list is replaced by the server's "appList", so the caller receives
                    // the server's version of the apps.
                    applicantApps = JsonModelMapper.parseApplicantApps(JsonHelper.getObjectList(json, "appList"));
                    // update local skype account
                    Preferences.setSkypeAccount(applicant.mSkpeAccount);
                    // return the updated data to the caller
                    Intent intent = new Intent();
                    // The caller gets the data under the same keys this activity read in onCreate.
                    intent.putExtra("applicant", applicant);
                    intent.putExtra("applicantApp", applicantApps);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    showToast(R.string.submit_fail);
                }
            }
        }
        @Override
        public void showError(int status) {
            // On a request error the screen stays open, so the user can try saving again.
            hideLoading();
            showToast(R.string.submit_fail);
        }
    };
}
