/*
 * An Android screen where the user applies for an interview by choosing one of three fixed jobs, a
 * start time, an optional end time and a set of weekdays, and optionally adding a photo from the
 * camera (then cropped) or from the gallery. A chosen photo is decoded off the main thread into
 * iconBitmap, which sets hasPhoto. On submit, the inputs are checked in a fixed order. If there is
 * a new photo, the code first requests an upload token, then hands the bitmap bytes to the upload
 * callbacks, and only then calls submitApplication. Otherwise it submits directly, as long as an
 * icon already exists. A successful submit stores the returned icon URL, broadcasts a refresh
 * action and opens the completion page.
 */
package cn.ixnoro.job;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixnoro.job.api.APIConfig;
import cn.ixnoro.job.api.ResponseHandler;
import cn.ixnoro.job.api.ApiClient;
import cn.ixnoro.job.api.ApiResult;
import cn.ixnoro.job.api.JsonHelper;
import cn.ixnoro.job.api.RequestParams;
import cn.ixnoro.job.image.ImageLoader;
import cn.ixnoro.job.event.AppConfig;
import cn.ixnoro.job.event.Preferences;
import cn.ixnoro.job.util.Utils;
import cn.ixnoro.job.util.DateUtil;
import cn.ixnoro.job.util.BitmapUtil;
import cn.ixnoro.job.widget.ChooseJobListDialog;
import cn.ixnoro.job.widget.ProgressPieDialog;

import com.a.a.b.h;
import com.a.a.b.i;
import com.gc.materialdesign.views.ButtonRectangle;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;

import java.io.File;
import java.util.Calendar;

import org.json.JSONObject;

public class PageApplyInterview extends BaseFragmentActivity {
	/**
	 * Request codes that onActivityResult uses to tell the camera, gallery and crop results apart.
	 */
	private static final int REQ_CAMERA = 100;
	private static final int REQ_PICK = 200;
	private static final int REQ_CROP = 300;
	
	/**
	 * Set to true only when the activity is finishing. The cancel-check callback in
	 * uploadToStorage returns it, and volatile makes the write visible to a reader on any thread.
	 */
	private volatile boolean exiting = false;
	private ProgressPieDialog progressDialog;
	/**
	 * Read from the launching intent's extras and sent unchanged as "stateId". It stays 0 when
	 * there are no extras.
	 */
	private int stateId;
	/**
	 * Set only by the job chooser callback. An empty jobCode stops submit at its first check.
	 */
	private int jobCate;
	private String jobCode;
	/**
	 * Both times hold "HH:mm" text from the picker. startTime is required by submit, while endTime
	 * may stay null and is then ignored by isTimeRangeValid.
	 */
	private String startTime;
	private String endTime;
	/**
	 * Filled from the upload-token response. If no new photo was uploaded they stay "", and
	 * submitApplication sends those empty values.
	 */
	private String uploadedImagePath = "";
	private String uploadedExtName = "";
	
	private View backButton;
	private ImageView iconView;
	private TextView jobText;
	private ImageView jobLine;
	private ImageView jobLineDisable;
	private TextView startTimeText;
	private TextView endTimeText;
	private ImageView startTimeLine;
	private ImageView startTimeLineDisable;
	private ImageView endTimeLine;
	private ImageView endTimeLineDisable;
	private View week1Button;
	private View week2Button;
	private View week3Button;
	private View week4Button;
	private View week5Button;
	private View week6Button;
	private View week7Button;
	private TextView week1Text;
	private TextView week2Text;
	private TextView week3Text;
	private TextView week4Text;
	private TextView week5Text;
	private TextView week6Text;
	private TextView week7Text;
	private ImageView week1Dot;
	private ImageView week2Dot;
	private ImageView week3Dot;
	private ImageView week4Dot;
	private ImageView week5Dot;
	private ImageView week6Dot;
	private ImageView week7Dot;
	private ButtonRectangle submitButton;
	private TimePickerDialog timePickerDialog;
	/**
	 * Tells the one shared timePickerDialog which field its result belongs to.
	 */
	private boolean isStartTimePick;
	
	/**
	 * Numeric copies of the picked times, used only by isTimeRangeValid. They stay 0 until a time
	 * is picked.
	 */
	private int startHour;
	private int startMinute;
	private int endHour;
	private int endMinute;
	
