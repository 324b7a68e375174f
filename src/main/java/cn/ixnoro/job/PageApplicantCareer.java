/*
 * Lets an applicant add, edit or delete one work-history entry, then hands the result back to the
 * calling activity. onCreate reads an optional serialized career and a source-page tag from the
 * intent extras, wires the listeners and fills the form. The year dialog writes its chosen range
 * straight into the career object, while save copies the text fields into it during validation.
 * Save and delete go through ApiClient with this activity as the request owner. On success each
 * callback sets RESULT_OK with the career and an opt of add, update or remove, then finishes.
 */
package cn.ixnoro.job;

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
import cn.ixnoro.job.event.AppConfig;
import cn.ixnoro.job.model.ApplicantCareer;
import cn.ixnoro.job.util.DateUtil;
import cn.ixnoro.job.util.Utils;
import cn.ixnoro.job.widget.ChooseYearDialog;

import com.gc.materialdesign.views.ButtonRectangle;
import com.gc.materialdesign.widgets.Dialog;

import java.util.Date;

import org.json.JSONObject;

/**
 * 求职者工作经历页面
 * 
 */
public class PageApplicantCareer extends BaseActivity {

	private View backView;
	private View companyView;
	private EditText companyInput;
	private View jobView;
	private EditText jobInput;
	private View yearView;
	private TextView yearText;
	private EditText introInput;
	private ButtonRectangle saveButton;
	private ButtonRectangle removeButton;
	private View smallSaveView;
	/**
	 * The record being edited, shared by the form, the year dialog, save and the delete request.
	 * It is never null after onCreate.
	 */
	private ApplicantCareer career;
	/**
	 * True only when no career extra arrived and a fresh object was made. Save reports opt add or
	 * update from this flag, not from the id.
	 */
	private boolean isNew;
	/**
	 * Optional from extra. When it is non-empty, the save success toast is skipped; nothing else
	 * reads it.
	 */
	private String fromPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.page_applicant_career);

		backView = this.findViewById(R.id.page_applicant_career_back);

		companyView = this.findViewById(R.id.page_applicant_career_company_view);
		companyInput = (EditText) this
				.findViewById(R.id.page_applicant_career_company);

		jobView = this.findViewById(R.id.page_applicant_career_job_view);
		jobInput = (EditText) this.findViewById(R.id.page_applicant_career_job);

		yearView = this.findViewById(R.id.page_applicant_career_year);
		yearText = (TextView) this
				.findViewById(R.id.page_applicant_career_year_txt);

		introInput = (EditText) this
				.findViewById(R.id.page_applicant_career_intro);

		saveButton = (ButtonRectangle) this
				.findViewById(R.id.page_applicant_career_save);
		removeButton = (ButtonRectangle) this
				.findViewById(R.id.page_applicant_career_remove);

		smallSaveView = this
				.findViewById(R.id.page_applicant_career_small_save);

		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			career = (ApplicantCareer) bundle.getSerializable("career");
			fromPage = bundle.getString("from");
		}

		if (career == null) {
			career = new ApplicantCareer();
			isNew = true;
		} else {
			isNew = false;
		}

		// Each text field moves its cursor to the end of its text when it gains focus.
		companyInput.setOnFocusChangeListener(focusListener);
		jobInput.setOnFocusChangeListener(focusListener);
		introInput.setOnFocusChangeListener(focusListener);

		backView.setOnClickListener(clickListener);
		yearView.setOnClickListener(clickListener);
		saveButton.setOnClickListener(clickListener);
		smallSaveView.setOnClickListener(clickListener);
		removeButton.setOnClickListener(clickListener);
		// Tapping the row around an input focuses that input, so the whole row acts as the field.
		companyView.setOnClickListener(clickListener);
		jobView.setOnClickListener(clickListener);

		showCareer();
	}

	private void showCareer() {
		// Only a positive id fills the form and shows the remove button. A career passed in with
		// an id of 0 or less leaves the fields blank and hides remove, even though isNew is false.
		if (career.mCareerId > 0) {
			if (TextUtils.isEmpty(career.mCompany))
				companyInput.setText("");
			else
				companyInput.setText(career.mCompany);

			if (TextUtils.isEmpty(career.mJob))
				jobInput.setText("");
			else
				jobInput.setText(career.mJob);

			if (TextUtils.isEmpty(career.mYear))
				yearText.setText("");
			else
				yearText.setText(career.mYear);

			if (TextUtils.isEmpty(career.mJobDesc))
				introInput.setText("");
			else
				introInput.setText(career.mJobDesc);

			removeButton.setVisibility(View.VISIBLE);
		} else {
			removeButton.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// save and removeCareer pass this activity to ApiClient. The same object is given to
		// cancelRequests when the page goes away.
		ApiClient.getInstance().cancelRequests(this);
	}

	/** 焦点改变监听器，获得焦点时自动将光标移动到文字尾部 */
	private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				String txt = ((EditText) v).getText().toString();
				if (!TextUtils.isEmpty(txt))
					((EditText) v).setSelection(txt.length());
			}
		}

	};

	/** 按钮监听器 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.page_applicant_career_back:
				PageApplicantCareer.this.finish();
				break;

			case R.id.page_applicant_career_company_view:
				companyInput.requestFocus();
				break;

			case R.id.page_applicant_career_job_view:
				jobInput.requestFocus();
				break;

			case R.id.page_applicant_career_year:
				showYearDialog();
				break;

			// The small save view and the save button share one case, so both run the same
			// validation.
			case R.id.page_applicant_career_small_save:
			case R.id.page_applicant_career_save:
				save();
				break;

			case R.id.page_applicant_career_remove:
				confirmRemove();
				break;
			}
		}

	};

	private void showYearDialog() {
		ChooseYearDialog.YearRangeSelectListener listener = new ChooseYearDialog.YearRangeSelectListener() {

			@Override
			public void onYearRangeSelected(String start, String end) {
				// The range is kept as start-end text: 2010 and 2014 become "2010-2014". Save
				// sends this string, and the next dialog open splits it again.
				String text = start + "-" + end;
				career.mYear = text;
				yearText.setText(text);
			}

		};

		String startTxt = "", endTxt = "";
		try {
			if(!TextUtils.isEmpty(career.mYear)){
				// Splits the stored range back into the dialog's preset values, so "2010-2014"
				// gives "2010" and "2014". A value without a dash throws on items[1]; the catch
				// keeps the start already set and leaves end empty.
				String[] items = career.mYear.split("-");
				startTxt = items[0];
				endTxt = items[1];
			}
		} catch (Exception e) {
		}

		String nowYear = DateUtil.format2(new Date(), "yyyy");
		// The upper bound of both pickers is the current year, raised to 2015 when the device
		// clock reads an earlier year. Start and end both run from 1980 to that bound.
		int yearInt = Integer.parseInt(nowYear);
		if(yearInt < 2015)
			yearInt = 2015;
		
		int startRange[] = new int[]{1980, yearInt};
		int endRange[] = new int[]{1980, yearInt};
		ChooseYearDialog dlg = new ChooseYearDialog(this,
				getString(R.string.applicant_career_year), startTxt,
				endTxt, listener, startRange, endRange, true, 30, 30);

		dlg.show();

	}

	/** 保存工作经历 */
	private void save() {
		String company = companyInput.getText().toString();
		String job = jobInput.getText().toString();
		String jobDesc = introInput.getText().toString();

		// Spaces are removed only for the emptiness check. A name made only of spaces is rejected,
		// while the stored value keeps its spaces as typed.
		String companyStr = company.replaceAll(" ", "");
		if(TextUtils.isEmpty(companyStr)){
			showToast(R.string.applicant_career_company_tip);
			return;
		}
		// Fields are written into career before the later checks run. A failed job or year check
		// still leaves the new company text on the object.
		career.mCompany = company;

		String jobStr = job.replaceAll(" ", "");
		if(TextUtils.isEmpty(jobStr)){
			showToast(R.string.applicant_career_job_tip);
			return;
		}
		career.mJob = job;

		career.mJobDesc = jobDesc;

		// The year can only come from the dialog; until one is picked, nothing is sent.
		if(TextUtils.isEmpty(career.mYear)){
			showToast(R.string.applicant_career_year_tip);
			return;
		}
		
		// The loading indicator stays up until one of saveCallback's methods hides it.
		showLoading(getString(R.string.submit_ing));
		RequestParams param = Utils.buildCommonParams();
		// The id is sent as stored, so a new entry sends the object's default id. Add and update
		// use the same endpoint.
		param.put("id", career.mCareerId);
		param.put("company", career.mCompany);
		param.put("job", career.mJob);
		param.put("year", career.mYear);
		param.put("jobDesc", career.mJobDesc);
		ApiClient.getInstance().request(APIConfig.API.UpdateApplicantCareer, param,
				saveCallback, PageApplicantCareer.this);
	}

	/** 确认删除某条工作经历 */
	private void confirmRemove() {
		Dialog dialog = new Dialog(this, getString(R.string.app_name),
				getString(R.string.applicant_career_remove_tip));
		dialog.setAcceptText(getString(R.string.confirm));
		dialog.setCancelText(getString(R.string.cancel));
		dialog.setOnAcceptButtonClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				removeCareer();
			}

		});
		dialog.show();
	}

	private void removeCareer() {
		showLoading(getString(R.string.submit_ing));
		RequestParams param = Utils.buildCommonParams();
		// Only the id is sent. The remove button that leads here is visible only for a positive
		// id.
		param.put("id", career.mCareerId);
		ApiClient.getInstance().request(APIConfig.API.RemoveApplicantCareer, param,
				removeCallback, PageApplicantCareer.this);
	}

	/** 保存事件回调 */
	private ResponseHandler saveCallback = new ResponseHandler() {

		@Override
		public void showError(int status) {
			// Request-level failure: loading is hidden and the page stays open, so the user can
			// retry.
			hideLoading();
			showToast(R.string.submit_fail);
		}

		@Override
		public void onSuccess(JSONObject jObject, RequestParams params) {
			hideLoading();
			ApiResult result = Utils
					.handleResponse(PageApplicantCareer.this, jObject);
			// A null result from handleResponse ends here, with loading hidden, no toast and the
			// page left open.
			if (result == null)
				return;
			if (result.isSuccess()) {
				if(TextUtils.isEmpty(fromPage))
					showToast(R.string.submit_success);

				// Marks the applicant's career section as filled in the shared app config.
				AppConfig.getInstance().setFullApplicantCareer(true);
				
				// This local shadows the field, so the intent carries the server's copy parsed
				// from the response's career object, not the edited field.
				ApplicantCareer career = JsonModelMapper
						.parseApplicantCareer(JsonHelper.getObject(result.getJsonData(),
								"career"));
				Intent intent = new Intent();
				intent.putExtra("career", career);
				if (isNew)
					intent.putExtra("opt", "add");
				else
					intent.putExtra("opt", "update");
				PageApplicantCareer.this.setResult(RESULT_OK, intent);
				PageApplicantCareer.this.finish();
			} else {
				showToast(R.string.submit_fail);
			}
		}
	};

	/** 删除事件回调 */
	private ResponseHandler removeCallback = new ResponseHandler() {

		@Override
		public void showError(int status) {
			hideLoading();
			showToast(R.string.submit_fail);
		}

		@Override
		public void onSuccess(JSONObject jObject, RequestParams params) {
			hideLoading();
			ApiResult result = Utils
					.handleResponse(PageApplicantCareer.this, jObject);
			if (result == null)
				return;
			if (result.isSuccess()) {
				showToast(R.string.submit_success);

				Intent intent = new Intent();
				// This is the career field itself, since the delete reply is not parsed. The
				// caller receives it together with opt remove.
				intent.putExtra("career", career);
				intent.putExtra("opt", "remove");
				PageApplicantCareer.this.setResult(RESULT_OK, intent);
				PageApplicantCareer.this.finish();
			} else {
				showToast(R.string.submit_fail);
			}
		}
	};

}
