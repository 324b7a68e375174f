/*
 * Lets an interviewer choose up to three jobs, each through its own JobDialog, then forwards them
 * to PageRegInterviewerTag. The account, profile and icon values received in the launching extras
 * are forwarded with them. Tapping a job row highlights its underline and opens a dialog whose
 * callback writes only that row's code and category. The next page opens only when at least one
 * row has a code. An upload receiver registered in onCreate and unregistered in onDestroy
 * overwrites the icon fields whenever an upload broadcast arrives.
 */
package cn.ixnoro.job;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixnoro.job.widget.JobDialog;

import com.gc.materialdesign.views.ButtonRectangle;

/**
 * 面试官注册 (选择职位)
 * 
 */
public class PageRegInterviewerJob extends BaseActivity {

	private View backButton;
	private TextView job1Text, job2Text, job3Text;
	private ImageView job1Line, job1LineDisabled, job2Line, job2LineDisabled,
			job3Line, job3LineDisabled;
	private ButtonRectangle submitButton;

	private String account;
	private String pwd;
	private String inviteCode;
	/**
	 * Replaced by null when the extras bundle exists without this key.
	 */
	private String iconUrl = "";
	private String iconExt = ""; // 图片后缀名
	private String realName;
	private String job;
	private String company;
	private String intro;
	/**
	 * Filled only by showJobPicker's callback for the tapped row; unchosen rows stay null and 0
	 * and are forwarded that way.
	 */
	private String jobCode1, jobCode2, jobCode3;
	private int jobCate1, jobCate2, jobCate3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered at the start of onCreate and paired with unregisterReceiver in onDestroy; on
		// API O and above it is registered with the not-exported flag.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			registerReceiver(uploadReceiver, buildUploadFilter(),
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(uploadReceiver, buildUploadFilter());
		}

		setContentView(R.layout.page_reg_interviewer_job);

		backButton = findViewById(R.id.page_reg_interviewer_job_back);
		job1Text = (TextView) findViewById(R.id.page_reg_interviewer_job_1);
		job2Text = (TextView) findViewById(R.id.page_reg_interviewer_job_2);
		job3Text = (TextView) findViewById(R.id.page_reg_interviewer_job_3);
		job1Line = (ImageView) findViewById(R.id.page_reg_interviewer_job_1_line);
		job1LineDisabled = (ImageView) findViewById(R.id.page_reg_interviewer_job_1_line_disable);
		job2Line = (ImageView) findViewById(R.id.page_reg_interviewer_job_2_line);
		job2LineDisabled = (ImageView) findViewById(R.id.page_reg_interviewer_job_2_line_disable);
		job3Line = (ImageView) findViewById(R.id.page_reg_interviewer_job_3_line);
		job3LineDisabled = (ImageView) findViewById(R.id.page_reg_interviewer_job_3_line_disable);
		submitButton = (ButtonRectangle) findViewById(R.id.page_reg_interviewer_job_btn);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			account = bundle.getString("account");
			pwd = bundle.getString("pwd");
			inviteCode = bundle.getString("inviteCode");
			iconUrl = bundle.getString("iconUrl");
			iconExt = bundle.getString("iconExt");
			realName = bundle.getString("realName");
			job = bundle.getString("job");
			company = bundle.getString("company");
			intro = bundle.getString("intro");
		}

		backButton.setOnClickListener(clickListener); // 页面后退
		job1Text.setOnClickListener(clickListener); // 选择职位1
		job2Text.setOnClickListener(clickListener); // 选择职位2
		job3Text.setOnClickListener(clickListener); // 选择职位3
		submitButton.setOnClickListener(clickListener); // 完成设置
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// No API requests are started on this page, so unregistering is the only cleanup.
		unregisterReceiver(uploadReceiver);
	}

	/**
	 * Disables all three underline pairs, then activates the pair for vid; an id outside the three
	 * rows leaves all disabled.
	 */
	private void updateJobLines(int vid) {
		job1Line.setVisibility(View.INVISIBLE);
		job1LineDisabled.setVisibility(View.VISIBLE);
		job2Line.setVisibility(View.INVISIBLE);
		job2LineDisabled.setVisibility(View.VISIBLE);
		job3Line.setVisibility(View.INVISIBLE);
		job3LineDisabled.setVisibility(View.VISIBLE);
		switch (vid) {
		case R.id.page_reg_interviewer_job_1:
			job1Line.setVisibility(View.VISIBLE);
			job1LineDisabled.setVisibility(View.INVISIBLE);
			break;
		case R.id.page_reg_interviewer_job_2:
			job2Line.setVisibility(View.VISIBLE);
			job2LineDisabled.setVisibility(View.INVISIBLE);
			break;
		case R.id.page_reg_interviewer_job_3:
			job3Line.setVisibility(View.VISIBLE);
			job3LineDisabled.setVisibility(View.INVISIBLE);
			break;
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.page_reg_interviewer_job_back:
				finish();
				break;
			// All three rows share one path: the line is highlighted before the dialog opens, and
			// the id tells the picker which row to fill.
			case R.id.page_reg_interviewer_job_1:
			case R.id.page_reg_interviewer_job_2:
			case R.id.page_reg_interviewer_job_3:
				updateJobLines(v.getId());
				showJobPicker(v.getId());
				break;
			case R.id.page_reg_interviewer_job_btn:
				goToTagPage();
				break;
			}
		}
	};

	/**
	 * 显示选择职位的对话框
	 */
	private void showJobPicker(final int vid) {
		JobDialog.OnJobSelectListener listener = new JobDialog.OnJobSelectListener() {

			@Override
			public void onSelect(int cateId, String jobCode, String jobName) {
				// vid is captured when the dialog opens, so tapping row 2 and selecting a job
				// writes jobCate2 and jobCode2 and leaves rows 1 and 3 untouched.
				switch (vid) {
				case R.id.page_reg_interviewer_job_1:
					jobCate1 = cateId;
					jobCode1 = jobCode;
					job1Text.setText(jobName);
					break;
				case R.id.page_reg_interviewer_job_2:
					jobCate2 = cateId;
					jobCode2 = jobCode;
					job2Text.setText(jobName);
					break;
				case R.id.page_reg_interviewer_job_3:
					jobCate3 = cateId;
					jobCode3 = jobCode;
					job3Text.setText(jobName);
					break;
				}
				// Any non-empty row enables the main colour, e.g. only row 3 chosen is enough;
				// grey only when all three are empty.
				if (TextUtils.isEmpty(jobCode1) && TextUtils.isEmpty(jobCode2)
						&& TextUtils.isEmpty(jobCode3)) {
					submitButton.setBackgroundColor(getResources().getColor(
							R.color.font_grey));
				} else {
					submitButton.setBackgroundColor(getResources().getColor(
							R.color.main_color));
				}
			}
		};
		JobDialog dlg = new JobDialog(this, listener);
		dlg.show();
	}

	/**
	 * 跳转标签页面
	 */
	private void goToTagPage() {
		// Same any-row rule as the button colour; an empty row is still forwarded as null below.
		if (TextUtils.isEmpty(jobCode1) && TextUtils.isEmpty(jobCode2)
				&& TextUtils.isEmpty(jobCode3)) {
			showToast(R.string.reg_interviewer_job_empty_hint);
		} else {
			// Forwards the received registration values unchanged, plus all three row slots, to
			// the tag page.
			Intent intent = new Intent(this, PageRegInterviewerTag.class);
			intent.putExtra("account", account);
			intent.putExtra("pwd", pwd);
			intent.putExtra("inviteCode", inviteCode);
			intent.putExtra("iconUrl", iconUrl);
			intent.putExtra("iconExt", iconExt);
			intent.putExtra("realName", realName);
			intent.putExtra("job", job);
			intent.putExtra("company", company);
			intent.putExtra("intro", intro);
			intent.putExtra("jobCate1", jobCate1);
			intent.putExtra("jobCate2", jobCate2);
			intent.putExtra("jobCate3", jobCate3);
			intent.putExtra("jobCode1", jobCode1);
			intent.putExtra("jobCode2", jobCode2);
			intent.putExtra("jobCode3", jobCode3);
			startActivity(intent);
		}
	}

	/**
	 * 上传图片的回调处理方法
	 */
	private BroadcastReceiver uploadReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// The filter holds only the upload action; missing extras set the icon fields to null.
			if (intent.getAction().equals(
					"cn.ixnoro.job.intent.action.REG_UPLOAD_IMAGE")) {
				iconUrl = intent.getStringExtra("iconUrl");
				iconExt = intent.getStringExtra("iconExt");
			}

		}
	};

	/**
	 * Builds the filter used once by registerReceiver in onCreate.
	 */
	private IntentFilter buildUploadFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.ixnoro.job.intent.action.REG_UPLOAD_IMAGE");
		return filter;
	}

}