	/**
	 * Maps day keys 1 to 7, one per week button, to whether that day is selected. It is read by
	 * getWeekDays and flipped by toggleWeek.
	 */
	private SparseBooleanArray weekSelection;
	private int colorSelected;
	private int colorUnselected;

	/**
	 * Becomes true after a bitmap decodes successfully. From then on, every submit takes the
	 * upload path, even after an earlier upload.
	 */
	private boolean hasPhoto = false;
	/**
	 * These URIs are saved in onSaveInstanceState and restored in onCreate. The camera or crop
	 * activity can outlive this instance, and onActivityResult dereferences the URIs.
	 */
	private Uri cameraUri;
	private Uri pickUri;
	private Uri cropUri;
	private String imagePath;
	private Bitmap iconBitmap;
	private LoadImageTask loadImageTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restored before any result is delivered, so onActivityResult finds the file targets that
		// the earlier instance created.
		if (savedInstanceState != null) {
			cameraUri = savedInstanceState.getParcelable("cameraUri");
			pickUri = savedInstanceState.getParcelable("pickUri");
			cropUri = savedInstanceState.getParcelable("cropUri");
		}
		setContentView(R.layout.page_apply_interview);
		
		backButton = findViewById(R.id.page_apply_interview_back);
		iconView = (ImageView) findViewById(R.id.page_apply_interview_camera);
		jobText = (TextView) findViewById(R.id.page_apply_interview_job);
		jobLine = (ImageView) findViewById(R.id.page_apply_interview_job_line);
		jobLineDisable = (ImageView) findViewById(R.id.page_apply_interview_job_line_disable);
		startTimeText = (TextView) findViewById(R.id.page_apply_interview_start_time);
		endTimeText = (TextView) findViewById(R.id.page_apply_interview_end_time);
		startTimeLine = (ImageView) findViewById(R.id.page_apply_interview_start_time_line);
		startTimeLineDisable = (ImageView) findViewById(R.id.page_apply_interview_start_time_line_disable);
		endTimeLine = (ImageView) findViewById(R.id.page_apply_interview_end_time_line);
		endTimeLineDisable = (ImageView) findViewById(R.id.page_apply_interview_end_time_line_disable);
		week1Button = findViewById(R.id.page_apply_interview_week_1);
		week2Button = findViewById(R.id.page_apply_interview_week_2);
		week3Button = findViewById(R.id.page_apply_interview_week_3);
		week4Button = findViewById(R.id.page_apply_interview_week_4);
		week5Button = findViewById(R.id.page_apply_interview_week_5);
		week6Button = findViewById(R.id.page_apply_interview_week_6);
		week7Button = findViewById(R.id.page_apply_interview_week_7);
		week1Text = (TextView) findViewById(R.id.page_apply_interview_week_1_txt);
		week2Text = (TextView) findViewById(R.id.page_apply_interview_week_2_txt);
		week3Text = (TextView) findViewById(R.id.page_apply_interview_week_3_txt);
		week4Text = (TextView) findViewById(R.id.page_apply_interview_week_4_txt);
		week5Text = (TextView) findViewById(R.id.page_apply_interview_week_5_txt);
		week6Text = (TextView) findViewById(R.id.page_apply_interview_week_6_txt);
		week7Text = (TextView) findViewById(R.id.page_apply_interview_week_7_txt);
		week1Dot = (ImageView) findViewById(R.id.page_apply_interview_week_1_dot);
		week2Dot = (ImageView) findViewById(R.id.page_apply_interview_week_2_dot);
		week3Dot = (ImageView) findViewById(R.id.page_apply_interview_week_3_dot);
		week4Dot = (ImageView) findViewById(R.id.page_apply_interview_week_4_dot);
		week5Dot = (ImageView) findViewById(R.id.page_apply_interview_week_5_dot);
		week6Dot = (ImageView) findViewById(R.id.page_apply_interview_week_6_dot);
		week7Dot = (ImageView) findViewById(R.id.page_apply_interview_week_7_dot);
		submitButton = (ButtonRectangle) findViewById(R.id.page_apply_interview_submit_btn);
		
