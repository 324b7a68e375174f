/*
 * Shows one job posting that the launching screen passes in as intent extras. onCreate binds the
 * views, makes the back button finish the activity, reads the serializable "jobInfo" and the int
 * "city" extras, and then calls showJobInfo. showJobInfo fills the text fields and builds a
 * read-only row of tags from the job's education, work years and tag JSON.
 */
package cn.ixnoro.job;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.ixnoro.job.api.JsonHelper;
import cn.ixnoro.job.category.JobRepository;
import cn.ixnoro.job.model.JobInfo;
import cn.ixnoro.job.util.Utils;
import cn.ixnoro.job.widget.TagView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 单个职位信息界面
 * 
 */
public class PageJobInfo extends BaseActivity {

	private View backButton;
	private TextView nameView;
	private TextView cityView;
	private TextView salaryView;
	private TagView tagView;
	private TextView descView;
	private TextView addressView;

	private JobInfo jobInfo;
	private int city;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.page_job_info);

		backButton = findViewById(R.id.page_job_info_back);
		nameView = (TextView) findViewById(R.id.page_job_info_name);
		cityView = (TextView) findViewById(R.id.page_job_info_city);
		salaryView = (TextView) findViewById(R.id.page_job_info_salary);
		tagView = (TagView) findViewById(R.id.page_job_info_tag_label);
		descView = (TextView) findViewById(R.id.page_job_info_desc_txt);
		addressView = (TextView) findViewById(R.id.page_job_info_address_txt);

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PageJobInfo.this.finish();
			}
		});

		Bundle bundle = getIntent().getExtras();
		// The intent must carry extras with a JobInfo under "jobInfo". getExtras() returns null
		// when there are no extras, and then this line throws.
		jobInfo = (JobInfo) bundle.getSerializable("jobInfo");
		city = bundle.getInt("city");

		showJobInfo();
	}

	private void showJobInfo() {
		String jobName;
		// An empty or null job code means a custom job, so its free-text name is shown. Otherwise
		// the code is looked up in JobRepository.
		if (TextUtils.isEmpty(jobInfo.mJobCode)) {
			jobName = jobInfo.mCustomJobName;
		} else {
			jobName = JobRepository.getInstance().getJobName(jobInfo.mJobCode);
		}
		nameView.setText(jobName);
		// The city line wraps the address in brackets, so an address X shows as "[X]". The same
		// address also fills addressView below.
		String cityName = "[" + jobInfo.mAddress + "]";
		cityView.setText(cityName);
		String salaryText = Utils.salaryText(jobInfo.mSalary);
		salaryView.setText(salaryText);
		descView.setText(jobInfo.mDesc);
		addressView.setText(jobInfo.mAddress);

		ArrayList<TagView.TagData> dataList = new ArrayList<TagView.TagData>();
		String education = Utils.educationText(jobInfo.mEducation);
		String workYear = Utils.workYearText(jobInfo.mWorkYear);
		workYear = getString(R.string.interviewer_job_info_tag_workyear,
				workYear);
		// Education and work year both use the id "1". Tags parsed from mTag get the id
		// "cateId#code", so cateId 3 with code "A1" gives "3#A1".
		TagView.TagData elabel = new TagView.TagData("1", education);
		dataList.add(elabel);
		TagView.TagData wlabel = new TagView.TagData("1", workYear);
		dataList.add(wlabel);
		List<JSONObject> tagList = JsonHelper.toJsonList(jobInfo.mTag);
		for (JSONObject json : tagList) {
			int cateId = JsonHelper.getInt(json, "cateId");
			String code = JsonHelper.getString(json, "code");
			String name = JsonHelper.getString(json, "name");
			TagView.TagData label = new TagView.TagData(cateId + "#" + code,
					name);
			dataList.add(label);
		}
		// Selection is turned off before the data is set, so the tags are display only.
		tagView.setCanSelect(false);
		tagView.setDatas(dataList);

	}

}
