/*
 * Lets the user pick one job for a posting, from four category lists filled from JobRepository or
 * from custom entries added via PageEditJobChooseCate. Each label is keyed "cateId#code". cateId,
 * jobCode and jobName hold the current choice, and selectJob clears the previous label before
 * recording a new one, so at most one stays highlighted across all lists. A custom job gets the
 * code "0" plus its name. confirmSelection uses that leading "0" to return an empty jobCode, which
 * PageEditJobInfo treats as a custom name.
 */
package cn.ixnoro.job;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;

import cn.ixnoro.job.category.JobRepository;
import cn.ixnoro.job.model.Job;
import cn.ixnoro.job.widget.TagView;

import com.gc.materialdesign.views.ButtonRectangle;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 面试官－选择职位
 */
public class PageEditJobInfoChooseJob extends BaseActivity {

	private View backButton;
	private View smallSaveButton;

	private TagView list1;
	private TagView list2;
	private TagView list3;
	private TagView list4;

	private View addButton;
	private ButtonRectangle saveButton;
	private ScrollView scrollView;

	/** 记录当前职位 */
	private String jobCode = "";
	private String jobName = "";
	/**
	 * 0 means nothing is selected; confirmSelection requires at least 1.
	 */
	private int cateId;

	private ArrayList<TagView.TagData> labels1 = new ArrayList<TagView.TagData>();
	private ArrayList<TagView.TagData> labels2 = new ArrayList<TagView.TagData>();
	private ArrayList<TagView.TagData> labels3 = new ArrayList<TagView.TagData>();
	private ArrayList<TagView.TagData> labels4 = new ArrayList<TagView.TagData>();
	/**
	 * Only custom labels are put here, keyed by their tag, so adding the same custom name twice in
	 * one category reselects the existing label instead of duplicating it.
	 */
	private HashMap<String, String> labelNames = new HashMap<String, String>();
	private TagView.TagSelectListener tagSelectListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_edit_jobinfo_choose_job);

		backButton = findViewById(R.id.page_edit_jobinfo_choose_job_back);
		smallSaveButton = findViewById(R.id.page_edit_jobinfo_choose_job_small_save);

		list1 = (TagView) findViewById(R.id.page_edit_jobinfo_choose_job_list_1);
		list2 = (TagView) findViewById(R.id.page_edit_jobinfo_choose_job_list_2);
		list3 = (TagView) findViewById(R.id.page_edit_jobinfo_choose_job_list_3);
		list4 = (TagView) findViewById(R.id.page_edit_jobinfo_choose_job_list_4);
		addButton = findViewById(R.id.page_edit_jobinfo_choose_job_add);
		saveButton = (ButtonRectangle) findViewById(R.id.page_edit_jobinfo_choose_job_save);

		scrollView = (ScrollView) findViewById(R.id.page_edit_jobinfo_choose_job_main);

		backButton.setOnClickListener(clickListener);
		smallSaveButton.setOnClickListener(clickListener);
		addButton.setOnClickListener(clickListener);
		saveButton.setOnClickListener(clickListener);

		tagSelectListener = new TagView.TagSelectListener() {

			@Override
			public void onTagSelected(boolean isSelected, String name, String tag) {
				// Tags are "cateId#code", split at the first '#' only, so a code
				// containing '#' is kept whole.
				String[] t = tag.split("#", 2);
				int c = Integer.parseInt(t[0]);
				String j = t[1];

				if (isSelected) {
					// The current state is passed as the old selection so its label is turned off,
					// even when it sits in a different list.
					selectJob(cateId, jobCode, c, j, name);
				} else {
					// Unselecting the active label leaves no choice at all, which confirmSelection
					// then rejects.
					cateId = 0;
					jobCode = "";
					jobName = "";
				}
			}
		};

		list1.setTagSelectListener(tagSelectListener);
		list2.setTagSelectListener(tagSelectListener);
		list3.setTagSelectListener(tagSelectListener);
		list4.setTagSelectListener(tagSelectListener);

		showJobLabels();
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 100) {
				// The category falls back to 1 when none is returned.
				int c = data.getIntExtra("cateId", 1);
				String n = data.getStringExtra("customName");
				// The "0" prefix marks a custom job: category 2 with name "QA" gives code "0QA"
				// and tag "2#0QA".
				String j = "0" + n;
				String tag = c + "#" + j;
				// select
				selectJob(cateId, jobCode, c, j, n);

				// A custom tag already added is just reselected. Otherwise its label is appended
				// to its category list, the list is rebuilt, and the new label is selected.
				if (labelNames.containsKey(tag)) {
					switch (c) {
					case 1:
						list1.setSelectedLabel(tag, true);
						break;
					case 2:
						list2.setSelectedLabel(tag, true);
						break;
					case 3:
						list3.setSelectedLabel(tag, true);
						break;
					case 4:
						list4.setSelectedLabel(tag, true);
						break;
					}
				} else {
					labelNames.put(tag, n);
					TagView.TagData label = new TagView.TagData(tag, n);

					switch (c) {
					case 1:
						labels1.add(label);
						list1.setDatas(labels1);
						list1.setSelectedLabel(tag, true);
						break;
					case 2:
						labels2.add(label);
						list2.setDatas(labels2);
						list2.setSelectedLabel(tag, true);
						break;
					case 3:
						labels3.add(label);
						list3.setDatas(labels3);
						list3.setSelectedLabel(tag, true);
						break;
					case 4:
						labels4.add(label);
						list4.setDatas(labels4);
						list4.setSelectedLabel(tag, true);
						break;
					}

				}

				// Categories 1 and 2 scroll to the top, and any other category scrolls to the
				// bottom, so the new selection comes into view.
				if (c == 1 || c == 2) {
					scrollView.fullScroll(ScrollView.FOCUS_UP);
				} else {
					scrollView.fullScroll(ScrollView.FOCUS_DOWN);
				}
			}
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.page_edit_jobinfo_choose_job_back:
				finish();
				break;
			case R.id.page_edit_jobinfo_choose_job_small_save:
			case R.id.page_edit_jobinfo_choose_job_save:
				confirmSelection();
				break;
			case R.id.page_edit_jobinfo_choose_job_add:
				Intent intent = new Intent(PageEditJobInfoChooseJob.this, PageEditJobChooseCate.class);
				startActivityForResult(intent, 100);
				break;
			}
		}

	};

	/**
	 * Jobs whose cateId is not 1 to 4 match no case and get no label.
	 */
	private void showJobLabels() {
		ArrayList<Job> jobs = JobRepository.getInstance().getAllJobs();

		String tag;
		String name;
		TagView.TagData label;

		for (Job job : jobs) {
			tag = job.cateId + "#" + job.code;
			name = job.name;

			label = new TagView.TagData(tag, name);

			switch (job.cateId) {
			case 1:
				labels1.add(label);
				break;
			case 2:
				labels2.add(label);
				break;
			case 3:
				labels3.add(label);
				break;
			case 4:
				labels4.add(label);
				break;
			}
		}

		list1.setDatas(labels1);
		list2.setDatas(labels2);
		list3.setDatas(labels3);
		list4.setDatas(labels4);
	}

	/**
	 * A positive oldCateId means a label is currently selected; its tag is rebuilt from the old
	 * values so the matching list can turn it off.
	 */
	private void selectJob(int oldCateId, String oldJobCode, int newCateId, String newJobCode, String newJobName) {
		if (oldCateId > 0) {
			String tag = oldCateId + "#" + oldJobCode;
			switch (oldCateId) {
			case 1:

				list1.setSelectedLabel(tag, false);
				break;
			case 2:
				list2.setSelectedLabel(tag, false);
				break;
			case 3:
				list3.setSelectedLabel(tag, false);
				break;
			case 4:
				list4.setSelectedLabel(tag, false);
				break;
			}
		}

		cateId = newCateId;
		jobCode = newJobCode;
		jobName = newJobName;
	}

	private void confirmSelection() {
		if (cateId < 1) {
			showToast(R.string.interviewer_edit_job_info_choose_tip);
		} else {

			Intent intent = new Intent();

			intent.putExtra("jobName", jobName);
			intent.putExtra("jobCate", cateId);
			// A code starting with "0" is returned as an empty jobCode, so the caller stores
			// jobName as a custom name.
			if (jobCode.startsWith("0")) {
				intent.putExtra("jobCode", "");
			} else {
				intent.putExtra("jobCode", jobCode);
			}

			setResult(Activity.RESULT_OK, intent);
			finish();

		}
	}

}
