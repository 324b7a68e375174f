/*
 * Lets an interviewer add a new job posting or edit or remove an existing one, for the enterprise
 * id passed in the starting intent. onCreate decides the mode: a "jobInfo" extra means edit, with
 * the remove button shown; no extra means add, starting from a blank JobInfo. Dialog callbacks and
 * the results from the job chooser (request 101) and the tag editor (request 100) all write into
 * the one jobInfo model. submit validates that model and sends it to the server. A successful save
 * or removal returns RESULT_OK with the job and an "opt" of add, update or remove. Requests issued
 * with this activity are cancelled in onDestroy.
 */
package cn.ixnoro.job;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.ixnoro.job.api.APIConfig;
import cn.ixnoro.job.api.ApiClient;
import cn.ixnoro.job.api.ApiResult;
import cn.ixnoro.job.api.JsonHelper;
import cn.ixnoro.job.api.JsonModelMapper;
import cn.ixnoro.job.api.RequestParams;
import cn.ixnoro.job.api.ResponseHandler;
import cn.ixnoro.job.category.JobRepository;
import cn.ixnoro.job.event.AppConfig;
import cn.ixnoro.job.model.JobInfo;
import cn.ixnoro.job.util.Utils;
import cn.ixnoro.job.widget.ChooseListDialog;
import cn.ixnoro.job.widget.ChooseRegionDialog;
import cn.ixnoro.job.widget.TagView;

import com.gc.materialdesign.views.ButtonRectangle;
import com.gc.materialdesign.widgets.Dialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 面试官－职位编辑
 */
public class PageEditJobInfo extends BaseActivity {

	private View backButton;
	private View jobView;
	private View educationView;
	private View workYearView;
	private View salaryView;
	private View addressView;
	private TextView jobText;
	private TextView educationText;
	private TextView workYearText;
	private TextView salaryText;
	private TextView addressText;

	private View tagSettingView;
	private View tagContainer;
	private TextView tagText;
	private TagView tagLabelView;
	private EditText jobDescEdit;
	private ButtonRectangle saveButton;
	private ButtonRectangle removeButton;
	private View smallSaveButton;

	/**
	 * The single model the screen edits: every chooser callback writes into it, and submit,
	 * confirmSelection-driven results and removeJob read from it.
	 */
	private JobInfo jobInfo;
	/**
	 * Sent as "enterpriseId" on every save; Bundle.getInt yields 0 when the extra is absent.
	 */
	private int enterpriseId;

	/** 是否添加操作 */
	private boolean isAdding;
	
