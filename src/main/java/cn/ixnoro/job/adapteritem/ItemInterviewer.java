/*
 * Builds one row of an interviewer list. The constructor inflates the row layout and caches its
 * child views, and bind fills them from an Interviewer plus up to two of that interviewer's jobs.
 * The avatar loads asynchronously through the shared ImageLoader. It falls back to a default
 * drawable when the URL is empty, the load fails or no bitmap arrives. A click posts a message
 * with what 100 and the bound Interviewer to the Handler from the latest bind, so clicks do
 * nothing until bind has run.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixnoro.job.R;
import cn.ixnoro.job.image.ImageLoadListener;
import cn.ixnoro.job.image.ImageLoader;
import cn.ixnoro.job.model.Interviewer;
import cn.ixnoro.job.model.JobInfo;
import cn.ixnoro.job.widget.CustomImageView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 面试官列表Item
 */
public class ItemInterviewer extends RelativeLayout{
	/**
	 * Handler and interviewer are set only by bind and are read by the click listener at click
	 * time, so the most recent bind decides what a click sends; both stay null until the first
	 * bind.
	 */
	private Handler handler;
	private Interviewer interviewer;
	private CustomImageView icon;
	private TextView nameView;
	private TextView jobView;
	private TextView companyIntroView;
	private ImageView levelIcon,vipIcon;
	private View jobLayout1,jobLayout2;
	private TextView jobName1View,jobName2View;
	
	public ItemInterviewer(Context context) {
		this(context,null);
	}
	
	public ItemInterviewer(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The layout is inflated into this view itself, which is why the findViewById calls below
		// find its children directly.
		LayoutInflater.from(context).inflate(R.layout.item_interviewer, this);
		
		icon = (CustomImageView) findViewById(R.id.item_interviewer_icon);
		nameView = (TextView) findViewById(R.id.item_interviewer_name);
		jobView = (TextView) findViewById(R.id.item_interviewer_job);
		companyIntroView = (TextView) findViewById(R.id.item_interviewer_company_intro);
		levelIcon = (ImageView) findViewById(R.id.item_interviewer_level);
		vipIcon = (ImageView) findViewById(R.id.item_interviewer_vip);
		
		jobLayout1 = findViewById(R.id.item_interviewer_job_1);
		jobLayout2 = findViewById(R.id.item_interviewer_job_2);
		jobName1View = (TextView) findViewById(R.id.item_interviewer_job_name1);
		jobName2View = (TextView) findViewById(R.id.item_interviewer_job_name2);

		
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(handler!=null){
					handler.sendMessage(handler.obtainMessage(100,interviewer));
				}
			}
		});
	}
	
	
	public void bind(Interviewer interviewer, ArrayList<JobInfo> jobInfos, Handler handler,HashMap<String, String> jobNameMap){
		this.interviewer = interviewer;
		this.handler = handler;
		String iconUrl = interviewer.mIconUrl;
		String iconExt = interviewer.mIconExt;
		if(TextUtils.isEmpty(iconUrl)){
			icon.setImageResource(R.drawable.icon_default_user_big);
		} else {
			// Builds the sized image URL by appending "_200" and the extension, e.g. base "u/1"
			// with extension ".jpg" becomes "u/1_200.jpg".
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
		// Company and job title are joined with no separator and bracketed, e.g. "X" and "Y" give
		// "[XY]"; by Java string concatenation a null part appears as the text null.
		String job = interviewer.mCompany + interviewer.mJob;
		job = "[" + job + "]";
		jobView.setText(job);
		companyIntroView.setText(interviewer.mShortIntro);
		
		if(interviewer.mVip==1){
			vipIcon.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the badge's space in the layout, so the row lines
			// up the same whether or not the interviewer is VIP.
			vipIcon.setVisibility(View.INVISIBLE);
		}
		
		// Reset to visible first because the default case below hides it, and a row bound again
		// would otherwise keep the badge hidden.
		levelIcon.setVisibility(View.VISIBLE);
		switch (interviewer.mLevel) {
		case 1:
			levelIcon.setImageResource(R.drawable.icon_level_normal);
			break;
		case 2:
			levelIcon.setImageResource(R.drawable.icon_level_high);
			break;
		case 3:
			levelIcon.setImageResource(R.drawable.icon_level_super);
			break;
		default:
			levelIcon.setVisibility(View.GONE);
			break;
		}
		
		// Both job rows start hidden so that binding fewer jobs than a previous bind leaves no
		// stale rows; only indexes 0 and 1 are shown and later jobs are skipped.
		jobLayout1.setVisibility(View.GONE);
		jobLayout2.setVisibility(View.GONE);
		
		if(jobInfos!=null && jobInfos.size()>0){
			int size = jobInfos.size();
			for(int i=0;i<size;i++){
				JobInfo jobInfo = jobInfos.get(i);
				if(i==0){
					jobLayout1.setVisibility(View.VISIBLE);
					jobName1View.setVisibility(View.VISIBLE);
					String jobName;
					// An empty job code means a free-text job, so its custom name is shown;
					// otherwise the code is looked up in jobNameMap, which must then be non-null.
					if(TextUtils.isEmpty(jobInfo.mJobCode)){
						jobName = jobInfo.mCustomJobName;
					} else {
				        jobName = jobNameMap.get(jobInfo.mJobCode);
					}
					jobName1View.setText(jobName);
				} else if(i==1){
					jobLayout2.setVisibility(View.VISIBLE);
					jobName2View.setVisibility(View.VISIBLE);
					String jobName;
					if(TextUtils.isEmpty(jobInfo.mJobCode)){
						jobName = jobInfo.mCustomJobName;
					} else {
				        jobName = jobNameMap.get(jobInfo.mJobCode);
					}
					jobName2View.setText(jobName);
				}
			}
		}
	}
}