		backButton.setOnClickListener(clickListener);
		iconView.setOnClickListener(clickListener);
		jobText.setOnClickListener(clickListener);
		startTimeText.setOnClickListener(clickListener);
		endTimeText.setOnClickListener(clickListener);
		week1Button.setOnClickListener(clickListener);
		week2Button.setOnClickListener(clickListener);
		week3Button.setOnClickListener(clickListener);
		week4Button.setOnClickListener(clickListener);
		week5Button.setOnClickListener(clickListener);
		week6Button.setOnClickListener(clickListener);
		week7Button.setOnClickListener(clickListener);
		submitButton.setOnClickListener(clickListener);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			stateId =  bundle.getInt("stateId");
		}
		
		// The display URL is the stored URL plus "_200" plus the stored extension. For example,
		// ".../abc" and ".jpg" give ".../abc_200.jpg". When no URL is stored, the view keeps its
		// layout image.
		String iconUrl=Preferences.getIconUrl();
		String extName=Preferences.getIconExtName();
	    if(!TextUtils.isEmpty(iconUrl)){
	    	iconUrl=iconUrl+"_200"+extName;
	    	ImageLoader.getInstance().displayImage(iconUrl, iconView);
	    }
	    
		// One dialog serves both start and end. It opens at the current hour and minute, and
		// showTimePicker sets isStartTimePick so the listener knows which field to write.
		Calendar calendar = Calendar.getInstance();
		timePickerDialog = TimePickerDialog.newInstance(timePickerListener, 
				calendar.get(Calendar.HOUR_OF_DAY),
				calendar.get(Calendar.MINUTE), true, false);
		
		// Days 1 through 5 start selected and days 6 and 7 start unselected. toggleWeek inverts
		// these values, and getWeekDays turns them into the request string.
		weekSelection = new SparseBooleanArray();
		weekSelection.put(1, true);
		weekSelection.put(2, true);
		weekSelection.put(3, true);
		weekSelection.put(4, true);
		weekSelection.put(5, true);
		weekSelection.put(6, false);
		weekSelection.put(7, false);
		
		colorSelected = getResources().getColor(R.color.btn_green);
		colorUnselected = getResources().getColor(R.color.line_light_grey);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// isFinishing separates a real exit from a temporary pause. exiting is set first so the
		// upload cancel-check sees it. Then the decode task is stopped, the progress dialog is
		// closed, and every ApiClient request tagged with this activity is cancelled.
		if (isFinishing()) {
			this.exiting = true;
			cancelLoadImage();
			dismissProgress();
			ApiClient.getInstance().cancelRequests(PageApplyInterview.this);
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("cameraUri", cameraUri);
		outState.putParcelable("pickUri", pickUri);
		outState.putParcelable("cropUri", cropUri);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored, and the saved URIs are left as they were.
		if (resultCode == RESULT_OK){
			// pickPhoto gave pickUri as the output target, so the image is loaded from that file.
			if (requestCode == REQ_PICK) {
				//相册
				imagePath = pickUri.toString();
				startLoadImage();
			} else if (requestCode == REQ_CAMERA) {
				//相机
				Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				intent.setData(cameraUri);
				sendBroadcast(intent);
				
				startCrop();
			} else if (requestCode == REQ_CROP) {
				//裁剪
				imagePath = cropUri.toString();
				startLoadImage();
			}
		}
	}
	
	/**
	 * Crops the photo at cameraUri to a 1:1 frame with 500 by 500 output, written into a new cache
	 * file. It depends on cameraUri having been set by takePhoto, or restored after recreation.
	 */
	private void startCrop() {
		Intent intent = new Intent("com.android.camera.action.CROP"); //打开系统自带的裁剪图片的intent
		intent.setDataAndType(cameraUri, "image/*"); 
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);// 裁剪框比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 500);// 输出图片大小
		intent.putExtra("outputY", 500);
		intent.putExtra("scale", true);

		long dateTaken = System.currentTimeMillis();
		// The file name is "Job-" followed by the current millisecond time and ".jpg", so each
		// capture gets its own file.
		String filename = "Job-" + String.valueOf(dateTaken) + ".jpg";
		File imgFile = new File(Utils.getImageCacheDir(), filename);
		try {
			imgFile.deleteOnExit();
		    imgFile.createNewFile();
		}catch(Exception e){}
		// cropUri is assigned before the crop activity starts, so onSaveInstanceState can keep it
		// if this activity is recreated meanwhile.
		cropUri = Uri.fromFile(imgFile);
		
		intent.putExtra("output", cropUri);// 输出文件
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString()); // 返回格式
		intent.putExtra("noFaceDetection", true); // 是否取消人脸识别功能
		startActivityForResult(intent, REQ_CROP);
	}
	
	private void showJobChooser() {
		String[] names1 = getResources().getStringArray(R.array.job_name_1);
		String[] codes1 = getResources().getStringArray(R.array.job_code_1);
		String[] names2 = getResources().getStringArray(R.array.job_name_2);
		String[] codes2 = getResources().getStringArray(R.array.job_code_2);

		// Builds three parallel arrays from fixed positions: entries 3 and 4 of the first resource
		// lists and entry 0 of the second. Their categories are 1, 1 and 2. The resource arrays
		// must have at least five and one entries, or indexing throws.
		String[] names = new String[] {names1[3], names1[4], names2[0]};
		String[] codes = new String[] {codes1[3], codes1[4], codes2[0]};
		int[] cates = new int[] {1, 1, 2};
		ChooseJobListDialog.OnJobChosenListener listener = new ChooseJobListDialog.OnJobChosenListener() {
			
			@Override
			public void onJobChosen(String name, int jobCate, String jobCode) {
				jobText.setText(name);
				jobText.setTextColor(Color.BLACK);
				PageApplyInterview.this.jobCate = jobCate;
				PageApplyInterview.this.jobCode = jobCode;
				// After a job is chosen, the indicator moves on to the start-time tab only if no
				// start time has been picked yet.
				if (TextUtils.isEmpty(startTime)) {
					updateTabIndicator(R.id.page_apply_interview_start_time);
				}
			}
		};
		ChooseJobListDialog dlg = new ChooseJobListDialog(PageApplyInterview.this, 
				getString(R.string.apply_interview_job), names, cates, codes, listener);
		dlg.show();
	}
	
	/**
	 * Maps the tapped button's id to its day key, inverts that day's selection, and recolors its
	 * label and shows or hides its dot to match. Ids that match no week button change nothing.
	 */
	private void toggleWeek(final int viewId) {
		boolean sel = true;
		switch (viewId) {
		case R.id.page_apply_interview_week_1:
			sel = !weekSelection.get(1);
			if (sel) {
				week1Text.setTextColor(colorSelected);
				week1Dot.setVisibility(View.VISIBLE);
			} else {
				week1Text.setTextColor(colorUnselected);
				week1Dot.setVisibility(View.INVISIBLE);
			}
			weekSelection.put(1, sel);
			break;
		case R.id.page_apply_interview_week_2:
			sel = !weekSelection.get(2);
			if (sel) {
				week2Text.setTextColor(colorSelected);
				week2Dot.setVisibility(View.VISIBLE);
			} else {
				week2Text.setTextColor(colorUnselected);
				week2Dot.setVisibility(View.INVISIBLE);
			}
			weekSelection.put(2, sel);
			break;
		case R.id.page_apply_interview_week_3:
			sel = !weekSelection.get(3);
			if (sel) {
				week3Text.setTextColor(colorSelected);
				week3Dot.setVisibility(View.VISIBLE);
			} else {
				week3Text.setTextColor(colorUnselected);
				week3Dot.setVisibility(View.INVISIBLE);
			}
			weekSelection.put(3, sel);
			break;
		case R.id.page_apply_interview_week_4:
			sel = !weekSelection.get(4);
			if (sel) {
				week4Text.setTextColor(colorSelected);
				week4Dot.setVisibility(View.VISIBLE);
			} else {
				week4Text.setTextColor(colorUnselected);
				week4Dot.setVisibility(View.INVISIBLE);
			}
			weekSelection.put(4, sel);
			break;
		case R.id.page_apply_interview_week_5:
			sel = !weekSelection.get(5);
			if (sel) {
				week5Text.setTextColor(colorSelected);
				week5Dot.setVisibility(View.VISIBLE);
			} else {
				week5Text.setTextColor(colorUnselected);
				week5Dot.setVisibility(View.INVISIBLE);
			}
			weekSelection.put(5, sel);
			break;
		case R.id.page_apply_interview_week_6:
			sel = !weekSelection.get(6);
			if (sel) {
				week6Text.setTextColor(colorSelected);
				week6Dot.setVisibility(View.VISIBLE);
			} else {
				week6Text.setTextColor(colorUnselected);
				week6Dot.setVisibility(View.INVISIBLE);
			}
			weekSelection.put(6, sel);
			break;
		case R.id.page_apply_interview_week_7:
			sel = !weekSelection.get(7);
			if (sel) {
				week7Text.setTextColor(colorSelected);
				week7Dot.setVisibility(View.VISIBLE);
			} else {
				week7Text.setTextColor(colorUnselected);
				week7Dot.setVisibility(View.INVISIBLE);
			}
			weekSelection.put(7, sel);
			break;
		default: break;
		}
	}
	
	private void updateTabIndicator(int viewId) {
		// Resets all three indicators to the disabled look and then highlights only the one
		// matching viewId. An unknown id leaves all three disabled.
		jobLine.setVisibility(View.INVISIBLE);
		jobLineDisable.setVisibility(View.VISIBLE);
		startTimeLine.setVisibility(View.INVISIBLE);
		startTimeLineDisable.setVisibility(View.VISIBLE);
		endTimeLine.setVisibility(View.INVISIBLE);
		endTimeLineDisable.setVisibility(View.VISIBLE);
		
		switch (viewId) {
		case R.id.page_apply_interview_job:
			jobLine.setVisibility(View.VISIBLE);
			jobLineDisable.setVisibility(View.INVISIBLE);
			break;
		case R.id.page_apply_interview_start_time:
			startTimeLine.setVisibility(View.VISIBLE);
			startTimeLineDisable.setVisibility(View.INVISIBLE);
			break;
		case R.id.page_apply_interview_end_time:
			endTimeLine.setVisibility(View.VISIBLE);
			endTimeLineDisable.setVisibility(View.INVISIBLE);
			break;
		default: break;
		}
	}
	
	private void showTimePicker(boolean isStart) {
		// The flag is stored before show, because the listener reads it when the user confirms.
		isStartTimePick = isStart;
		timePickerDialog.setVibrate(false);
		timePickerDialog.show(getSupportFragmentManager(), "timepicker");
	}
	
	private void showPhotoChooser() {
		String[] items = new String[] {getString(R.string.take_photo_camera), getString(R.string.take_photo_gallery), getString(R.string.cancel)};
		AlertDialog dlg = new AlertDialog.Builder(PageApplyInterview.this)
				.setTitle(R.string.app_name)
				.setItems(items, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The positions match the items array: 0 is camera, 1 is gallery, 2 is
						// cancel.
						switch (which) {
						case 0: takePhoto(); break;
						case 1: pickPhoto(); break;
						case 2: dialog.dismiss(); break;
						default: break;
						}
					}
				}).create();
		dlg.show();
	}
	
	/**
	 * Creates an empty cache file first and passes its URI as EXTRA_OUTPUT, so the capture lands
	 * in a known file. cameraUri is kept for startCrop.
	 */
	private void takePhoto() {
		Intent intent = new Intent();
		intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("camerasensortype", 2);
		intent.putExtra("autofocus", true);

		long dateTaken = System.currentTimeMillis();
		String filename = "Job-" + String.valueOf(dateTaken) + ".jpg";
		File imgFile = new File(Utils.getImageCacheDir(), filename);
		try {
			imgFile.deleteOnExit();
		    imgFile.createNewFile();
		}catch(Exception e){}
		cameraUri = Uri.fromFile(imgFile);
		
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
		startActivityForResult(intent, REQ_CAMERA);
	}
	
	/**
	 * Opens the gallery picker with the same 1:1, 500 by 500 crop extras and a fresh cache file as
	 * output. The result is read back through pickUri in onActivityResult.
	 */
	private void pickPhoto() {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);// 裁剪框比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 500);// 输出图片大小
		intent.putExtra("outputY", 500);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);

		long dateTaken = System.currentTimeMillis();
		String filename = "Job-" + String.valueOf(dateTaken) + ".jpg";
		File imgFile = new File(Utils.getImageCacheDir(), filename);
		try {
			imgFile.deleteOnExit();
		    imgFile.createNewFile();
		}catch(Exception e){}
		pickUri = Uri.fromFile(imgFile);
		
		intent.putExtra("output", pickUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		startActivityForResult(intent, REQ_PICK);
	}
	
	private void startLoadImage() {
		// Any earlier unfinished decode is cancelled first, so only the load for the latest
		// imagePath delivers a bitmap.
		cancelLoadImage();
		loadImageTask = new LoadImageTask();
		loadImageTask.executeOnExecutor(AppConfig.getInstance().getExecutor(), imagePath);
	}
	
	private void cancelLoadImage() {
		// Only unfinished tasks are cancelled. cancel(true) also interrupts the worker, and the
		// task then runs onCancelled, which hides the loading indicator, instead of onPostExecute.
		if (loadImageTask != null && loadImageTask.getStatus() != AsyncTask.Status.FINISHED) {
			loadImageTask.cancel(true);
		}
	}
	
	/**
	 * Joins the selected day keys in ascending order with commas. For example, days 1 to 5 give
	 * "1,2,3,4,5,", and the trailing comma is cut to produce "1,2,3,4,5". With no day selected the
	 * result is "", which submit rejects.
	 */
	private String getWeekDays() {
		StringBuffer sbuffer = new StringBuffer();
		for (int i = 1; i < 8; i++) {
			if (weekSelection.get(i)) {
				sbuffer.append(i).append(",");
			}
		}
		String result = sbuffer.toString();
		if (!TextUtils.isEmpty(result)) {
			result = result.substring(0, result.length() - 1);
		}
		return result;
	}
	
	/**
	 * 判断时间段是否有效，结束时间为空也算有效
	 * @return true：有效
	 */
	private boolean isTimeRangeValid() {
		// Only hour and minute are compared, on today's date, so the start must be earlier on the same
		// day; 22:00 to 02:00 is rejected. An empty endTime passes without comparison.
		boolean result = true;
		if (!TextUtils.isEmpty(endTime)) {
			Calendar scal = java.util.Calendar.getInstance();
			scal.set(Calendar.HOUR_OF_DAY, startHour);
			scal.set(Calendar.MINUTE, startMinute);
			scal.set(Calendar.SECOND, 0);
			scal.set(Calendar.MILLISECOND, 0);
			
			Calendar ecal = java.util.Calendar.getInstance();
			ecal.set(Calendar.HOUR_OF_DAY, endHour);
			ecal.set(Calendar.MINUTE, endMinute);
			ecal.set(Calendar.SECOND, 0);
			ecal.set(Calendar.MILLISECOND, 0);
			
			// The check is strictly less than, so equal times fail. For example, 09:00 to 09:00
			// returns false.
			result = scal.compareTo(ecal) < 0;
		}
		return result;
	}
	
	/**
	 * Checks run in a fixed order: job, then start time and weekdays, then the time range, then
	 * the photo. A new photo always goes through uploadPhoto. Without one, submitting needs either
	 * an earlier upload path or a stored icon URL. For example, a returning user with a stored
	 * icon submits straight away with an empty imageurl.
	 */
	private void submit() {
		if (TextUtils.isEmpty(jobCode)) {
			showToast(R.string.apply_interview_job_tip);
		} else if (TextUtils.isEmpty(startTime) || TextUtils.isEmpty(getWeekDays())) {
			showToast(R.string.apply_interview_time_range_tip);
		} else if (!isTimeRangeValid()) {
			showToast(R.string.apply_interview_time_range_valid_tip);
		} else if (hasPhoto) {
			uploadPhoto();
		} else if (TextUtils.isEmpty(uploadedImagePath) && TextUtils.isEmpty(Preferences.getIconUrl())){
			showToast(R.string.apply_upload_icon_hint);
		}else{
			submitApplication();
		}
	}
	
	/**
	 * The dialog is created once and reused, and its progress is reset to 0 each time it is shown.
	 */
	private void showProgress(){
		if(progressDialog==null){
			progressDialog=new ProgressPieDialog(this);
			progressDialog.setCanceledOnTouchOutside(false);
		}
		progressDialog.setProgress(0);
		progressDialog.show();
	}
	
	private void dismissProgress(){
		if(progressDialog!=null&&progressDialog.isShowing())progressDialog.dismiss();
	}
	
	/**
	 * The first step of the photo path. The token response supplies uploadToken, imagePath and
	 * extName. The last two are kept in fields so submitApplication can send them after the
	 * upload. The progress dialog stays open through the upload and is closed by its completion
	 * callback or by a failure here.
	 */
	private void uploadPhoto(){
		if(iconBitmap==null){
			showToast(R.string.apply_upload_icon_hint);
		}else{
			showProgress();
			RequestParams params=Utils.buildCommonParams();
	    	ApiClient.getInstance().request(APIConfig.API.GetImageUploadToken, params, new ResponseHandler(){

				@Override
				public void onSuccess(JSONObject content, RequestParams params) {
					ApiResult apiResult=Utils.handleResponse(PageApplyInterview.this, content);
					if(apiResult!=null){
						if(apiResult.isSuccess()){
							String token=JsonHelper.getString(apiResult.getJsonData(), "uploadToken");
							uploadedImagePath=JsonHelper.getString(apiResult.getJsonData(), "imagePath");
							uploadedExtName=JsonHelper.getString(apiResult.getJsonData(), "extName");
							uploadToStorage(token, uploadedImagePath, uploadedExtName);
						}else{
							dismissProgress();
							showToast(R.string.upload_image_fail);
						}
					}else{
						// When handleResponse returns null, only the dialog is closed and no toast
						// is shown here.
						dismissProgress();
					}
				}
				
				@Override
				public void showError(int errorCode) {
					dismissProgress();
					showToast(R.string.upload_image_fail);
				}
	    	}, this);
		}
	}
	
	private void uploadToStorage(final String upLoadToken,String imagePath,String extName){
    	// iconBitmap is turned into a byte array through BitmapUtil with the argument 100, and
    	// those bytes are what gets handed over.
    	byte[] sampleData=BitmapUtil.compressToBytes(iconBitmap, 100);
    	i opt=new i(null,"image/jpeg",true,new com.a.a.b.g(){
			
			// Turns the reported fraction into a whole percent by truncation. For example, 0.375
			// gives 37 and 0.999 gives 99. The dialog is updated only while it is showing.
			public void a(String key, double percent) {
				int pg=(int)(100*percent);
				if(progressDialog!=null&&progressDialog.isShowing()){
					progressDialog.setProgress(pg);
				}
			}
		}, new com.a.a.b.e() {
			// Returns the exiting flag that onPause sets when the activity is finishing.
			public boolean a() {
				return exiting;
			}
		});
    	h uploadManager = new h();
    	// The key joins the server-given path and extension. For example, "img/abc" and ".jpg"
    	// give "img/abc.jpg". The same pair is later sent as imageurl and ext.
    	String key=imagePath+extName;
        uploadManager.a(sampleData, key, upLoadToken,new com.a.a.b.f(){
			public void a(String key, com.a.a.a.g info, JSONObject response){
				// The progress dialog is closed on every completion. Only when info.b() is true,
				// and the activity is not finishing, does the flow go on to submitApplication.
				// Otherwise a failure toast is shown.
				dismissProgress();
				if(info.b()){
        			if(isFinishing())return;
        			submitApplication();
        		}else{
        			showToast(R.string.upload_image_fail);
        		}
			}
		}, opt);
	}
	
	/**
	 * Sends the whole form in one request. imageurl and ext are "" when no photo was uploaded, and
	 * week reuses getWeekDays so it matches what submit checked.
	 */
	private void submitApplication(){
    	RequestParams param=Utils.buildCommonParams();
    	param.put("imageurl", uploadedImagePath);
    	param.put("ext", uploadedExtName);
    	param.put("jobcode", jobCode);
    	param.put("cateid", jobCate);
    	param.put("stateId", stateId);
    	param.put("startTime", startTime);
    	param.put("endTime", endTime);
    	param.put("week", getWeekDays());
    	
    	// This loading indicator is separate from progressDialog. submitCallback hides it on both
    	// success and error.
    	showLoading(getString(R.string.submit_ing));
    	ApiClient.getInstance().request(APIConfig.API.ApplyInterview, param, submitCallback, this);
	}
	
	/**
	 * One listener serves every clickable view and dispatches by id. The job and time taps also
	 * move the tab indicator to the tapped field.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.page_apply_interview_back:
				finish();
				break;
			case R.id.page_apply_interview_camera:
				showPhotoChooser();
				break;
			case R.id.page_apply_interview_job:
				showJobChooser();
				updateTabIndicator(v.getId());
				break;
			case R.id.page_apply_interview_start_time:
				showTimePicker(true);
				updateTabIndicator(v.getId());
				break;
			case R.id.page_apply_interview_end_time:
				showTimePicker(false);
				updateTabIndicator(v.getId());
				break;
			case R.id.page_apply_interview_week_1:
			case R.id.page_apply_interview_week_2:
			case R.id.page_apply_interview_week_3:
			case R.id.page_apply_interview_week_4:
			case R.id.page_apply_interview_week_5:
			case R.id.page_apply_interview_week_6:
			case R.id.page_apply_interview_week_7:
				toggleWeek(v.getId());
				break;
			case R.id.page_apply_interview_submit_btn:
				submit();
				break;
			default: break;
			}
		}
	};
	
	
	private TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener() {

		@Override
		public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
			// A Calendar set to the picked hour and minute is formatted as "HH:mm". For example, 9
			// and 5 give "09:05". Both the text and the numbers are stored, for the request and
			// for isTimeRangeValid.
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
			calendar.set(Calendar.MINUTE, minute);
			String text = DateUtil.format2(calendar.getTime(), "HH:mm");
			if (isStartTimePick) {
				startTime = text;
				startTimeText.setText(text);
				startHour = hourOfDay;
				startMinute = minute;
			} else {
				endTime = text;
				endTimeText.setText(text);
				endHour = hourOfDay;
				endMinute = minute;
			}
		}
	};
	/**
	 * On success, the icon URL and extension returned by the server are written to Preferences.
	 * onCreate reads them to show the icon, and submit reads them to allow later applications
	 * without a new photo. The code then broadcasts the refresh action, opens PageApplyComplete
	 * with isFirstEnter set and finishes. A null ApiResult only hides the loading indicator.
	 */
	private ResponseHandler submitCallback = new ResponseHandler() {

		@Override
		public void onSuccess(JSONObject content, RequestParams params) {
			hideLoading();
			ApiResult apiResult = Utils.handleResponse(PageApplyInterview.this, content);
			if (apiResult != null) {
				if (apiResult.isSuccess()) {
                   JSONObject json=apiResult.getJsonData();
                   String iconUrl=JsonHelper.getString(json, "iconUrl");
                   String iconExt=JsonHelper.getString(json, "iconExt");
                   Preferences.setIconUrl(iconUrl);
                   Preferences.setIconExtName(iconExt);
					Utils.sendBroadcast2("cn.ixnoro.job.intent.action.REFRESH_APPOINTMENT", new Object[0]);
					
					Intent intent = new Intent(PageApplyInterview.this, PageApplyComplete.class);
					intent.putExtra("isFirstEnter", true);
					startActivity(intent);
					finish();
				} else {
					showToast(R.string.submit_fail);
				}
			}
			
		}

		@Override
		public void showError(int errorCode) {
			hideLoading();
			showToast(R.string.submit_fail);
		}
	};
	
	/**
	 * Shows a loading indicator, decodes the file at imagePath on the executor from AppConfig, and
	 * applies the result on the main thread.
	 */
	private class LoadImageTask extends AsyncTask<String, Void, Bitmap> {
		
		@Override
		protected void onPreExecute() {
			showLoading(getString(R.string.image_handle_ing));
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			return decodeBitmap(params);
		}
		
		@Override
		protected void onPostExecute(Bitmap result) {
			onBitmapReady(result);
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			hideLoading();
		}
		
		/**
		 * Reads the outer imagePath field rather than params. Any exception while loading yields
		 * null, which onBitmapReady turns into a failure toast.
		 */
		private Bitmap decodeBitmap(String... params) {
			Bitmap bitmap = null;
			try {
				bitmap = BitmapUtil.loadBitmap(imagePath, Utils.dpToPx(100));
			} catch (Exception e) {}
			return bitmap;
		}
		
		/**
		 * A decoded bitmap sets hasPhoto and iconBitmap and is shown in iconView. The next submit
		 * then takes the upload path.
		 */
		protected void onBitmapReady(Bitmap result) {
			super.onPostExecute(result);
			hideLoading();
			if (result != null) {
				hasPhoto = true;
				iconBitmap = result;
				iconView.setImageBitmap(iconBitmap);
			} else {
				showToast(R.string.image_handle_fail);
			}
		}
	}
}
