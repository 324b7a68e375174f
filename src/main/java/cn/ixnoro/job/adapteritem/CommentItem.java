/*
 * Renders one comment row. The constructor inflates the item layout and caches its child views.
 * bind fills those views from a Comment and stores the comment and a Handler. Clicking the row
 * posts a message with what code 100 to that handler, with the bound comment as its object. Before
 * bind runs, the handler is null and clicks are dropped, so bind must be called before clicks do
 * anything.
 */
package cn.ixnoro.job.adapteritem;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixnoro.job.JobApplication;
import cn.ixnoro.job.R;
import cn.ixnoro.job.image.ImageLoader;
import cn.ixnoro.job.model.Comment;
import cn.ixnoro.job.util.Utils;

public class CommentItem extends LinearLayout {
    private ImageView icon;
    private ImageView praiseIcon;
    private TextView praiseCount;
    private TextView name;
    private TextView job;
    private TextView content;

    private Comment comment;
    private Handler handler;

    public CommentItem(Context context){
        this(context, null);
    }

    public CommentItem(Context context, AttributeSet attrs){
        super(context,attrs);
        initViews(context);
    }

    private void initViews(Context context){
        LayoutInflater.from(context).inflate(R.layout.item_comment, this);

        icon = (ImageView) findViewById(R.id.item_comment_icon);
        praiseIcon = (ImageView) findViewById(R.id.item_comment_praise_icon);
        praiseCount = (TextView) findViewById(R.id.item_comment_praise_count);
        name = (TextView) findViewById(R.id.item_comment_name);
        job = (TextView) findViewById(R.id.item_comment_job);
        content = (TextView) findViewById(R.id.item_comment_content);


        // The listener reads the fields at click time, so it reports whichever comment was bound
        // most recently, even after the view is reused for another row.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (handler != null) {
                    handler.sendMessage(handler.obtainMessage(100, comment));
                }
            }
        });
    }

    public void bind(final  Comment comment, Handler handler) {
        this.comment = comment;
        this.handler = handler;

        // A null or empty icon URL falls back to the bundled default avatar. Otherwise the loader
        // gets the URL and a pixel size converted from 31 dp.
        if (TextUtils.isEmpty(comment.mIconUrl)) {
            icon.setImageResource(R.drawable.icon_default_user);
        } else {
            ImageLoader.getInstance().displayImage(comment.mIconUrl, icon, Utils.dpToPx(31));
        }
        name.setText(comment.mUserName);
        job.setText(comment.mJob);
        praiseCount.setText(String.valueOf(comment.mPraiseCount));
        // The praise flag switches both the icon and the count color, so each binding overwrites
        // whatever a reused row showed before.
        if (comment.mHasPraise) {
            praiseIcon.setImageResource(R.drawable.icon_praise_enable);
            praiseCount.setTextColor(JobApplication.getInstance().getResources().getColor(R.color.main_color));
        } else {
            praiseIcon.setImageResource(R.drawable.icon_praise_disable);
            praiseCount.setTextColor(JobApplication.getInstance().getResources().getColor(R.color.font_grey));
        }
        String contentText = comment.mContent;
        // The regex matches only a CR followed by an LF, so "a\r\nb" becomes "ab" while a lone \n
        // is kept. The empty check avoids calling replaceAll on null.
        if (!TextUtils.isEmpty(contentText)) {contentText = contentText.replaceAll("\\r\\n", "");}
        content.setText(contentText);
    }


}
