/*
 * Lets an applicant edit base profile details (avatar, name, gender, education, work years, Skype
 * account), send them to the server and return the saved values to the calling activity. onCreate
 * reads the current values from the launching intent's extras, and showBaseDetail fills the form.
 * Gender and education are picked from list dialogs; the other fields are typed. A new avatar
 * comes from camera or gallery activities whose results arrive in onActivityResult and are decoded
 * on a background task that sets imageChanged. Saving validates the form, then either submits at
 * once or first fetches an upload token and sends the compressed avatar, submitting only after
 * that step reports success.
 */
package cn.ixnoro.job;

import android.app.Activity;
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
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.EditText;
import android.widget.TextView;

import cn.ixnoro.job.api.APIConfig;
import cn.ixnoro.job.api.ApiClient;
import cn.ixnoro.job.api.ApiResult;
import cn.ixnoro.job.api.JsonHelper;
import cn.ixnoro.job.api.RequestParams;
import cn.ixnoro.job.api.ResponseHandler;
import cn.ixnoro.job.event.AppConfig;
import cn.ixnoro.job.event.Preferences;
import cn.ixnoro.job.image.ImageLoadListener;
import cn.ixnoro.job.image.ImageLoader;
import cn.ixnoro.job.util.BitmapUtil;
import cn.ixnoro.job.util.Utils;
import cn.ixnoro.job.widget.ChooseListDialog;
import cn.ixnoro.job.widget.CustomImageView;
import cn.ixnoro.job.widget.ProgressPieDialog;

import com.a.a.b.j;
import com.a.a.c.e;
import com.a.a.c.f;
import com.a.a.c.g;
import com.a.a.c.h;
import com.a.a.c.i;
import com.gc.materialdesign.views.ButtonRectangle;

import java.io.File;

import org.json.JSONObject;

/**
 * Relies on the inherited showToast, showLoading and hideLoading helpers for all user feedback on
 * this screen.
 */
public class PageApplicantBaseDetail extends BaseActivity {
    
    private View backView;
    private View avatarView;
    private CustomImageView avatarImage;
    private View nameView;
    
    private View workYearView;
    private EditText nameInput;
    private EditText workYearInput;
    
    private View genderView, educationView;
    private TextView genderText, educationText;
    
    private View skypeView;
    private EditText skypeInput;
    
    private ButtonRectangle saveButton;
    private View smallSaveButton;
    
    /**
     * Avatar base path and extension come from the intent extras and are not changed after
     * onCreate. The displayed image URL joins them with a "_200" suffix between.
     */
    private String avatarPath;
    private String avatarExt;
    private String name;
    /**
     * Gender and education use 0 or less for unset. The dialogs store 1-2 and 1-4, and
     * validateAndSave rejects anything below 1.
     */
    private int gender;
    private int education;
    /**
     * A value of 0 or less is shown as blank. On save it is reparsed from the input, and -1 marks
     * a parse failure.
     */
    private int workYear;
    private String skype;
    private Bitmap avatarBitmap;
    /**
     * Set only when a newly picked image decodes successfully. It decides whether saving uploads
     * the avatar before submitting.
     */
    private boolean imageChanged = false;

    /**
     * String form of the URI to decode. doInBackground reads this field rather than its parameter,
     * so it holds the latest selection.
     */
    private String selectedImageUri;
    /**
     * Output targets of the camera, crop-enabled picker and crop activities. They are saved in
     * onSaveInstanceState and restored in onCreate, because the activity may be recreated while
     * the external activity is in front and onActivityResult needs them afterwards.
     */
    private Uri cameraImageUri;
    private Uri pickOutputUri;
    private Uri cropOutputUri;
    
    /**
     * Path and extension returned with the upload token. submitBaseDetail sends them as iconUrl
     * and iconExt only when both are non-empty, so they are null until a token request succeeds.
     */
    private String uploadedImagePath;
    private String uploadedExtName;
    
