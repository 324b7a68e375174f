/*
 * Edits an applicant's base profile. The Applicant from the launching intent's "applicant" extra
 * fills the form, and the choice dialogs and text inputs write back into that same object. A new
 * avatar comes from a camera shot that is then cropped, or from a gallery pick cropped by the
 * picker; either way LoadImageTask decodes it into iconBitmap and sets iconChanged. Saving with a
 * changed icon runs requestUploadToken, then uploadIcon, then submitInfo; without a change it goes
 * straight to submitInfo. A successful submit stores the name and icon in Preferences, returns the
 * applicant with RESULT_OK and finishes.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixnoro.job.api.APIConfig;
import cn.ixnoro.job.api.ResponseHandler;
import cn.ixnoro.job.api.ApiClient;
import cn.ixnoro.job.api.ApiResult;
import cn.ixnoro.job.api.JsonHelper;
import cn.ixnoro.job.api.RequestParams;
import cn.ixnoro.job.image.ImageLoader;
import cn.ixnoro.job.model.Applicant;
import cn.ixnoro.job.event.AppConfig;
import cn.ixnoro.job.event.Preferences;
import cn.ixnoro.job.util.Utils;
import cn.ixnoro.job.category.JobRepository;
import cn.ixnoro.job.util.BitmapUtil;
import cn.ixnoro.job.widget.ChooseListDialog;
import cn.ixnoro.job.widget.JobDialog;
import cn.ixnoro.job.widget.ProgressPieDialog;

import com.a.a.b.h;
import com.a.a.b.i;

import java.io.File;

import org.json.JSONObject;

public class PageApplicantBaseInfo extends BaseActivity {

	private View backButton, saveButton;
	private ImageView iconView;
	private EditText nameInput, ageInput, skypeInput, excludeEmailInput;
	private View genderLayout, jobLayout, educationLayout, workYearLayout, cityLayout;
	private TextView genderText, jobText, educationText, workYearText, cityText;
	/**
	 * Shared, mutable model: fillForm reads it, every dialog listener and saveForm write into it,
	 * and submitCallback sends it back in the result intent.
	 */
	private Applicant applicant;
	/**
	 * Upload progress dialog, created lazily by showProgress and reused; it is separate from
	 * showLoading, which covers image decoding and the submit request.
	 */
	private ProgressPieDialog progressDialog;
	/**
	 * Filled from the upload-token reply; submitInfo sends iconUrl and iconExt only when both are
	 * non-empty, so a save with no icon change leaves the server icon untouched.
	 */
	private String uploadedIconPath, uploadedIconExt;

	/**
	 * Latest decoded avatar, set by LoadImageTask and compressed by uploadIcon.
	 */
	private Bitmap iconBitmap;
	/**
	 * Set to true only after a successful decode; saveForm uses it to choose the upload path over
	 * a plain submit.
	 */
	private boolean iconChanged = false;
	// Read by the upload cancellation signal on another thread
	private volatile boolean finishing = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The camera and crop screens can outlive this instance, so the file URIs are restored
		// here for onActivityResult to read.
		if (savedInstanceState != null) {
			cameraUri = savedInstanceState.getParcelable("cameraUri");
			galleryUri = savedInstanceState.getParcelable("galleryUri");
			cropUri = savedInstanceState.getParcelable("cropUri");
		}
		setContentView(R.layout.page_applicant_edit);

		backButton = findViewById(R.id.page_applicant_edit_back);
		saveButton = findViewById(R.id.page_applicant_edit_save);
		iconView = (ImageView) findViewById(R.id.page_applicant_edit_icon);
		nameInput = (EditText) findViewById(R.id.page_applicant_edit_name);
		ageInput = (EditText) findViewById(R.id.page_applicant_edit_age);
		skypeInput = (EditText) findViewById(R.id.page_applicant_edit_skype_account);
		excludeEmailInput = (EditText) findViewById(R.id.page_applicant_edit_exclude_name);
		genderLayout = findViewById(R.id.page_applicant_edit_gender_view);
		genderText = (TextView) findViewById(R.id.page_applicant_edit_gender);

		jobLayout = findViewById(R.id.page_applicant_edit_job_view);
		jobText = (TextView) findViewById(R.id.page_applicant_edit_job);
		educationLayout = findViewById(R.id.page_applicant_edit_education_view);
		educationText = (TextView) findViewById(R.id.page_applicant_edit_education);
		workYearLayout = findViewById(R.id.page_applicant_edit_workyear_view);
		workYearText = (TextView) findViewById(R.id.page_applicant_edit_workyear);
		cityLayout = findViewById(R.id.page_applicant_edit_city_view);
		cityText = (TextView) findViewById(R.id.page_applicant_edit_city);

		backButton.setOnClickListener(clickListener);
		saveButton.setOnClickListener(clickListener);
		iconView.setOnClickListener(clickListener);
		genderLayout.setOnClickListener(clickListener);
		jobLayout.setOnClickListener(clickListener);
		educationLayout.setOnClickListener(clickListener);
		workYearLayout.setOnClickListener(clickListener);
		cityLayout.setOnClickListener(clickListener);

		// This listener and the three like it move the cursor to the end of any existing text when
		// the field gains focus; empty fields are left alone.
		nameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					String txt = nameInput.getText().toString();
					if (!TextUtils.isEmpty(txt)) {
						nameInput.setSelection(txt.length());
					}
				}
			}
		});
		ageInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					String txt = ageInput.getText().toString();
					if (!TextUtils.isEmpty(txt)) {
						ageInput.setSelection(txt.length());
					}
				}
			}
		});
		skypeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					String txt = skypeInput.getText().toString();
					if (!TextUtils.isEmpty(txt)) {
						skypeInput.setSelection(txt.length());
					}
				}
			}
		});
		excludeEmailInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					String txt = excludeEmailInput.getText().toString();
					if (!TextUtils.isEmpty(txt)) {
						excludeEmailInput.setSelection(txt.length());
					}
				}
			}
		});

		// The intent must carry extras with a serializable Applicant, because fillForm reads its
		// fields at once.
		applicant = (Applicant) getIntent().getExtras().getSerializable("applicant");
		fillForm();
	}

	/**
	 * Runs its cleanup only when the activity is really closing. The volatile flag is set first so
	 * the upload's cancel callback sees it. Then the decode task is cancelled, the progress dialog
	 * is dismissed and requests tagged with this activity are cancelled.
	 */
	protected void onPause() {
		super.onPause();
		if (isFinishing()) {
			finishing = true;
			cancelLoadTask();
			hideProgress();
			ApiClient.getInstance().cancelRequests(this);
		}
	};

	/**
	 * Counterpart of the restore in onCreate; all three URIs are saved, even when null.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("cameraUri", cameraUri);
		outState.putParcelable("galleryUri", galleryUri);
		outState.putParcelable("cropUri", cropUri);
	}

	// 100: camera capture, 200: gallery pick with crop, 300: crop of the camera photo
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK, such as the user backing out, is ignored, and the
		// current icon stays.
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 200) {
				// The gallery crop wrote into the file made in pickPhoto, so that file's URI is
				// decoded rather than the returned data.
				pickedImagePath = galleryUri.toString();
				loadPickedImage();
			} else if (requestCode == 100) {
				// Asks the media scanner to index the new photo, then hands the same file to the
				// crop screen, which reports back with code 300.
				Intent it=new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				it.setData(cameraUri);
				this.sendBroadcast(it);
				startCrop();
			} else if (requestCode == 300) {
				pickedImagePath = cropUri.toString();
				loadPickedImage();
			}
		}
	}

	/**
	 * URIs of cache files handed to outside activities; each request makes a fresh timestamped
	 * file.
	 */
	private Uri cameraUri, galleryUri, cropUri;
	/**
	 * String form of galleryUri or cropUri; decodeIcon reads this field directly.
	 */
	private String pickedImagePath;

	/**
	 * Crops the camera photo to a 1:1 area scaled to 500x500 and has it written into a new file at
	 * cropUri rather than returned in the result intent.
	 */
	private void startCrop() {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(cameraUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 500);
		intent.putExtra("outputY", 500);
		intent.putExtra("scale", true);

		long now=System.currentTimeMillis();
		// For example, a clock value of 12345 gives "Job-12345.jpg" in the image cache directory.
		String fileName="Job-"+String.valueOf(now)+".jpg";
		File imgFile = new File(Utils.getImageCacheDir(), fileName);
		// Pre-creates the empty target file and marks it for deletion at VM exit; any failure is
		// swallowed, and the crop still starts.
		try {
			imgFile.deleteOnExit();
			imgFile.createNewFile();
		} catch (Exception e) {
		}
		cropUri = Uri.fromFile(imgFile);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, 300);
	}

	/**
	 * Builds the icon URL by appending "_200" and the extension, so "u/7" with ".jpg" loads
	 * "u/7_200.jpg" at 61dp. An age of 0 counts as unset and shows an empty field.
	 */
	private void fillForm() {
		String iconUrl = applicant.mIconUrl;
		if (!TextUtils.isEmpty(iconUrl)) {
			iconUrl += ("_200" + applicant.mIconExt);
			ImageLoader.getInstance().displayImage(iconUrl, iconView, Utils.dpToPx(61));
		}
		nameInput.setText(applicant.mRealName);
		if (applicant.mAge == 0) {
			ageInput.setText("");
		} else {
			String ageStr = String.valueOf(applicant.mAge);
			ageInput.setText(ageStr);
		}
		skypeInput.setText(applicant.mSkpeAccount);
		if (!TextUtils.isEmpty(applicant.mExcludeEmail)) {
			excludeEmailInput.setText(applicant.mExcludeEmail);
		}
		// Stored codes are turned into display text through Utils and JobRepository; the form
		// keeps the codes only in applicant.
		genderText.setText(Utils.genderText(applicant.mGender));
		jobText.setText(JobRepository.getInstance().getJobName(applicant.mJobCode));
		educationText.setText(Utils.educationText(applicant.mEducation));
		workYearText.setText(Utils.workYearText(applicant.mWorkYear));
		cityText.setText(Utils.cityName(applicant.mCity));
	}

	/**
	 * Names and codes are parallel arrays handed to ChooseListDialog; the listener casts the
	 * reported tag to Integer, stores it in applicant and shows the chosen name.
	 */
	private void showGenderDialog() {
		String[] names = new String[] { getString(R.string.gender_male), getString(R.string.gender_female) };
		int[] codes = new int[] { 1, 2 };
		ChooseListDialog.ChoiceListener listener = new ChooseListDialog.ChoiceListener() {

			@Override
			public void onChoiceSelected(String name, Object tag) {
				applicant.mGender = (Integer) tag;
				genderText.setText(name);
			}
		};
		ChooseListDialog dlg = new ChooseListDialog(this, getString(R.string.reg_gender), names, codes, listener);
		dlg.show();
	}

	private void showEducationDialog() {
		String[] names = new String[] { getString(R.string.education_dz), getString(R.string.education_bk), getString(R.string.education_ss), getString(R.string.education_bs) };
		int[] codes = new int[] { 1, 2, 3, 4 };
		ChooseListDialog.ChoiceListener listener = new ChooseListDialog.ChoiceListener() {

			@Override
			public void onChoiceSelected(String name, Object tag) {
				applicant.mEducation = (Integer) tag;
				educationText.setText(name);
			}
		};
		ChooseListDialog dlg = new ChooseListDialog(this, getString(R.string.reg_education), names, codes, listener);
		dlg.show();
	}

	private void showWorkYearDialog() {
		String[] names = new String[] { getString(R.string.wy_1), getString(R.string.wy_2), getString(R.string.wy_35), getString(R.string.wy_57), getString(R.string.wy_710),
				getString(R.string.wy_1000) };
		// The codes are stored as given, not as list positions, so whatever tag the dialog reports
		// is what submitInfo sends as workYear.
		int[] codes = new int[] { 1, 2, 35, 57, 710, 1000 };
		ChooseListDialog.ChoiceListener listener = new ChooseListDialog.ChoiceListener() {

			@Override
			public void onChoiceSelected(String name, Object tag) {
				applicant.mWorkYear = (Integer) tag;
				workYearText.setText(name);
			}
		};
		ChooseListDialog dlg = new ChooseListDialog(this, getString(R.string.reg_work_year), names, codes, listener);
		dlg.show();
	}

	private void showCityDialog() {
		String[] names = new String[] { getString(R.string.city_sh), getString(R.string.city_bj), getString(R.string.city_hz), getString(R.string.city_sz),
				getString(R.string.city_gz), getString(R.string.city_other), };
		int[] codes = new int[] { 1, 2, 3, 4, 5, 6 };
		ChooseListDialog.ChoiceListener listener = new ChooseListDialog.ChoiceListener() {

			@Override
			public void onChoiceSelected(String name, Object tag) {
				applicant.mCity = (Integer) tag;
				cityText.setText(name);
			}
		};
		ChooseListDialog dlg = new ChooseListDialog(this, getString(R.string.reg_city), names, codes, listener);
		dlg.show();
	}

	/**
	 * A job choice sets both the category id and the job code, and submitInfo sends both.
	 */
	private void showJobDialog() {
		JobDialog.OnJobSelectListener listener = new JobDialog.OnJobSelectListener() {

			@Override
			public void onSelect(int cateId, String jobCode, String jobName) {
				applicant.mJobCate = cateId;
				applicant.mJobCode = jobCode;
				jobText.setText(jobName);
			}
		};
		JobDialog dlg = new JobDialog(this, listener);
		dlg.show();
	}

	/**
	 * Item order matters: position 0 opens the camera, 1 the gallery and 2 only dismisses the
	 * dialog.
	 */
	private void showPhotoSourceDialog() {
		String[] names = { getString(R.string.take_photo_camera), getString(R.string.take_photo_gallery), getString(R.string.cancel) };
		AlertDialog dlg = new AlertDialog.Builder(this).setTitle(R.string.app_name).setItems(names, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					takePhoto();
					break;
				case 1:
					pickPhoto();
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
	 * Asks the camera to write a full-size photo into a new cache file at cameraUri; the result
	 * code 100 leads on to startCrop.
	 */
	private void takePhoto() {
		Intent intent = new Intent();
		intent.setAction("android.media.action.IMAGE_CAPTURE");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("camerasensortype", 2);
		intent.putExtra("autofocus", true);

		long now=System.currentTimeMillis();
		String fileName="Job-"+String.valueOf(now)+".jpg";
		File imgFile = new File(Utils.getImageCacheDir(), fileName);
		try {
			imgFile.deleteOnExit();
			imgFile.createNewFile();
		} catch (Exception e) {
		}
		cameraUri = Uri.fromFile(imgFile);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
		startActivityForResult(intent, 100);
	}

	/**
	 * Opens the gallery picker, asking it to crop to a 1:1 area of 500x500 and write into a new
	 * file at galleryUri; the result comes back as 200.
	 */
	private void pickPhoto() {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 500);
		intent.putExtra("outputY", 500);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);

		long now=System.currentTimeMillis();
		String fileName="Job-"+String.valueOf(now)+".jpg";
		File imgFile = new File(Utils.getImageCacheDir(), fileName);
		try {
			imgFile.deleteOnExit();
			imgFile.createNewFile();
		} catch (Exception e) {
		}
		galleryUri = Uri.fromFile(imgFile);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, galleryUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		startActivityForResult(intent, 200);
	}

	/**
	 * At most one decode is meant to be in flight, because loadPickedImage cancels the previous
	 * task before starting a new one.
	 */
	private LoadImageTask loadTask;

	private void loadPickedImage() {
		cancelLoadTask();
		loadTask = new LoadImageTask();
		// Runs on the app's shared executor, and the path goes in as the task argument.
		loadTask.executeOnExecutor(AppConfig.getInstance().getExecutor(), pickedImagePath);
	}

	/**
	 * cancel(true) may interrupt the decode; AsyncTask then calls onCancelled instead of
	 * onPostExecute, which still hides the loading view.
	 */
	private void cancelLoadTask() {
		if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
			loadTask.cancel(true);
		}
	}

	/**
	 * onPreExecute shows the loading view, doInBackground decodes the file, and onPostExecute
	 * either shows the bitmap or reports failure.
	 */
	private class LoadImageTask extends AsyncTask<String, Void, Bitmap> {

		@Override
		protected Bitmap doInBackground(String... params) {
			return decodeIcon(params);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			applyResult(result);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			hideLoading();
		}

		/**
		 * A non-null bitmap replaces iconBitmap and the preview and marks the icon for upload on
		 * save; null keeps the previous icon and shows a failure toast.
		 */
		protected void applyResult(Bitmap result) {
			super.onPostExecute(result);
			hideLoading();
			if (result != null) {
				iconBitmap = result;
				iconView.setImageBitmap(iconBitmap);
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
		 * Decodes the picked file with a size bound of 100dp in pixels; any exception becomes
		 * null, which applyResult treats as failure.
		 */
		protected Bitmap decodeIcon(String... params) {
			Bitmap bitmap = null;
			try {
				bitmap = BitmapUtil.loadBitmap(pickedImagePath, Utils.dpToPx(100));
			} catch (Exception e) {
			}
			return bitmap;
		}
	}

	/**
	 * One listener for every tappable view, routing by view id; unknown ids are ignored.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.page_applicant_edit_back:
				finish();
				break;
			case R.id.page_applicant_edit_save:
				saveForm();
				break;
			case R.id.page_applicant_edit_icon:
				showPhotoSourceDialog();
				break;
			case R.id.page_applicant_edit_gender_view:
				showGenderDialog();
				break;
			case R.id.page_applicant_edit_job_view:
				showJobDialog();
				break;
			case R.id.page_applicant_edit_education_view:
				showEducationDialog();
				break;
			case R.id.page_applicant_edit_workyear_view:
				showWorkYearDialog();
				break;
			case R.id.page_applicant_edit_city_view:
				showCityDialog();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Name and age are required and are checked in that order, so an empty name is reported before
	 * an empty age. An age that fails to parse, such as "12a", keeps the previous mAge. The email
	 * and Skype fields are copied as typed, even when empty.
	 */
	private void saveForm() {
		String name = nameInput.getText().toString();
		String age = ageInput.getText().toString();
		if (TextUtils.isEmpty(name)) {
			showToast(R.string.reg_real_name_hint);
		} else if (TextUtils.isEmpty(age)) {
			showToast(R.string.reg_age_hint);
		} else {
			applicant.mRealName = name;
			try {
				applicant.mAge = Integer.parseInt(age);
			} catch (Exception e) {
			}
			String excludeEmail = excludeEmailInput.getText().toString();
			applicant.mExcludeEmail = excludeEmail;
			String skypeAccount = skypeInput.getText().toString();
			applicant.mSkpeAccount = skypeAccount;
			if (iconChanged) {
				requestUploadToken();
			} else {
				submitInfo();
			}
		}
	}

	/**
	 * Sends the common parameters plus every applicant field; the icon pair is included only after
	 * an upload has supplied both path and extension.
	 */
	private void submitInfo() {
		showLoading(getString(R.string.submit_ing));
		RequestParams param = Utils.buildCommonParams();
		if (!TextUtils.isEmpty(uploadedIconPath) && !TextUtils.isEmpty(uploadedIconExt)) {
			param.put("iconUrl", uploadedIconPath);
			param.put("iconExt", uploadedIconExt);
		}
		param.put("name", applicant.mRealName);
		param.put("gender", applicant.mGender);
		param.put("age", applicant.mAge);
		param.put("jobCode", applicant.mJobCode);
		param.put("jobCate", applicant.mJobCate);
		param.put("education", applicant.mEducation);
		param.put("workYear", applicant.mWorkYear);
		param.put("city", applicant.mCity);
		param.put("excludeEmail", applicant.mExcludeEmail);
		param.put("skypeAccount", applicant.mSkpeAccount);
		ApiClient.getInstance().request(APIConfig.API.UpdateUserInfo, param, submitCallback, this);
	}

	/**
	 * A null result from handleResponse gets no toast here. On success, the server's iconUrl and
	 * iconExt overwrite the applicant and Preferences before the updated applicant is returned to
	 * the caller.
	 */
	private ResponseHandler submitCallback = new ResponseHandler() {

		@Override
		public void onSuccess(JSONObject content, RequestParams params) {
			// The loading view is hidden on every reply, even when handleResponse returns null.
			hideLoading();
			ApiResult result = Utils.handleResponse(PageApplicantBaseInfo.this, content);
			if (result != null) {
				if (result.isSuccess()) {
					showToast(R.string.submit_success);
					JSONObject json = result.getJsonData();
					String iconUrl = JsonHelper.getString(json, "iconUrl");
					String iconExt = JsonHelper.getString(json, "iconExt");
					applicant.mIconUrl = iconUrl;
					applicant.mIconExt = iconExt;
					Preferences.setUserName(applicant.mRealName);
					Preferences.setIconUrl(iconUrl);
					Preferences.setIconExtName(iconExt);
					Intent intent = new Intent();
					intent.putExtra("applicant", applicant);
					setResult(Activity.RESULT_OK, intent);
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

	/**
	 * The same dialog is reused and reset to 0 on every show, so a second upload starts from an
	 * empty pie.
	 */
	private void showProgress() {
		if (progressDialog == null) {
			progressDialog = new ProgressPieDialog(this);
			progressDialog.setCanceledOnTouchOutside(false);
		}
		progressDialog.setProgress(0);
		progressDialog.show();
	}

	/**
	 * The isShowing check makes this harmless to call when no upload is running, as onPause does.
	 */
	private void hideProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * The progress dialog opens here and stays open through the upload. It is closed on any
	 * failure in this step, or by the upload's completion callback.
	 */
	private void requestUploadToken() {
		showProgress();
		RequestParams params = Utils.buildCommonParams();
		ApiClient.getInstance().request(APIConfig.API.GetImageUploadToken, params, new ResponseHandler() {

			@Override
			public void onSuccess(JSONObject content, RequestParams params) {
				ApiResult result = Utils.handleResponse(PageApplicantBaseInfo.this, content);
				if (result != null) {
					if (result.isSuccess()) {
						String uploadToken = JsonHelper.getString(result.getJsonData(), "uploadToken");
						// The path and extension are kept in fields because submitInfo, run after
						// the upload, sends them as iconUrl and iconExt.
						uploadedIconPath = JsonHelper.getString(result.getJsonData(), "imagePath");
						uploadedIconExt = JsonHelper.getString(result.getJsonData(), "extName");
						uploadIcon(uploadToken, uploadedIconPath, uploadedIconExt);
					} else {
						hideProgress();
						showToast(R.string.upload_image_fail);
					}
				} else {
					// A null result from handleResponse only closes the dialog, with no toast
					// here.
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
	 * Compresses iconBitmap at quality 100 and uses imagePath plus extName as the key; for
	 * example, "p/9" and ".jpg" give "p/9.jpg".
	 */
	private void uploadIcon(String uploadToken, String imagePath, String extName) {
		byte[] data = BitmapUtil.compressToBytes(iconBitmap, 100);
		i options = new i(null, "image/jpeg", true, new com.a.a.b.g() {

			@Override
			public void a(String key, double percent) {
				// Turns the fraction into a whole percentage: 0.42 gives 42. The dialog is updated
				// only while it is showing.
				int progress = (int) (100 * percent);
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.setProgress(progress);
				}
			}
		}, new com.a.a.b.e() {

			@Override
			public boolean a() {
				// Returns the volatile flag that onPause sets when the activity closes.
				return finishing;
			}
		});
		h uploadManager = new h();
		String key = imagePath + extName;
		uploadManager.a(data, key, uploadToken, new com.a.a.b.f() {

			@Override
			public void a(String key, com.a.a.a.g info, JSONObject response) {
				// The progress dialog is closed on every outcome. When info.b() is true,
				// submitInfo runs unless the activity is finishing; otherwise an upload failure
				// toast is shown.
				hideProgress();
				if (info.b()) {
					if (!isFinishing()) {
						submitInfo();
					}
				} else {
					showToast(R.string.upload_image_fail);
				}
			}
		}, options);
	}
}
