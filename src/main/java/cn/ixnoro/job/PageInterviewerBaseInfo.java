/*
 * Lets an interviewer edit their profile and send it to the server. The screen is filled from an
 * Interviewer and a career list passed in the launching Intent. Careers and job categories are
 * edited on sub-screens whose results come back through onActivityResult. The avatar comes from
 * the camera (then a crop step) or from a gallery pick, and is decoded off the main thread. Tag
 * choices are kept in selectedTags under "cateId#code" keys and turned into a JSON string on save.
 * Saving checks the required fields, then either submits at once or first fetches an upload token
 * and uploads the new avatar; success writes some values to Preferences and returns the updated
 * data.
 */
package cn.ixnoro.job;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixnoro.job.api.APIConfig;
import cn.ixnoro.job.api.ResponseHandler;
import cn.ixnoro.job.api.ApiClient;
import cn.ixnoro.job.api.JsonModelMapper;
import cn.ixnoro.job.api.ApiResult;
import cn.ixnoro.job.api.JsonHelper;
import cn.ixnoro.job.api.RequestParams;
import cn.ixnoro.job.image.ImageLoader;
import cn.ixnoro.job.model.Career;
import cn.ixnoro.job.model.Interviewer;
import cn.ixnoro.job.event.AppConfig;
import cn.ixnoro.job.event.Preferences;
import cn.ixnoro.job.util.Utils;
import cn.ixnoro.job.category.JobRepository;
import cn.ixnoro.job.util.BitmapUtil;
import cn.ixnoro.job.util.LogUtil;
import cn.ixnoro.job.widget.ItemCareerView;
import cn.ixnoro.job.widget.ProgressPieDialog;
import cn.ixnoro.job.widget.TagView;

import com.a.a.b.h;
import com.a.a.b.i;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Must be started with an "interviewer" extra holding a serializable Interviewer and may carry a
 * "careerList" ArrayList of Career; finishing with RESULT_OK hands both back under the same keys.
 */
public class PageInterviewerBaseInfo extends BaseActivity {

    private final static String TAG = PageInterviewerBaseInfo.class.getSimpleName();

    private View backButton;

    private View saveButton;

    private ImageView iconView;

    private EditText nameEdit;

    private EditText jobEdit;

    private EditText companyEdit;

    private EditText skypeEdit;

    private EditText introEdit;

    private View addCareerButton;

    private LinearLayout careerListLayout;

    private View editJobButton;

    private TextView jobText;

    private TagView tagView;

    private EditText wechatEdit;

    private EditText weiboEdit;

    private Interviewer interviewer;

    private ArrayList<Career> careers;

    private LoadIconTask loadIconTask;

    private String imagePath;

    private ProgressPieDialog progressDialog;

    private TagView.TagSelectListener tagSelectListener;

    /**
     * Selected tags, keyed "cateId#code" and mapping to the tag's display name; the part before
     * '#' must parse as an int, because applyJobChange and onSaveClicked split the key and parse
     * it.
     */
    private HashMap<String, String> selectedTags = new HashMap<String, String>();

    /**
     * Filled from the upload-token response together with uploadedExtName; submitInterviewer sends
     * both only when both are non-empty, so the icon fields go out only after a token was
     * received.
     */
    private String uploadedImagePath;

    private String uploadedExtName;

    /**
     * The decoded avatar, kept so uploadImage can compress it into JPEG bytes.
     */
    private Bitmap avatarBitmap;

    /**
     * Becomes true only after a picked or cropped image decodes; onSaveClicked reads it to choose
     * between token-then-upload-then-submit and a direct submit.
     */
    private boolean iconChanged = false;

    /**
     * Volatile because onPause writes it on the main thread while the cancel check given to the
     * upload options reads it.
     */
    private volatile boolean uploadCancelled = false;

