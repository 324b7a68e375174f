/*
 * Edits the current user's company record (logo, size, website, full name, address and intro) and
 * sends it to the server through the UpdateInterviewerCompany API. A new logo can come from the
 * camera, which is then cropped (request 100 then 300), or from a gallery pick (request 200). The
 * chosen URI is put in imageUri and decoded off the UI thread by LoadImageTask into logoBitmap,
 * which sets logoChanged. Saving copies the inputs into enterprise. When logoChanged is set,
 * saving chains uploadLogo, then uploadImage, then submitEnterprise; otherwise it calls
 * submitEnterprise directly. A successful submit stores the new enterprise id in AppConfig and
 * returns the parsed Enterprise to the caller with RESULT_OK.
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
import android.widget.TextView;

import cn.ixnoro.job.api.APIConfig;
import cn.ixnoro.job.api.ApiClient;
import cn.ixnoro.job.api.ApiResult;
import cn.ixnoro.job.api.JsonHelper;
import cn.ixnoro.job.api.JsonModelMapper;
import cn.ixnoro.job.api.RequestParams;
import cn.ixnoro.job.api.ResponseHandler;
import cn.ixnoro.job.event.AppConfig;
import cn.ixnoro.job.image.ImageLoadListener;
import cn.ixnoro.job.image.ImageLoader;
import cn.ixnoro.job.model.Enterprise;
import cn.ixnoro.job.util.BitmapUtil;
import cn.ixnoro.job.util.Utils;
import cn.ixnoro.job.widget.ChooseListDialog;
import cn.ixnoro.job.widget.ProgressPieDialog;

import com.a.a.b.j;
import com.a.a.c.i;
import com.gc.materialdesign.views.ButtonRectangle;

import java.io.File;

import org.json.JSONObject;

public class PageInterviewerCompany extends BaseActivity {

    private View backView;
    private View logoView;
    private ImageView logoIcon;
    private View sizeView;
    private TextView sizeText;
    private View websiteView;
    private EditText websiteInput;
    private View fullNameView;
    private EditText fullNameInput;
    private View addressView;
    private EditText addressInput;
    private EditText introInput;
    private ButtonRectangle saveButton;
    private View smallSaveButton;
    /**
     * Model being edited and submitted; onCreate guarantees it is non-null, so later methods
     * dereference it without checks.
     */
    private Enterprise enterprise;
    /**
     * The "from" extra; when non-empty, a successful save also opens PageEditJobInfo before this
     * page finishes.
     */
    private String fromPage;
    /**
     * Filled from the upload-token response and never cleared, so a later save without a new logo
     * still sends the last uploaded path and extension.
     */
    private String logoUrl;
    private String logoExt;
    /**
     * The decoded logo; uploadImage compresses this bitmap, so it must be set whenever logoChanged
     * is true.
     */
    private Bitmap logoBitmap;
    /**
     * Output file URIs for the camera and crop activities; they are written to the saved-instance
     * bundle and restored in onCreate, so the result can still be located if this activity is
     * recreated while the other app runs.
     */
    private Uri cameraUri;
    private Uri cropUri;
    private String imageUri;
    private LoadImageTask loadTask;
    /**
     * Becomes true only after a new bitmap decodes successfully; it decides whether saving uploads
     * a logo first.
     */
    private boolean logoChanged = false;
    private Uri galleryUri;
    private ProgressPieDialog progressDialog;
    /**
     * Volatile because the upload cancellation callback in uploadImage reads it while onDestroy
     * sets it.
     */
    private volatile boolean uploadCancelled = false;
    /**
     * Chosen in the logo dialog from Utils.hasSmartBar(). When true, the picked image URI is read
     * from the result intent. When false, the picker writes into the galleryUri file instead.
     */
    private boolean useCropFlow = false;
    /**
     * Moves the cursor to the end of any existing text when a field gains focus, so typing appends
     * instead of inserting at the tap point.
     */
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (hasFocus) {
                String txt = ((EditText) view).getText().toString();
                if (!TextUtils.isEmpty(txt)) {
                    ((EditText) view).setSelection(txt.length());
                }
            }
        }
    };
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Both save buttons share validateAndSave; the row containers only forward focus to
            // their EditText so the whole row is tappable.
            switch (view.getId()) {
                case R.id.page_interviewer_company_back:
                    finish();
                    break;
                case R.id.page_interviewer_company_small_save:
                case R.id.page_interviewer_company_save:
                    validateAndSave();
                    break;
                case R.id.page_interviewer_company_logo:
                    showLogoDialog();
                    break;
                case R.id.page_interviewer_company_size:
                    showSizeDialog();
                    break;
                case R.id.page_interviewer_company_website_view:
                    websiteInput.requestFocus();
                    break;
                case R.id.page_interviewer_company_full_name_view:
                    fullNameInput.requestFocus();
                    break;
                case R.id.page_interviewer_company_address_view:
                    addressInput.requestFocus();
                    break;
            }
        }
    };
    /**
     * Handles the UpdateInterviewerCompany response. If Utils.handleResponse returns null, only
     * the loading dialog is hidden and nothing else happens.
     */
    private ResponseHandler submitCallback = new ResponseHandler() {
        @Override
        public void onSuccess(JSONObject content, RequestParams params) {
            hideLoading();
            ApiResult result = Utils.handleResponse(PageInterviewerCompany.this, content);
            if (result != null) {
                if (result.isSuccess()) {
                    // The server's copy of the company is parsed from the "enterprise" object in
                    // the response data; it is the copy returned to the caller, not the locally
                    // edited one.
                    final Enterprise enterprise = JsonModelMapper
                            .parseEnterprise(JsonHelper.getObject(
                                    result.getJsonData(), "enterprise"));

                    AppConfig.getInstance().setEnterpriseId(enterprise.mEnterpriseId);
                    AppConfig.getInstance().setFullInterviewerCompany(true);

                    // With a "from" extra the next page is opened with the server-assigned
                    // enterprise id; this page still finishes below in both branches.
                    if (!TextUtils.isEmpty(fromPage)) {
                        Intent intent = new Intent(PageInterviewerCompany.this, PageEditJobInfo.class);
                        intent.putExtra("enterpriseId", AppConfig.getInstance().getEnterpriseId());
                        intent.putExtra("from", PageInterviewerCompany.class.getSimpleName());
                        startActivity(intent);
                    } else {
                        showToast(R.string.submit_success);
                    }

                    Intent intent = new Intent();
                    intent.putExtra("enterprise", enterprise);
                    // -1 is RESULT_OK, so the caller receives the updated Enterprise under the
                    // "enterprise" extra.
                    setResult(-1, intent);
                    finish();
                } else {
                    showToast(R.string.submit_fail);
                }
            }
        }

        @Override
        public void showError(int status) {
            hideLoading();
            showToast(R.string.submit_fail);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_interviewer_company);
        // Restores the image URIs and the pick mode so onActivityResult can read them after
        // recreation.
        if (savedInstanceState != null) {
            galleryUri = savedInstanceState.getParcelable("galleryUri");
            cameraUri = savedInstanceState.getParcelable("cameraUri");
            cropUri = savedInstanceState.getParcelable("cropUri");
            useCropFlow = savedInstanceState.getBoolean("useCropFlow", false);
        }

        backView = findViewById(R.id.page_interviewer_company_back);
        logoView = findViewById(R.id.page_interviewer_company_logo);
        logoIcon = (ImageView) findViewById(R.id.page_interviewer_company_icon);
        sizeView = findViewById(R.id.page_interviewer_company_size);
        sizeText = (TextView) findViewById(R.id.page_interviewer_company_size_txt);
        websiteView = findViewById(R.id.page_interviewer_company_website_view);
        websiteInput = (EditText) findViewById(R.id.page_interviewer_company_website);
        fullNameView = findViewById(R.id.page_interviewer_company_full_name_view);
        fullNameInput = (EditText) findViewById(R.id.page_interviewer_company_full_name);
        addressView = findViewById(R.id.page_interviewer_company_address_view);
        addressInput = (EditText) findViewById(R.id.page_interviewer_company_address);
        introInput = (EditText) findViewById(R.id.page_interviewer_company_intro);
        saveButton = (ButtonRectangle) findViewById(R.id.page_interviewer_company_save);
        smallSaveButton = findViewById(R.id.page_interviewer_company_small_save);

        backView.setOnClickListener(clickListener);
        saveButton.setOnClickListener(clickListener);
        logoView.setOnClickListener(clickListener);
        sizeView.setOnClickListener(clickListener);
        smallSaveButton.setOnClickListener(clickListener);
        websiteView.setOnClickListener(clickListener);
        fullNameView.setOnClickListener(clickListener);
        addressView.setOnClickListener(clickListener);

        websiteInput.setOnFocusChangeListener(focusListener);
        fullNameInput.setOnFocusChangeListener(focusListener);
        addressInput.setOnFocusChangeListener(focusListener);
        introInput.setOnFocusChangeListener(focusListener);

        // The Enterprise to edit comes from the "enterprise" extra; without one, a blank
        // Enterprise is created so that saving can create a new record.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            enterprise = (Enterprise) bundle.getSerializable("enterprise");
            fromPage = bundle.getString("from", "");
        }

        if (enterprise == null) {
            enterprise = new Enterprise();
        }

        showEnterprise();
    }

    private void showEnterprise() {
        // Only an existing record (id above zero) fills the form; otherwise every field stays
        // empty and the size stays unchosen.
        if (enterprise.mEnterpriseId > 0) {
            if (!TextUtils.isEmpty(enterprise.mLogo)) {
                // A failed load or a null bitmap both fall back to the default company icon.
                ImageLoader.getInstance().displayImage(enterprise.mLogo, logoIcon, new ImageLoadListener() {
                    @Override
                    public void onLoadFailed(String uri) {
                        logoIcon.setImageResource(R.drawable.icon_company_default);
                    }

                    @Override
                    public void onLoadComplete(String uri, Bitmap bitmap) {
                        if (bitmap != null) {
                            logoIcon.setImageBitmap(bitmap);
                        } else {
                            logoIcon.setImageResource(R.drawable.icon_company_default);
                        }
                    }
                });
            }
            sizeText.setText(Utils.companySizeText(enterprise.mPeopleCount));
            websiteInput.setText(enterprise.mWebsite);
            fullNameInput.setText(enterprise.mName);
            addressInput.setText(enterprise.mAddress);
            introInput.setText(enterprise.mDesc);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("galleryUri", galleryUri);
        outState.putParcelable("cameraUri", cameraUri);
        outState.putParcelable("cropUri", cropUri);
        outState.putBoolean("useCropFlow", useCropFlow);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Raises the upload cancel flag, stops any image decode, closes the progress dialog and
        // cancels API requests tagged with this activity, so no callback runs against a destroyed
        // screen.
        uploadCancelled = true;
        cancelLoadImage();
        hideUploadProgress();
        ApiClient.getInstance().cancelRequests(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results from the camera, picker or crop are ignored, leaving the
        // current logo unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == 200) {
                // Plain pick returns the chosen image's URI in the result intent; the cropping
                // gallery pick wrote into the galleryUri file instead.
                if (useCropFlow) {
                    Uri uri = data.getData();
                    imageUri = uri.toString();
                } else {
                    imageUri = galleryUri.toString();
                }

                startLoadImage();
            } else if (requestCode == 100) {
                // Broadcasts a media-scan request for the captured file before passing it to the
                // crop step.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(cameraUri);
                sendBroadcast(intent);

                cropPhoto();
            } else if (requestCode == 300) {
                // Request 300 is the crop started by cropPhoto, whose output file is cropUri.
                imageUri = cropUri.toString();

                startLoadImage();
            }
        }
    }

    private void showSizeDialog() {
        final String[] names = new String[]{
                getString(R.string.people_20),
                getString(R.string.people_99),
                getString(R.string.people_499),
                getString(R.string.people_999),
                getString(R.string.people_9999),
                getString(R.string.people_10000)
        };

        // Size codes run parallel to names, so code 1 pairs with the first label and 6 with the
        // last; validateAndSave rejects any value below 1 as "not chosen".
        final int[] codes = new int[]{1, 2, 3, 4, 5, 6};

        ChooseListDialog.ChoiceListener listener = new ChooseListDialog.ChoiceListener() {
            @Override
            public void onChoiceSelected(String selected, Object tag) {
                // The tag is cast to Integer and stored as the company size; the label is shown
                // as-is.
                enterprise.mPeopleCount = (Integer) tag;
                sizeText.setText(selected);
            }
        };

        ChooseListDialog dlg = new ChooseListDialog(this,
                getString(R.string.interviewer_company_size),
                names,
                codes,
                listener);
        dlg.show();
    }

    private void showLogoDialog() {
        String submitTxt = getString(R.string.take_photo_camera);
        String cancelTxt = getString(R.string.take_photo_gallery);
        String secretTxt = getString(R.string.cancel);
        // The item order matters because the click switch maps index 0 to the camera, 1 to the
        // gallery and 2 to dismiss.
        final String[] items = new String[]{submitTxt, cancelTxt, secretTxt};
        AlertDialog dlg = new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                takePhoto();
                                break;
                            case 1:
                                useCropFlow = Utils.hasSmartBar();
                                if (useCropFlow) {
                                    pickImage();
                                } else {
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
     * Starts the camera with a fresh cache file as EXTRA_OUTPUT; onActivityResult then handles
     * request 100.
     */
    private void takePhoto() {
        Intent intent = new Intent();
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("camerasensortype", 2);
        intent.putExtra("autofocus", true);

        long now = System.currentTimeMillis();
        // The current millisecond time keeps names distinct between calls, for example
        // Job-12345.jpg.
        String tmpFile = "Job-" + String.valueOf(now) + ".jpg";
        File file = new File(Utils.getImageCacheDir(), tmpFile);
        try {
            // The file is marked for deletion when the VM exits; errors while creating it are
            // swallowed, so the URI is built even if the file could not be created.
            file.deleteOnExit();
            file.createNewFile();
        } catch (Exception ignore) {

        }
        cameraUri = Uri.fromFile(file);

        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        startActivityForResult(intent, 100);
    }

    private void pickFromGallery() {
        // Asks the picker to crop a square 500x500 image and write it as JPEG into galleryUri
        // rather than returning bitmap data in the intent.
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
        String tmpFile = "Job-" + String.valueOf(now) + ".jpg";
        File file = new File(Utils.getImageCacheDir(), tmpFile);
        try {
            file.deleteOnExit();
            file.createNewFile();
        } catch (Exception ignore) {

        }
        galleryUri = Uri.fromFile(file);

        intent.putExtra(MediaStore.EXTRA_OUTPUT, galleryUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, 200);
    }

    /**
     * Picker without crop extras; the result URI arrives in the intent's data, which the
     * useCropFlow branch of onActivityResult reads.
     */
    private void pickImage() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, 200);
    }

    /**
     * Crops the captured camera file to a square 500x500 JPEG written to cropUri, returning under
     * request 300.
     */
    private void cropPhoto() {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(cameraUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 500);
        intent.putExtra("outputY", 500);
        intent.putExtra("scale", true);

        long now = System.currentTimeMillis();
        String tmpFile = "Job-" + String.valueOf(now) + ".jpg";
        File file = new File(Utils.getImageCacheDir(), tmpFile);
        try {
            file.deleteOnExit();
            file.createNewFile();
        } catch (Exception ignore) {

        }
        cropUri = Uri.fromFile(file);

        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, 300);
    }

    private void startLoadImage() {
        // Cancelling first means only the most recent pick can set the logo.
        cancelLoadImage();
        loadTask = new LoadImageTask();
        loadTask.executeOnExecutor(AppConfig.getInstance().getExecutor(), imageUri);
    }

    private void cancelLoadImage() {
        // Only a task that has not finished is cancelled; a finished or absent task is left alone.
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
        }
    }

    private void validateAndSave() {
        // mPeopleCount below 1 means no size was picked, so nothing is saved until the user
        // chooses one.
        if (enterprise.mPeopleCount < 1) {
            showToast(R.string.interviewer_company_size_tip);
        } else {
            enterprise.mWebsite = websiteInput.getText().toString();
            enterprise.mName = fullNameInput.getText().toString();
            enterprise.mAddress = addressInput.getText().toString();
            enterprise.mDesc = introInput.getText().toString();

            // A changed logo must be uploaded first; submitEnterprise is then called from the
            // upload callback so the icon fields are filled.
            if (logoChanged) {
                uploadLogo();
            } else {
                submitEnterprise();
            }
        }
    }

    private void submitEnterprise() {
        showLoading(getString(R.string.submit_ing));

        RequestParams param = Utils.buildCommonParams();
        // The icon fields are sent only when both path and extension are known; otherwise the
        // request omits them.
        if (!TextUtils.isEmpty(logoUrl) && !TextUtils.isEmpty(logoExt)) {
            param.put("iconUrl", logoUrl);
            param.put("iconExt", logoExt);
        }
        param.put("id", enterprise.mEnterpriseId);
        param.put("name", enterprise.mName);
        param.put("shortName", enterprise.mShortName);
        param.put("peopleCount", enterprise.mPeopleCount);
        param.put("website", enterprise.mWebsite);
        param.put("desc", enterprise.mDesc);
        param.put("address", enterprise.mAddress);
        // The request is tagged with this activity so onDestroy can cancel it.
        ApiClient.getInstance().request(APIConfig.API.UpdateInterviewerCompany, param, submitCallback, this);
    }

    private void showUploadProgress() {
        // The dialog is created lazily and reused, with progress reset to 0 on each show.
        if (progressDialog == null) {
            progressDialog = new ProgressPieDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.setProgress(0);
        progressDialog.show();
    }

    private void hideUploadProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void uploadLogo() {
        showUploadProgress();

        final RequestParams params = Utils.buildCommonParams();
        // Requests an upload token; its response also supplies the image path and extension that
        // later become the iconUrl and iconExt fields.
        ApiClient.getInstance().request(APIConfig.API.GetImageUploadToken, params, new ResponseHandler() {
            @Override
            public void onSuccess(JSONObject content, RequestParams params) {
                ApiResult result = Utils.handleResponse(PageInterviewerCompany.this, content);
                if (result != null) {
                    if (result.isSuccess()) {
                        final String uploadToken = JsonHelper.getString(result.getJsonData(), "uploadToken");
                        logoUrl = JsonHelper.getString(result.getJsonData(), "imagePath");
                        logoExt = JsonHelper.getString(result.getJsonData(), "extName");
                        uploadImage(uploadToken, logoUrl, logoExt);
                    } else {
                        hideUploadProgress();
                        showToast(R.string.upload_image_fail);
                    }
                } else {
                    // A null handled result only closes the progress dialog, with no toast here.
                    hideUploadProgress();
                }
            }

            @Override
            public void showError(int status) {
                hideUploadProgress();
                showToast(R.string.upload_image_fail);
            }
        }, this);
    }

    private void uploadImage(String upLoadToken, String imagePath, String extName) {
        // logoBitmap is compressed at quality 100 into the bytes that are uploaded.
        byte[] data = BitmapUtil.compressToBytes(logoBitmap, 100);
        i options = new i(
                null,
                "image/jpeg",
                true,
                new com.a.a.c.g() {
                    @Override
                    public void a(String key, double percent) {
                        // The reported fraction is scaled and truncated, so 0.425 becomes 42;
                        // updates are dropped once the dialog is gone.
                        int progress = (int) (percent * 100);
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.setProgress(progress);
                        }
                    }
                },
                new com.a.a.c.e() {
                    @Override
                    public boolean a() {
                        // Reports the flag set in onDestroy, so a running upload can observe that
                        // the screen was closed.
                        return uploadCancelled;
                    }
                });
        com.a.a.c.h uploadManager = new com.a.a.c.h();
        // The storage key is the path and extension joined with no separator.
        String key = imagePath + extName;
        uploadManager.a(data, key, upLoadToken, new com.a.a.c.f() {
            @Override
            public void a(String key, j info, JSONObject response) {
                hideUploadProgress();
                if (info.b()) {
                    // Skips the submit when the page is already closing, so no request starts for
                    // a screen that is going away.
                    if (!isFinishing()) {
                        submitEnterprise();
                    }
                } else {
                    showToast(R.string.upload_image_fail);
                }
            }
        }, options);
    }

    /**
     * Decodes the selected image in the background, showing a loading dialog before the decode
     * starts and hiding it when the task finishes or is cancelled.
     */
    private class LoadImageTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected void onPreExecute() {
            showLoading(getString(R.string.image_handle_ing));
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            onBitmapResult(bitmap);
        }

        /**
         * A cancelled task never reaches onPostExecute, so the loading dialog must be hidden here.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            hideLoading();
        }

        /**
         * A null bitmap shows a failure toast and leaves logoChanged and the old logo untouched.
         */
        protected void onBitmapResult(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            hideLoading();
            if (bitmap != null) {
                logoBitmap = bitmap;
                logoIcon.setImageBitmap(logoBitmap);
                logoChanged = true;
            } else {
                showToast(R.string.image_handle_fail);
            }
        }

        @Override
        protected Bitmap doInBackground(String... uris) {
            return decodeImage(uris);
        }

        protected Bitmap decodeImage(String... uris) {
            Bitmap bitmap = null;
            try {
                // Loads the image at imageUri scaled to a size of 100dp in pixels; any exception
                // yields null, which onBitmapResult reports as a failure.
                bitmap = BitmapUtil.loadBitmap(imageUri, Utils.dpToPx(100));
            } catch (Exception ignore) {
            }
            return bitmap;
        }
    }
}
