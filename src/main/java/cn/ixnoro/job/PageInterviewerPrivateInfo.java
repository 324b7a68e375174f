/*
 * Lets an interviewer edit their profile (avatar, name, intro, Skype account and skill tags) and
 * send it to the server. onCreate fills the form from intent extras. The avatar is picked through
 * camera, crop or gallery activities whose results arrive in onActivityResult by request code, and
 * an ImageDecodeTask then decodes the picked file into decodedBitmap. On save, a new avatar is
 * first uploaded with a token from GetImageUploadToken, and only then does submitInfo send the
 * text fields. uploadCallback stores the returned values in Preferences, returns them as the
 * activity result and finishes.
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
import cn.ixnoro.job.widget.CustomImageView;
import cn.ixnoro.job.widget.ProgressPieDialog;
import cn.ixnoro.job.widget.TagView;

import com.a.a.b.j;
import com.a.a.c.e;
import com.a.a.c.f;
import com.a.a.c.g;
import com.a.a.c.h;
import com.a.a.c.i;
import com.gc.materialdesign.views.ButtonRectangle;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 面试官个人信息界面
 */
public class PageInterviewerPrivateInfo extends BaseActivity {

	// 照相、图库选择需要的uri
	private Uri cameraUri, cropUri, pickUri;
	// 图片uri,用来加载并解析图片
	private String imageUri;
	private boolean hasNewAvatar = false; // 是否有新头像
	private ImageDecodeTask decodeTask; // 解码任务
	private ProgressPieDialog progressDialog;
	private volatile boolean destroyed = false; // 界面是否已被销毁
	private boolean cropSupported = false; // 为true时从图库直接选择图片，不裁剪
	// 布局
	private View backButton, avatarButton, avatarView, nameView, skypeView,
			skillSettingView, skillView;
	private EditText nameEdit, introEdit, skypeEdit;
	private TextView skillText;
	private CustomImageView iconView;
	private TagView tagView;
	private ButtonRectangle saveButton;
	private View smallSaveButton;
	// 基本资料
	private String icon, iconExt, name, wechat, intro, skype, tag, from;
	// 上传过后的图片路径
	private String uploadedImagePath, uploadedExtName;
	// 解码后的图片bitmap对象
	private Bitmap decodedBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The bundle is non-null only when the activity is recreated, for example after the
		// process was killed while the camera was in front. The temporary file URIs must come back
		// because onActivityResult reads them for request codes 100, 200 and 300.
		if (savedInstanceState != null) {
			cameraUri = savedInstanceState.getParcelable("cameraUri");
			cropUri = savedInstanceState.getParcelable("cropUri");
			pickUri = savedInstanceState.getParcelable("pickUri");
			cropSupported = savedInstanceState.getBoolean("cropSupported");
		}
		setContentView(R.layout.page_interviewer_private_info);

		// 获取控件对象
		backButton = findViewById(R.id.page_interviewer_private_info_back);
		avatarButton = findViewById(R.id.page_interviewer_private_info_avatar);
		avatarView = findViewById(R.id.page_interviewer_private_info_avatar_view);
		iconView = (CustomImageView) findViewById(R.id.page_interviewer_private_info_icon);
		nameView = findViewById(R.id.page_interviewer_private_info_name_view);
		nameEdit = (EditText) findViewById(R.id.page_interviewer_private_info_name);
		introEdit = (EditText) findViewById(R.id.page_interviewer_private_info_intro);
		skypeView = findViewById(R.id.page_interviewer_private_info_skype_view);
		skypeEdit = (EditText) findViewById(R.id.page_interviewer_private_info_skype);
		skillSettingView = findViewById(R.id.page_interviewer_private_info_skill_setting);
		skillText = (TextView) findViewById(R.id.page_interviewer_private_info_skill_txt);
		skillView = findViewById(R.id.page_interviewer_private_info_skill_view);
		tagView = (TagView) findViewById(R.id.page_interviewer_private_info_skill_tag);
		saveButton = (ButtonRectangle) findViewById(R.id.page_interviewer_private_info_save);
		smallSaveButton = findViewById(R.id.page_interviewer_private_info_small_save);