    /**
     * Dispatches by view id; request code 100 opens the career editor and 101 the job picker, and
     * their results come back to onActivityResult.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.page_interviewer_baseinfo_back:
                    finish();
                    break;
                case R.id.page_interviewer_baseinfo_save:
                    onSaveClicked();
                    break;
                case R.id.page_interviewer_baseinfo_icon:
                    showIconPicker();
                    break;
                case R.id.page_interviewer_baseinfo_add_career: {
                    Intent intent = new Intent(PageInterviewerBaseInfo.this, PageInterviewerCareer.class);
                    startActivityForResult(intent, 100);
                    break;
                }
                case R.id.page_interviewer_baseinfo_edit_job: {
                    Intent intent = new Intent(PageInterviewerBaseInfo.this, PageInterviewerJob.class);
                    // Sends the current three category ids and job codes so the job screen can
                    // show them; it returns its choice under the same keys.
                    intent.putExtra("jobCate1", interviewer.mJobCate1);
                    intent.putExtra("jobCate2", interviewer.mJobCate2);
                    intent.putExtra("jobCate3", interviewer.mJobCate3);
                    intent.putExtra("jobCode1", interviewer.mJob1);
                    intent.putExtra("jobCode2", interviewer.mJob2);
                    intent.putExtra("jobCode3", interviewer.mJob3);
                    startActivityForResult(intent, 101);
                    break;
                }
            }
        }
    };

    /**
     * Each career row carries its Career as the view tag (set in refreshCareerList) and opens the
     * editor with request code 100, the same code used for adding, so the returned "opt" value
     * tells the cases apart.
     */
    private View.OnClickListener careerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Career career = (Career) v.getTag();
            Intent intent = new Intent(PageInterviewerBaseInfo.this, PageInterviewerCareer.class);
            intent.putExtra("career", career);
            startActivityForResult(intent, 100);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_interviewer_baseinfo);

        backButton = findViewById(R.id.page_interviewer_baseinfo_back);
        saveButton = findViewById(R.id.page_interviewer_baseinfo_save);
        iconView = (ImageView) findViewById(R.id.page_interviewer_baseinfo_icon);
        nameEdit = (EditText) findViewById(R.id.page_interviewer_baseinfo_name);
        jobEdit = (EditText) findViewById(R.id.page_interviewer_baseinfo_job);
        companyEdit = (EditText) findViewById(R.id.page_interviewer_baseinfo_company);
        skypeEdit = (EditText) findViewById(R.id.page_interviewer_baseinfo_skype_account);
        introEdit = (EditText) findViewById(R.id.page_interviewer_baseinfo_desc);
        addCareerButton = findViewById(R.id.page_interviewer_baseinfo_add_career);
        careerListLayout = (LinearLayout) findViewById(R.id.page_interviewer_baseinfo_career_list);
        editJobButton = findViewById(R.id.page_interviewer_baseinfo_edit_job);
        jobText = (TextView) findViewById(R.id.page_interviewer_baseinfo_job_txt);
        tagView = (TagView) findViewById(R.id.page_interviewer_baseinfo_tag_label);
        wechatEdit = (EditText) findViewById(R.id.page_interviewer_baseinfo_wechat);
        weiboEdit = (EditText) findViewById(R.id.page_interviewer_baseinfo_weibo);

        backButton.setOnClickListener(clickListener);
        saveButton.setOnClickListener(clickListener);
        iconView.setOnClickListener(clickListener);
        addCareerButton.setOnClickListener(clickListener);
        editJobButton.setOnClickListener(clickListener);

        // getExtras must not be null here, since the next line reads from it straight away.
        Bundle bundle = getIntent().getExtras();
        interviewer = (Interviewer) bundle.getSerializable("interviewer");
        careers = (ArrayList<Career>) bundle.getSerializable("careerList");
        // Restores the three image Uris when the activity is recreated while the camera, gallery
        // or crop screen was in front; without them, the 102 to 104 branches of onActivityResult
        // would read null Uris.
        if (savedInstanceState != null) {
            pickUri = savedInstanceState.getParcelable("pickUri");
            cameraUri = savedInstanceState.getParcelable("cameraUri");
            cropUri = savedInstanceState.getParcelable("cropUri");
        }

        // When the field gains focus, moves the caret to the end of any existing text; the next
        // three fields get the same handler, while intro, WeChat and Weibo do not.
        nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    String txt = nameEdit.getText().toString();
                    if (!TextUtils.isEmpty(txt)) {
                        nameEdit.setSelection(txt.length());
                    }
                }
            }
        });

        jobEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    String txt = jobEdit.getText().toString();
                    if (!TextUtils.isEmpty(txt)) {
                        jobEdit.setSelection(txt.length());
                    }
                }
            }
        });

        companyEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    String txt = companyEdit.getText().toString();
                    if (!TextUtils.isEmpty(txt)) {
                        companyEdit.setSelection(txt.length());
                    }
                }
            }
        });

        skypeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    String txt = skypeEdit.getText().toString();
                    if (!TextUtils.isEmpty(txt)) {
                        skypeEdit.setSelection(txt.length());
                    }
                }
            }
        });

        // Runs after the extras are read, because populateFields reads interviewer and careers.
        populateFields();
    }

    /**
     * Tears down only when the activity is finishing, so pausing to open the camera or a
     * sub-screen leaves work running. Setting uploadCancelled makes the upload's cancel check
     * return true, and the API requests tagged with this activity are cancelled.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (isFinishing()) {
            uploadCancelled = true;
            cancelIconLoad();
            hideProgress();
            ApiClient.getInstance().cancelRequests(this);
        }
    }

    /**
     * Applies the result of the career editor: "add" appends (creating the list if needed), while
     * "upadte" and "remove" look up the first career with the same mCareerId and replace or delete
     * it. The opt strings are compared literally, and the list is redrawn after any of them.
     */
    private void applyCareerChange(Career career, String opt) {
        if (opt.equals("add")) {
            if (careers == null) {
                careers = new ArrayList<Career>();
            }
            careers.add(career);
        } else if (opt.equals("upadte")) {
            int index = 0;
            int size = careers.size();
            for (int i = 0; i < size; i++) {
                if (careers.get(i).mCareerId == career.mCareerId) {
                    index = i;
                    break;
                }
            }
            careers.set(index, career);
        } else if (opt.equals("remove")) {
            int index = 0;
            int size = careers.size();
            for (int i = 0; i < size; i++) {
                if (careers.get(i).mCareerId == career.mCareerId) {
                    index = i;
                    break;
                }
            }
            careers.remove(index);
        }
        refreshCareerList();
    }

    /**
     * Keeps only the tags whose category is still chosen, then stores the new categories and
     * codes. Example: selected keys "1#x" and "4#y" with new categories 1, 2, 0 leaves only "1#x".
     */
    private void applyJobChange(int jobCate1, int jobCate2, int jobCate3, String jobCode1, String jobCode2, String jobCode3) {
        try {
            // Keys are gathered first and removed afterwards, because removing from a HashMap
            // while iterating its keySet would throw ConcurrentModificationException.
            ArrayList<String> removeKeys = new ArrayList<String>();
            for (String key : selectedTags.keySet()) {
                int cid = Integer.parseInt(key.split("#")[0]);
                if (cid == jobCate1 || cid == jobCate2 || cid == jobCate3) {
                    //不删除
                } else {
                    removeKeys.add(key);
                }
            }
            for (String key : removeKeys) {
                selectedTags.remove(key);
            }
            interviewer.mJobCate1 = jobCate1;
            interviewer.mJobCate2 = jobCate2;
            interviewer.mJobCate3 = jobCate3;

            interviewer.mJob1 = jobCode1;
            interviewer.mJob2 = jobCode2;
            interviewer.mJob3 = jobCode3;
            // Passing false rebuilds the tag list without reloading the selection from
            // interviewer.mTag, so the pruned selectedTags is what gets shown.
            refreshTags(false);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                Career career = (Career) data.getSerializableExtra("career");
                String opt = data.getStringExtra("opt");
                applyCareerChange(career, opt);
            } else if (requestCode == 101) {
                // A missing category comes back as 0, which refreshTags treats as no category,
                // because it loads tags only for ids above 0.
                int jobCate1 = data.getIntExtra("jobCate1", 0);
                int jobCate2 = data.getIntExtra("jobCate2", 0);
                int jobCate3 = data.getIntExtra("jobCate3", 0);

                String jobCode1 = data.getStringExtra("jobCode1");
                String jobCode2 = data.getStringExtra("jobCode2");
                String jobCode3 = data.getStringExtra("jobCode3");
                applyJobChange(jobCate1, jobCate2, jobCate3, jobCode1, jobCode2, jobCode3);
            } else if (requestCode == 103) { //选择图片
                // The gallery result is read from the file passed as "output" in pickImage, not
                // from the returned data Intent. It is decoded directly, since that request
                // already asked for a crop.
                imagePath = pickUri.toString();
                loadIconBitmap();
            } else if (requestCode == 102) { //拍摄图片
                // Announces the captured file to the media scanner, then sends the same file to
                // the crop screen; only the crop result (104) is decoded.
                Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");  //扫描SD卡
                intent.setData(cameraUri);
                sendBroadcast(intent);
                cropImage();
            } else if (requestCode == 104) {
                imagePath = cropUri.toString();
                loadIconBitmap();
            }
        }
    }

    /**
     * These three Uris point at cache files created before each screen is launched. They survive
     * recreation through onSaveInstanceState and the restore in onCreate.
     */
    private Uri pickUri;

    private Uri cameraUri;

    private Uri cropUri;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("pickUri", pickUri);
        outState.putParcelable("cameraUri", cameraUri);
        outState.putParcelable("cropUri", cropUri);
    }

    /**
     * Asks the crop screen for a 1:1 crop of the camera photo, scaled to 500 by 500 and written as
     * JPEG to a new cache file. cropUri is replaced before launch, and the result arrives with
     * request code 104.
     */
    private void cropImage() {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(cameraUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 500);
        intent.putExtra("outputY", 500);
        intent.putExtra("scale", true);

        // File names follow "Job-" plus the current time in milliseconds plus ".jpg"; openCamera
        // and pickImage build theirs the same way.
        long now = System.currentTimeMillis();
        String fileName = "Job-" + String.valueOf(now) + ".jpg";
        File imgFile = new File(Utils.getImageCacheDir(), fileName);
        try {
            imgFile.deleteOnExit();
            imgFile.createNewFile();
        } catch (Exception e) {

        }
        cropUri = Uri.fromFile(imgFile);
        intent.putExtra("output", cropUri);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, 104);
    }

    /**
     * Rebuilds the tag choices from the tag sets of each category above 0. With init true, it
     * first loads the saved selection from the JSON in interviewer.mTag. It then applies
     * selectedTags to the view, installs a listener that mirrors each toggle back into
     * selectedTags, and rebuilds the job label.
     */
    private void refreshTags(boolean init) {
        HashMap<String, String> dataMap = new HashMap<String, String>();
        if (interviewer.mJobCate1 > 0) {
            dataMap.putAll(getTagsForCate(interviewer.mJobCate1));
        }
        if (interviewer.mJobCate2 > 0) {
            dataMap.putAll(getTagsForCate(interviewer.mJobCate2));
        }
        if (interviewer.mJobCate3 > 0) {
            dataMap.putAll(getTagsForCate(interviewer.mJobCate3));
        }

        ArrayList<TagView.TagData> dataList = new ArrayList<TagView.TagData>();
        // Iterates a HashMap, so the order of the tags does not follow the order of the resource
        // arrays.
        for (String key : dataMap.keySet()) {
            TagView.TagData tl = new TagView.TagData(key, dataMap.get(key));
            dataList.add(tl);
        }
        tagView.setDatas(dataList);
        if (init) {
            // mTag is the JSON array string built in onSaveClicked. Each object's cateId and code
            // rebuild the "cateId#code" key, so saved tags show as selected.
            List<JSONObject> tagList = JsonHelper.toJsonList(interviewer.mTag);
            int size = tagList.size();
            for (int i = 0; i < size; i++) {
                JSONObject json = tagList.get(i);
                int cateId = JsonHelper.getInt(json, "cateId");
                String code = JsonHelper.getString(json, "code");
                String name = JsonHelper.getString(json, "name");
                selectedTags.put(String.valueOf(cateId) + "#" + code, name);
            }
        }
        tagView.setSelectedTag(selectedTags);
        tagSelectListener = new TagView.TagSelectListener() {
            @Override
            public void onTagSelected(boolean isSelected, String text, String tag) {
                if (isSelected) {
                    selectedTags.put(tag, text);
                } else {
                    selectedTags.remove(tag);
                }
            }
        };
        tagView.setTagSelectListener(tagSelectListener);

        // Joins the names of the non-empty job codes with commas and trims the trailing comma.
        // Example: codes 1 and 3 set and code 2 empty gives "Name1,Name3", and no codes give "".
        String jobLabel = "";
        if (!TextUtils.isEmpty(interviewer.mJob1)) {
            jobLabel += JobRepository.getInstance().getJobName(interviewer.mJob1);
            jobLabel += ",";
        }
        if (!TextUtils.isEmpty(interviewer.mJob2)) {
            jobLabel += JobRepository.getInstance().getJobName(interviewer.mJob2);
            jobLabel += ",";
        }
        if (!TextUtils.isEmpty(interviewer.mJob3)) {
            jobLabel += JobRepository.getInstance().getJobName(interviewer.mJob3);
            jobLabel += ",";
        }

        if (!TextUtils.isEmpty(jobLabel)) {
            jobLabel = jobLabel.substring(0, jobLabel.length() - 1);
        }
        jobText.setText(jobLabel);
    }


    /**
     * Maps category ids 1 to 4 onto paired code and name string arrays. Each key is prefixed with
     * the id and '#'; any other id gives an empty map. Each name array must be at least as long as
     * its code array, because it is read at the same index.
     */
    private HashMap<String, String> getTagsForCate(int cateId) {
        HashMap<String, String> dataMap = new HashMap<String, String>();
        switch (cateId) {
            case 1: {
                String[] tagCode1 = getResources().getStringArray(R.array.tag_code_1);
                String[] tagName1 = getResources().getStringArray(R.array.tag_name_1);
                int size = tagCode1.length;
                for (int i = 0; i < size; i++) {
                    dataMap.put("1#" + tagCode1[i], tagName1[i]);
                }
                break;
            }
            case 2: {
                String[] tagCode2 = getResources().getStringArray(R.array.tag_code_2);
                String[] tagName2 = getResources().getStringArray(R.array.tag_name_2);
                int size = tagCode2.length;
                for (int i = 0; i < size; i++) {
                    dataMap.put("2#" + tagCode2[i], tagName2[i]);
                }
                break;
            }
            case 3: {
                String[] tagCode3 = getResources().getStringArray(R.array.tag_code_3);
                String[] tagName3 = getResources().getStringArray(R.array.tag_name_3);
                int size = tagCode3.length;
                for (int i = 0; i < size; i++) {
                    dataMap.put("3#" +tagCode3[i], tagName3[i]);
                }
                break;
            }
            case 4: {
                String[] tagCode4 = getResources().getStringArray(R.array.tag_code_4);
                String[] tagName4 = getResources().getStringArray(R.array.tag_name_4);
                int size = tagCode4.length;
                for (int i = 0; i < size; i++) {
                    dataMap.put("4#" +tagCode4[i], tagName4[i]);
                }
                break;
            }
        }
        return dataMap;
    }

    /**
     * Shows the icon from mIconUrl + "_200" + mIconExt at 61dp converted to pixels, or the default
     * drawable when the URL is empty. Focus moves to the Skype field when it is empty, since
     * onSaveClicked requires it. refreshTags(true) loads the saved tag selection.
     */
    private void populateFields() {
        String iconUrl = interviewer.mIconUrl;
        String iconExt = interviewer.mIconExt;
        if (TextUtils.isEmpty(iconUrl)) {
            iconView.setImageResource(R.drawable.icon_default_user_big);
        } else {
            iconUrl = iconUrl + "_200" + iconExt;

            ImageLoader.getInstance().displayImage(iconUrl, iconView, Utils.dpToPx(61));
        }
        nameEdit.setText(interviewer.mName);
        jobEdit.setText(interviewer.mJob);
        companyEdit.setText(interviewer.mCompany);
        skypeEdit.setText(interviewer.mSkypeAccount);
        if (TextUtils.isEmpty(interviewer.mSkypeAccount)) {
            skypeEdit.requestFocus();
        }
        introEdit.setText(interviewer.mIntro);
        refreshCareerList();
        refreshTags(true);
        wechatEdit.setText(interviewer.mWechat);
        weiboEdit.setText(interviewer.mWeibo);
    }

    /**
     * Redraws every career row from scratch. setCareer gets false only for the last row, so for
     * three careers it gets true, true, false.
     */
    private void refreshCareerList() {
        careerListLayout.removeAllViews();
        if (careers != null && careers.size() > 0) {
            int size = careers.size();
            for (int i = 0; i < size; i++) {
                ItemCareerView item = new ItemCareerView(this);
                Career career = careers.get(i);
                item.setCareer(career, i != size - 1);
                item.setTag(career);
                item.setOnClickListener(careerClickListener);
                careerListLayout.addView(item);
            }
        }
    }

    /**
     * Item 0 opens the camera, item 1 the gallery and item 2 only closes the dialog.
     */
    private void showIconPicker() {
        String[] items = new String[3];
        items[0] = getString(R.string.take_photo_camera);
        items[1] = getString(R.string.take_photo_gallery);
        items[2] = getString(R.string.cancel);
        AlertDialog dlg = new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                openCamera();
                                break;
                            case 1:
                                pickImage();
                                break;
                            case 2:
                                dialog.dismiss();
                                break;
                            default:
                                break;
                        }
                    }
                }).create();
        dlg.show();
    }

    /**
     * Creates an empty cache file and passes its Uri as EXTRA_OUTPUT, so the camera writes the
     * photo there. cameraUri is kept for the media scan and the crop in onActivityResult.
     */
    private void openCamera() {
        Intent intent = new Intent();
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("camerasensortype", 2);
        intent.putExtra("autofocus", true);
        long now = System.currentTimeMillis();
        String fileName = "Job-" + String.valueOf(now) + ".jpg";
        File imgFile = new File(Utils.getImageCacheDir(), fileName);
        try {
            imgFile.deleteOnExit();
            imgFile.createNewFile();
        } catch (Exception e) {
        }
        cameraUri = Uri.fromFile(imgFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        startActivityForResult(intent, 102);
    }

    /**
     * Opens the gallery with crop extras asking for a 1:1 image scaled to 500 by 500. Because
     * return-data is false, the JPEG is expected in the pickUri file rather than in the result
     * Intent.
     */
    private void pickImage() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 500);
        intent.putExtra("outputY", 500);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);

        long now = System.currentTimeMillis();
        String fileName = "Job-" + String.valueOf(now) + ".jpg";
        File imgFile = new File(Utils.getImageCacheDir(), fileName);
        try {
            imgFile.deleteOnExit();
            imgFile.createNewFile();
        } catch (Exception e) {

        }
        pickUri = Uri.fromFile(imgFile);
        intent.putExtra("output", pickUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

        startActivityForResult(intent, 103);
    }

    /**
     * Cancels any decode still running, so only the most recent image can become the avatar. The
     * new task runs on the executor from AppConfig.
     */
    private void loadIconBitmap() {
        cancelIconLoad();
        loadIconTask = new LoadIconTask();
        loadIconTask.executeOnExecutor(AppConfig.getInstance().getExecutor(), imagePath);
    }

    /**
     * Cancels only a task that has not finished. A cancelled task ends in onCancelled, which hides
     * the loading indicator, instead of onPostExecute.
     */
    private void cancelIconLoad() {
        if (loadIconTask != null && loadIconTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadIconTask.cancel(true);
        }
    }

    /**
     * onPreExecute shows the loading message, doInBackground decodes the image, and onPostExecute
     * or onCancelled hide it again on the main thread.
     */
    private class LoadIconTask extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... params) {
            return decodeIcon(params);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            onBitmapLoaded(bitmap);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            hideLoading();
        }

        /**
         * A non-null bitmap replaces the avatar and sets iconChanged. Null, from a failed decode,
         * shows a toast and leaves the previous avatar and flag as they were.
         */
        protected void onBitmapLoaded(Bitmap result) {
            super.onPostExecute(result);
            hideLoading();
            if (result != null) {
                avatarBitmap = result;
                iconView.setImageBitmap(avatarBitmap);
                iconChanged = true;
            } else {
                showToast(R.string.image_handle_fail);
            }
        }

        @Override
        protected void onPreExecute() {
            showLoading(getString(R.string.image_handle_ing));
        }

        /**
         * Reads the outer imagePath field rather than params and decodes it at 100dp converted to
         * pixels. Any exception yields null.
         */
        protected Bitmap decodeIcon(String... params) {
            Bitmap bitmap = null;
            try {
                bitmap = BitmapUtil.loadBitmap(imagePath, Utils.dpToPx(100));
            } catch (Exception e) {
            }
            return bitmap;
        }
    }

    /**
     * The dialog is created once and reused; it ignores touches outside it, and its progress
     * restarts at 0 each time it is shown.
     */
    private void showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressPieDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.setProgress(0);
        progressDialog.show();
    }

    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Checks name, job, company and Skype account in that order. The first empty one shows a toast
     * and stops the save, though earlier fields have already been copied into interviewer. Intro,
     * Weibo and WeChat may be empty.
     */
    private void onSaveClicked() {
        String name = nameEdit.getText().toString();
        if (TextUtils.isEmpty(name)) {
            showToast(R.string.reg_real_name_hint);
            return;
        } else {
            interviewer.mName = name;
        }

        String job = jobEdit.getText().toString();
        if (TextUtils.isEmpty(job)) {
            showToast(R.string.reg_interviewer_job_tip);
            return;
        } else {
            interviewer.mJob = job;
        }

        String company = companyEdit.getText().toString();
        if (TextUtils.isEmpty(company)) {
            showToast(R.string.reg_interviewer_company_tip);
            return;
        } else {
            interviewer.mCompany = company;
        }

        String skypeAccount = skypeEdit.getText().toString();
        if (TextUtils.isEmpty(skypeAccount)) {
            showToast(R.string.applicant_skype_empty_hint);
            skypeEdit.requestFocus();
            return;
        } else {
            interviewer.mSkypeAccount = skypeAccount;
        }

        String desc = introEdit.getText().toString();
        interviewer.mIntro = desc;

        String weibo = weiboEdit.getText().toString();
        String wechat = wechatEdit.getText().toString();
        interviewer.mWeibo = weibo;
        interviewer.mWechat = wechat;

        String tagStr = "";
        // Builds a JSON array of {cateId, code, name} objects from selectedTags; an empty
        // selection saves "".
        if(!selectedTags.isEmpty()) {
            try {
                JSONArray jsonList = new JSONArray();
                for (String key : selectedTags.keySet()) {
                    JSONObject json = new JSONObject();

                    // Only items[1] is used as the code, so a tag code must not contain '#'.
                    String[] items = key.split("#");

                    int cateId = Integer.parseInt(items[0]);
                    String tagCode = items[1];
                    String tagName = selectedTags.get(key);

                    json.put("cateId", cateId);
                    json.put("code", tagCode);
                    json.put("name", tagName);

                    jsonList.put(json);
                }
                // If building the array throws, tagStr stays "" and the saved tag field becomes
                // empty.
                tagStr = jsonList.toString();
            } catch (Exception e) {
            }
        }
        interviewer.mTag = tagStr;

        // A new avatar goes through requestUploadToken, then uploadImage, which calls
        // submitInterviewer once the upload reports success.
        if (iconChanged) {
            requestUploadToken();
        } else {
            submitInterviewer();
        }
    }

    /**
     * Sends the edited profile through the update API. The Skype account goes under the key
     * "skyAccount", and the careers list is sent as the JSON string from careersToJson. The
     * response is handled by updateCallback, which closes the screen on success.
     */
    private void submitInterviewer() {
        showLoading(getString(R.string.submit_ing));
        RequestParams param = Utils.buildCommonParams();
        if (!TextUtils.isEmpty(uploadedImagePath) && !TextUtils.isEmpty(uploadedExtName)) {
            param.put("iconUrl", uploadedImagePath);
            param.put("iconExt", uploadedExtName);
        }
        param.put("name", interviewer.mName);
        param.put("job", interviewer.mJob);
        param.put("company", interviewer.mCompany);
        param.put("skyAccount", interviewer.mSkypeAccount);
        param.put("intro", interviewer.mIntro);
        param.put("tag", interviewer.mTag);
        param.put("weibo", interviewer.mWeibo);
        param.put("wechat", interviewer.mWechat);
        param.put("jobCate1", interviewer.mJobCate1);
        param.put("jobCate2", interviewer.mJobCate2);
        param.put("jobCate3", interviewer.mJobCate3);
        param.put("jobCode1", interviewer.mJob1);
        param.put("jobCode2", interviewer.mJob2);
        param.put("jobCode3", interviewer.mJob3);

        String careersJson = careersToJson(careers);
        param.put("careers", careersJson);
        ApiClient.getInstance().request(APIConfig.API.UpdateUserInfo, param, updateCallback);
    }

    /**
     * Produces a JSON array of objects with id, startYear, endYear, company and job, for example "[]" for
     * an empty list. A null list or an exception yields "" and is logged.
     */
    private String careersToJson(ArrayList<Career> data) {
        String careerInfos = "";
        try {
            JSONArray array = new JSONArray();
            for (Career career : data) {
                JSONObject json = new JSONObject();
                json.put("id", career.mCareerId);
                json.put("startYear", career.mStartYear);
                json.put("endYear", career.mEndYear);
                json.put("company", career.mCompany);
                json.put("job", career.mJob);
                array.put(json);
            }
            careerInfos = array.toString();
        } catch (Exception e) {
            LogUtil.log(TAG, e.toString(), e);
        }
        return careerInfos;
    }

    /**
     * Shows the pie progress dialog and asks for an upload token. The response's uploadToken,
     * imagePath and extName start the upload, and the path and extension are stored for
     * submitInterviewer. Any failure hides the dialog, and the request is tagged with this
     * activity, the same reference onPause passes to cancelRequests.
     */
    private void requestUploadToken() {
        showProgress();
        RequestParams params = Utils.buildCommonParams();
        ApiClient.getInstance().request(APIConfig.API.GetImageUploadToken, params, new ResponseHandler() {
            @Override
            public void onSuccess(JSONObject content, RequestParams params) {
                ApiResult result = Utils.handleResponse(PageInterviewerBaseInfo.this, content);
                if (null != result) {
                    if (result.isSuccess()) {
                        String uploadToken = JsonHelper.getString(result.getJsonData(), "uploadToken");
                        uploadedImagePath = JsonHelper.getString(result.getJsonData(), "imagePath");
                        uploadedExtName = JsonHelper.getString(result.getJsonData(), "extName");
                        uploadImage(uploadToken, uploadedImagePath, uploadedExtName);
                    } else {
                        hideProgress();
                        showToast(R.string.upload_image_fail);
                    }
                } else {
                    hideProgress();
                }
            }

            @Override
            public void showError(int status) {
                hideProgress();
                showToast(R.string.upload_image_fail);
            }
        }, this);
    }

    /**
     * Here imagePath is the server path from the token response, not the field holding the local
     * file. The avatar is compressed with quality 100, and the key is imagePath + extName, the
     * same two values later sent as iconUrl and iconExt.
     */
    private void uploadImage(String upLoadToken, String imagePath, String extName) {
        byte[] data = BitmapUtil.compressToBytes(avatarBitmap, 100);
        i options = new i(null, "image/jpeg", true, new com.a.a.b.g() {
            @Override
            public void a(String key, double percent) {
                // Turns the reported fraction into a whole percent for the dialog, so 0.42 becomes
                // 42, and skips the update once the dialog is gone.
                int progress = (int) (percent * 100);
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.setProgress(progress);
                }
            }
        }, new com.a.a.b.e() {
            @Override
            public boolean a() {
                // Returns the flag set in onPause, so the upload sees a finishing activity as
                // cancelled.
                return uploadCancelled;
            }
        });
        h uploadManager = new h();
        String key = imagePath + extName;
        uploadManager.a(data, key, upLoadToken, new com.a.a.b.f() {
            @Override
            public void a(String key, com.a.a.a.g info, JSONObject response) {
                // Hides the progress dialog in every outcome. When info.b() is true, it submits,
                // unless the activity is already finishing; otherwise it shows the failure toast.
                hideProgress();
                if (info.b()) {
                    if (isFinishing()) {
                        return;
                    } else {
                        submitInterviewer();
                    }
                } else {
                    showToast(R.string.upload_image_fail);
                }
            }
        }, options);
    }

    /**
     * On success, the icon, name and Skype account are written to Preferences. The updated
     * interviewer and careers are then returned with RESULT_OK, and the screen closes.
     */
    private ResponseHandler updateCallback = new ResponseHandler() {
        @Override
        public void onSuccess(JSONObject content, RequestParams params) {
            // Hides the loading shown by submitInterviewer before looking at the result, so it
            // closes on every success-path outcome.
            hideLoading();
            ApiResult result = Utils.handleResponse(PageInterviewerBaseInfo.this, content);
            if (result != null) {
                if (result.isSuccess()) {
                    showToast(R.string.submit_success);

                    JSONObject json = result.getJsonData();

                    // The icon URL and extension come from the server response and overwrite
                    // interviewer's values, whether or not a new icon was uploaded.
                    String iconUrl = JsonHelper.getString(json, "iconUrl");
                    String iconExt = JsonHelper.getString(json, "iconExt");
                    interviewer.mIconUrl = iconUrl;
                    interviewer.mIconExt = iconExt;

                    Preferences.setUserName(interviewer.mName);
                    Preferences.setIconUrl(iconUrl);
                    Preferences.setIconExtName(iconExt);

                    Preferences.setSkypeAccount(interviewer.mSkypeAccount);

                    // Replaces the local list with the careers the server returned, so the caller
                    // receives the server's view of them.
                    careers = JsonModelMapper.parseCareers(JsonHelper.getObjectList(json, "careers"));

                    Intent intent = new Intent();
                    intent.putExtra("interviewer", interviewer);
                    intent.putExtra("careerList", careers);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    showToast(R.string.submit_fail);
                }
            }
        }

        @Override
        public void showError(int status) {
            // The screen stays open after a failure. iconChanged is still true, so saving again
            // fetches a new token and uploads the avatar again.
            hideLoading();
            showToast(R.string.submit_fail);
        }
    };
}
