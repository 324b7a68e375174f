/*
 * Shows and edits an applicant's work experience, apps (up to five) and education, while the lists
 * themselves live in the host PageApplicantNew. A RENDER_DATA_ACTION broadcast triggers reloadAll,
 * which rebuilds all three sections from the host's getters and reports back whether each one has
 * entries. Add and edit taps open detail pages with startActivityForResult: request 104 for
 * careers, 105 for education and 106 for apps. onActivityResult hands the returned item and its
 * "opt" string to the host's update methods, then refreshes that section. Career and education
 * rows are edited through Handler messages 100 and 101 handled by EditRequestCallback.
 */
package cn.ixnoro.job.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixnoro.job.PageAddAppInfo;
import cn.ixnoro.job.PageApplicantCareer;
import cn.ixnoro.job.PageApplicantEducation;
import cn.ixnoro.job.PageApplicantNew;
import cn.ixnoro.job.R;
import cn.ixnoro.job.adapteritem.ItemApplicantCareer;
import cn.ixnoro.job.adapteritem.ItemApplicantEducation;
import cn.ixnoro.job.event.AppConfig;
import cn.ixnoro.job.image.ImageLoader;
import cn.ixnoro.job.model.ApplicantApp;
import cn.ixnoro.job.model.ApplicantCareer;
import cn.ixnoro.job.model.Education;
import cn.ixnoro.job.util.Utils;

import java.util.ArrayList;

public class ApplicantCareerFragment extends BaseFragment {
	private View emptyCareerAddView;
	private View careerAddView;
	private LinearLayout careerListView;
	
	private View emptyAppAddView;
	private View appAddView;
	private View appListView;
	/**
	 * Apps use five fixed slots from the layout rather than a generated list, which is why
	 * openAddApp caps the count at five.
	 */
	private View appSlot1View;
	private View appSlot2View;
	private View appSlot3View;
	private View appSlot4View;
	private View appSlot5View;
	private ImageView appIcon1;
	private ImageView appIcon2;
	private ImageView appIcon3;
	private ImageView appIcon4;
	private ImageView appIcon5;
	private TextView appName1;
	private TextView appName2;
	private TextView appName3;
	private TextView appName4;
	private TextView appName5;
	
	private View emptyEducationAddView;
	private View educationAddView;
	private LinearLayout educationListView;
	
	/**
	 * Passed to each career and education item view; its callback turns messages 100 and 101 into
	 * edit-page launches.
	 */
	private Handler handler;
	
