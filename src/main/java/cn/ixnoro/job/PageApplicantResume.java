/*
 * Shows the applicant's video resume screen. onCreate reads the current video URL and snapshot
 * image from the launching intent, sizes the preview to a square as wide as the screen, and shows
 * either the empty frame or the video frame. The record and re-record buttons both open
 * PageRecordVideo with request code 100. When that returns RESULT_OK, onActivityResult passes the
 * new URL and image straight back to the caller and closes this screen. The play control opens
 * PagePlayVideo with the stored URL.
 */
package cn.ixnoro.job;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.ixnoro.job.image.ImageLoader;

import com.gc.materialdesign.views.ButtonRectangle;

/**
 * @description：视频简历
 */
public class PageApplicantResume extends BaseActivity {

    private View backView;
    private View emptyFrame;
    private View videoFrame;

    private ButtonRectangle recordButton;
    private ButtonRectangle reRecordButton;

    private View playView;

    private ImageView videoImgView;

    /**
     * Both start as the "videoUrl" and "videoImg" extras and are replaced only by a successful
     * recording result.
     */
    private String videoUrl;
    private String videoImg;

    private int screenWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_applicant_resume);
        
        backView = findViewById(R.id.page_applicant_resume_back);

        emptyFrame = findViewById(R.id.page_applicant_resume_frag_1);
        videoFrame = findViewById(R.id.page_applicant_resume_frag_2);
        
        recordButton = (ButtonRectangle) findViewById(R.id.page_applicant_resume_recorder_btn);
        reRecordButton = (ButtonRectangle) findViewById(R.id.page_applicant_resume_revideo_btn);

        playView = findViewById(R.id.page_applicant_resume_play);

        videoImgView = (ImageView) findViewById(R.id.page_applicant_resume_video_img);
        
        backView.setOnClickListener(clickListener);
        recordButton.setOnClickListener(clickListener);
        reRecordButton.setOnClickListener(clickListener);
        playView.setOnClickListener(clickListener);

        // The caller must supply an extras bundle, because it is used here without a null check.
        Bundle bundle = getIntent().getExtras();
        videoUrl = bundle.getString("videoUrl");
        videoImg = bundle.getString("videoImg");

        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;

        // Width and height are both set to the screen width, so on a 1080-pixel-wide screen the
        // snapshot area becomes 1080 x 1080. The cast requires the view's parent to be a
        // RelativeLayout.
        RelativeLayout.LayoutParams rlp =
                (RelativeLayout.LayoutParams) videoImgView.getLayoutParams();
        rlp.width = screenWidth;
        rlp.height = screenWidth;
        videoImgView.setLayoutParams(rlp);

        // The empty frame appears only when both values are empty. If just the URL is set, the
        // video frame still shows, and displayImage is called with the empty image value.
        if (TextUtils.isEmpty(videoUrl) && TextUtils.isEmpty(videoImg)) {
            emptyFrame.setVisibility(View.VISIBLE);
            videoFrame.setVisibility(View.GONE);
        } else {
            emptyFrame.setVisibility(View.GONE);
            videoFrame.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(videoImg, videoImgView);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Code 100 matches the startActivityForResult call in the click listener. Any other
            // code, or a result other than RESULT_OK, leaves the screen open with its old video.
            case 100: {
                if (resultCode == RESULT_OK) {
                    videoUrl = data.getStringExtra("videoUrl");
                    videoImg = data.getStringExtra("videoImg");

                    // 当录制完成，立刻finish，通知上一个页面修改界面
                    Intent intent = new Intent();
                    intent.putExtra("videoUrl", videoUrl);
                    intent.putExtra("videoImg", videoImg);
                    // The result uses the same two keys this screen read on entry, and
                    // PageApplicantSelfIntro reads "videoUrl" and "videoImg" from it.
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
            }
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent;
            switch (v.getId()) {
                case R.id.page_applicant_resume_back: {
                    finish();
                    break;
                }

                // Both buttons share one path, so re-recording starts the same recorder under the
                // same request code.
                case R.id.page_applicant_resume_recorder_btn:    // 添加录制
                case R.id.page_applicant_resume_revideo_btn: {  // 重新录制
                    intent = new Intent(PageApplicantResume.this, PageRecordVideo.class);
                    startActivityForResult(intent, 100);
                    break;
                }

                case R.id.page_applicant_resume_play: {
                    intent = new Intent(PageApplicantResume.this, PagePlayVideo.class);
                    // A successful recording finishes this screen, so while it is visible this is
                    // still the URL received on entry.
                    intent.putExtra("videoUrl", videoUrl);
                    intent.putExtra("title", getString(R.string.applicant_play_video_title));
                    startActivity(intent);
                    break;
                }
            }
        }
    };

}
