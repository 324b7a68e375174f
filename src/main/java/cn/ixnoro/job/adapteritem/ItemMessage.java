/*
 * Builds one row of the message list from a MessageGroup. It shows the other party's name or id,
 * the newest time and the avatar, then an unread counter, a preview line and extra info about the
 * other party. Clicking the row posts what 100 with the bound group, and clicking the avatar posts
 * what 101, both to the Handler from the latest bind. Before any bind both clicks do nothing.
 */
package cn.ixnoro.job.adapteritem;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixnoro.job.R;
import cn.ixnoro.job.image.ImageLoadListener;
import cn.ixnoro.job.image.ImageLoader;
import cn.ixnoro.job.model.MessageGroup;
import cn.ixnoro.job.util.DateUtil;
import cn.ixnoro.job.widget.CustomImageView;

import java.util.Date;
import java.util.HashMap;

/**
 * 消息列表 Item
 */
public class ItemMessage extends LinearLayout {
    private Handler handler;
    private MessageGroup group;
    private CustomImageView icon;
    private TextView dotView,nameView,extInfoView,contentView,dateView;
    private ImageView levelIcon;

    public ItemMessage(Context context) {
        this(context,null);
    }

    public ItemMessage(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.item_message, this);

        icon = (CustomImageView) findViewById(R.id.item_message_icon);
        dotView = (TextView) findViewById(R.id.item_message_dot);
        nameView = (TextView) findViewById(R.id.item_message_name);
        extInfoView = (TextView) findViewById(R.id.item_message_ext_info);
        levelIcon = (ImageView) findViewById(R.id.item_message_level);
        contentView = (TextView) findViewById(R.id.item_message_content);
        dateView = (TextView) findViewById(R.id.item_message_date);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(handler!=null){
                    handler.sendMessage(handler.obtainMessage(100,group));
                }
            }
        });

        // The avatar has its own listener, so taps on it post 101 instead of the row's 100.
        icon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(handler!=null){
                    handler.sendMessage(handler.obtainMessage(101,group));
                }
            }
        });

    }

    public void bind(MessageGroup group,Handler handler,HashMap<String, String>jobNameMap){
        this.group = group;
        this.handler = handler;

        // Without a user name the row shows the literal prefix "UserId:" followed by the id.
        if(TextUtils.isEmpty(this.group.mTargetUserName)){
            nameView.setText("UserId:"+this.group.mTargetUserId);
        } else {
            nameView.setText(this.group.mTargetUserName);
        }

        // mNewTime is passed to Date, so it is taken as epoch milliseconds.
        dateView.setText(DateUtil.format2(new Date(this.group.mNewTime), "yyyy-MM-dd HH:mm"));

        String iconUrl = this.group.mTargetUserIcon;
        String iconExt = this.group.mTargetUserExt;
        if(TextUtils.isEmpty(iconUrl)){
            // An empty URL shows icon_default_user, while a failed load or a null bitmap shows
            // icon_default_user_big.
            icon.setImageResource(R.drawable.icon_default_user);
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

        // The badge is capped at 99, e.g. 150 shows "99+" and 7 shows "7"; zero or a negative
        // count hides it.
        int newCount = this.group.mNewCount;
        if(newCount>0){
            dotView.setVisibility(View.VISIBLE);
            if(newCount > 99){
                dotView.setText("99+");
            } else {
                dotView.setText(String.valueOf(newCount));
            }
        } else {
            dotView.setVisibility(View.GONE);
        }

        // When mRedNew is 1, the red tip shows in its own highlight color. Otherwise the newest
        // content shows, or the red tip if the content is empty, and both of those use one shared
        // plainer color.
        if(this.group.mRedNew==1){
            contentView.setText(this.group.mRedTip);
            contentView.setTextColor(0xFFFF5916);
        } else {
            if(TextUtils.isEmpty(this.group.mNewContent)){
                contentView.setText(this.group.mRedTip);
                contentView.setTextColor(0xFF979797);
            } else {
                contentView.setText(this.group.mNewContent);
                contentView.setTextColor(0xFF979797);
            }
        }

        /**聊天对象的附加信息**/
        extInfoView.setVisibility(GONE);
        levelIcon.setVisibility(GONE);
        // An applicant target shows its applied job name, looked up by code in jobNameMap. An
        // interviewer target shows "[company+job]". With neither, the info line stays hidden, and
        // the level badge is hidden in every case.
        if(this.group.mTargetApplicant!=null){
            extInfoView.setVisibility(VISIBLE);

            String job = jobNameMap.get(this.group.mTargetApplicant.mApplyJobCode);
            extInfoView.setText(job);
        } else if(this.group.mTargetInterviewer!=null){
            extInfoView.setVisibility(VISIBLE);

            String job = "[" + this.group.mTargetInterviewer.mCompany + this.group.mTargetInterviewer.mJob + "]";
            extInfoView.setText(job);

            levelIcon.setVisibility(GONE);
        }
    }
}
