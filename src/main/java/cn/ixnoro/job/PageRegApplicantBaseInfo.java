/*
 * Collects an applicant's real name, gender, city, work-year band and education, plus an optional
 * avatar, and passes them with the account and password to PageRegApplicantExtInfo. Each choice is
 * held as an integer code where 0 means unset, and every edit or choice re-tints the next button
 * grey or main colour depending on whether all five are filled. The avatar comes from the camera
 * (request 100, then crop 300) or from the gallery (200); ImageLoadTask decodes the file off the
 * UI thread, then requestUploadToken fetches a token and uploadIcon sends the bytes. A successful
 * upload broadcasts its path and extension, and the receiver registered in onCreate copies them
 * into iconUrl and iconExt for goNext to forward.
 */
package cn.ixnoro.job;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixnoro.job.api.APIConfig;
import cn.ixnoro.job.api.ResponseHandler;
import cn.ixnoro.job.api.ApiClient;
import cn.ixnoro.job.api.JsonHelper;
import cn.ixnoro.job.api.RequestParams;
import cn.ixnoro.job.event.AppConfig;
import cn.ixnoro.job.util.Utils;
import cn.ixnoro.job.util.BitmapUtil;
import cn.ixnoro.job.widget.ChooseListDialog;

import com.a.a.b.h;
import com.a.a.b.i;
import com.gc.materialdesign.views.ButtonRectangle;

import java.io.File;

import org.json.JSONObject;

