/*
 * Lets an applicant add, edit or delete one education entry, then hands the result back to the
 * calling activity. onCreate takes an optional serialized education from the extras, wires the
 * listeners and fills the form. The level and year dialogs write their picks straight into the
 * education object, while save copies school and major into it during validation. Save and delete
 * requests go through ApiClient with this activity as owner. On success each callback sets
 * RESULT_OK with the education and an opt of add, update or remove, then finishes.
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
import cn.ixnoro.job.model.Education;
import cn.ixnoro.job.util.DateUtil;
import cn.ixnoro.job.util.Utils;
import cn.ixnoro.job.widget.ChooseListDialog;
import cn.ixnoro.job.widget.ChooseYearDialog;

import com.gc.materialdesign.views.ButtonRectangle;
import com.gc.materialdesign.widgets.Dialog;

import java.util.Date;

import org.json.JSONObject;

/**
 * 教育经历页面
 * 
 */
public class PageApplicantEducation extends BaseActivity {

	private View backView;
	private View schoolView;
	private EditText schoolInput;
	private View majorView;
	private EditText majorInput;
	private View levelView;
	private View yearView;
	private TextView levelText;
	private TextView yearText;
	private ButtonRectangle saveButton;
	private ButtonRectangle removeButton;
	private View smallSaveView;
	/**
	 * The record under edit, shared by the form, both dialogs and both requests. It is never null
	 * after onCreate.
	 */
	private Education education;
	/**
	 * True only when no education extra came in. Save reports add or update from this flag rather
	 * than from the id.
	 */
	private boolean isNew;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.page_applicant_education);

		backView = this.findViewById(R.id.page_applicant_education_back);

		schoolView = this
				.findViewById(R.id.page_applicant_education_school_view);
		schoolInput = (EditText) this
				.findViewById(R.id.page_applicant_education_school);

		majorView = this.findViewById(R.id.page_applicant_education_major_view);
		majorInput = (EditText) this
				.findViewById(R.id.page_applicant_education_major);

		levelView = this.findViewById(R.id.page_applicant_education_level);
		yearView = this.findViewById(R.id.page_applicant_education_year);

		levelText = (TextView) this
				.findViewById(R.id.page_applicant_education_level_txt);
		yearText = (TextView) this
				.findViewById(R.id.page_applicant_education_year_txt);

		saveButton = (ButtonRectangle) this
				.findViewById(R.id.page_applicant_education_save);

		removeButton = (ButtonRectangle) this
				.findViewById(R.id.page_applicant_education_remove);

		smallSaveView = this
				.findViewById(R.id.page_applicant_education_small_save);

		Bundle bundle = this.getIntent().getExtras();
		// Only the education extra is read here; with no source-page tag, the save success toast
		// always shows.
		if (bundle != null)
			education = (Education) bundle.getSerializable("education");

		if (education == null) {
			education = new Education();
			isNew = true;
		} else {
			isNew = false;
		}

		schoolInput.setOnFocusChangeListener(focusListener);
		majorInput.setOnFocusChangeListener(focusListener);

		backView.setOnClickListener(clickListener);

		levelView.setOnClickListener(clickListener);
		yearView.setOnClickListener(clickListener);

		saveButton.setOnClickListener(clickListener);
		smallSaveView.setOnClickListener(clickListener);

		removeButton.setOnClickListener(clickListener);

		schoolView.setOnClickListener(clickListener);
		majorView.setOnClickListener(clickListener);
		// The form is filled only after the listeners are in place.
		showEducation();
	}

	private void showEducation() {
		// Only a positive id fills the form and shows remove. Otherwise the fields keep their
		// layout state and remove is hidden, even for an object passed in with isNew false.
		if (education.mEducationId > 0) {
			if (TextUtils.isEmpty(education.mSchool))
				schoolInput.setText("");
			else
				schoolInput.setText(education.mSchool);

			if (TextUtils.isEmpty(education.mMajor))
				majorInput.setText("");
			else
				majorInput.setText(education.mMajor);

			// A level of 0 or less means none was chosen and shows blank. Positive levels are
			// turned into text by Utils.educationText.
			if (education.mEducationLevel > 0)
				levelText.setText(Utils.educationText(education.mEducationLevel));
			else
				levelText.setText("");

			if (TextUtils.isEmpty(education.mSchoolYear))
				yearText.setText("");
			else
				yearText.setText(education.mSchoolYear);

			removeButton.setVisibility(View.VISIBLE);
		} else {
			removeButton.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// saveCallback and removeCallback requests pass this activity to ApiClient. The same
		// object is given to cancelRequests when the page is destroyed.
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
			case R.id.page_applicant_education_back:
				PageApplicantEducation.this.finish();
				break;

			case R.id.page_applicant_education_school_view:
				schoolInput.requestFocus();
				break;

			case R.id.page_applicant_education_major_view:
				majorInput.requestFocus();
				break;

			case R.id.page_applicant_education_level:
				showLevelDialog();
				break;

			case R.id.page_applicant_education_year:
				showYearDialog();
				break;

			// Both save controls fall through to the same save call, so they share every
			// validation step.
			case R.id.page_applicant_education_small_save:
			case R.id.page_applicant_education_save:
				save();
				break;

			case R.id.page_applicant_education_remove:
				confirmRemove();
				break;
			}
		}

	};

	private void showLevelDialog() {
		String[] names = new String[] {
				getString(R.string.education_dz),
				getString(R.string.education_bk),
				getString(R.string.education_ss),
				getString(R.string.education_bs) };

		// Names and codes pair by position: the second name, from education_bk, goes with code 2.
		// Save treats any level below 1 as unset.
		int[] codes = new int[] { 1, 2, 3, 4 };

		ChooseListDialog.ChoiceListener listener = new ChooseListDialog.ChoiceListener() {

			@Override
			public void onChoiceSelected(String name, Object tag) {
				// The tag must be an Integer or this cast throws ClassCastException. The unboxed
				// value becomes the level that save sends.
				education.mEducationLevel = (Integer)tag;
				levelText.setText(name);
			}

		};
		ChooseListDialog dlg = new ChooseListDialog(this,
				getString(R.string.reg_education), names, codes, listener);
		dlg.show();
	}

	private void showYearDialog() {
		ChooseYearDialog.YearRangeSelectListener listener = new ChooseYearDialog.YearRangeSelectListener() {

			@Override
			public void onYearRangeSelected(String start, String end) {
				// The range is stored as start-end text: 2011 and 2015 become "2011-2015". Save
				// reads this string, and so does the next open of this dialog.
				String text = start + "-" + end;
				education.mSchoolYear = text;
				yearText.setText(text);
			}

		};

		String startTxt = "", endTxt = "";
		try {
			if (!TextUtils.isEmpty(education.mSchoolYear)) {
				// Splits the stored range into the dialog's preset start and end. A value without
				// a dash throws on items[1]; the catch keeps the start already read and leaves end
				// empty.
				String[] items = education.mSchoolYear.split("-");
				startTxt = items[0];
				endTxt = items[1];
			}
		} catch (Exception e) {
		}

		String nowYear = DateUtil.format2(new Date(), "yyyy");
		// The upper bound is the current year, lifted to 2015 when the clock reads an earlier
		// year. Both start and end run from 1980 to that bound.
		int yearInt = Integer.parseInt(nowYear);
		if (yearInt < 2015)
			yearInt = 2015;

		int startRange[] = new int[] { 1980, yearInt };
		int endRange[] = new int[] { 1980, yearInt };
		ChooseYearDialog dlg = new ChooseYearDialog(this,
				getString(R.string.applicant_school_year), startTxt, endTxt,
				listener, startRange, endRange, true, 30, 34);

		dlg.show();

	}

	/** 保存教育经历 */
	private void save() {
		String school = schoolInput.getText().toString();
		String major = majorInput.getText().toString();

		// Spaces are stripped only for the emptiness test. A school made only of spaces is
		// rejected, while the stored text keeps its spaces.
		String schoolStr = school.replaceAll(" ", "");
		if (TextUtils.isEmpty(schoolStr)) {
			showToast(R.string.applicant_education_school_tip);
			return;
		}
		// School and major are stored on the object before the level and year checks. A later
		// failure still leaves them written.
		education.mSchool = school;

		String majorStr = major.replaceAll(" ", "");
		if (TextUtils.isEmpty(majorStr)) {
			showToast(R.string.applicant_education_major_tip);
			return;
		}
		education.mMajor = major;

		// The level can only be set through the level dialog; a value below 1 means it was never
		// picked.
		if (education.mEducationLevel < 1) {
			showToast(R.string.applicant_education_level_tip);
			return;
		}

		// The school year comes only from the year dialog; while it is empty, no request is sent.
		if (TextUtils.isEmpty(education.mSchoolYear)) {
			showToast(R.string.applicant_education_year_tip);
			return;
		}

		// Loading stays visible until a saveCallback method hides it.
		showLoading(getString(R.string.submit_ing));
		RequestParams param = Utils.buildCommonParams();
		// The id goes out as stored, so a new entry sends the object's default. Add and update
		// share this endpoint.
		param.put("id", education.mEducationId);
		param.put("school", education.mSchool);
		param.put("major", education.mMajor);
		param.put("level", education.mEducationLevel);
		param.put("year", education.mSchoolYear);

		// This activity is passed as the request owner, which lets onDestroy cancel the request by
		// the same object.
		ApiClient.getInstance().request(APIConfig.API.UpdateEducation, param, saveCallback,
				PageApplicantEducation.this);
	}

	/** 确认删除某条教育经历 */
	private void confirmRemove() {
		Dialog dialog = new Dialog(this, getString(R.string.app_name),
				getString(R.string.applicant_education_remove_tip));
		dialog.setAcceptText(getString(R.string.confirm));
		dialog.setCancelText(getString(R.string.cancel));
		dialog.setOnAcceptButtonClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				removeEducation();
			}

		});
		dialog.show();
	}

	private void removeEducation() {
		showLoading(getString(R.string.submit_ing));
		RequestParams param = Utils.buildCommonParams();
		// Only the id is sent. Remove is reachable only when showEducation made its button visible
		// for a positive id.
		param.put("id", education.mEducationId);

		ApiClient.getInstance().request(APIConfig.API.RemoveEducation, param, removeCallback,
				PageApplicantEducation.this);
	}

	/** 保存事件回调 */
	private ResponseHandler saveCallback = new ResponseHandler() {

		@Override
		public void showError(int status) {
			// A request failure hides loading and leaves the form open with its values, so save
			// can be pressed again.
			hideLoading();
			showToast(R.string.submit_fail);
		}

		@Override
		public void onSuccess(JSONObject jObject, RequestParams params) {
			hideLoading();
			ApiResult result = Utils.handleResponse(
					PageApplicantEducation.this, jObject);
			// When handleResponse returns null, the callback stops with loading hidden, no toast
			// and the page still open.
			if (result == null)
				return;
			if (result.isSuccess()) {
				showToast(R.string.submit_success);

				// This local shadows the field, so the caller gets the server's copy parsed from
				// the response's education object.
				Education education = JsonModelMapper
						.parseEducation(JsonHelper.getObject(result.getJsonData(),
								"education"));
				Intent intent = new Intent();
				intent.putExtra("education", education);
				if (isNew)
					intent.putExtra("opt", "add");
				else
					intent.putExtra("opt", "update");

				PageApplicantEducation.this.setResult(RESULT_OK, intent);
				PageApplicantEducation.this.finish();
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
			ApiResult result = Utils.handleResponse(
					PageApplicantEducation.this, jObject);
			if (result == null)
				return;
			if (result.isSuccess()) {
				showToast(R.string.submit_success);

				Intent intent = new Intent();
				// Sends the education field itself, because the delete reply is not parsed. The
				// caller pairs it with opt remove to drop the entry.
				intent.putExtra("education", education);
				intent.putExtra("opt", "remove");
				PageApplicantEducation.this.setResult(RESULT_OK, intent);
				PageApplicantEducation.this.finish();
			} else {
				showToast(R.string.submit_fail);
			}
		}
	};

}
