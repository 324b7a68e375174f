/*
 * Builds one row of the interviewer share list. bind shows an Interviewer's avatar, name, and
 * company with job in brackets. A click posts what 100 with that Interviewer to the Handler from
 * the latest bind.
 */
package cn.ixnoro.job.adapteritem;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixnoro.job.R;
import cn.ixnoro.job.image.ImageLoadListener;
import cn.ixnoro.job.image.ImageLoader;
import cn.ixnoro.job.model.Interviewer;
import cn.ixnoro.job.widget.CustomImageView;

/**
 * 面试官分享 列表Item
 */
public class ItemShareInterviewer extends LinearLayout {
    /**
     * Written only by bind and read when the row is clicked, so a click before bind sends nothing.
     */
    private Handler handler;
    private Interviewer interviewer;
    private CustomImageView icon;
    private TextView nameView;
    private TextView jobView;

    public ItemShareInterviewer(Context context) {
        this(context,null);
    }

    public ItemShareInterviewer(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.item_share_interviewer, this);

        icon = (CustomImageView) findViewById(R.id.item_share_interviewer_icon);
        nameView = (TextView) findViewById(R.id.item_share_interviewer_name);
        jobView = (TextView) findViewById(R.id.item_share_interviewer_job);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(handler!=null){
                    handler.sendMessage(handler.obtainMessage(100,interviewer));
                }
            }
        });
    }

    public void bind(Interviewer interviewer, Handler handler){
        this.interviewer = interviewer;
        this.handler = handler;
        String iconUrl = interviewer.mIconUrl;
        String iconExt = interviewer.mIconExt;
        // An empty URL shows the default avatar. Otherwise the URL gets "_200" plus the extension,
        // and a failed load or a null bitmap falls back to the same default.
        if(TextUtils.isEmpty(iconUrl)){
            icon.setImageResource(R.drawable.icon_default_user_big);
        } else {
            iconUrl += "_200" + iconExt;
            ImageLoader.getInstance().displayImage(iconUrl, icon, new ImageLoadListener() {
                @Override
                public void onLoadFailed(String uri) {
                    icon.setImageResource(R.drawable.icon_default_user_big);
                }
                @Override
                public void onLoadComplete(String uri,Bitmap bitmap) {
                    if(bitmap!=null){
                        icon.setImageBitmap(bitmap);
                    } else {
                        icon.setImageResource(R.drawable.icon_default_user_big);
                    }
                }
            });
        }
        nameView.setText(interviewer.mName);
        // Company and job are joined with no separator, e.g. "X" and "Y" show as "[XY]".
        String job = interviewer.mCompany + interviewer.mJob;
        job = "[" + job + "]";
        jobView.setText(job);
    }
}