    private ProgressPieDialog progressDialog;
    /**
     * volatile so a read from another thread sees the value set in onDestroy. The upload's
     * cancellation callback returns this flag.
     */
    private volatile boolean uploadCancelled = false;
    private ImageDecodeTask decodeTask;
    
    /**
     * Chosen on each gallery pick from Utils.hasSmartBar(). True means the plain picker runs and
     * the result URI comes from the returned intent. False means the crop-enabled picker writes to
     * pickOutputUri. It is saved across recreation so onActivityResult reads the matching source.
     */
    private boolean canPickDirectly = false;
    /**
     * Simple name of the launching activity from the "from" extra, defaulting to an empty string.
     * Only PageInterviewerInfo changes the flow after a successful save.
     */
    private String fromActivity;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null bundle means recreation, possibly while the camera, picker or crop activity
        // was in front. Restoring the URIs here lets onActivityResult find the output files.
        if (savedInstanceState != null) {
            cameraImageUri = savedInstanceState.getParcelable("cameraImageUri");
            pickOutputUri = savedInstanceState.getParcelable("pickOutputUri");
            cropOutputUri = savedInstanceState.getParcelable("cropOutputUri");
            canPickDirectly = savedInstanceState.getBoolean("canPickDirectly");
        }
        setContentView(R.layout.page_applicant_base_detail);
        
        backView = this.findViewById(R.id.page_applicant_base_detail_back);
        avatarView = this.findViewById(R.id.page_applicant_base_detail_avatar);
        avatarImage = (CustomImageView)this.findViewById(R.id.page_applicant_base_detail_avatar_icon);
        nameView = this.findViewById(R.id.page_applicant_base_detail_name_view);
        nameInput = (EditText)this.findViewById(R.id.page_applicant_base_detail_name);
        genderView = this.findViewById(R.id.page_applicant_base_detail_gender);
        educationView = this.findViewById(R.id.page_applicant_base_detail_education);
        genderText = (TextView)this.findViewById(R.id.page_applicant_base_detail_gender_txt);
        educationText = (TextView)this.findViewById(R.id.page_applicant_base_detail_education_txt);
        workYearView = this.findViewById(R.id.page_applicant_base_detail_workyear_view);
        workYearInput = (EditText)this.findViewById(R.id.page_applicant_base_detail_workyear_txt);
        skypeView = this.findViewById(R.id.page_applicant_base_detail_skype_view);
        skypeInput = (EditText)this.findViewById(R.id.page_applicant_base_detail_skype);
        saveButton = (ButtonRectangle)this.findViewById(R.id.page_applicant_base_detail_save);
        smallSaveButton = this.findViewById(R.id.page_applicant_base_detail_small_save);
        
        // One shared listener dispatches on view id. Tapping a row that wraps a text field only
        // moves focus into that field.
        backView.setOnClickListener(clickListener);
        saveButton.setOnClickListener(clickListener);
        smallSaveButton.setOnClickListener(clickListener);
        avatarView.setOnClickListener(clickListener);
        nameView.setOnClickListener(clickListener);
        genderView.setOnClickListener(clickListener);
        educationView.setOnClickListener(clickListener);
        workYearView.setOnClickListener(clickListener);
        skypeView.setOnClickListener(clickListener);
        
        nameInput.setOnFocusChangeListener(focusListener);
        workYearInput.setOnFocusChangeListener(focusListener);
        skypeInput.setOnFocusChangeListener(focusListener);
        
        // getExtras() is used without a null check, so the launching intent must carry extras.
        // Missing int extras read as 0, which the form treats as unset.
        Bundle bundle = this.getIntent().getExtras();
        avatarPath = bundle.getString("icon");
        avatarExt = bundle.getString("iconExt");
        name = bundle.getString("name");
        gender = bundle.getInt("gender");
        education = bundle.getInt("education");
        workYear = bundle.getInt("workyear");
        skype = bundle.getString("skype");
        fromActivity = bundle.getString("from", "");
        
