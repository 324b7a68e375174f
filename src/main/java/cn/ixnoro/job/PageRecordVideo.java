/*
 * Records a front-camera video clip of about three minutes at most, lets the user replay or retake
 * it, and then uploads it and returns its addresses to the caller. The state field drives the
 * single record button: idle starts recording, recording stops it, and a finished clip replays.
 * The surface callback opens the camera and shows a preview. startRecording closes that preview
 * camera and reopens it unlocked for MediaRecorder, while a background timer task blinks the red
 * dot, shows elapsed time and stops recording at the limit. Upload runs in a fixed order: fetch a
 * token, send the file, submit the returned URLs, then finish with RESULT_OK carrying videoUrl and
 * videoImg.
 */
package cn.ixnoro.job;

import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import cn.ixnoro.job.api.APIConfig;
import cn.ixnoro.job.api.ApiClient;
import cn.ixnoro.job.api.ApiResult;
import cn.ixnoro.job.api.JsonHelper;
import cn.ixnoro.job.api.RequestParams;
import cn.ixnoro.job.api.ResponseHandler;
import cn.ixnoro.job.event.AppConfig;
import cn.ixnoro.job.util.LogUtil;
import cn.ixnoro.job.util.Utils;
import cn.ixnoro.job.widget.ProgressPieDialog;

import com.a.a.b.j;
import com.a.a.c.i;

import java.io.File;

import org.json.JSONObject;

public class PageRecordVideo extends BaseActivity {

	private static final String TAG = PageRecordVideo.class.getSimpleName();

	private SurfaceView surfaceView;
	private VideoView replayView;

	private View tipView;
	private View bottomView;
	private ImageView redDot;
	private TextView timeView;
	private ImageView recordButton;
	private ImageView retakeButton;
	private ImageView uploadButton;

	private Camera camera;
	private MediaRecorder mediaRecorder;
	/**
	 * Absolute path of the latest clip, built by startRecording from the current time as external
	 * storage/Job/Job-<millis>.3gp, and read by replay and upload.
	 */
	private String videoPath;
	private ProgressPieDialog progressDialog;

	/**
	 * Filled from the token response, then sent unchanged by submitVideo and put into the result
	 * intent.
	 */
	private String videoUrl;
	private String videoImg;

	private RecordTimerTask timerTask;
	private boolean timerRunning;

	/**
	 * Set only after surfaceChanged has started a preview; releasePreview stops and releases the
	 * camera only while this is true.
	 */
	private boolean previewStarted;
	private boolean playing = false;

	/**
	 * 0 means nothing recorded yet, 1 means recording in progress, and 2 means a finished clip
	 * exists at videoPath.
	 */
	private int state = 0;