	/**
	 * Defaults to "" when the extra is missing; a non-empty value only suppresses the success
	 * toast after a save, and the result is still returned.
	 */
	private String from;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_edit_jobinfo);

		backButton = findViewById(R.id.page_edit_job_info_back);

		jobView = findViewById(R.id.page_edit_jobinfo_jobview);
		jobText = (TextView) findViewById(R.id.page_edit_job_info_job_txt);

		educationView = findViewById(R.id.page_edit_jobinfo_educationview);
		educationText = (TextView) findViewById(R.id.page_edit_jobinfo_education_txt);

		workYearView = findViewById(R.id.page_edit_jobinfo_workyearview);
		workYearText = (TextView) findViewById(R.id.page_edit_jobinfo_workyear_txt);

		salaryView = findViewById(R.id.page_edit_jobinfo_salaryview);
		salaryText = (TextView) findViewById(R.id.page_edit_jobinfo_salary_txt);

		addressView = findViewById(R.id.page_edit_jobinfo_addressview);
		addressText = (TextView) findViewById(R.id.page_edit_jobinfo_address_txt);

		tagSettingView = findViewById(R.id.page_edit_jobinfo_tag_setting);
		tagText = (TextView) findViewById(R.id.page_edit_jobinfo_tag_txt);
		tagContainer = findViewById(R.id.page_edit_jobinfo_tag_view);
		tagLabelView = (TagView) findViewById(R.id.page_edit_job_info_tag_label);

		jobDescEdit = (EditText) findViewById(R.id.page_edit_job_info_job_desc);
		saveButton = (ButtonRectangle) findViewById(R.id.page_edit_jobinfo_save_btn);
		removeButton = (ButtonRectangle) findViewById(R.id.page_edit_jobinfo_remove_btn);
		smallSaveButton = findViewById(R.id.page_edit_jobinfo_small_save);

		backButton.setOnClickListener(clickListener);
		saveButton.setOnClickListener(clickListener);
		removeButton.setOnClickListener(clickListener);
		jobView.setOnClickListener(clickListener);
		educationView.setOnClickListener(clickListener);
		workYearView.setOnClickListener(clickListener);
		salaryView.setOnClickListener(clickListener);
		addressView.setOnClickListener(clickListener);
		tagSettingView.setOnClickListener(clickListener);
		smallSaveButton.setOnClickListener(clickListener);

		Bundle extras = getIntent().getExtras();
		// The starting intent is expected to carry extras, since they are read here without a
		// check.
		enterpriseId = extras.getInt("enterpriseId");
		jobInfo = (JobInfo) extras.getSerializable("jobInfo");
		
		from = extras.getString("from", "");
		
		// A passed-in job means edit mode: fields are filled from it and it can be removed.
		if (jobInfo != null) {
			removeButton.setVisibility(View.VISIBLE);
			isAdding = false;
			showJobInfo();
		} else {
			jobInfo = new JobInfo();
			// -1 marks "not chosen" because 0 is a valid work-year tag in showWorkYearDialog;
			// submit rejects any value below 0.
			jobInfo.mWorkYear = -1;
			removeButton.setVisibility(View.GONE);
			isAdding = true;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// submit and removeJob pass this activity as the request owner, so their pending calls are
		// cancelled here and their handlers cannot run after the screen is gone.
		ApiClient.getInstance().cancelRequests(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK) {
			// Request 100 comes from the tag editor opened by the tag-setting row; request 101
			// comes from openJobChooser.
			if (requestCode == 100) {
				// edit tag
				if (data != null) {
					String tag = data.getStringExtra("tag");
					// The tag string is stored as returned; refreshTags parses it as a JSON list
					// to redraw the labels.
					jobInfo.mTag = tag;
					refreshTags();
				}
			} else if (requestCode == 101) {
				// select job
				if (data != null) {
					String jobCode = data.getStringExtra("jobCode");
					String jobName = data.getStringExtra("jobName");
					// The category falls back to 1 when the chooser sends none.
					int jobCate = data.getIntExtra("jobCate", 1);

					jobText.setText(jobName);
					jobInfo.mJobCate = jobCate;

					// The chooser returns an empty code for a custom job, so the typed name is
					// kept instead. Exactly one of code or custom name stays non-empty, which is
					// what submit checks.
					if (TextUtils.isEmpty(jobCode)) {
						// custom job
						jobInfo.mJobCode = "";
						jobInfo.mCustomJobName = jobName;
					} else {
						jobInfo.mJobCode = jobCode;
						jobInfo.mCustomJobName = "";

						// A non-empty template for the chosen job replaces the description,
						// including any text the user already typed; an empty template leaves the
						// text unchanged.
						String template = JobRepository.getInstance().getJobTemplate(jobCode);

						if (!TextUtils.isEmpty(template)) {
							jobDescEdit.setText(template);
						}
					}

				}
			}
		}
	}
	
	/**
	 * A custom job shows its stored name, and a catalogue job resolves its name from the
	 * repository. Education, work year and salary are stored as int tags and turned into display
	 * text by Utils.
	 */
	private void showJobInfo() {
		String jobName;
		if (TextUtils.isEmpty(jobInfo.mJobCode)) {
			jobName = jobInfo.mCustomJobName;
		} else {
			jobName = JobRepository.getInstance().getJobName(jobInfo.mJobCode);
		}

		jobText.setText(jobName);

		String education = Utils.educationText(jobInfo.mEducation);
		educationText.setText(education);

		String workYear = Utils.workYearText(jobInfo.mWorkYear);
		workYearText.setText(workYear);

		String salary = Utils.salaryText(jobInfo.mSalary);
		salaryText.setText(salary);

		addressText.setText(jobInfo.mAddress);

		jobDescEdit.setText(jobInfo.mDesc);

		refreshTags();
	}

	/**
	 * Each JSON tag entry becomes a read-only label keyed "cateId#code", the same key format the
	 * job chooser uses. With no entries, the label row is hidden and the row text prompts the user
	 * to choose.
	 */
	private void refreshTags() {
		ArrayList<TagView.TagData> dataList = new ArrayList<TagView.TagData>();
		List<JSONObject> tagList = JsonHelper.toJsonList(jobInfo.mTag);
		TagView.TagData label;
		for (JSONObject json : tagList) {
			int cateId = JsonHelper.getInt(json, "cateId");
			String code = JsonHelper.getString(json, "code");
			String name = JsonHelper.getString(json, "name");
			label = new TagView.TagData(cateId + "#" + code, name);
			dataList.add(label);
		}
		tagLabelView.setCanSelect(false);
		tagLabelView.setDatas(dataList);
		if (dataList.isEmpty()) {
			tagContainer.setVisibility(View.GONE);
			tagText.setText(R.string.please_choose);
		} else {
			tagContainer.setVisibility(View.VISIBLE);
			tagText.setText(R.string.setting);
		}
	}

	/**
	 * Dispatches by view id. Both save buttons lead to submit, and the tag row opens the tag
	 * editor with the current tag string under request 100.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.page_edit_job_info_back:
				finish();
				break;
			case R.id.page_edit_jobinfo_small_save:
			case R.id.page_edit_jobinfo_save_btn:
				submit();
				break;
			case R.id.page_edit_jobinfo_jobview:
				openJobChooser();
				break;
			case R.id.page_edit_jobinfo_educationview:
				showEducationDialog();
				break;
			case R.id.page_edit_jobinfo_workyearview:
				showWorkYearDialog();
				break;
			case R.id.page_edit_jobinfo_salaryview:
				showSalaryDialog();
				break;
			case R.id.page_edit_jobinfo_addressview:
				showAddressDialog();
				break;
			case R.id.page_edit_jobinfo_tag_setting:
				Intent intent = new Intent(PageEditJobInfo.this, PageEditJobInfoTag.class);
				intent.putExtra("tag", jobInfo.mTag);
				startActivityForResult(intent, 100);
				break;
			case R.id.page_edit_jobinfo_remove_btn:
				confirmRemove();
				break;
			}
		}

	};

	/** 薪水对话框 */
	private void showSalaryDialog() {
		String[] names = { getString(R.string.salary_7k), getString(R.string.salary_7k_15k), getString(R.string.salary_10k_20k), getString(R.string.salary_15k_30k),
				getString(R.string.salary_30k_50k), getString(R.string.salary_50k) };

		// Tags pair with names by index, so the third name stores 3 in mSalary. submit requires a
		// value of at least 1.
		int[] tags = { 1, 2, 3, 4, 5, 6 };

		ChooseListDialog.ChoiceListener choiceListener = new ChooseListDialog.ChoiceListener() {

			@Override
			public void onChoiceSelected(String name, Object tag) {
				jobInfo.mSalary = (Integer) tag;
				salaryText.setText(name);
			}
		};

		ChooseListDialog dlg = new ChooseListDialog(this, getString(R.string.interviewer_edit_job_info_salary), names, tags, choiceListener);
		dlg.show();
	}

	/** 学历对话框 */
	private void showEducationDialog() {
		String[] names = { getString(R.string.education_dz), getString(R.string.education_bk), getString(R.string.education_ss), getString(R.string.education_bs) };

		// Same index pairing as salary; the chosen tag goes into mEducation, which submit requires
		// to be at least 1.
		int[] tags = { 1, 2, 3, 4 };

		ChooseListDialog.ChoiceListener choiceListener = new ChooseListDialog.ChoiceListener() {

			@Override
			public void onChoiceSelected(String name, Object tag) {
				jobInfo.mEducation = (Integer) tag;
				educationText.setText(name);
			}
		};

		ChooseListDialog dlg = new ChooseListDialog(this, getString(R.string.interviewer_edit_job_info_education), names, tags, choiceListener);
		dlg.show();
	}

	/** 工作年限对话框 */
	private void showWorkYearDialog() {
		String[] names = { getString(R.string.wy_0), getString(R.string.wy_1), getString(R.string.wy_2), getString(R.string.wy_35), getString(R.string.wy_57),
				getString(R.string.wy_710), getString(R.string.wy_1000) };

		// Tags pair with names by index, and the chosen tag is stored in mWorkYear as is. Because
		// the first option stores 0, the unchosen state has to be -1.
		int[] tags = { 0, 1, 2, 35, 57, 710, 1000 };

		ChooseListDialog.ChoiceListener choiceListener = new ChooseListDialog.ChoiceListener() {

			@Override
			public void onChoiceSelected(String name, Object tag) {
				jobInfo.mWorkYear = (Integer) tag;
				workYearText.setText(name);
			}
		};

		ChooseListDialog dlg = new ChooseListDialog(this, getString(R.string.reg_work_year), names, tags, choiceListener);
		dlg.show();
	}

	/** 打开选择职位页面 */
	private void openJobChooser() {
		Intent intent = new Intent(PageEditJobInfo.this, PageEditJobInfoChooseJob.class);
		// The chosen job comes back in onActivityResult under request 101.
		startActivityForResult(intent, 101);
	}

	/** 地址对话框 */
	private void showAddressDialog() {
		ChooseRegionDialog.RegionSelectListener selectListener = new ChooseRegionDialog.RegionSelectListener() {

			@Override
			public void onRegionSelected(String region) {
				// The selected region string becomes the address that submit requires to be
				// non-empty.
				jobInfo.mAddress = region;
				addressText.setText(region);
			}
		};

		ChooseRegionDialog dlg = new ChooseRegionDialog(this, getString(R.string.interviewer_edit_job_info_address), selectListener);
		dlg.show();
	}

	/**
	 * Checks run in a fixed order: job, education, salary, work year, then address. Only the first
	 * failing field's hint is shown, and nothing is sent until all of them pass.
	 */
	private void submit() {

		// validate
		if (TextUtils.isEmpty(jobInfo.mJobCode) && TextUtils.isEmpty(jobInfo.mCustomJobName)) {
			showToast(R.string.interviewer_edit_job_info_job_hint);
		} else if (jobInfo.mEducation < 1) {
			showToast(R.string.interviewer_edit_job_info_education_hint);
		} else if (jobInfo.mSalary < 1) {
			showToast(R.string.interviewer_edit_job_info_salary_hint);
		} else if (jobInfo.mWorkYear < 0) {
			showToast(R.string.interviewer_edit_job_info_workyear_hint);
		} else if (TextUtils.isEmpty(jobInfo.mAddress)) {
			showToast(R.string.interviewer_edit_job_info_address_hint);
		} else {

			// The description is read from the edit box only here, so typing never touches the
			// model until a save.
			jobInfo.mDesc = jobDescEdit.getText().toString();

			showLoading(getString(R.string.submit_ing));

			RequestParams param = Utils.buildCommonParams();

			// The same UpdateInterviewerJobInfo call serves both add and edit; the id taken from
			// the model is what distinguishes them.
			param.put("id", jobInfo.mJobInfoId);
			param.put("enterpriseId", enterpriseId);
			param.put("jobCate", jobInfo.mJobCate);
			param.put("jobCode", jobInfo.mJobCode);
			param.put("customJobName", jobInfo.mCustomJobName);
			param.put("education", jobInfo.mEducation);
			param.put("workYear", jobInfo.mWorkYear);
			param.put("salary", jobInfo.mSalary);
			param.put("address", jobInfo.mAddress);
			param.put("desc", jobInfo.mDesc);
			param.put("tag", jobInfo.mTag);

			ApiClient.getInstance().request(APIConfig.API.UpdateInterviewerJobInfo, param, addResultListener, this);
		}

	}

	/**
	 * hideLoading runs first on every path. When handleResponse returns null, nothing further
	 * happens and the screen stays open. On success, the server's copy of the job is parsed from
	 * "jobInfo" and returned, rather than the local model.
	 */
	private ResponseHandler addResultListener = new ResponseHandler() {

		@Override
		public void showError(int tag) {
			hideLoading();
			showToast(R.string.submit_fail);
		}

		@Override
		public void onSuccess(JSONObject content, RequestParams param) {
			hideLoading();
			ApiResult apiResult = Utils.handleResponse(PageEditJobInfo.this, content);

			if (apiResult != null) {
				if (apiResult.isSuccess()) {
					JSONObject jobInfoJson = JsonHelper.getObject(apiResult.getJsonData(), "jobInfo");
					JobInfo job = JsonModelMapper.parseJobInfo(jobInfoJson);
					// This AppConfig flag is set on each successful save, whether adding or
					// editing.
					AppConfig.getInstance().setFullInterviewerJobInfo(true);
					if (TextUtils.isEmpty(from)) {
						showToast(R.string.submit_success);
					}
					Intent intent = new Intent();
					intent.putExtra("jobInfo", job);
					// isAdding, fixed in onCreate, tells the caller whether to insert the returned
					// job or replace an existing one.
					if (isAdding) {
						intent.putExtra("opt", "add");
					} else {
						intent.putExtra("opt", "update");
					}
					setResult(Activity.RESULT_OK, intent);
					finish();
				} else {
					showToast(R.string.submit_fail);
				}
			}
		}
	};

	/**
	 * The name shown in the prompt is resolved the same way as in showJobInfo. The dialog cannot
	 * be dismissed by back or outside touch, and only the accept button calls removeJob.
	 */
	private void confirmRemove() {
		String jobName;
		if (TextUtils.isEmpty(jobInfo.mJobCode)) {
			jobName = jobInfo.mCustomJobName;
		} else {
			jobName = JobRepository.getInstance().getJobName(jobInfo.mJobCode);
		}

		String msg = getString(R.string.interviewer_edit_remove_job_tip, jobName);

		Dialog dialog = new Dialog(this, getString(R.string.app_name), msg);
		dialog.setAcceptText(getString(R.string.confirm));
		dialog.setCancelText(getString(R.string.cancel));
		dialog.setCancelable(false);
		dialog.setOnAcceptButtonClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				removeJob();
			}
		});
		dialog.setOnCancelButtonClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

			}
		});
		dialog.show();
	}

	/**
	 * Only the job id is sent, reusing the same loading text and common parameters as submit.
	 */
	private void removeJob() {
		showLoading(getString(R.string.submit_ing));

		RequestParams param = Utils.buildCommonParams();

		param.put("id", jobInfo.mJobInfoId);

		ApiClient.getInstance().request(APIConfig.API.RemoveInterviewerJobInfo, param, removeResultListener, this);
	}

	/**
	 * Returns the local jobInfo, not a server copy, with "remove" so the caller can drop that
	 * entry.
	 */
	private ResponseHandler removeResultListener = new ResponseHandler() {

		@Override
		public void showError(int tag) {
			hideLoading();
			showToast(R.string.submit_fail);
		}

		@Override
		public void onSuccess(JSONObject content, RequestParams param) {
			hideLoading();
			ApiResult apiResult = Utils.handleResponse(PageEditJobInfo.this, content);

			if (apiResult != null) {
				if (apiResult.isSuccess()) {
					showToast(R.string.submit_success);
					Intent intent = new Intent();
					intent.putExtra("jobInfo", jobInfo);
					intent.putExtra("opt", "remove");
					setResult(Activity.RESULT_OK, intent);
					finish();
				} else {
					showToast(R.string.submit_fail);
				}
			}
		}
	};
}
