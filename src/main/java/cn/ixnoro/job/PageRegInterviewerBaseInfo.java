/*
 * Collects an interviewer's real name, job title, company, short introduction and avatar, then
 * registers the account with the server. The avatar comes from the camera, the gallery or a crop
 * step started with startActivityForResult. onActivityResult picks the resulting URI, and
 * AvatarDecodeTask decodes it in the background into avatarBitmap and sets avatarReady. Submitting
 * validates the form, fetches an upload token and uploads the bitmap; only a successful upload
 * leads to the registration request, whose callback stores the user in Preferences and opens
 * PageInterviewerMain.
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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cn.ixnoro.job.api.APIConfig;
import cn.ixnoro.job.api.ApiClient;
import cn.ixnoro.job.api.ApiResult;
import cn.ixnoro.job.api.JsonHelper;
import cn.ixnoro.job.api.RequestParams;
import cn.ixnoro.job.api.ResponseHandler;
import cn.ixnoro.job.event.AppConfig;
import cn.ixnoro.job.event.Preferences;
import cn.ixnoro.job.util.BitmapUtil;
import cn.ixnoro.job.util.Utils;
import cn.ixnoro.job.widget.CustomImageView;

import com.a.a.b.j;
import com.a.a.c.e;
import com.a.a.c.f;
import com.a.a.c.g;
import com.a.a.c.h;
import com.a.a.c.i;
import com.gc.materialdesign.views.ButtonRectangle;

import java.io.File;

import org.json.JSONObject;

public class PageRegInterviewerBaseInfo extends BaseActivity {

	private String account;
	private String password;
	private String realName;
	private String jobTitle;
	private String company;
	private String shortIntro;
	private String inviteCode;
	/**
	 * Both start empty and are filled from the upload-token response in requestUploadToken;
	 * registerInterviewer sends whatever they hold at that moment.
	 */
	private String iconUrl = "";
	private String iconExt = "";
	private Bitmap avatarBitmap;
	/**
	 * Set only when AvatarDecodeTask delivers a non-null bitmap. submitForm refuses to go on while
	 * it is false, so avatarBitmap is never null when uploadAvatar compresses it.
	 */
	private boolean avatarReady;
	/**
	 * Set once the activity is finishing, and returned by the e callback passed to the upload.
	 * Volatile so that the write on the main thread is visible to whichever thread calls that
	 * callback.
	 */
	private volatile boolean exiting = false;
	/**
	 * Holds the result of Utils.hasSmartBar() taken when the gallery option is chosen. It selects
	 * pickPhoto or pickPhotoWithCrop, and later tells onActivityResult whether to read the picked
	 * URI from the result Intent or from galleryImageUri.
	 */
	private boolean sdcardAvailable = false;
	private AvatarDecodeTask decodeTask;
	/**
	 * File URIs created before the camera, gallery-with-crop and crop activities start; those
	 * activities write into them and onActivityResult reads them back.
	 */
	private Uri galleryImageUri;
	private Uri cameraImageUri;
	private Uri cropImageUri;
	/**
	 * String form of the URI the decode task loads; onActivityResult sets it just before calling
	 * decodeSelectedImage.
	 */
	private String selectedImageUri;

	private View backView;
	private View avatarView;
	private CustomImageView avatarImage;
	private ImageView defaultAvatarImage;
	private View nameInputContainer;
	private View jobInputContainer;
	private View companyInputContainer;
	private View shortIntroInputContainer;
	private EditText nameInput;
	private EditText jobInput;
	private EditText companyInput;
	private EditText shortIntroInput;
	private ImageView nameLine;
	private ImageView nameLineDisabled;
	private ImageView jobLine;
	private ImageView jobLineDisabled;
	private ImageView companyLine;
	private ImageView companyLineDisabled;
	private ImageView shortIntroLine;
	private ImageView shortIntroLineDisabled;
	private ButtonRectangle submitButton;
	private View smallSaveButton;


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// A saved bundle exists when the system recreated the activity, for example while the
		// camera or crop activity was in front, so the pending URIs and the gallery mode are
		// restored before any result arrives.
		if (savedInstanceState != null) {
			galleryImageUri = savedInstanceState.getParcelable("galleryImageUri");
			cameraImageUri = savedInstanceState.getParcelable("cameraImageUri");
			cropImageUri = savedInstanceState.getParcelable("cropImageUri");
			sdcardAvailable = savedInstanceState.getBoolean("sdcardAvailable");
		}
		setContentView(R.layout.page_reg_interviewer_baseinfo);

		backView = findViewById(R.id.page_reg_interviewer_baseinfo_back);
		avatarView = findViewById(R.id.page_reg_interviewer_baseinfo_avatar);
		avatarImage = (CustomImageView) findViewById(R.id.page_reg_interviewer_baseinfo_avatar_icon);
		defaultAvatarImage = (ImageView) findViewById(R.id.page_reg_interviewer_baseinfo_avatar_default);
		nameInputContainer = findViewById(R.id.page_reg_interview_baseinfo_name_input_view);
		nameInput = (EditText) findViewById(R.id.page_reg_interview_baseinfo_name_input);
		jobInputContainer = findViewById(R.id.page_reg_interview_baseinfo_job_input_view);
		jobInput = (EditText) findViewById(R.id.page_reg_interview_baseinfo_job_input);
		companyInputContainer = findViewById(R.id.page_reg_interview_baseinfo_company_input_view);
		companyInput = (EditText) findViewById(R.id.page_reg_interview_baseinfo_company_input);
		shortIntroInputContainer = findViewById(R.id.page_reg_interview_baseinfo_shortintro_input_view);
		shortIntroInput = (EditText) findViewById(R.id.page_reg_interview_baseinfo_shortintro_input);

		nameLine = (ImageView) findViewById(R.id.page_reg_interview_baseinfo_name_line);
		nameLineDisabled = (ImageView) findViewById(R.id.page_reg_interview_baseinfo_name_line_disable);
		jobLine = (ImageView) findViewById(R.id.page_reg_interview_baseinfo_job_line);
		jobLineDisabled = (ImageView) findViewById(R.id.page_reg_interview_baseinfo_job_line_disable);
		companyLine = (ImageView) findViewById(R.id.page_reg_interview_baseinfo_company_line);
		companyLineDisabled = (ImageView) findViewById(R.id.page_reg_interview_baseinfo_company_line_disable);
		shortIntroLine = (ImageView) findViewById(R.id.page_reg_interview_baseinfo_shortintro_line);
		shortIntroLineDisabled = (ImageView) findViewById(R.id.page_reg_interview_baseinfo_shortintro_line_disable);
		submitButton = (ButtonRectangle) findViewById(R.id.page_reg_interviewer_baseinfo_btn);
		smallSaveButton = findViewById(R.id.page_reg_interviewer_baseinfo_small_save);

		// Account, password and invite code arrive from the previous registration step; without
		// extras these fields stay null.
		Bundle b = getIntent().getExtras();
		if (b != null) {
			account = b.getString("account");
			password = b.getString("pwd");
			inviteCode = b.getString("inviteCode");
		}

		// One listener serves all these views and dispatches on the view id.
		backView.setOnClickListener(clickListener);
		avatarView.setOnClickListener(clickListener);
		submitButton.setOnClickListener(clickListener);
		smallSaveButton.setOnClickListener(clickListener);
		nameInputContainer.setOnClickListener(clickListener);
		jobInputContainer.setOnClickListener(clickListener);
		companyInputContainer.setOnClickListener(clickListener);
		shortIntroInputContainer.setOnClickListener(clickListener);

		// Each of the four watchers recolours the submit button from the current text of all four
		// fields: main_color when none is empty, font_grey otherwise. Only the colour changes and
		// the button stays clickable. This check does not strip spaces, so a name of two spaces
		// colours the button, yet submitForm still rejects it.
		nameInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				String real = s.toString();
				String job = jobInput.getText().toString();
				String company = companyInput.getText().toString();
				String shortIntro = shortIntroInput.getText().toString();

				if (!TextUtils.isEmpty(real) && !TextUtils.isEmpty(job) && !TextUtils.isEmpty(company) && !TextUtils.isEmpty(shortIntro)) {
					submitButton.setBackgroundColor(getResources().getColor(R.color.main_color));
				} else {
					submitButton.setBackgroundColor(getResources().getColor(R.color.font_grey));
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// The four focus listeners share setInputFocusLine: gaining focus highlights this field's
		// line and losing it greys every line. Each call resets all lines first, so the most
		// recent call decides what is shown.
		nameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(final View v, boolean hasFocus) {

				if (hasFocus) {
					// 当获取焦点时执行的代码
					setInputFocusLine(v);
				} else {
					setInputFocusLine(null);
				}
			}
		});

		jobInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				String real = nameInput.getText().toString();
				String job = s.toString();
				String company = companyInput.getText().toString();
				String shortIntro = shortIntroInput.getText().toString();

				if (!TextUtils.isEmpty(real) && !TextUtils.isEmpty(job) && !TextUtils.isEmpty(company) && !TextUtils.isEmpty(shortIntro)) {
					submitButton.setBackgroundColor(getResources().getColor(R.color.main_color));
				} else {
					submitButton.setBackgroundColor(getResources().getColor(R.color.font_grey));
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		jobInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(final View v, boolean hasFocus) {

				if (hasFocus) {
					// 当获取焦点时执行的代码
					setInputFocusLine(v);
				} else {
					setInputFocusLine(null);
				}
			}
		});

		companyInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				String real = nameInput.getText().toString();
				String job = jobInput.getText().toString();
				String company = s.toString();
				String shortIntro = shortIntroInput.getText().toString();

				if (!TextUtils.isEmpty(real) && !TextUtils.isEmpty(job) && !TextUtils.isEmpty(company) && !TextUtils.isEmpty(shortIntro)) {
					submitButton.setBackgroundColor(getResources().getColor(R.color.main_color));
				} else {
					submitButton.setBackgroundColor(getResources().getColor(R.color.font_grey));
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		companyInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(final View v, boolean hasFocus) {

				if (hasFocus) {
					// 当获取焦点时执行的代码
					setInputFocusLine(v);
				} else {
					setInputFocusLine(null);
				}
			}
		});
		shortIntroInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				String real = nameInput.getText().toString();
				String job = jobInput.getText().toString();
				String company = companyInput.getText().toString();
				String shortIntro = s.toString();

				if (!TextUtils.isEmpty(real) && !TextUtils.isEmpty(job) && !TextUtils.isEmpty(company) && !TextUtils.isEmpty(shortIntro)) {
					submitButton.setBackgroundColor(getResources().getColor(R.color.main_color));
				} else {
					submitButton.setBackgroundColor(getResources().getColor(R.color.font_grey));
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		shortIntroInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(final View v, boolean hasFocus) {

				if (hasFocus) {
					// 当获取焦点时执行的代码
					setInputFocusLine(v);
				} else {
					setInputFocusLine(null);
				}
			}
		});

	}

	/**
	 * Shows the active underline for the field whose id matches v and the disabled underline for
	 * the other three; a null or unmatched view leaves all four disabled.
	 */
	private void setInputFocusLine(View v) {

		nameLine.setVisibility(View.INVISIBLE);
		nameLineDisabled.setVisibility(View.VISIBLE);
		jobLine.setVisibility(View.INVISIBLE);
		jobLineDisabled.setVisibility(View.VISIBLE);
		companyLine.setVisibility(View.INVISIBLE);
		companyLineDisabled.setVisibility(View.VISIBLE);
		shortIntroLine.setVisibility(View.INVISIBLE);
		shortIntroLineDisabled.setVisibility(View.VISIBLE);

		if (v != null) {
			switch (v.getId()) {
			case R.id.page_reg_interview_baseinfo_name_input:
				nameLine.setVisibility(View.VISIBLE);
				nameLineDisabled.setVisibility(View.INVISIBLE);
				break;
			case R.id.page_reg_interview_baseinfo_job_input:
				jobLine.setVisibility(View.VISIBLE);
				jobLineDisabled.setVisibility(View.INVISIBLE);
				break;
			case R.id.page_reg_interview_baseinfo_company_input:
				companyLine.setVisibility(View.VISIBLE);
				companyLineDisabled.setVisibility(View.INVISIBLE);
				break;
			case R.id.page_reg_interview_baseinfo_shortintro_input:
				shortIntroLine.setVisibility(View.VISIBLE);
				shortIntroLineDisabled.setVisibility(View.INVISIBLE);
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onPause() {

		super.onPause();

		// Cleanup runs only when the activity is really closing, not on a mere pause. It raises
		// the exiting flag for the upload, cancels a pending decode and drops the ApiClient
		// requests issued with this activity.
		if (this.isFinishing()) {
			exiting = true;
			cancelDecode();
			ApiClient.getInstance().cancelRequests(this);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Keeps the temporary URIs and the gallery mode so that onActivityResult can still find
		// them if the activity is destroyed and recreated while another activity is in front.
		super.onSaveInstanceState(outState);
		outState.putParcelable("galleryImageUri", galleryImageUri);
		outState.putParcelable("cameraImageUri", cameraImageUri);
		outState.putParcelable("cropImageUri", cropImageUri);
		outState.putBoolean("sdcardAvailable", sdcardAvailable);
	}

	/**
	 * 拍照、选图或裁剪完成后返回
	 */
	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Request code 100 comes back from takePhoto, 200 from both gallery pickers and 300 from
		// cropPhoto. Cancelled results are ignored, leaving any earlier avatar in place.
		if (resultCode == RESULT_OK) {
			if (requestCode == 200) {
				// With pickPhoto the chosen image's URI is in the result Intent; with
				// pickPhotoWithCrop the picker wrote into galleryImageUri, which is read instead.
				if (sdcardAvailable) {
					Uri uri = data.getData();
					selectedImageUri = uri.toString();
				} else {
					selectedImageUri = galleryImageUri.toString();
				}

				decodeSelectedImage();
			} else if (requestCode == 100) {
				// The new photo is announced to the media scanner and then sent on to cropping.
				// Only the cropped file is decoded, so a camera avatar takes two round trips: code
				// 100, then code 300.
				Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				intent.setData(cameraImageUri);
				sendBroadcast(intent);
				cropPhoto();
			} else if (requestCode == 300) {
				selectedImageUri = cropImageUri.toString();
				decodeSelectedImage();
			}
		}
	}

	/**
	 * Sends the camera photo to the crop activity, asking for a square 500 by 500 JPEG written to
	 * a new file. Its URI is kept in cropImageUri and read back under request code 300.
	 */
	private void cropPhoto() {
		/* 剪切图片 */
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(cameraImageUri, "image/*");
		intent.putExtra("crop", "true");

		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		intent.putExtra("outputX", 500);
		intent.putExtra("outputY", 500);
		intent.putExtra("scale", true);

		// The temporary name comes from the current time in milliseconds, so a call at 12345 ms
		// produces Job-12345.jpg in the image cache directory.
		long timestamp = System.currentTimeMillis();
		// 临时存放该目录中
		final String cropImagePath = "Job-" + String.valueOf(timestamp) + ".jpg";
		File f = new File(Utils.getImageCacheDir(), cropImagePath);
		// The file is created ahead of time so the other activity can write into it; deleteOnExit
		// only schedules removal when the VM exits. Failures are ignored, and the URI is still
		// stored and passed on.
		try {
			f.deleteOnExit();
			f.createNewFile();
		} catch (Exception ignored) {
		}
		cropImageUri = Uri.fromFile(f);

		intent.putExtra(MediaStore.EXTRA_OUTPUT, cropImageUri);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, 300);
	}

	/**
	 * 显示对话框选择 拍照/从相册选择
	 */
	private void showAvatarPicker() {
		// Item positions matter: 0 is camera, 1 is gallery and 2 is cancel, matching the switch in
		// the click handler.
		String[] items = new String[] {
		getString(R.string.take_photo_camera), getString(R.string.take_photo_gallery), getString(R.string.cancel)
		};

		AlertDialog dlg = new AlertDialog.Builder(this).setTitle(R.string.app_name).setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					takePhoto();
					break;
				case 1:
					// The gallery mode is decided afresh on each pick and kept in sdcardAvailable,
					// because onActivityResult needs it later to know where the picked image is.
					sdcardAvailable = Utils.hasSmartBar();
					if (sdcardAvailable) {
						pickPhoto();
					} else {
						pickPhotoWithCrop();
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
	 * 拍照
	 */
	private void takePhoto() {
		// The photo is written to a new file in the image cache directory rather than returned in
		// the result; onActivityResult then crops that file under code 100.
		Intent intent = new Intent();
		intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("camerasensortype", 2);
		intent.putExtra("autofocus", true); // 自动对焦
		long timestamp = System.currentTimeMillis();
		// 临时存放该目录中
		final String cropImagePath = "Job-" + String.valueOf(timestamp) + ".jpg";
		File f = new File(Utils.getImageCacheDir(), cropImagePath);
		try {
			f.deleteOnExit();
			f.createNewFile();
		} catch (Exception e) {
		}
		cameraImageUri = Uri.fromFile(f);

		intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
		startActivityForResult(intent, 100);
	}

	/**
	 * 从相册中选择(带裁剪)
	 */
	private void pickPhotoWithCrop() {
		// Asks the gallery picker to crop to a square 500 by 500 image and write it to
		// galleryImageUri instead of returning bitmap data, so no separate crop step follows.
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

		intent.setType("image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 500);
		intent.putExtra("outputY", 500);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);

		long timestamp = System.currentTimeMillis();
		// 临时存放该目录中
		final String cropImagePath = "Job-" + String.valueOf(timestamp) + ".jpg";
		File f = new File(Utils.getImageCacheDir(), cropImagePath);
		try {
			f.deleteOnExit();
			f.createNewFile();
		} catch (Exception e) {
		}
		galleryImageUri = Uri.fromFile(f);

		intent.putExtra(MediaStore.EXTRA_OUTPUT, galleryImageUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		startActivityForResult(intent, 200);
	}

	/**
	 * 从相册中选择
	 */
	private void pickPhoto() {
		// Plain pick with no output file: the result Intent carries the chosen URI, and the image
		// is decoded without cropping.
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, 200);
	}

	private void decodeSelectedImage() {
		// Any earlier decode still running is cancelled first, so only the most recent selection
		// can reach the avatar view.
		cancelDecode();
		decodeTask = new AvatarDecodeTask();
		decodeTask.executeOnExecutor(AppConfig.getInstance().getExecutor(), selectedImageUri);
	}

	private void cancelDecode() {
		// A finished task is left alone. cancel(true) may interrupt the running task, and a
		// cancelled task runs onCancelled instead of onPostExecute.
		if (decodeTask != null && decodeTask.getStatus() != AsyncTask.Status.FINISHED) {
			decodeTask.cancel(true);
		}
	}

	/**
	 * 当头像解码返回时需要显示头像
	 */
	private class AvatarDecodeTask extends AsyncTask<String, Void, Bitmap> {

		@Override
		protected Bitmap doInBackground(String... params) {
			// Runs on the executor supplied by AppConfig, off the main thread.
			return decodeBitmap(params);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			showAvatar(result);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			hideLoading();
		}

		/**
		 * Hides the loading indicator on the main thread. With a bitmap, it swaps the default
		 * image for the decoded one and marks the avatar ready. With null, it shows the failure
		 * toast and leaves avatarReady as it was.
		 */
		protected void showAvatar(Bitmap result) {
			super.onPostExecute(result);

			hideLoading();

			if (result != null) {

				avatarBitmap = result;

				defaultAvatarImage.setVisibility(View.GONE);
				avatarImage.setVisibility(View.VISIBLE);

				avatarImage.setImageBitmap(avatarBitmap);
				avatarReady = true;
			} else {
				showToast(R.string.image_handle_fail);
			}

		}

		@Override
		protected void onPreExecute() {
			// The loading indicator shown here is hidden by either showAvatar or onCancelled,
			// whichever ends the task.
			showLoading(getString(R.string.image_handle_ing));
		}

		/**
		 * 解码bitmap
		 */
		protected Bitmap decodeBitmap(String... params) {
			// Loads the image at selectedImageUri with Utils.dpToPx(100) as the size argument. Any
			// exception is swallowed and null is returned, which showAvatar reports as a failure.
			Bitmap initialBitmap = null;
			try {
				initialBitmap = BitmapUtil.loadBitmap(selectedImageUri, Utils.dpToPx(100));
			} catch (Exception e) {
			}

			return initialBitmap;
		}
	}

	private void submitForm() {

		// Checks the name, job, company and introduction in that order, then the avatar, and shows
		// the toast for the first one that fails; only when all pass does the token request start.
		// Spaces are removed before each emptiness test, so " " counts as empty, but the stored
		// and sent values keep their spaces.
		realName = nameInput.getText().toString();
		jobTitle = jobInput.getText().toString();
		company = companyInput.getText().toString();
		shortIntro = shortIntroInput.getText().toString();

		String realReplace = realName.replaceAll(" ", "");
		if (TextUtils.isEmpty(realReplace)) {
			showToast(R.string.reg_real_name_hint);
		} else {
			String jobReplace = jobTitle.replaceAll(" ", "");
			if (TextUtils.isEmpty(jobReplace)) {
				showToast(R.string.reg_interviewer_job_tip);
			} else {
				String companyReplace = company.replaceAll(" ", "");
				if (TextUtils.isEmpty(companyReplace)) {
					showToast(R.string.reg_interviewer_company_tip);
				} else {
					String shortIntroReplace = shortIntro.replaceAll(" ", "");
					if (TextUtils.isEmpty(shortIntroReplace)) {
						showToast(R.string.reg_interviewer_short_intro_tip);
					} else {
						if (!avatarReady) {
							showToast(R.string.reg_interviewer_avatar_empty_tip);
						} else {
							requestUploadToken();
						}
					}
				}
			}
		}
	}

	/**
	 * 注册面试官
	 */
	private void registerInterviewer() {
		// Sends the form values captured by submitForm together with the iconUrl and iconExt that
		// requestUploadToken stored from the token response.
		RequestParams param = Utils.buildCommonParams();

		param.put("code", inviteCode);
		param.put("account", account);
		param.put("pwd", password);
		param.put("iconUrl", iconUrl);
		param.put("iconExt", iconExt);
		param.put("realName", realName);
		param.put("job", jobTitle);
		param.put("company", company);
		param.put("shortIntro", shortIntro);

		ApiClient.getInstance().request(APIConfig.API.RegisterInterviewer, param, registerCallback, this);

	}

	/**
	 * Handles the registration reply and hides the loading indicator started in
	 * requestUploadToken, on both success and error.
	 */
	private ResponseHandler registerCallback = new ResponseHandler() {

		@Override
		public void onSuccess(JSONObject content, RequestParams params) {

			hideLoading();

			ApiResult apiResult = Utils.handleResponse(PageRegInterviewerBaseInfo.this, content);
			// When Utils.handleResponse returns null, the method stops here without a toast of its
			// own; the loading indicator is already hidden.
			if (apiResult == null) {
				return;
			}

			JSONObject userInfo = apiResult.getJsonData();
			if (apiResult.isSuccess()) {
				showToast(R.string.reg_success);

				// These locals shadow the iconUrl and iconExt fields, so the values the server
				// returns go to Preferences while the fields keep what the token response gave.
				int userId = JsonHelper.getInt(userInfo, "userId");
				int userType = JsonHelper.getInt(userInfo, "userType");
				String userName = JsonHelper.getString(userInfo, "userName");
				String iconUrl = JsonHelper.getString(userInfo, "iconUrl");
				String iconExt = JsonHelper.getString(userInfo, "iconExt");

				// 保存用户信息
				Preferences.setUserId(userId);
				Preferences.setUserName(userName);
				Preferences.setUserType(userType);
				Preferences.setIconUrl(iconUrl);
				Preferences.setIconExtName(iconExt);

				// 跳转首页
				Intent i = new Intent(PageRegInterviewerBaseInfo.this, PageInterviewerMain.class);
				startActivity(i);

				// After the main page starts, a PAGE_FINISH broadcast goes out through
				// Utils.sendBroadcast2, and the logout-handled flag is reset to false.
				Utils.sendBroadcast2("cn.ixnoro.job.intent.action.PAGE_FINISH");
				AppConfig.getInstance().setHasHandleLogout(false);
			} else {
				// A reason of 1 in the data gets the invite-code toast; any other failure gets the
				// generic one.
				int reason = JsonHelper.getInt(userInfo, "reason");
				if (reason == 1) {
					showToast(R.string.invite_code_check_error);
				} else {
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

	// 请求头像上传token
	private void requestUploadToken() {

		// The loading indicator shown here is hidden by registerCallback once registration
		// answers, or earlier if the token request or the upload fails.
		showLoading(getString(R.string.reg_ing));

		// The token request carries only the common parameters.
		RequestParams params = Utils.buildCommonParams();

		ApiClient.getInstance().request(APIConfig.API.GetImageUploadTokenByReg, params, new ResponseHandler() {

			@Override
			public void onSuccess(JSONObject content, RequestParams params) {

				// Only a resultCode of 100 continues. The image path and extension are stored in
				// the fields first, because registerInterviewer sends them later.
				if (JsonHelper.getInt(content, "resultCode") == 100) {// 上传头像图片
					JSONObject data = JsonHelper.getObject(content, "data");
					String upLoadToken = JsonHelper.getString(data, "uploadToken");
					iconUrl = JsonHelper.getString(data, "imagePath");
					iconExt = JsonHelper.getString(data, "extName");
					uploadAvatar(upLoadToken, iconUrl, iconExt);
				} else {
					hideLoading();
					showToast(R.string.reg_fail);
				}
			}

			@Override
			public void showError(int status) {

				hideLoading();
				showToast(R.string.reg_fail);
			}
		}, PageRegInterviewerBaseInfo.this);
	}


	/**
	 * Compresses avatarBitmap with BitmapUtil.compressToBytes and hands the bytes to h.a together
	 * with the key, upLoadToken, an f completion callback and an i object. That object is built
	 * from an empty g callback and an e callback returning exiting. The key is a plain
	 * concatenation: imagePath "p/1" and extName ".x" give "p/1.x".
	 */
	private void uploadAvatar(String upLoadToken, String imagePath, String extName) {

		byte[] data = BitmapUtil.compressToBytes(avatarBitmap, 100);
		i info = new i(null, "image/jpeg", true, new g() {

			@Override
			public void a(String arg0, double arg1) {
			}
		}, new e() {

			@Override
			public boolean a() {
				return exiting;
			}
		});

		h uploadManager = new h();

		String key = imagePath + extName;
		uploadManager.a(data, key, upLoadToken, new f() {

			@Override
			public void a(String key, j info, JSONObject res) {

				// When info.b() is true, registration follows unless the activity is already
				// finishing. Otherwise the loading indicator is hidden and the failure toast is
				// shown.
				if (info.b()) {
					// 请求注册
					if (!isFinishing()) {
						registerInterviewer();
					}
				} else {
					hideLoading();
					showToast(R.string.reg_fail);
				}
			}
		}, info);
	}

	/**
	 * Back finishes the activity, both save buttons submit, and the avatar area opens the picker.
	 * Each input container hands focus to its EditText, so tapping anywhere in the row starts
	 * editing.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {

			case R.id.page_reg_interviewer_baseinfo_back:
				finish();
				break;
			case R.id.page_reg_interviewer_baseinfo_small_save:
			case R.id.page_reg_interviewer_baseinfo_btn:
				submitForm();
				break;
			case R.id.page_reg_interviewer_baseinfo_avatar:
				showAvatarPicker();
				break;
			case R.id.page_reg_interview_baseinfo_name_input_view:
				nameInput.requestFocus();
				break;
			case R.id.page_reg_interview_baseinfo_job_input_view:
				jobInput.requestFocus();
				break;
			case R.id.page_reg_interview_baseinfo_company_input_view:
				companyInput.requestFocus();
				break;
			case R.id.page_reg_interview_baseinfo_shortintro_input_view:
				shortIntroInput.requestFocus();
				break;
			default: {

				break;
			}
			}
		}
	};

}