	/**
	 * Set in onPause once the activity is finishing, and reported by the upload option callback in
	 * uploadVideo; volatile so that a read from a thread other than the writer sees the change.
	 */
	private volatile boolean finishing = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_record_video);

		surfaceView = (SurfaceView) findViewById(R.id.page_record_video_content);
		replayView = (VideoView) findViewById(R.id.page_record_video_replay);
		tipView = findViewById(R.id.page_record_video_tip);
		bottomView = findViewById(R.id.page_record_video_bottom);
		redDot = (ImageView) findViewById(R.id.page_record_video_red_point);
		timeView = (TextView) findViewById(R.id.page_record_video_time);
		recordButton = (ImageView) findViewById(R.id.page_record_video_btn);
		retakeButton = (ImageView) findViewById(R.id.page_record_video_retake);
		uploadButton = (ImageView) findViewById(R.id.page_record_video_upload);

		surfaceView.getHolder().setKeepScreenOn(true);
		surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {

			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {

			}

			// Runs after each size change, including the first one after creation and the one
			// after a restart. openPreview reuses an existing camera and only binds the surface.
			// If no front camera could be opened, no preview is started.
			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
				openPreview();
				if (camera == null) {
					return;
				}
				Camera.Parameters params = camera.getParameters();
				// Returns null when no supported size fits inside the surface, and the camera then
				// keeps its default preview size.
				Camera.Size size = chooseOptimalPreviewSize(params, width, height);
				if (size != null) {
					params.setPreviewSize(size.width, size.height);
					camera.setParameters(params);
				}
				camera.startPreview();
				previewStarted = true;
			}
		});

		recordButton.setOnClickListener(clickListener);
		retakeButton.setOnClickListener(clickListener);
		uploadButton.setOnClickListener(clickListener);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopTimer();
		if (camera != null) {
			camera.release();
			camera = null;
		}
		if (mediaRecorder != null) {
			mediaRecorder.release();
			mediaRecorder = null;
		}
	}

	@Override
	public void onBackPressed() {
		if (playing) {
			replayView.stopPlayback();
			tipView.setVisibility(View.VISIBLE);
			bottomView.setVisibility(View.VISIBLE);
			replayView.setVisibility(View.GONE);
			playing = false;
		} else {
			if (state == 1) {
				stopRecording();
			}
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Requests and the dialog are torn down only on a real finish, not when another screen
		// merely covers this one.
		if (isFinishing()) {
			finishing = true;
			hideProgress();
			ApiClient.getInstance().cancelRequests(this);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The surface is recreated on restart and surfaceChanged reopens the preview.
		if (state == 1) {
			stopRecording();
		} else {
			releasePreview();
		}
	}

	/**
	 * Opens the front-facing camera with a 90-degree display rotation for portrait; with no front
	 * camera, or when open throws, the field is not assigned. Unlocking is needed before
	 * MediaRecorder.setCamera can use the camera, so only startRecording passes true and the
	 * preview path passes false.
	 */
	private void openCamera(boolean unlock) {
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		int cameraCount = Camera.getNumberOfCameras();
		for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
			Camera.getCameraInfo(camIdx, cameraInfo);
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				try {
					camera = Camera.open(camIdx);
					camera.setDisplayOrientation(90);
				} catch (Exception e) {
					Log.e(TAG, e.toString(), e);
				}
			}
		}
		if (camera != null && unlock) {
			camera.unlock();
		}
	}

	/**
	 * Hides the camera surface and controls while the clip plays; completion or the back key
	 * restores the tip and bottom bar.
	 */
	private void playVideo() {
		tipView.setVisibility(View.GONE);
		bottomView.setVisibility(View.GONE);
		replayView.setVisibility(View.VISIBLE);
		surfaceView.setVisibility(View.GONE);

		replayView.setVideoURI(Uri.parse(videoPath));
		replayView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				tipView.setVisibility(View.VISIBLE);
				bottomView.setVisibility(View.VISIBLE);
				replayView.setVisibility(View.GONE);
				playing = false;
			}
		});
		replayView.start();
		playing = true;
	}

	/**
	 * stop() throws a RuntimeException when no valid data was captured, for example when stopping
	 * right after start; the error is logged and the recorder is still released. The camera is
	 * then closed fully, so state 2 has no live preview until the next recording reopens one.
	 */
	private void stopRecording() {
		if (mediaRecorder != null) {
			try {
				mediaRecorder.stop();
			} catch (RuntimeException e) {
				Log.e(TAG, e.toString(), e);
			}
			mediaRecorder.release();
			mediaRecorder = null;
		}
		camera.stopPreview();
		camera.release();
		camera = null;
		retakeButton.setVisibility(View.VISIBLE);
		uploadButton.setVisibility(View.VISIBLE);
		state = 2;
		recordButton.setImageResource(R.drawable.icon_video_play);
		stopTimer();
	}

	private void openPreview() {
		try {
			if (camera == null) {
				openCamera(false);
			}
			camera.setPreviewDisplay(surfaceView.getHolder());
		} catch (Exception e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	private void releasePreview() {
		if (previewStarted) {
			previewStarted = false;
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/**
	 * Picks the supported size that fits within w by h and leaves the smallest summed gap. Example
	 * for a 1080x1920 surface: 1280x720 is too wide; 960x720 leaves 120+1200=1320; 640x480 leaves
	 * 440+1440=1880; so 960x720 wins.
	 */
	private Camera.Size chooseOptimalPreviewSize(Camera.Parameters parameters, int w, int h) {
		Camera.Size result = null;
		for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
			if (size.width <= w && size.height <= h) {
				if (result == null) {
					result = size;
				} else {
					int resultDelta = w - result.width + h - result.height;
					int newDelta = w - size.width + h - size.height;
					if (newDelta < resultDelta) {
						result = size;
					}
				}
			}
		}
		return result;
	}

	private void startRecording() {
		try {
			state = 1;
			recordButton.setImageResource(R.drawable.icon_video_stop);
			retakeButton.setVisibility(View.GONE);
			uploadButton.setVisibility(View.GONE);
			surfaceView.setVisibility(View.VISIBLE);
			replayView.setVisibility(View.GONE);
			replayView.stopPlayback();

			// The locked preview camera is closed and then reopened unlocked for the recorder.
			releasePreview();

			if (camera == null) {
				openCamera(true);
			}

			String dirPath = Environment.getExternalStorageDirectory() + File.separator + "Job";
			File dir = new File(dirPath);
			if (!dir.exists() || !dir.isDirectory()) {
				dir.mkdirs();
			}

			videoPath = dirPath + File.separator + "Job-" + System.currentTimeMillis() + ".3gp";
			File videoFile = new File(videoPath);

			// MediaRecorder requires this order: camera and sources first, then output format,
			// then size, rate and encoders, then output file, and prepare before start. The
			// 270-degree hint stores rotation metadata for a portrait front-camera clip.
			mediaRecorder = new MediaRecorder();
			mediaRecorder.setCamera(camera);
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			mediaRecorder.setVideoSize(640, 480);
			mediaRecorder.setVideoFrameRate(5);
			mediaRecorder.setOrientationHint(270);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			mediaRecorder.setOutputFile(videoFile.getAbsolutePath());
			mediaRecorder.setPreviewDisplay(surfaceView.getHolder().getSurface());

			mediaRecorder.prepare();
			mediaRecorder.start();

			startTimer();
		} catch (Exception e) {
			LogUtil.log(TAG, e.toString(), e);
			if (mediaRecorder != null) {
				mediaRecorder.release();
				mediaRecorder = null;
			}
			if (camera != null) {
				camera.release();
				camera = null;
			}
			state = 0;
			recordButton.setImageResource(R.drawable.shape_circle_red);
		}
	}

	/**
	 * Any earlier task is stopped first so only one timer drives the dot and the clock.
	 */
	private void startTimer() {
		stopTimer();
		timerTask = new RecordTimerTask();
		timerTask.executeOnExecutor(AppConfig.getInstance().getExecutor());
	}

	/**
	 * Clearing the flag ends the loop at its next check, and cancel(true) interrupts the sleep. A
	 * cancelled task runs onCancelled instead of onTimerDone, so stopRecording is not called a
	 * second time.
	 */
	private void stopTimer() {
		timerRunning = false;
		if (timerTask != null) {
			if (timerTask.getStatus() != AsyncTask.Status.FINISHED) {
				timerTask.cancel(true);
			}
		}
	}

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

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			switch (v.getId()) {
				case R.id.page_record_video_btn: {
					if (state == 0) {
						startRecording();
					} else if (state == 1) {
						stopRecording();
					} else if (state == 2) {
						playVideo();
					}
					break;
				}
				case R.id.page_record_video_upload: {
					fetchUploadToken();
					break;
				}
				case R.id.page_record_video_retake: {
					// Starts a new clip under a new timestamped name; the earlier file stays on
					// disk.
					startRecording();
					break;
				}
				default:
					break;
			}
		}
	};

	/**
	 * Formats milliseconds as mm:ss. Example: 125000 gives second 125%60=5, shown as "05", and
	 * minute 2, shown as "02", so the text is "02:05".
	 */
	private void updateTimeText(int time) {
		int second = time / 1000 % 60;
		String secondTxt;
		if (second < 10) {
			secondTxt = "0" + second;
		} else {
			secondTxt = String.valueOf(second);
		}

		int min = time / 1000 / 60;
		String minTxt;
		if (min < 10) {
			minTxt = "0" + min;
		} else {
			minTxt = String.valueOf(min);
		}

		String text = minTxt + ":" + secondTxt;
		timeView.setText(text);
	}

	/**
	 * First step of the upload chain. The activity is passed as the request tag, the same object
	 * onPause gives to cancelRequests. A null result from handleResponse hides the dialog without
	 * a toast of its own.
	 */
	private void fetchUploadToken() {
		showProgress();
		RequestParams params = Utils.buildCommonParams();
		ApiClient.getInstance().request(APIConfig.API.GetVideoUploadToken, params, new ResponseHandler() {
			@Override
			public void onSuccess(JSONObject content, RequestParams params) {
				ApiResult result = Utils.handleResponse(PageRecordVideo.this, content);
				if (result != null) {
					if (result.isSuccess()) {
						String uploadToken = JsonHelper.getString(result.getJsonData(), "uploadToken");
						String uploadKey = JsonHelper.getString(result.getJsonData(), "uploadKey");
						videoUrl = JsonHelper.getString(result.getJsonData(), "videoUrl");
						videoImg = JsonHelper.getString(result.getJsonData(), "videoImg");
						uploadVideo(uploadToken, uploadKey);
					} else {
						hideProgress();
						showToast(R.string.upload_video_fail);
					}
				} else {
					hideProgress();
				}
			}

			@Override
			public void showError(int status) {
				hideProgress();
				showToast(R.string.upload_video_fail);
			}
		}, this);
	}

	private void uploadVideo(String uploadToken, String uploadKey) {
		// The callback below turns the reported fraction into a percentage for the dialog, so 0.42
		// shows as 42.
		i options = new i(null, "video/3gpp", true,
				new com.a.a.c.g() {
					@Override
					public void a(String key, double percent) {
						int progress = (int) (percent * 100);
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.setProgress(progress);
						}
					}
				}, new com.a.a.c.e() {
			@Override
			public boolean a() {
				return finishing;
			}
		});
		com.a.a.c.h uploadManager = new com.a.a.c.h();
		uploadManager.a(videoPath, uploadKey, uploadToken, new com.a.a.c.f() {
			@Override
			public void a(String key, j info, JSONObject response) {
				hideProgress();
				if (info.b()) {
					submitVideo();
				} else {
					showToast(R.string.upload_image_fail);
				}
			}
		}, options);
	}

	/**
	 * Uses the base loading indicator, not the pie dialog, which the upload callback has already
	 * closed.
	 */
	private void submitVideo() {
		showLoading(getString(R.string.submit_ing));
		RequestParams param = Utils.buildCommonParams();
		param.put("videoUrl", videoUrl);
		param.put("videoImg", videoImg);
		ApiClient.getInstance().request(APIConfig.API.UpdateApplicantVideo, param, uploadCallback, this);
	}

	/**
	 * Final step: on success it hands both URLs back to the caller and closes the screen.
	 */
	private ResponseHandler uploadCallback = new ResponseHandler() {
		@Override
		public void onSuccess(JSONObject content, RequestParams params) {
			hideLoading();
			ApiResult result = Utils.handleResponse(PageRecordVideo.this, content);
			if (result != null) {
				if (result.isSuccess()) {
					showToast(R.string.upload_video_success);
					Intent intent = new Intent();
					intent.putExtra("videoUrl", videoUrl);
					intent.putExtra("videoImg", videoImg);
					setResult(RESULT_OK, intent);
					finish();
				} else {
					showToast(R.string.upload_image_fail);
				}
			}
		}

		@Override
		public void showError(int status) {
			hideLoading();
			showToast(R.string.upload_image_fail);
		}
	};

	/**
	 * Ticks every 500 ms off the main thread. AsyncTask delivers onPreExecute, progress and
	 * completion on the main thread, so the view updates here are made there.
	 */
	private class RecordTimerTask extends AsyncTask<Void, Integer, Void> {

		private int progress;
		private int maxProgress;

		private boolean blinkVisible;

		@Override
		protected Void doInBackground(Void... params) {
			return runTimer(params);
		}

		@Override
		protected void onPostExecute(Void result) {
			onTimerDone(result);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			updateBlink(values);
		}

		@Override
		protected void onPreExecute() {
			timerRunning = true;

			progress = 0;
			// recording stops automatically after three minutes
			maxProgress = 3 * 60 * 1000;

			blinkVisible = true;
		}

		protected Void runTimer(Void... params) {
			try {
				// The check allows progress equal to the limit, so one more tick runs: 180000
				// passes the check, progress becomes 180500, and that is the last value published,
				// shown as "03:00".
				while (timerRunning && progress <= maxProgress) {
					Thread.sleep(500);

					progress += 500;
					publishProgress(progress);
				}
			} catch (Exception e) {
				//ignore
			}
			return null;
		}

		/**
		 * Flips visibility on each tick, so the dot shows for half a second and hides for the next
		 * half.
		 */
		protected void updateBlink(Integer... values) {
			super.onProgressUpdate(values);
			if (blinkVisible) {
				redDot.setVisibility(View.VISIBLE);
			} else {
				redDot.setVisibility(View.INVISIBLE);
			}
			blinkVisible = !blinkVisible;
			updateTimeText(values[0]);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			redDot.setVisibility(View.VISIBLE);
		}

		/**
		 * Reached when the loop ends without cancellation, which is the time-limit path, so
		 * recording stops on its own there.
		 */
		protected void onTimerDone(Void result) {
			timerRunning = false;
			redDot.setVisibility(View.VISIBLE);
			stopRecording();
		}

	}
}