		// 绑定事件
		backButton.setOnClickListener(clickListener);
		avatarButton.setOnClickListener(clickListener);
		skillSettingView.setOnClickListener(clickListener);
		saveButton.setOnClickListener(clickListener);
		smallSaveButton.setOnClickListener(clickListener);
		nameView.setOnClickListener(clickListener);
		skypeView.setOnClickListener(clickListener);
		nameEdit.setOnFocusChangeListener(focusListener);
		introEdit.setOnFocusChangeListener(focusListener);
		skypeEdit.setOnFocusChangeListener(focusListener);

		// 获取传递过来的基本资料
		Bundle bundle = getIntent().getExtras();
		// getExtras is used without a null check, so the caller must start this activity with at
		// least one extra or this line throws.
		icon = bundle.getString("icon");
		iconExt = bundle.getString("iconExt");
		name = bundle.getString("name");
		wechat = bundle.getString("wechat");
		intro = bundle.getString("intro");
		skype = bundle.getString("skype");
		tag = bundle.getString("tag");
		// from defaults to an empty string, and uploadCallback uses its emptiness to choose
		// between opening PageInterviewerBaseDetail and just showing a toast.
		from = bundle.getString("from", "");
		// 填充界面
		showPrivateInfo();
	}

	// 填充相关数据到界面
	private void showPrivateInfo()
	{
		// With no icon the default picture goes on a red circle; a loaded avatar gets a white
		// circle instead.
		if (TextUtils.isEmpty(icon))
		{
			iconView.setImageResource(R.drawable.icon_default_user_big);
			avatarView.setBackgroundResource(R.drawable.shape_circle_red);
		} else {
			// 显示大一点的头像
			String iconUrl = icon + "_200" + iconExt;
			// The URL is built by appending a size suffix before the extension: icon "avatars/u1"
			// with iconExt ".png" gives "avatars/u1_200.png".
			ImageLoader.getInstance().displayImage(iconUrl, iconView, new ImageLoadListener() {

				@Override
				public void onLoadFailed(String uri) {
					iconView.setImageResource(R.drawable.icon_default_user_big);
				}

				@Override
				public void onLoadComplete(String s, Bitmap bitmap) {
					// A completed load can still deliver a null bitmap, so the default picture is
					// used for that case as well.
					if (bitmap != null)
						iconView.setImageBitmap(bitmap);
					else
						iconView.setImageResource(R.drawable.icon_default_user_big);
				}
			});

			avatarView.setBackgroundResource(R.drawable.shape_circle_white);
		}

		if (TextUtils.isEmpty(name))
			nameEdit.setText("");
		else
			nameEdit.setText(name);

		introEdit.setText(intro);
		skypeEdit.setText(skype);
		refreshTags(); // 填充标签数据
	}

	// 显示完成的标签
	private void refreshTags()
	{
		// tag holds a JSON array string. When it is empty the tag row is hidden and the label asks
		// the user to choose; otherwise each object becomes one read-only tag.
		ArrayList<TagView.TagData> dataList = new ArrayList<>();
		if (TextUtils.isEmpty(tag))
		{
			skillView.setVisibility(View.GONE);
			skillText.setText(R.string.please_choose);
		} else {
			skillView.setVisibility(View.VISIBLE);
			skillText.setText(R.string.setting);
			// 填充标签数据
			List<JSONObject> tagList = JsonHelper.toJsonList(tag);
			for (JSONObject object : tagList)
			{
				int cateId = JsonHelper.getInt(object, "cateId");
				String code = JsonHelper.getString(object, "code");
				String name = JsonHelper.getString(object, "name");
				// Each tag id joins category and code, so cateId 3 with code "java" becomes
				// "3#java".
				TagView.TagData label = new TagView.TagData(cateId + "#" + code, name);
				dataList.add(label);
			}
			// 设置标签数据至控件
			tagView.setCanSelect(false);
			tagView.setDatas(dataList);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The flag is set before any cleanup. It is volatile because the upload callback in
		// uploadImage reads it from whatever thread calls it.
		destroyed = true;

		cancelDecode();
		hideProgress();

		// Cancels the ApiClient requests issued with this activity as their last argument, as
		// submitInfo and uploadAvatar do, so no callback runs on a destroyed screen.
		ApiClient.getInstance().cancelRequests(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the same keys that onCreate restores, keeping the pending file URIs and the
		// gallery mode across recreation.
		outState.putParcelable("cameraUri", cameraUri);
		outState.putParcelable("cropUri", cropUri);
		outState.putParcelable("pickUri", pickUri);
		outState.putBoolean("cropSupported", cropSupported);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any non-OK result, such as the user backing out of the camera, is ignored and leaves the
		// current avatar and tags unchanged.
		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
				// In no-crop mode the picked image's URI comes back in data. In crop mode the
				// picker wrote the result into the file at pickUri.
				case 200:
					if (cropSupported)
					{
						Uri uri = data.getData();
						imageUri = uri.toString();
					} else
						imageUri = pickUri.toString();
					startDecode();
					break;
				// The captured file is broadcast to the media scanner and then handed to
				// cropImage, so a camera photo is always cropped before decoding.
				case 100:
					Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					intent.setData(cameraUri);
					sendBroadcast(intent);
					cropImage();
					break;
				case 300:
					imageUri = cropUri.toString();
					startDecode();
					break;
				// PageEditTag returns the edited tag JSON, which replaces the current tags and is
				// redrawn at once.
				case 400:
					tag = data.getStringExtra("tag");
					refreshTags();
					break;
			}
		}
	}

	private void showAvatarChooser()
	{
		String[] items = { getString(R.string.take_photo_camera), getString(R.string.take_photo_gallery) ,
				getString(R.string.cancel)};
		AlertDialog dlg = new AlertDialog.Builder(this)
				.setTitle(R.string.app_name)
				.setItems(items, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which)
						{
							case 0:
								launchCamera();
								break;
							case 1:
								// When Utils.hasSmartBar() is true the gallery is opened without
								// crop extras, and the flag is kept so onActivityResult knows
								// where to read the result.
								cropSupported = Utils.hasSmartBar();
								if (cropSupported)
									pickFromGalleryNoCrop();
								else
									pickFromGallery();
								break;
							// Cancel only closes the dialog and starts no activity.
							case 2:
								dialog.dismiss();
								break;
						}
					}
				}).create();
		dlg.show();
	}

	private void launchCamera()
	{
		Intent intent = new Intent();
		intent.setAction("android.media.action.IMAGE_CAPTURE");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.putExtra("camerasensortype", 2);
		intent.putExtra("autofocus", true);
		// 使用临时目录存储
		long now = System.currentTimeMillis();
		// The file name carries the current time in milliseconds, for example
		// "Job-1700000000000.jpg", so each capture gets a new file in the image cache directory.
		String fileName = "Job-" + String.valueOf(now) + ".jpg";
		File imgFile = new File(Utils.getImageCacheDir(), fileName);
		// Failures to create the file are swallowed, and the camera still receives the URI to
		// write to.
		try {
			imgFile.deleteOnExit();
			imgFile.createNewFile();
		} catch (Exception e) {
			// ignored
		}
		cameraUri = Uri.fromFile(imgFile);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
		startActivityForResult(intent, 100);
	}

	private void pickFromGallery()
	{
		// The extras ask for a square 500x500 crop. return-data is false so the image is written
		// to pickUri instead of coming back inside the result intent.
		Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 500);
		intent.putExtra("outputY", 500);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		// 使用临时目录存储
		long now = System.currentTimeMillis();
		String fileName = "Job-" + String.valueOf(now) + ".jpg";
		File imgFile = new File(Utils.getImageCacheDir(), fileName);
		try {
			imgFile.deleteOnExit();
			imgFile.createNewFile();
		} catch (Exception e) {
			// ignored
		}
		pickUri = Uri.fromFile(imgFile);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, pickUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		startActivityForResult(intent, 200);
	}

	private void pickFromGalleryNoCrop()
	{
		Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// No output extras are set, so the selected image is read from data.getData() in
		// onActivityResult.
		startActivityForResult(intent, 200);
	}

	private void cropImage()
	{
		// Crops the photo at cameraUri into a new cache file at cropUri with the same square
		// 500x500 settings; the result returns with request code 300.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(cameraUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 500);
		intent.putExtra("outputY", 500);
		intent.putExtra("scale", true);
		// 使用临时目录存储
		long now = System.currentTimeMillis();
		String fileName = "Job-" + String.valueOf(now) + ".jpg";
		File imgFile = new File(Utils.getImageCacheDir(), fileName);
		try {
			imgFile.deleteOnExit();
			imgFile.createNewFile();
		} catch (Exception e) {
			// ignored
		}
		cropUri = Uri.fromFile(imgFile);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, 300);
	}

	// 启动解码任务
	private void startDecode()
	{
		// Any earlier decode is cancelled first, so only the most recent pick can update the
		// avatar.
		cancelDecode();

		decodeTask = new ImageDecodeTask();
		decodeTask.executeOnExecutor(AppConfig.getInstance().getExecutor(), imageUri);
	}

	// 取消解码任务
	private void cancelDecode()
	{
		// cancel(true) may interrupt the background decode. A cancelled task runs onCancelled
		// instead of onPostExecute, so the loading indicator is still hidden.
		if (decodeTask != null && decodeTask.getStatus() != AsyncTask.Status.FINISHED)
		{
			decodeTask.cancel(true);
		}
	}

	// 保存基本信息
	private void save()
	{
		// name is stored from the field even when validation fails. Spaces are removed only for
		// the check, so "  " becomes "" and is rejected, while the saved name keeps its spaces.
		name = nameEdit.getText().toString();
		String nameStr = name.replaceAll(" ", ""); // 去除空格再判断
		// A profile needs either an existing server avatar (icon or iconExt set) or a newly
		// decoded one before anything is sent.
		if (TextUtils.isEmpty(nameStr))
			showToast(R.string.interviewer_private_info_name_tip);
		else if (TextUtils.isEmpty(icon) && TextUtils.isEmpty(iconExt) && !hasNewAvatar)
			showToast(R.string.interviewer_private_info_avatar_tip);
		else {
			intro = introEdit.getText().toString();
			skype = skypeEdit.getText().toString();

			// 上传新头像
			if (hasNewAvatar) uploadAvatar();
			else submitInfo(); // 只需提交文本内容
		}
	}

	private void submitInfo()
	{
		// Runs either directly from save or after a successful avatar upload. In the second case
		// uploadedImagePath and uploadedExtName have already been set from the token response.
		showLoading(getString(R.string.submit_ing));
		RequestParams param = Utils.buildCommonParams();
		// The icon fields are sent only when both upload values are non-empty, so a text-only save
		// leaves the server avatar untouched.
		if (!TextUtils.isEmpty(uploadedImagePath) && !TextUtils.isEmpty(uploadedExtName))
		{
			param.put("iconUrl", uploadedImagePath);
			param.put("iconExt", uploadedExtName);
		}
		// wechat is sent unchanged as it arrived in the intent, because this screen has no field
		// for it.
		param.put("name", name);
		param.put("wechat", wechat);
		param.put("intro", intro);
		param.put("skype", skype);
		param.put("tag", tag);
		ApiClient.getInstance().request(APIConfig.API.UpdateInterviewerPrivateInfo, param, uploadCallback,
				PageInterviewerPrivateInfo.this);
	}

	/**
	 * Decodes the picked image off the UI thread on the shared AppConfig executor while a loading
	 * indicator is shown.
	 */
	private class ImageDecodeTask extends AsyncTask<String, Void, Bitmap> {

		@Override
		protected void onPreExecute() {
			showLoading(getString(R.string.image_handle_ing));
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			return decodeImage(params);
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
		 * Runs on the UI thread. hasNewAvatar is set only when decoding produced a bitmap, so a
		 * failed decode keeps the previous avatar and the save rules based on it.
		 */
		protected void applyResult(Bitmap result)
		{
			super.onPostExecute(result);

			hideLoading();
			if (result != null)
			{
				decodedBitmap = result;
				iconView.setImageBitmap(decodedBitmap);
				hasNewAvatar = true; // 加载新头像成功
			} else {
				showToast(R.string.image_handle_fail);
			}
		}

		/**
		 * Reads the imageUri field rather than params, loading at a 100dp target size. Any
		 * exception becomes a null result, which applyResult reports as a failure.
		 */
		protected Bitmap decodeImage(String... params)
		{
			Bitmap bitmap = null;
			try
			{
				bitmap = BitmapUtil.loadBitmap(imageUri, Utils.dpToPx(100));
			} catch (Exception e) {
				// ignored
			}

			return bitmap;
		}
	}

	/**
	 * One listener serves all clickable views and routes by view id. The two save buttons share
	 * one case.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId())
			{
				case R.id.page_interviewer_private_info_back:
					finish();
					break;
				case R.id.page_interviewer_private_info_small_save:
				case R.id.page_interviewer_private_info_save:
					save();
					break;
				case R.id.page_interviewer_private_info_avatar:
					showAvatarChooser();
					break;
				case R.id.page_interviewer_private_info_name_view:
					nameEdit.requestFocus();
					break;
				case R.id.page_interviewer_private_info_skype_view:
					skypeEdit.requestFocus();
					break;
				case R.id.page_interviewer_private_info_skill_setting:
					Intent intent = new Intent(PageInterviewerPrivateInfo.this, PageEditTag.class);
					intent.putExtra("tag", tag);
					intent.putExtra("title", getString(R.string.interviewer_private_info_skill));
					// Request code 400 brings the edited tag string back to onActivityResult.
					startActivityForResult(intent, 400);
					break;
			}
		}
	};

	/**
	 * When one of the edit fields gains focus, the cursor moves to the end of its existing text.
	 */
	private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View view, boolean hasFocus) {
			if (hasFocus)
			{
				String txt = ((EditText) view).getText().toString();
				if (!TextUtils.isEmpty(txt))
					((EditText) view).setSelection(txt.length());
			}
		}
	};

	/**
	 * Handles the profile update response. On success the user name, icon and Skype account are
	 * written to Preferences, the profile is marked complete in AppConfig, and the submitted
	 * values are returned to the caller.
	 */
	private ResponseHandler uploadCallback = new ResponseHandler() {

		@Override
		public void onSuccess(JSONObject content, RequestParams params) {
			hideLoading();

			// When Utils.handleResponse returns null, nothing further happens here beyond hiding
			// the loading indicator.
			ApiResult result = Utils.handleResponse(PageInterviewerPrivateInfo.this, content);
			if (result != null)
			{
				if (result.isSuccess())
				{
					JSONObject json = result.getJsonData();
					String iconUrl = JsonHelper.getString(json, "iconUrl");
					String iconExt = JsonHelper.getString(json, "iconExt");
					// 更新偏好
					Preferences.setUserName(name);
					Preferences.setIconUrl(iconUrl);
					Preferences.setIconExtName(iconExt);
					Preferences.setSkypeAccount(skype);
					AppConfig.getInstance().setFullInterviewerPrivateInfo(true);
					// A non-empty from opens PageInterviewerBaseDetail next; otherwise only a
					// success toast is shown. The activity finishes in both cases.
					if (!TextUtils.isEmpty(from))
					{
						Intent intent = new Intent(PageInterviewerPrivateInfo.this, PageInterviewerBaseDetail.class);
						intent.putExtra("from", PageInterviewerPrivateInfo.class.getSimpleName());
						startActivity(intent);
					} else showToast(R.string.submit_success);
					Intent intent = new Intent();
					intent.putExtra("iconUrl", iconUrl);
					intent.putExtra("iconExt", iconExt);
					intent.putExtra("name", name);
					intent.putExtra("wechat", wechat);
					intent.putExtra("intro", intro);
					intent.putExtra("tag", tag);
					intent.putExtra("skype", skype);
					setResult(RESULT_OK, intent);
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
	 * The dialog is created once and reused, and it restarts at 0 each time so an earlier upload's
	 * progress does not show.
	 */
	private void showProgress()
	{
		if (progressDialog == null)
		{
			progressDialog = new ProgressPieDialog(this);
			progressDialog.setCanceledOnTouchOutside(false);
		}
		progressDialog.setProgress(0);
		progressDialog.show();
	}

	private void hideProgress()
	{
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
	}

	/**
	 * Step one of the avatar upload fetches a token, the storage path and the extension, then
	 * passes them to uploadImage. The progress dialog stays open until the upload itself ends or a
	 * step fails.
	 */
	private void uploadAvatar()
	{
		showProgress();
		RequestParams params = Utils.buildCommonParams();
		ApiClient.getInstance().request(APIConfig.API.GetImageUploadToken, params, new ResponseHandler() {

			@Override
			public void onSuccess(JSONObject content, RequestParams params) {

				ApiResult result = Utils.handleResponse(PageInterviewerPrivateInfo.this, content);
				if (result != null)
				{
					if (result.isSuccess())
					{
						String uploadToken = JsonHelper.getString(result.getJsonData(), "uploadToken");
						// The path and extension are kept in fields because submitInfo sends them
						// once the upload succeeds.
						uploadedImagePath = JsonHelper.getString(result.getJsonData(), "imagePath");
						uploadedExtName = JsonHelper.getString(result.getJsonData(), "extName");
						uploadImage(uploadToken, uploadedImagePath, uploadedExtName);
					} else {
						hideProgress();
						showToast(R.string.upload_image_fail);
					}
				} else {
					// A null handled result only closes the dialog, with no toast from this
					// method.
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
	 * Uploads decodedBitmap as JPEG bytes under a key built from the server path and extension,
	 * reporting progress to the pie dialog.
	 */
	private void uploadImage(String upLoadToken, String imagePath, String extName)
	{
		byte[] data = BitmapUtil.compressToBytes(decodedBitmap, 100);

		i options = new i(null, "image/jpeg", true, new g() {

			@Override
			public void a(String key, double percent) {
				// The reported fraction is scaled to a percentage, so 0.42 becomes 42; updates are
				// skipped once the dialog is gone.
				int progress = (int) ((double) percent * 100);
				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.setProgress(progress);
			}
		}, new e() {

			@Override
			public boolean a() {
				// Answers with the destroyed flag set in onDestroy.
				return destroyed;
			}
		});
		h uploadManager = new h();
		// The key is the server path followed by the extension, for example "img/abc" and ".jpg"
		// give "img/abc.jpg".
		String key = imagePath + extName;
		uploadManager.a(data, key, upLoadToken, new f() {

			@Override
			public void a(String key, j info, JSONObject response) {
				hideProgress();
				// When info.b() is true the text is submitted, but only if the activity is not
				// finishing; otherwise an upload failure toast is shown.
				if (info.b())
				{
					// 头像上传成功，提交数据
					if (!isFinishing()) submitInfo();
				} else // 上传失败
					showToast(R.string.upload_image_fail);
			}
		}, options);
	}
}
