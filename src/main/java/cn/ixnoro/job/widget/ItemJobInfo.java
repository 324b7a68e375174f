/*
 * List row for a job: it loads the company logo by URL with a default-image fallback, shows the
 * job name and salary text, and on tap hands its JobInfo to a Handler.
 */
package cn.ixnoro.job.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixnoro.job.R;
import cn.ixnoro.job.category.JobRepository;
import cn.ixnoro.job.image.ImageLoadListener;
import cn.ixnoro.job.image.ImageLoader;
import cn.ixnoro.job.model.JobInfo;
import cn.ixnoro.job.util.Utils;

public class ItemJobInfo extends LinearLayout {

    private JobInfo jobInfo;
    private Handler handler;
    private ImageView logoView;
    private TextView contentView;
    private TextView salaryView;
    private ImageView lineView;

    public ItemJobInfo(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.item_job_info, this);

        logoView = (ImageView) findViewById(R.id.item_job_info_logo);
        contentView = (TextView) findViewById(R.id.item_job_info_content);
        salaryView = (TextView) findViewById(R.id.item_job_info_salary);
        lineView = (ImageView) findViewById(R.id.item_job_info_line);
        
        setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(handler != null) {
					// Message what 100 carries the JobInfo as obj; nothing is sent until
					// setJobInfo has supplied a non-null handler.
					handler.sendMessage(handler.obtainMessage(100, jobInfo));
				}
			}
		});
    }

    public void setJobInfo(JobInfo jobInfo, String logoUrl, boolean showLine, Handler handler) {
        this.jobInfo = jobInfo;
        this.handler = handler;

        // An empty URL and both failure paths (load failed, or a null bitmap) all end on the same
        // default icon.
        if(TextUtils.isEmpty(logoUrl)) {
            logoView.setImageResource(R.drawable.icon_company_default);
        } else {
            ImageLoader.getInstance().displayImage(logoUrl, logoView, new ImageLoadListener() {

                @Override
                public void onLoadFailed(String uri) {
                    logoView.setImageResource(R.drawable.icon_company_default);
                }

                @Override
                public void onLoadComplete(String uri, Bitmap bitmap) {
                    if(bitmap != null) {
                        logoView.setImageBitmap(bitmap);
                    } else {
                        logoView.setImageResource(R.drawable.icon_company_default);
                    }
                }
            });
        }

        String jobName;
        // A job code is resolved to a name through JobRepository; without one, mCustomJobName is
        // shown instead.
        if(TextUtils.isEmpty(jobInfo.mJobCode)) {
        	jobName = jobInfo.mCustomJobName;
        } else {
        	jobName = JobRepository.getInstance().getJobName(jobInfo.mJobCode);
        }
        contentView.setText(jobName);
        String salary = Utils.salaryText(jobInfo.mSalary);
        salaryView.setText(salary);
        if(showLine) {
            lineView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the line's layout space, so the row's height does not change when
            // the line is hidden.
            lineView.setVisibility(View.INVISIBLE);
        }
    }

}
