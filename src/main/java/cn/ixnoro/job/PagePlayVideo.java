/*
 * Plays the video given by the videoUrl extra with a system MediaController for the controls, and
 * shows the title extra in the header.
 */
package cn.ixnoro.job;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

public class PagePlayVideo extends BaseActivity {

    private View backView;
    private VideoView videoView;
    private TextView titleView;
    
    private boolean playing;
    
    private String videoUrl;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.page_play_video);

        backView = findViewById(R.id.page_play_video_back);
        videoView = (VideoView) findViewById(R.id.page_play_video_content);
        titleView = (TextView) findViewById(R.id.page_play_video_title);
        
        // getExtras is used without a null check, so callers must start this screen with extras.
        Bundle bundle = getIntent().getExtras();
        videoUrl = bundle.getString("videoUrl");
        
        String title = bundle.getString("title");
        titleView.setText(title);

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        // With an empty or missing URL nothing plays and playing stays false, so onPause then
        // skips stopPlayback.
        if (!TextUtils.isEmpty(videoUrl)) {
            MediaController controller = new MediaController(this);
            // 把控制条和VideoView绑定
            videoView.setMediaController(controller);
            
            Uri uri = Uri.parse(videoUrl);
            videoView.setVideoURI(uri);
            videoView.start();
            playing = true;
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Playback is stopped only when the activity is finishing and playback was started. An
        // ordinary pause leaves the VideoView as it is.
        if (isFinishing() && playing) {
            videoView.stopPlayback();
        }
    }
}