        showBaseDetail();
        
    }
    
    private void showBaseDetail() {
        //头像
        if(TextUtils.isEmpty(avatarPath)) {
            avatarImage.setImageResource(R.drawable.icon_default_user_big);
        }else {
            // Example: avatarPath "p" and avatarExt ".jpg" load "p_200.jpg". A load failure and a
            // null bitmap both fall back to the default icon.
            final String iconUrl = avatarPath + "_200" + avatarExt;
            ImageLoader.getInstance().displayImage(iconUrl, avatarImage, new ImageLoadListener() {
                @Override
                public void onLoadFailed(String imageUri) {
                    avatarImage.setImageResource(R.drawable.icon_default_user_big);
                }
                @Override
                public void onLoadComplete(String imageUri, Bitmap bitmap) {
                    if(bitmap != null) {
                        avatarImage.setImageBitmap(bitmap);
                    }else {
                        avatarImage.setImageResource(R.drawable.icon_default_user_big);
                    }
                }
            });
        }
        
        //姓名
        if(TextUtils.isEmpty(name)) {
            nameInput.setText("");
        }else {
            nameInput.setText(name);
        }
        
        //性别
        if(gender>0) {
            genderText.setText(Utils.genderText(gender));
        }else {
            genderText.setText("");
        }
        
        //学历
        if (education>0) {
            educationText.setText(Utils.educationText(education));
        }else {
            educationText.setText("");
        }
        
        //工作年限
        if (workYear>0) {
            workYearInput.setText(String.valueOf(workYear));
        }else {
            workYearInput.setText("");
        }
        
        //Skype
        skypeInput.setText(skype);
    }
    
    private OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch(v.getId()) {
            case R.id.page_applicant_base_detail_back:
                PageApplicantBaseDetail.this.finish();
                break;
            // Both save buttons run the same validation path.
            case R.id.page_applicant_base_detail_small_save:
            case R.id.page_applicant_base_detail_save:
                validateAndSave();
                break;
            case R.id.page_applicant_base_detail_avatar:
                showPhotoDialog();
                break;
            case R.id.page_applicant_base_detail_name_view:
                nameInput.requestFocus();
                break;
            case R.id.page_applicant_base_detail_gender:
                showGenderDialog();
                break;
            case R.id.page_applicant_base_detail_education:
                showEducationDialog();
                break;
            case R.id.page_applicant_base_detail_workyear_view:
                workYearInput.requestFocus();
                break;
            case R.id.page_applicant_base_detail_skype_view:
                skypeInput.requestFocus();
                break;
            }
        }
    };
    
    private OnFocusChangeListener focusListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Acts only on gaining focus. setSelection with the text length puts the cursor after
            // the last character, and empty text is skipped.
            if(hasFocus) {
                String txt = ((EditText)v).getText().toString();
                if(!TextUtils.isEmpty(txt)) {
                    ((EditText)v).setSelection(txt.length());
                }
            }
        }
    };
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The flag makes the upload's cancellation callback return true. Then the decode task and
        // progress dialog are dropped, and ApiClient requests registered with this activity are
        // cancelled.
        uploadCancelled = true;
        cancelDecodeTask();
        dismissProgressDialog();
        ApiClient.getInstance().cancelRequests(PageApplicantBaseDetail.this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("cameraImageUri", cameraImageUri);
        outState.putParcelable("pickOutputUri", pickOutputUri);
        outState.putParcelable("cropOutputUri", cropOutputUri);
        outState.putBoolean("canPickDirectly", canPickDirectly);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // A cancelled or failed result is ignored, leaving the current avatar and imageChanged
        // untouched.
        if(resultCode != Activity.RESULT_OK) {
            return;
        }
        
        // Request codes: 100 is camera capture, 200 is gallery pick and 300 is the crop of a
        // camera photo. For 200 the image comes from the returned intent's data URI when the plain
        // picker was used, otherwise from the file the crop-enabled picker wrote to pickOutputUri.
        if(requestCode == 200) {
            if(canPickDirectly) {
                Uri uri = data.getData();
                selectedImageUri = uri.toString();
            }else {
                selectedImageUri = pickOutputUri.toString();
            }
            decodeSelectedImage();
        }else if(requestCode == 100) {
            //更新数据库
            Intent mediaScanIntent = new Intent (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            // Camera path: the photo file is announced to the media scanner, then handed to the
            // crop activity. Its result returns as code 300 and is decoded from cropOutputUri.
            Uri contentUri = cameraImageUri;
            mediaScanIntent.setData(contentUri);
            PageApplicantBaseDetail.this.sendBroadcast(mediaScanIntent);
            //裁剪
            cropCameraImage();
        }else if(requestCode == 300) {
            selectedImageUri = cropOutputUri.toString();
            decodeSelectedImage();
        }
    }

    /**
     * Item indices are 0 for camera, 1 for gallery and 2 for cancel, matching the switch in the
     * click handler.
     */
    private void showPhotoDialog() {
        String[] items = new String[] {
                getString(R.string.take_photo_camera),
                getString(R.string.take_photo_gallery),
                getString(R.string.cancel) };
        AlertDialog dlg = new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch(which) {
                        case 0:
                            launchCamera();
                            break;
                        case 1:
                            // Stored before launching, so onActivityResult reads the result from
                            // the source that matches the picker variant used.
                            canPickDirectly = Utils.hasSmartBar();
                            if(canPickDirectly) {
                                pickImage();
                            }else {
                                pickFromGallery();
                            }
                            break;
                        case 2:
                            dialog.dismiss();
                            break;
                        }
                    }
                }).create();

        dlg.show();
    }
    
    /**
     * Creates an empty file in the image cache directory, named from the current millisecond time,
     * and passes it as EXTRA_OUTPUT. Errors creating the file are swallowed. The URI is kept in
     * cameraImageUri for the later media scan and crop steps.
     */
    private void launchCamera() {
        Intent intent = new Intent();
        //action is capture
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("camerasensortype", 2);
        intent.putExtra("autofocus", true);// 自动对焦
        
        long currentTime = System.currentTimeMillis();
        String fileName = "Job-" + String.valueOf(currentTime) + ".jpg";
        File out = new File(Utils.getImageCacheDir(), fileName);
        try {
            out.deleteOnExit();
            out.createNewFile();
        } catch (Exception e) {
        }
        Uri imageUri = Uri.fromFile(out);
        cameraImageUri = imageUri;
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        
        startActivityForResult(intent, 100);
    }
    
    /**
     * Asks the picker for a square 1:1 crop scaled to 500x500 pixels. The crop is written as JPEG
     * to a fresh timestamped cache file rather than returned inline, since return-data is false.
     */
    private void pickFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        intent.putExtra("crop", "true");  
        intent.putExtra("aspectX", 1);  
        intent.putExtra("aspectY", 1);  
        intent.putExtra("outputX", 500);  
        intent.putExtra("outputY", 500);  
        intent.putExtra("scale", true);  
        intent.putExtra("return-data", false);  
 
        long currentTime = System.currentTimeMillis();
        String fileName = "Job-" + String.valueOf(currentTime) + ".jpg";
        File out = new File(Utils.getImageCacheDir(), fileName);
        try {
            out.deleteOnExit();
            out.createNewFile();
        } catch (Exception e) {
        }
        Uri imageUri = Uri.fromFile(out);
        pickOutputUri = imageUri;
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);  
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString()); 
        startActivityForResult(intent, 200);
    }
    
    /**
     * Plain picker with no crop extras. Its result URI is read from the returned intent, so no
     * output file is prepared.
     */
    private void pickImage() {
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, 200);
    }
    
    /**
     * Crops the captured photo with the same square 500x500 JPEG settings as the gallery picker,
     * writing to a new cache file kept in cropOutputUri. Request code 300 routes the result back
     * to decoding.
     */
    private void cropCameraImage() {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(cameraImageUri, "image/*");
        intent.putExtra("crop", "true");  
        intent.putExtra("aspectX", 1);  
        intent.putExtra("aspectY", 1);  
        intent.putExtra("outputX", 500);  
        intent.putExtra("outputY", 500); 
        intent.putExtra("scale", true);
        
        long currentTime = System.currentTimeMillis();
        String fileName = "Job-" + String.valueOf(currentTime) + ".jpg";
        File out = new File(Utils.getImageCacheDir(), fileName);
        try {
            out.deleteOnExit();
            out.createNewFile();
        } catch (Exception e) {
        }
        Uri imageUri = Uri.fromFile(out);
        cropOutputUri = imageUri;
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString()); 
        intent.putExtra("noFaceDetection", true); // no face detection  
        
        startActivityForResult(intent, 300);
    }
    
    /**
     * Values 1 and 2 pair with the male and female labels by position. The listener casts the
     * value back to Integer and updates both the field and the label, but the choice reaches the
     * server only on save.
     */
    private void showGenderDialog() {
        String[] names = new String[] { getString(R.string.gender_male), getString(R.string.gender_female) };
        int[] values = new int[] { 1, 2};
        ChooseListDialog.ChoiceListener listener = new ChooseListDialog.ChoiceListener() {
            @Override
            public void onChoiceSelected(String name, Object value) {
                gender = (Integer)value;
                genderText.setText(name);
            }
        };
        ChooseListDialog dlg = new ChooseListDialog(this,
                getString(R.string.reg_gender), names, values, listener);
        dlg.show();    
    }
    
    /**
     * Four labels are paired by position with codes 1-4. The chosen code is sent unchanged as the
     * education parameter.
     */
    private void showEducationDialog() {
        String[] names = new String[] { getString(R.string.education_dz), getString(R.string.education_bk),
                getString(R.string.education_ss), getString(R.string.education_bs) };
        int[] values = new int[] { 1, 2, 3, 4 };
        ChooseListDialog.ChoiceListener listener = new ChooseListDialog.ChoiceListener() {
            @Override
            public void onChoiceSelected(String name, Object value) {
                education = (Integer)value;
                educationText.setText(name);
            }
        };
        ChooseListDialog dlg = new ChooseListDialog(this,
                getString(R.string.reg_education), names, values, listener);
        dlg.show();    
    }
    
    /**
     * Cancels any running decode first, so only the latest selection can set avatarBitmap. The
     * task runs on the shared executor from AppConfig.
     */
    private void decodeSelectedImage() {
        cancelDecodeTask();
        decodeTask = new ImageDecodeTask();
        decodeTask.executeOnExecutor(AppConfig.getInstance().getExecutor(), selectedImageUri);
    }
    
    private void cancelDecodeTask() {
        // A finished task is left alone. cancel(true) may interrupt a running background step.
        if(decodeTask != null && decodeTask.getStatus() != AsyncTask.Status.FINISHED) {
            decodeTask.cancel(true);
        }
    }
    
    /**
     * Checks run in form order, name, gender, education and then work years, and stop at the first
     * failure with a toast. They also copy the name, work-year and Skype text into the fields that
     * submitBaseDetail and the result intent read.
     */
    private void validateAndSave() {
        name = nameInput.getText().toString();
        // Example: "  " becomes "" once spaces are removed and is rejected. Only space characters
        // are removed, so other whitespace counts as content.
        String sourceString = name.replaceAll(" ", "");
        if(TextUtils.isEmpty(name) || TextUtils.isEmpty(sourceString)) {
            showToast(R.string.applicant_base_detail_name_tip);
            return;
        }
        
        if(gender < 1) {
            showToast(R.string.applicant_base_detail_gender_tip);
            return;
        }
        
        if(education < 1) {
            showToast(R.string.applicant_base_detail_education_tip);
            return;
        }
        
        // A parse failure, including empty text, sets -1, so one negative check covers both bad
        // input and negative numbers. Example: "3" gives 3 and passes, "0" passes, and "" or "3y"
        // give -1 and show the tip.
        String wy = workYearInput.getText().toString();
		try {
            workYear = Integer.parseInt(wy);
        } catch (Exception e) {
        	workYear = -1;
        }
        if (workYear < 0) {
            showToast(R.string.applicant_base_detail_workyear_tip);
            return;
        }
        
        skype = skypeInput.getText().toString();
        //skype account 允许为空
        
        
        if(imageChanged) {
            uploadAvatar();
        }else { 
            //头像没有更换
            submitBaseDetail();
        }
    }
    
    /**
     * Adds the profile fields to Utils.buildCommonParams(). The request is registered with this
     * activity so onDestroy can cancel it, and the response goes to submitCallback.
     */
    private void submitBaseDetail() {
        showLoading(getString(R.string.submit_ing));
        RequestParams param = Utils.buildCommonParams();
        if(!TextUtils.isEmpty(uploadedImagePath) && !TextUtils.isEmpty(uploadedExtName)) {
            param.put("iconUrl", uploadedImagePath);
            param.put("iconExt", uploadedExtName);
        }
        param.put("name", name);
        param.put("gender", gender);
        param.put("education", education);
        param.put("workYear", workYear);
        param.put("skypeAccount", skype);
        ApiClient.getInstance().request(APIConfig.API.UpdateApplicantBaseDetail, param, submitCallback, this);
    }
    
    /**
     * A transport error or a failed result only hides the loading indicator and shows a toast,
     * leaving the screen open for another try. On success, the server's icon URL and extension,
     * not the local ones, are stored in Preferences and returned.
     */
    private ResponseHandler submitCallback = new ResponseHandler() {
        @Override
        public void showError(int errorCode) {
            hideLoading();
            showToast(R.string.submit_fail);
        }
        @Override
        public void onSuccess(JSONObject jsonObject, RequestParams requestParams) {
            hideLoading();
            // A null from Utils.handleResponse ends handling here without a toast.
            ApiResult ar = Utils.handleResponse(PageApplicantBaseDetail.this, jsonObject);
            if(ar == null) {
                return;
            }
            if(ar.isSuccess()) {
                JSONObject json = ar.getJsonData();
                String imageUrl = JsonHelper.getString(json, "iconUrl");
                String imageExt = JsonHelper.getString(json, "iconExt");
                Preferences.setUserName(name);
                Preferences.setIconUrl(imageUrl);
                Preferences.setIconExtName(imageExt);
                Preferences.setSkypeAccount(skype);
                AppConfig.getInstance().setFullApplicantBaseDetail(true);
                
                // When opened from PageInterviewerInfo and the expectation section is not yet
                // complete, PageApplicantWork starts with empty defaults. The success toast is
                // shown only for other callers. On every success the result is set and this
                // activity finishes.
                if(fromActivity.equals(PageInterviewerInfo.class.getSimpleName())) {
                    if(!AppConfig.getInstance().isFullApplicantExpect()) {
                        Intent intent = new Intent(PageApplicantBaseDetail.this, PageApplicantWork.class);
                        intent.putExtra("jobCode", "");
                        intent.putExtra("jobCate", 0);
                        intent.putExtra("salary", "0");
                        intent.putExtra("city", 0);
                        intent.putExtra("from", PageApplicantBaseDetail.class.getSimpleName());
                        startActivity(intent);
                    }
                }else {
                    showToast(R.string.submit_success);
                }
                
                //回传至上一级Activity
                Intent result = new Intent();
                result.putExtra("iconUrl", imageUrl);
                result.putExtra("iconExt", imageExt);
                result.putExtra("name", name);
                result.putExtra("gender", gender);
                result.putExtra("education", education);
                result.putExtra("workyear", workYear);
                result.putExtra("skype", skype);
                PageApplicantBaseDetail.this.setResult(RESULT_OK, result);
                PageApplicantBaseDetail.this.finish();
            }else {
                showToast(R.string.submit_fail);
            }
        }
    };
    
    /**
     * Decodes the selected URI off the main thread through BitmapUtil.loadBitmap, sized to 100 dp
     * in pixels. Any exception yields null, which onPostExecute reports with a failure toast.
     */
    private class ImageDecodeTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected void onPreExecute() {
            showLoading(getString(R.string.image_handle_ing));
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap bitmap = null;
            try {
                bitmap = BitmapUtil.loadBitmap(selectedImageUri, Utils.dpToPx(100));
            }catch (Exception e) {
                // a failed decode leaves the bitmap null
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            hideLoading();
            // Only a successful decode replaces the avatar and marks it changed. A failed decode
            // keeps any earlier picked bitmap and the flag.
            if(result != null) {
                avatarBitmap = result;
                avatarImage.setImageBitmap(avatarBitmap);
                imageChanged = true;
            }else {
                showToast(R.string.image_handle_fail);
            }
        }
        
        @Override
        protected void onCancelled() {
            super.onCancelled();
            hideLoading();
        }
    }
    
    /**
     * The dialog is created once and reused, and its progress resets to 0 each time it is shown.
     */
    private void showProgressDialog() {
        if(progressDialog == null) {
            progressDialog = new ProgressPieDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.setProgress(0);
        progressDialog.show();
    }
    
    private void dismissProgressDialog() {
        if(progressDialog != null) {
            if(progressDialog.isShowing()) { 
                progressDialog.dismiss();
            }
        }
    }
    
    /**
     * First step of the upload chain: requests an upload token. The response's imagePath and
     * extName are kept in fields because submitBaseDetail later sends them as iconUrl and iconExt.
     * Every failure dismisses the progress dialog and stops before submission.
     */
    private void uploadAvatar() {
        showProgressDialog();
        RequestParams params = Utils.buildCommonParams();
        ApiClient.getInstance().request(APIConfig.API.GetImageUploadToken, params, new ResponseHandler() {
            @Override
            public void showError(int errorCode) {
                dismissProgressDialog();
                showToast(R.string.upload_image_fail);
            }
            @Override
            public void onSuccess(JSONObject jsonObject, RequestParams requestParams) {
                ApiResult ar = Utils.handleResponse(PageApplicantBaseDetail.this, jsonObject);
                if(ar == null) {
                    dismissProgressDialog();
                    return;
                }
                if(ar.isSuccess()) {
                    String uploadToken = JsonHelper.getString(ar.getJsonData(), "uploadToken");
                    uploadedImagePath = JsonHelper.getString(ar.getJsonData(), "imagePath");
                    uploadedExtName = JsonHelper.getString(ar.getJsonData(), "extName");
                    uploadImage(uploadToken, uploadedImagePath, uploadedExtName);
                }else {
                    dismissProgressDialog();
                    showToast(R.string.upload_image_fail);
                }
            }
        }, this);
    }
    
    private void uploadImage(String upLoadToken, String imagePath, String extName) {
        // The decoded bitmap is compressed with 100 passed to BitmapUtil. The key is the
        // server-given path plus extension: path "p" and ".jpg" give "p.jpg".
        byte[] imgData = BitmapUtil.compressToBytes(avatarBitmap, 100);  
        i options = new i(null, "image/jpeg", true, new g() {
            @Override
            public void a(String key, double percent) {
                // percent arrives as a fraction: 0.42 gives 42. Updates are dropped when the
                // dialog is not showing.
                int currentPercent = (int)(100 * percent);
                if(progressDialog != null) {
                    if(progressDialog.isShowing()) {
                        progressDialog.setProgress(currentPercent);
                    }
                }
            }
        }, new e() {
            @Override
            public boolean a() {
                // Returns the flag set in onDestroy.
                return uploadCancelled;
            }
            
        });
        h uploadManager = new h();
        String key = imagePath + extName;
        uploadManager.a(imgData, key, upLoadToken,
                new f() {
                    public void a(String key, j info, JSONObject response) {
                        // The dialog is dismissed first. When info.b() is true and the activity is
                        // not finishing, the profile submission follows; when it is false, a
                        // failure toast is shown.
                        dismissProgressDialog();
                        if (info.b()) {
                            if(!PageApplicantBaseDetail.this.isFinishing()) { 
                                submitBaseDetail();
                            }
                        }else {
                            showToast(R.string.upload_image_fail);
                        }
                    }
                }, options);
    }
}
