/*
 * Builds one row of the topic list. init inflates the layout and caches its text views, bind fills
 * them from a Topic, and a click posts what 100 with the bound Topic to the Handler from the
 * latest bind.
 */
package cn.ixnoro.job.adapteritem;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixnoro.job.R;
import cn.ixnoro.job.model.Topic;

/**
 * 话题列表 Item
 */
public class TopicItem extends RelativeLayout {
    /**
     * Stored by init so bind can format the topic name through a string resource.
     */
    private Context context;
    private Topic topic;
    private Handler handler;
    private TextView nameView,jobView,contentView,countView;

    public TopicItem(Context context) {
        this(context,null);
    }

    public TopicItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void init(Context context){
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.item_topic, this);

        nameView = (TextView) findViewById(R.id.item_topic_name);
        jobView = (TextView) findViewById(R.id.item_topic_job);
        contentView = (TextView) findViewById(R.id.item_topic_content);
        countView = (TextView) findViewById(R.id.item_topic_count);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(handler!=null){
                    handler.sendMessage(handler.obtainMessage(100,topic));
                }
            }
        });
    }

    public void bind(Topic topic,Handler handler){
        this.topic = topic;
        this.handler = handler;

        nameView.setText(context.getString(R.string.topic_fake_name_tip,topic.mName));
        jobView.setText(topic.mJob);

        String content = topic.mContent;
        if(!TextUtils.isEmpty(content)){
            // replaceAll treats its pattern as a regex, and this one matches only a CR LF pair, so
            // a lone newline stays; null or empty content goes to setText unchanged.
            content = content.replaceAll("\\r\\n","");
        }
        contentView.setText(content);
        // The count is converted to text first, because an int passed to setText would be read as
        // a string resource id.
        countView.setText(String.valueOf(topic.mCount));
    }
}