	/**
	 * Set to true by the receiver just before it calls reloadAll, which does nothing while this is
	 * false.
	 */
	private boolean refreshPending;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActivity().registerReceiver(refreshReceiver, createRefreshFilter());
		handler = new Handler(new EditRequestCallback());
		refreshPending = false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frag_applicant_career, null);
		emptyCareerAddView = v.findViewById(R.id.frag_applicant_career_career_empty_add);
		careerAddView = v.findViewById(R.id.frag_applicant_career_career_list_add);
		careerListView = (LinearLayout)v.findViewById(R.id.frag_applicant_career_career_list);
		
		emptyAppAddView = v.findViewById(R.id.frag_applicant_career_app_empty_add);
		appAddView = v.findViewById(R.id.frag_applicant_career_app_list_add);
		appListView = v.findViewById(R.id.frag_applicant_career_app_list);
		appSlot1View = v.findViewById(R.id.frag_applicant_career_app_app1);
		appSlot2View = v.findViewById(R.id.frag_applicant_career_app_app2);
		appSlot3View = v.findViewById(R.id.frag_applicant_career_app_app3);
		appSlot4View = v.findViewById(R.id.frag_applicant_career_app_app4);
		appSlot5View = v.findViewById(R.id.frag_applicant_career_app_app5);
		appIcon1 = (ImageView)v.findViewById(R.id.frag_applicant_career_app_icon1);
		appIcon2 = (ImageView)v.findViewById(R.id.frag_applicant_career_app_icon2);
		appIcon3 = (ImageView)v.findViewById(R.id.frag_applicant_career_app_icon3);
		appIcon4 = (ImageView)v.findViewById(R.id.frag_applicant_career_app_icon4);
		appIcon5 = (ImageView)v.findViewById(R.id.frag_applicant_career_app_icon5);
		appName1 = (TextView)v.findViewById(R.id.frag_applicant_career_app_name1);
		appName2 = (TextView)v.findViewById(R.id.frag_applicant_career_app_name2);
		appName3 = (TextView)v.findViewById(R.id.frag_applicant_career_app_name3);
		appName4 = (TextView)v.findViewById(R.id.frag_applicant_career_app_name4);
		appName5 = (TextView)v.findViewById(R.id.frag_applicant_career_app_name5);
		
		emptyEducationAddView = v.findViewById(R.id.frag_applicant_career_education_empty_add);
		educationAddView = v.findViewById(R.id.frag_applicant_career_education_list_add);
		educationListView = (LinearLayout)v.findViewById(R.id.frag_applicant_career_education_list);
		
		// One shared listener serves every add button and app slot and dispatches on the view id.
		emptyCareerAddView.setOnClickListener(clickListener);
		careerAddView.setOnClickListener(clickListener);
		emptyAppAddView.setOnClickListener(clickListener);
		appAddView.setOnClickListener(clickListener);
		appSlot1View.setOnClickListener(clickListener);
		appSlot2View.setOnClickListener(clickListener);
		appSlot3View.setOnClickListener(clickListener);
		appSlot4View.setOnClickListener(clickListener);
		appSlot5View.setOnClickListener(clickListener);
		emptyEducationAddView.setOnClickListener(clickListener);
		educationAddView.setOnClickListener(clickListener);
		return v;
	}
	
	/** 重新拉数据 */
	private void reloadAll() {
		// Rebuilds all three sections, then asks the host to recompute its overall info state from
		// the flags each refresh passed to it.
		if (refreshPending) {
			refreshCareers();
			refreshApps();
			refreshEducations();
			((PageApplicantNew)getActivity()).updateInfoState();
		}
	}
	
	/** 刷新经验视图 */
	private void refreshCareers() {
		ArrayList<ApplicantCareer> careerDatas = ((PageApplicantNew)getActivity()).getCareers();
		boolean has = false;
		// A null list is treated like an empty one: the empty-state add button shows and the list
		// and header add button are hidden.
		if (careerDatas != null && careerDatas.size() > 0) {
			// 经验不为空，显示列表
			emptyCareerAddView.setVisibility(View.GONE);
			careerAddView.setVisibility(View.VISIBLE);
			careerListView.setVisibility(View.VISIBLE);
			has = true;
			// Existing rows are removed before rebuilding, so repeated refreshes do not duplicate
			// item views.
			careerListView.removeAllViews();
			for (ApplicantCareer career : careerDatas) {
				ItemApplicantCareer item = new ItemApplicantCareer(getActivity());
				item.bind(career, handler);
				careerListView.addView(item);
			}
		} else {
			emptyCareerAddView.setVisibility(View.VISIBLE);
			careerAddView.setVisibility(View.GONE);
			careerListView.setVisibility(View.GONE);
		}
		((PageApplicantNew)getActivity()).setHasApps(has);
		// The non-empty flag goes both to the host's setHasApps and to AppConfig's
		// setFullApplicantCareer.
		AppConfig.getInstance().setFullApplicantCareer(has);
	}
	
	/** 产品刷新 */
	private void refreshApps() {
		ArrayList<ApplicantApp> appDatas = ((PageApplicantNew)getActivity()).getApps();
		boolean has = false;
		if (appDatas != null && appDatas.size() > 0) {
			// APP 不为空，显示列表
			emptyAppAddView.setVisibility(View.GONE);
			appAddView.setVisibility(View.VISIBLE);
			appListView.setVisibility(View.VISIBLE);
			
			has = true;
			// The non-empty flag from this section is passed to the host's setHasVideo below.
			showApps(appDatas);
		} else {
			emptyAppAddView.setVisibility(View.VISIBLE);
			appAddView.setVisibility(View.GONE);
			appListView.setVisibility(View.GONE);
		}
		((PageApplicantNew)getActivity()).setHasVideo(has);
	}
	
	/** 显示产品 */
	private void showApps(ArrayList<ApplicantApp> datas) {
		// INVISIBLE rather than GONE keeps unused slots taking up layout space, so filled slots
		// keep their positions; e.g. three apps show slots 1 to 3 and leave 4 and 5 blank.
		appSlot1View.setVisibility(View.INVISIBLE);
		appSlot2View.setVisibility(View.INVISIBLE);
		appSlot3View.setVisibility(View.INVISIBLE);
		appSlot4View.setVisibility(View.INVISIBLE);
		appSlot5View.setVisibility(View.INVISIBLE);
		
		int len = datas.size();
		for (int i = 0; i < len; i++) {
			ApplicantApp app = datas.get(i);
			// Index i goes to slot i+1; entries past index 4 fall to the default branch and are
			// not shown.
			switch (i) {
			case 0:
				appSlot1View.setVisibility(View.VISIBLE);
				bindAppItem(app, appIcon1, appName1);
				break;
			case 1:
				appSlot2View.setVisibility(View.VISIBLE);
				bindAppItem(app, appIcon2, appName2);
				break;
			case 2:
				appSlot3View.setVisibility(View.VISIBLE);
				bindAppItem(app, appIcon3, appName3);
				break;
			case 3:
				appSlot4View.setVisibility(View.VISIBLE);
				bindAppItem(app, appIcon4, appName4);
				break;
			case 4:
				appSlot5View.setVisibility(View.VISIBLE);
				bindAppItem(app, appIcon5, appName5);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Sets the name, and loads the icon from the base URL with the extension appended; an empty
	 * base URL uses the bundled default drawable.
	 */
	private void bindAppItem(ApplicantApp app, ImageView appIcon, TextView appName) {
		appName.setText(app.mAppName);
		String iconUrl = app.mAppIconUrl;
		String iconExt = app.mAppIconExt;
		if (TextUtils.isEmpty(iconUrl)) {
			appIcon.setImageResource(R.drawable.icon_app_default);
		} else {
			iconUrl = iconUrl + iconExt;
			ImageLoader.getInstance().displayImage(iconUrl, appIcon, Utils.dpToPx(41));
		}
	}
	
	/** 教育背景刷新 */
	private void refreshEducations() {
		ArrayList<Education> educationList = ((PageApplicantNew)getActivity()).getEducations();
		boolean has = false;
		if (educationList != null && educationList.size() > 0) {
			emptyEducationAddView.setVisibility(View.GONE);
			educationAddView.setVisibility(View.VISIBLE);
			educationListView.setVisibility(View.VISIBLE);
			
			has = true;
			// Cleared before rebuilding, as with careers; the non-empty flag then goes to the
			// host's setHasExtra.
			educationListView.removeAllViews();
			for (Education education : educationList) {
				ItemApplicantEducation item = new ItemApplicantEducation(getActivity());
				item.bind(education, handler);
				educationListView.addView(item);
			}
		} else {
			emptyEducationAddView.setVisibility(View.VISIBLE);
			educationAddView.setVisibility(View.GONE);
			educationListView.setVisibility(View.GONE);
		}
		((PageApplicantNew)getActivity()).setHasExtra(has);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate; the receiver lives for the fragment's lifetime,
		// not only while its view exists.
		getActivity().unregisterReceiver(refreshReceiver);
	}
	
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only RENDER_DATA_ACTION is registered in the filter, so every other action is
			// ignored.
			if (action.equals(PageApplicantNew.RENDER_DATA_ACTION)) {
				refreshPending = true;
				reloadAll();
			}
		}
	};

	// 接收page的返回信息，经验、产品、教育详情页面返回
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are applied; after any OK result, including an unmatched request
		// code, the host's info state is recomputed.
		if (resultCode == getActivity().RESULT_OK) {
			if (requestCode == 106) {
				String opt = data.getStringExtra("opt");
				ApplicantApp app = (ApplicantApp) data
						.getSerializableExtra("applicantApp");
				// New apps are opened without an "index" extra, so a result for them carries -1
				// unless the detail page sets one; edits send the slot index out and get it back
				// here.
				int index = data.getIntExtra("index", -1);

				((PageApplicantNew) getActivity()).updateApp(opt, index,app);
				refreshApps();
			} else if (requestCode == 104) {
				// The career page returns an "opt" string and the career object, which the host's
				// updateCareer applies before this section is rebuilt.
				String opt = data.getStringExtra("opt");
				ApplicantCareer career = (ApplicantCareer) data
						.getSerializableExtra("career");

				((PageApplicantNew) getActivity()).updateCareer(opt, career);
				refreshCareers();

			} else if (requestCode == 105) {
				// Same flow as careers, using the education page's "education" extra and the
				// host's updateEducation.
				String opt = data.getStringExtra("opt");
				Education education = (Education) data
						.getSerializableExtra("education");

				((PageApplicantNew) getActivity()).updateEducation(opt, education);
				refreshEducations();
			}
			((PageApplicantNew)getActivity()).updateInfoState();
		}
	}

	private void openAddApp() {
		ArrayList<ApplicantApp> appDatas = ((PageApplicantNew)getActivity()).getApps();
		// Five matches the number of app slots; at or above it a toast shows the limit and no page
		// opens.
		if (appDatas.size() >= 5) {
			showToast(getString(R.string.applicant_app_max_limit, 5));
		} else {
			Intent intent = new Intent(getActivity(), PageAddAppInfo.class);
			startActivityForResult(intent, 106);
		}
	}
	
	private void editApp(int vid) {
		ArrayList<ApplicantApp> appDatas = ((PageApplicantNew)getActivity()).getApps();
		// Maps the tapped slot id to its list position; a slot is visible only when the list has
		// an entry at that index, so get(index) matches what the user tapped.
		int index = 0;
		ApplicantApp app = null;
		switch (vid) {
		case R.id.frag_applicant_career_app_app1:
			index = 0;
			app = appDatas.get(0);
			break;
		case R.id.frag_applicant_career_app_app2:
			index = 1;
			app = appDatas.get(1);
			break;
		case R.id.frag_applicant_career_app_app3:
			index = 2;
			app = appDatas.get(2);
			break;
		case R.id.frag_applicant_career_app_app4:
			index = 3;
			app = appDatas.get(3);
			break;
		case R.id.frag_applicant_career_app_app5:
			index = 4;
			app = appDatas.get(4);
			break;
		}
		// app stays null only for an id not listed above, and then nothing is launched.
		if (app != null) {
			Intent intent = new Intent(getActivity(), PageAddAppInfo.class);
			intent.putExtra("index", index);
			intent.putExtra("applicantApp", app);
			startActivityForResult(intent, 106);
		}
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent;
			// Both the empty-state and header add buttons of a section lead to the same action;
			// app slots go to editApp with the tapped view's id.
			switch (v.getId()) {
			case R.id.frag_applicant_career_career_empty_add:
			case R.id.frag_applicant_career_career_list_add:
				intent = new Intent(getActivity(), PageApplicantCareer.class);
				startActivityForResult(intent, 104);
				break;
			case R.id.frag_applicant_career_app_empty_add:
			case R.id.frag_applicant_career_app_list_add:
				openAddApp();
				break;
			case R.id.frag_applicant_career_app_app1:
			case R.id.frag_applicant_career_app_app2:
			case R.id.frag_applicant_career_app_app3:
			case R.id.frag_applicant_career_app_app4:
			case R.id.frag_applicant_career_app_app5:
				editApp(v.getId());
				break;
			case R.id.frag_applicant_career_education_empty_add:
			case R.id.frag_applicant_career_education_list_add:
				intent = new Intent(getActivity(), PageApplicantEducation.class);
				startActivityForResult(intent, 105);
				break;
			}
		}
	};
	
	/**
	 * Only the render action is listened for; the receiver is registered in onCreate without
	 * flags.
	 */
	private IntentFilter createRefreshFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(PageApplicantNew.RENDER_DATA_ACTION);
		return filter;
	}
	
	/**
	 * Handles messages posted to the handler given to each item's bind: what 100 opens the career
	 * page and 101 the education page, with the object in msg.obj sent as an extra.
	 */
	private class EditRequestCallback implements Handler.Callback {
		
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				{
					ApplicantCareer career = (ApplicantCareer)msg.obj;
					Intent intent = new Intent(getActivity(), PageApplicantCareer.class);
					intent.putExtra("career", career);
					startActivityForResult(intent, 104);
				}
				break;
			case 101:
				{
					Education education = (Education)msg.obj;
					Intent intent = new Intent(getActivity(), PageApplicantEducation.class);
					intent.putExtra("education", education);
					startActivityForResult(intent, 105);
				}
				break;
			}
			// Returning false tells Handler the message was not consumed, so its own handleMessage
			// still runs afterwards.
			return false;
		}
	};
}
