/*
 * Displays one feedback entry read-only. The constructor inflates the layout and caches its six
 * views. bind fills them from a UserInterviewFeedback: avatar, user name, a role label, creation
 * time, record id and content. No click listener or Handler is involved, so bind is the only call
 * needed after construction.
 */
package cn.ixnoro.job.adapteritem;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixnoro.job.R;
import cn.ixnoro.job.image.ImageLoader;
import cn.ixnoro.job.model.UserInterviewFeedback;
import cn.ixnoro.job.util.DateUtil;

import java.util.Date;

public class ItemHideFeedback extends RelativeLayout {

    private ImageView icon;
    private TextView name;
    private TextView userType;
    private TextView date;
    private TextView recordId;
    private TextView content;

    public ItemHideFeedback(Context context) {
        this(context, null);
    }

    public ItemHideFeedback(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.item_hide_feedback, this);

        icon = (ImageView) findViewById(R.id.item_hide_feedback_icon);
        name = (TextView) findViewById(R.id.item_hide_feedback_name);
        userType = (TextView) findViewById(R.id.item_hide_feedback_usertype);
        date = (TextView) findViewById(R.id.item_hide_feedback_date);
        recordId = (TextView) findViewById(R.id.item_hide_feedback_recordid);
        content = (TextView) findViewById(R.id.item_hide_feedback_content);

    }

    public void bind(final UserInterviewFeedback feedback) {

        //头像
        String iconUrl = feedback.mIconUrl;
        if (TextUtils.isEmpty(iconUrl)) {
            icon.setImageResource(R.drawable.icon_default_user);
        } else {
            // Before loading, the avatar URL gets the "_200" suffix followed by the stored
            // extension; an empty URL shows the default avatar instead.
            iconUrl += "_200" + feedback.mIconExt;
            ImageLoader.getInstance().displayImage(iconUrl, icon);
        }

        //姓名，是求职者还是面试官和日期
        name.setText(feedback.mUserName);
        // A user type of 1 shows the applicant label; every other value, including 0, shows the
        // interviewer label.
        if (feedback.mUserType == 1) {
            userType.setText("[求职者]");
        } else {
            userType.setText("[面试官]");
        }
        // mCreateDate is taken as epoch milliseconds and shown down to the second.
        String dateTxt = DateUtil.format2(new Date(feedback.mCreateDate), "yyyy-MM-dd HH:mm:ss");
        date.setText(dateTxt);

        //约面id
        recordId.setText("RecordID: " + feedback.mRecordId);

        //反馈内容
        content.setText(feedback.mContent);
    }

}