public class PageRegApplicantBaseInfo extends BaseActivity{
	private View backButton;
	private ImageView iconView;
	private EditText realNameInput;
	private ImageView nameLine;
	private ImageView nameLineDisable;
	private TextView genderText;
	private TextView cityText;
	private TextView workYearText;
	private TextView educationText;
	private ImageView genderLine;
	private ImageView genderLineDisable;
	private ImageView cityLine;
	private ImageView cityLineDisable;
	private ImageView workYearLine;
	private ImageView workYearLineDisable;
	private ImageView educationLine;
	private ImageView educationLineDisable;
	private ButtonRectangle nextButton;
	
	
	private String account;
	private String password;
	/**
	 * The four choice codes stay 0 until their dialog sets them; every dialog code is non-zero, so
	 * 0 can only mean "not chosen", and goNext and the button tint both test for it.
	 */
	private int gender = 0;
	private int city = 0;
	private int workYear = 0;
	private int education = 0;
	/**
	 * URI string of the picked or cropped file; ImageLoadTask.doInBackground reads this field
	 * directly rather than its params array.
	 */
	private String imagePath;
	/**
	 * The three target URIs are saved in onSaveInstanceState and restored in onCreate, so a result
	 * that arrives after the activity is recreated can still find its file.
	 */
	private Uri cameraUri;
	private Uri cropUri;
	private Uri pickUri;
	private ImageLoadTask imageTask;
	/**
	 * Decoded avatar, set in ImageLoadTask.showResult and compressed by uploadIcon.
	 */
	private Bitmap iconBitmap;
	/**
	 * Stay empty strings until uploadReceiver accepts a matching broadcast, so goNext forwards
	 * empty values when no upload has been confirmed.
	 */
	private String iconUrl = "";
	private String iconExt = "";
	/**
	 * Set by the upload callback just before it broadcasts; uploadReceiver only accepts a
	 * broadcast whose path and extension equal these.
	 */
	private String uploadedIconUrl;
	private String uploadedIconExt;
	/**
	 * Set in onDestroy and read through the anonymous a() in uploadIcon; volatile makes the write
	 * visible to a reader on any thread.
	 */
	private volatile boolean destroyed = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only a recreated activity has saved state; on a first launch the three URIs stay null
		// until a photo action assigns them.
		if(savedInstanceState != null){
			this.cameraUri = savedInstanceState.getParcelable("cameraUri");
			this.cropUri = savedInstanceState.getParcelable("cropUri");
			this.pickUri = savedInstanceState.getParcelable("pickUri");
		}
		// Registered before the layout is set, so the receiver exists for the whole life of the
		// activity; onDestroy unregisters it, and the two calls must stay paired or unregistering
		// throws.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			registerReceiver(uploadReceiver, buildUploadFilter(),
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(uploadReceiver, buildUploadFilter());
		}
		setContentView(R.layout.page_reg_applicant_baseinfo);
		backButton = findViewById(R.id.page_reg_applicant_baseinfo_back);
		iconView = (ImageView)findViewById(R.id.page_reg_applicant_baseinfo_icon);
		realNameInput = (EditText)findViewById(R.id.page_reg_applicant_real_name_input);
		nameLine = (ImageView)findViewById(R.id.page_reg_applicant_name_line);
		nameLineDisable = (ImageView)findViewById(R.id.page_reg_applicant_name_line_disable);
		genderText = (TextView)findViewById(R.id.page_reg_applicant_baseinfo_gender);
		cityText = (TextView)findViewById(R.id.page_reg_applicant_baseinfo_city);
		workYearText = (TextView)findViewById(R.id.page_reg_applicant_baseinfo_workyear);
		educationText = (TextView)findViewById(R.id.page_reg_applicant_baseinfo_education);
		genderLine = (ImageView)findViewById(R.id.page_reg_applicant_baseinfo_gender_line);
		genderLineDisable = (ImageView)findViewById(R.id.page_reg_applicant_baseinfo_gender_line_disable);
		cityLine = (ImageView)findViewById(R.id.page_reg_applicant_baseinfo_city_line);
		cityLineDisable = (ImageView)findViewById(R.id.page_reg_applicant_baseinfo_city_line_disable);
		workYearLine = (ImageView)findViewById(R.id.page_reg_applicant_baseinfo_workyear_line);
		workYearLineDisable = (ImageView)findViewById(R.id.page_reg_applicant_baseinfo_workyear_line_disable);
		educationLine = (ImageView)findViewById(R.id.page_reg_applicant_baseinfo_education_line);
		educationLineDisable = (ImageView)findViewById(R.id.page_reg_applicant_baseinfo_education_line_disable);
		nextButton = (ButtonRectangle)findViewById(R.id.page_reg_applicant_baseinfo_btn);
		
		// Without extras, account and password stay null and goNext forwards them as null.
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			this.account = bundle.getString("account");
			this.password = bundle.getString("pwd");
		}
		backButton.setOnClickListener(this.clickListener);
		nextButton.setOnClickListener(this.clickListener);
		genderText.setOnClickListener(this.clickListener);
		cityText.setOnClickListener(this.clickListener);
		workYearText.setOnClickListener(this.clickListener);
		educationText.setOnClickListener(this.clickListener);
		iconView.setOnClickListener(this.clickListener);
		
		realNameInput.addTextChangedListener(new TextWatcher(){

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			// Same five-way check as the dialog listeners; it only sets the button colour, and
			// goNext still validates the fields itself, so a grey button can still be tapped.
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String name = s.toString();
				if(TextUtils.isEmpty(name)
						|| gender == 0
						|| city == 0
						|| workYear == 0
						|| education == 0){
					nextButton.setBackgroundColor(getResources().getColor(R.color.font_grey));
				}else{
					nextButton.setBackgroundColor(getResources().getColor(R.color.main_color));
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
			
		});
		
		realNameInput.setOnFocusChangeListener(new View.OnFocusChangeListener(){

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Gaining focus highlights the name underline; losing it resets all underlines to
				// the inactive state.
				if(hasFocus){
					PageRegApplicantBaseInfo.this.updateFocusLine(v);
				}else{
					PageRegApplicantBaseInfo.this.updateFocusLine(null);
				}
			}
			
		});
	}
	
	/**
	 * Resets all five underline pairs to inactive, then activates the one whose view id matches v.
	 * For example, tapping the city field leaves only cityLine visible; a null v or an unknown id
	 * leaves every field inactive.
	 */
	private void updateFocusLine(View v){
		this.nameLine.setVisibility(View.INVISIBLE);
		this.nameLineDisable.setVisibility(View.VISIBLE);
		this.genderLine.setVisibility(View.INVISIBLE);
		this.genderLineDisable.setVisibility(View.VISIBLE);
		this.cityLine.setVisibility(View.INVISIBLE);
		this.cityLineDisable.setVisibility(View.VISIBLE);
		this.workYearLine.setVisibility(View.INVISIBLE);
		this.workYearLineDisable.setVisibility(View.VISIBLE);
		this.educationLine.setVisibility(View.INVISIBLE);
		this.educationLineDisable.setVisibility(View.VISIBLE);
		if(v != null){
			switch(v.getId()){
				case R.id.page_reg_applicant_real_name_input:
				{
					nameLine.setVisibility(View.VISIBLE);
					nameLineDisable.setVisibility(View.INVISIBLE);
					break;
				}
				case R.id.page_reg_applicant_baseinfo_gender:
				{
					genderLine.setVisibility(View.VISIBLE);
					genderLineDisable.setVisibility(View.INVISIBLE);
					break;
				}
				case R.id.page_reg_applicant_baseinfo_city:
				{
					cityLine.setVisibility(View.VISIBLE);
					cityLineDisable.setVisibility(View.INVISIBLE);
					break;
				}
				case R.id.page_reg_applicant_baseinfo_workyear:
				{
					workYearLine.setVisibility(View.VISIBLE);
					workYearLineDisable.setVisibility(View.INVISIBLE);
					break;
				}
				case R.id.page_reg_applicant_baseinfo_education:
				{
					educationLine.setVisibility(View.VISIBLE);
					educationLineDisable.setVisibility(View.INVISIBLE);
					break;
				}
			}
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState){
		// Without these entries a camera, crop or gallery result delivered to a recreated activity
		// would find null URIs.
		super.onSaveInstanceState(outState);
		outState.putParcelable("cameraUri", cameraUri);
		outState.putParcelable("cropUri", cropUri);
		outState.putParcelable("pickUri", pickUri);
	}
	
	@Override
	protected void onDestroy(){
		// Setting destroyed makes the upload's a() return true; cancelRequests uses this activity
		// as the tag that requestUploadToken passed, so a pending token request is dropped too.
		super.onDestroy();
		this.destroyed = true;
		cancelImageTask();
		unregisterReceiver(uploadReceiver);
		ApiClient.getInstance().cancelRequests(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed picks are ignored and the previous avatar, if any, stays in place.
		if(resultCode != RESULT_OK){
			return;
		}
		// 100: 拍照, 200: 相册, 300: 裁剪
		if(requestCode == 100){
			Intent media = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			media.setData(cameraUri);
			sendBroadcast(media);
			startCrop();
		}else if(requestCode == 200){
			this.imagePath = pickUri.toString();
			startImageTask();
		}else if(requestCode == 300){
			this.imagePath = cropUri.toString();
			startImageTask();
		}
	}
	
	/**
	 * Requests a square 500 by 500 JPEG written into a new cache file; with return-data false the
	 * result is read back from cropUri, not from the returned intent.
	 */
	private void startCrop(){
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(cameraUri, "image/*");
		// 是否可裁剪 
		intent.putExtra("crop", "true");
		//宽高比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		//输出尺寸
		intent.putExtra("outputX", 500);
		intent.putExtra("outputY", 500);
		intent.putExtra("scale", true);	//是否保留比例
		// The name is "Job-" plus the current millisecond time, so each call makes a new file
		// rather than overwriting the last one.
		long now = System.currentTimeMillis();
		String fileName = "Job-"+String.valueOf(now)+".jpg";
		File imgFile = new File(Utils.getImageCacheDir(), fileName);
		try {
			// deleteOnExit only registers the file for removal when the runtime exits; an
			// exception from createNewFile is swallowed, and the URI is still built from the path.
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
	 * Codes follow the order of the titles: 1 for male, 2 for female.
	 */
	private void showGenderDialog(){
		String[] title = {
				this.getString(R.string.gender_male), 
				this.getString(R.string.gender_female)
		};
		int[] id = {
				1,
				2
		};
		ChooseListDialog.ChoiceListener listener = new ChooseListDialog.ChoiceListener(){

			@Override
			public void onChoiceSelected(String title, Object id) {
				// The cast expects the dialog to hand back one of the int codes from the id array,
				// boxed as an Integer.
				gender = (Integer)id;
				genderText.setText(title);
				genderText.setTextColor(Color.BLACK);
				String name = realNameInput.getText().toString();
				if(TextUtils.isEmpty(name)
						|| gender == 0
						|| city == 0
						|| workYear == 0
						|| education == 0){
					nextButton.setBackgroundColor(getResources().getColor(R.color.font_grey));
				}else{
					nextButton.setBackgroundColor(getResources().getColor(R.color.main_color));
				}
			}
		};
		ChooseListDialog dlg = new ChooseListDialog(this,
				this.getString(R.string.reg_gender),
				title,
				id,
				listener);
		dlg.show();
	}
	
	/**
	 * Codes 1 to 4 follow the order of the four education titles.
	 */
	private void showEducationDialog(){
		String[] title = {
				this.getString(R.string.education_dz), 
				this.getString(R.string.education_bk),
				this.getString(R.string.education_ss),
				this.getString(R.string.education_bs)
		};
		int[] id = {
				1,
				2,
				3,
				4
		};
		ChooseListDialog.ChoiceListener listener = new ChooseListDialog.ChoiceListener(){

			@Override
			public void onChoiceSelected(String title, Object id) {
				education = (Integer)id;
				educationText.setText(title);
				educationText.setTextColor(Color.BLACK);
				String name = realNameInput.getText().toString();
				if(TextUtils.isEmpty(name)
						|| gender == 0
						|| city == 0
						|| workYear == 0
						|| education == 0){
					nextButton.setBackgroundColor(getResources().getColor(R.color.font_grey));
				}else{
					nextButton.setBackgroundColor(getResources().getColor(R.color.main_color));
				}
			}
		};
		ChooseListDialog dlg = new ChooseListDialog(this,
				this.getString(R.string.reg_education),
				title,
				id,
				listener);
		dlg.show();
	}
	
	/**
	 * The work-year codes 1, 2, 35, 57, 710 and 1000 are not consecutive; they are stored and
	 * forwarded as they stand, and all being non-zero is what marks the field as chosen.
	 */
	private void showWorkYearDialog(){
		String[] title = {
				this.getString(R.string.wy_1), 
				this.getString(R.string.wy_2),
				this.getString(R.string.wy_35),
				this.getString(
						R.string.wy_57),
				this.getString(R.string.wy_710),
				this.getString(R.string.wy_1000)};
		int[] id = {1, 2, 35, 57, 710, 1000};
		ChooseListDialog.ChoiceListener listener = new ChooseListDialog.ChoiceListener(){

			@Override
			public void onChoiceSelected(String title, Object id) {
				workYear = (Integer)id;
				workYearText.setText(title);
				workYearText.setTextColor(Color.BLACK);
				String name = realNameInput.getText().toString();
				if(TextUtils.isEmpty(name)
						|| gender == 0
						|| city == 0
						|| workYear == 0
						|| education == 0){
					nextButton.setBackgroundColor(getResources().getColor(R.color.font_grey));
				}else{
					nextButton.setBackgroundColor(getResources().getColor(R.color.main_color));
				}
			}
		};
		ChooseListDialog dlg = new ChooseListDialog(this,
				this.getString(R.string.reg_work_year),
				title,
				id,
				listener);
		dlg.show();
	}
	
	/**
	 * Codes 1 to 6 follow the order of the titles, with 6 for the last entry.
	 */
	private void showCityDialog(){
		String[] title = {
				this.getString(R.string.city_sh), 
				this.getString(R.string.city_bj),
				this.getString(R.string.city_hz),
				this.getString(
						R.string.city_sz),
				this.getString(R.string.city_gz),
				this.getString(R.string.city_other)};
		int[] id = {1, 2, 3, 4, 5, 6};
		ChooseListDialog.ChoiceListener listener = new ChooseListDialog.ChoiceListener(){

			@Override
			public void onChoiceSelected(String title, Object id) {
				city = (Integer)id;
				cityText.setText(title);
				cityText.setTextColor(Color.BLACK);
				String name = realNameInput.getText().toString();
				if(TextUtils.isEmpty(name)
						|| gender == 0
						|| city == 0
						|| workYear == 0
						|| education == 0){
					nextButton.setBackgroundColor(getResources().getColor(R.color.font_grey));
				}else{
					nextButton.setBackgroundColor(getResources().getColor(R.color.main_color));
				}
			}
		};
		ChooseListDialog dlg = new ChooseListDialog(this,
				this.getString(R.string.reg_city),
				title,
				id,
				listener);
		dlg.show();
	}
	
	/**
	 * Checks name, gender, work year, city, then education, and stops at the first gap: with a
	 * name entered but gender and city unset, only the gender hint is shown. The avatar is
	 * optional, so iconUrl and iconExt may be forwarded empty.
	 */
	private void goNext(){
		String name = this.realNameInput.getText().toString();
		if(TextUtils.isEmpty(name)){
			this.showToast(R.string.reg_real_name_hint);
			return;
		}else if(gender == 0){
			this.showToast(R.string.reg_gender_hint);
			return;
		}else if(workYear == 0){
			this.showToast(R.string.reg_work_year_hint);
			return;
		}else if(city == 0){
			this.showToast(R.string.reg_city_hint);
			return;
		}else if(education == 0){
			this.showToast(R.string.reg_education_hint);
			return;
		}
		Intent intent = new Intent(this, PageRegApplicantExtInfo.class);
		intent.putExtra("account", this.account);
		intent.putExtra("pwd", this.password);
		intent.putExtra("realName", name);
		intent.putExtra("gender", gender);
		intent.putExtra("workYear", workYear);
		intent.putExtra("city", city);
		intent.putExtra("education", education);
		intent.putExtra("iconUrl", this.iconUrl);
		intent.putExtra("iconExt", this.iconExt);
		startActivity(intent);
	}
	
	/**
	 * Item indexes match the title array: 0 opens the camera, 1 the gallery, 2 just dismisses.
	 */
	private void showIconSourceDialog(){
		String[] title = {
				this.getString(R.string.take_photo_camera),
				this.getString(R.string.take_photo_gallery),
				this.getString(R.string.cancel)
		};
		AlertDialog dlg = new AlertDialog.Builder(this)
			.setTitle(R.string.app_name)
			.setItems(title, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch(which){
						case 0:
							takePhoto();
							break;
						case 1:
							pickPhoto();
							break;
						case 2:
							dialog.dismiss();
							break;
					}
				}
			})
			.create();
		dlg.show();
	}
	
	/**
	 * cameraUri is assigned before launching, so onActivityResult, and a recreated activity via
	 * saved state, know where the photo was written.
	 */
	private void takePhoto(){
		Intent intent = new Intent();
		// 指定开启系统相机的Action
		intent.setAction("android.media.action.IMAGE_CAPTURE");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.putExtra("camerasensortype", 2);
		intent.putExtra("autofocus", true);// 自动对焦
		long now = System.currentTimeMillis();
		String fileName = "Job-"+String.valueOf(now)+".jpg";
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
	 * Asks the picker for the same square 500-pixel JPEG that startCrop requests, written to
	 * pickUri, so request 200 can skip the crop step.
	 */
	private void pickPhoto(){
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		intent.putExtra("crop", "true");
		//宽高比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		//输出尺寸
		intent.putExtra("outputX", 500);
		intent.putExtra("outputY", 500);
		intent.putExtra("scale", true);	//是否保留比例
		intent.putExtra("return-data", false);
		long now = System.currentTimeMillis();
		String fileName = "Job-"+String.valueOf(now)+".jpg";
		File imgFile = new File(Utils.getImageCacheDir(), fileName);
		try {
			imgFile.deleteOnExit();
			imgFile.createNewFile();
		} catch (Exception e) {
		}
		pickUri = Uri.fromFile(imgFile);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, pickUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		startActivityForResult(intent, 200);
	}
	
	/**
	 * Any earlier decode is cancelled first so only the latest pick updates the avatar; the task
	 * runs on the shared executor from AppConfig.
	 */
	private void startImageTask(){
		cancelImageTask();
		imageTask = new ImageLoadTask();
		imageTask.executeOnExecutor(AppConfig.getInstance().getExecutor(), new String[]{imagePath});
	}
	
	/**
	 * cancel(true) may interrupt the running decode; a cancelled task runs onCancelled instead of
	 * onPostExecute, so the loading indicator is still hidden.
	 */
	private void cancelImageTask(){
		if(imageTask == null){
			return;
		}
		AsyncTask.Status status = imageTask.getStatus();
		if(status != AsyncTask.Status.FINISHED){
			imageTask.cancel(true);
		}
	}
	
	/**
	 * Passing this activity as the tag lets onDestroy cancel the request. Any resultCode other
	 * than 100 is ignored and showError does nothing, so a failed request leaves iconUrl and
	 * iconExt empty.
	 */
	private void requestUploadToken(){
		RequestParams param = Utils.buildCommonParams();
		ApiClient.getInstance().request(APIConfig.API.GetImageUploadTokenByReg, param, new ResponseHandler(){

			@Override
			public void onSuccess(JSONObject content, RequestParams params) {
				int resultCode = JsonHelper.getInt(content, "resultCode");
				if(resultCode != 100){
					return;
				}
				JSONObject data = JsonHelper.getObject(content, "data");
				String upLoadToken = JsonHelper.getString(data, "uploadToken");
				String filePath = JsonHelper.getString(data, "imagePath");
				String fileExt = JsonHelper.getString(data, "extName");
				PageRegApplicantBaseInfo.this.uploadIcon(upLoadToken, filePath, fileExt);
			}

			@Override
			public void showError(int statusCode) {
				
			}
			
		}, this);
	}
	
	/**
	 * Compresses iconBitmap at quality 100, then uploads it under a key built from the server path
	 * and extension; with a path "a/b" and an extension ".jpg" the key would be "a/b.jpg".
	 */
	private void uploadIcon(String upLoadToken, final String imagePath, final String extName){
		byte[] data = BitmapUtil.compressToBytes(iconBitmap, 100);
		i options = new i(null,
				"image/jpeg",
				true,
				new com.a.a.b.g(){

					@Override
					public void a(String key, double percent) {
						
					}
			
			
		}, new com.a.a.b.e(){

			// 页面销毁后取消上传
			@Override
			public boolean a() {
				// Returns the flag set in onDestroy, so it stays false while the activity is
				// alive.
				return PageRegApplicantBaseInfo.this.destroyed;
			}
			
		});
		h uploadManager = new h();
		String key = imagePath+extName;
		uploadManager.a(data, key, upLoadToken, new com.a.a.b.f(){
			
			@Override
			public void a(String key, com.a.a.a.g info, JSONObject response){
		        // The uploaded fields are set before broadcasting because uploadReceiver compares
		        // the broadcast against them; reversing the order would make the receiver drop it.
		        if(info.b()){
		        	uploadedIconUrl = imagePath;
		        	uploadedIconExt = extName;
		        	Utils.sendBroadcast2("cn.ixnoro.job.intent.action.REG_UPLOAD_IMAGE", 
		        			"iconUrl", imagePath,
		        			"iconExt", extName);
		        }
			}
		}, options);
	}
	
	// 后台解码选中的图片
	private class ImageLoadTask extends AsyncTask<String,Object,Bitmap>{

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bitmap = null;
			try{
				// Decodes at a target of 100 dp converted to pixels; any exception is swallowed
				// and yields null, which showResult reports with a toast.
				bitmap = BitmapUtil.loadBitmap(imagePath, 
						Utils.dpToPx(100));
			}catch(Exception e){
				
			}
			return bitmap;
		}
		
		@Override
		protected void onPostExecute(Bitmap result){
			showResult(result);
		}
		
		@Override
		protected void onCancelled(){
			super.onCancelled();
			hideLoading();
		}
		
		/**
		 * On a decoded bitmap it shows the avatar and starts the token-then-upload chain; on null
		 * only a toast appears and no upload begins.
		 */
		protected void showResult(Bitmap result){
			super.onPostExecute(result);
			hideLoading();
			if(result != null){
				iconBitmap = result;
				iconView.setImageBitmap(iconBitmap);
				requestUploadToken();
			}else{
				showToast(R.string.image_handle_fail);
			}
		}
		
		@Override
		protected void onPreExecute(){
			// The loading indicator shown here is hidden in showResult or onCancelled, so either
			// outcome clears it.
			showLoading(PageRegApplicantBaseInfo.this.getString(R.string.image_handle_ing));
		}
		
	};
	
	private View.OnClickListener clickListener = new View.OnClickListener(){

		@Override
		public void onClick(View paramView) {
			// Each choice field opens its dialog, takes focus away from the name input and moves
			// the active underline to the tapped field.
			switch(paramView.getId()){
				case R.id.page_reg_applicant_baseinfo_back:
				{
					finish();
					break;
				}
				case R.id.page_reg_applicant_baseinfo_icon:
				{
					showIconSourceDialog();
					break;
				}
				case R.id.page_reg_applicant_baseinfo_gender:
				{
					showGenderDialog();
					PageRegApplicantBaseInfo.this.realNameInput.clearFocus();
					updateFocusLine(paramView);
					break;
				}
				case R.id.page_reg_applicant_baseinfo_education:
				{
					showEducationDialog();
					PageRegApplicantBaseInfo.this.realNameInput.clearFocus();
					updateFocusLine(paramView);
					break;
				}
				case R.id.page_reg_applicant_baseinfo_city:
				{
					showCityDialog();
					PageRegApplicantBaseInfo.this.realNameInput.clearFocus();
					updateFocusLine(paramView);
					break;
				}
				case R.id.page_reg_applicant_baseinfo_workyear:
				{
					showWorkYearDialog();
					PageRegApplicantBaseInfo.this.realNameInput.clearFocus();
					updateFocusLine(paramView);
					break;
				}
				case R.id.page_reg_applicant_baseinfo_btn:
				{
					goNext();
					break;
				}
			}
		}
		
	};
	
	// 接收头像上传完成的广播
	private BroadcastReceiver uploadReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Copies the values only when they match what this activity uploaded, so a broadcast
			// carrying another path or extension leaves iconUrl and iconExt unchanged.
			if(action.equals("cn.ixnoro.job.intent.action.REG_UPLOAD_IMAGE")){
				String url = intent.getStringExtra("iconUrl");
				String ext = intent.getStringExtra("iconExt");
				// 只接受本页面上传完成的头像
				if(uploadedIconUrl == null
						|| !uploadedIconUrl.equals(url)
						|| !TextUtils.equals(uploadedIconExt, ext)){
					return;
				}
				iconUrl = url;
				iconExt = ext;
			}else{
				return;
			}
		}
		
	};
	
	/**
	 * The action string must match the one sent in uploadIcon and checked in onReceive; changing
	 * one of the three breaks the avatar handoff.
	 */
	private IntentFilter buildUploadFilter(){
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.ixnoro.job.intent.action.REG_UPLOAD_IMAGE");
		return filter;
	}
}
