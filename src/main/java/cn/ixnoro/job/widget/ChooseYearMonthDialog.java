/*
 * Lets the user pick a start year and month and an end year and month on four wheels, and hands
 * all four strings to a YearMonthSelectListener on confirm. buildYearRanges produces the year
 * arrays and the static MONTHS table supplies the months. The constructor positions each wheel
 * from the hint strings or the fallback indexes before attaching callbacks. Each wheel pairs a
 * per-item callback with a scrolling flag, so its stored string is updated either at once or a
 * single time when scrolling ends.
 */
package cn.ixnoro.job.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.ixnoro.job.R;
import cn.ixnoro.job.util.Utils;

import com.antistatic.spinnerwheel.AbstractWheel;
import com.antistatic.spinnerwheel.WheelVerticalView;
import com.antistatic.spinnerwheel.a.c;
import com.antistatic.spinnerwheel.b;
import com.antistatic.spinnerwheel.d;

import java.util.ArrayList;

public class ChooseYearMonthDialog extends Dialog {

	/**
	 * Month labels run from 1 to 12 without leading zeros and are filled by the static block
	 * below; both month wheels share this one array.
	 */
	private static final String MONTHS[] = new String[12];
	
	private Context context;
	private YearMonthSelectListener listener;
	
	private TextView titleView, confirmView, cancelView;
	private WheelVerticalView startYearWheel, endYearWheel, startMonthWheel, endMonthWheel;
	
	private String[] startYears, endYears;
	
	private String startYear = "";
	private String startMonth = "";
	private String endYear = "";
	private String endMonth = "";
	
	/**
	 * There is one flag per wheel, set by that wheel's d callback a and cleared by its b.
	 */
	private boolean startYearScrolling = false;
	private boolean startMonthScrolling = false;
	private boolean endYearScrolling = false;
	private boolean endMonthScrolling = false;
	
	static {
		for (int i = 0; i < 12; i++) {
			MONTHS[i] = String.valueOf(i+1);
		}
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.dlg_choose_year_month_cancel:
				dismiss();
				break;
			case R.id.dlg_choose_year_month_confirm:
				if (listener != null) {
					// The four stored strings are reported as they stand; when the end year is the
					// to-now entry, endMonth still carries whatever the end month wheel shows.
					listener.onYearMonthSelected(startYear, startMonth, endYear, endMonth);
				}
				break;
			default:
				break;
			}
		}
	};
	
	public ChooseYearMonthDialog(Context context, String title, String startYearHint, String startMonthHint, 
			String endYearHint, String endMonthHint, YearMonthSelectListener listener, int[] sYearRange, int[] eYearRange, 
			boolean toNow, int sYearIndex, int eYearIndex) {
		super(context, R.style.Time_Theme_dialog);
		this.context = context;
		this.listener = listener;
		
		// This runs before setContentView and the adapters, so startYears and endYears exist when
		// the adapters are built.
		buildYearRanges(sYearRange, eYearRange, toNow);
		
		setCanceledOnTouchOutside(false);
		Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        Display d = dialogWindow.getWindowManager().getDefaultDisplay();
        Point globalSize = new Point();
        d.getSize(globalSize);
        int padding = 40;
        lp.width = globalSize.x - padding*2;
        dialogWindow.setAttributes(lp);
		
		setContentView(R.layout.dlg_choose_year_month);
		
		titleView = (TextView) findViewById(R.id.dlg_choose_year_month_title);
		confirmView = (TextView) findViewById(R.id.dlg_choose_year_month_confirm);
		cancelView = (TextView) findViewById(R.id.dlg_choose_year_month_cancel);
		
		startYearWheel = (WheelVerticalView) findViewById(R.id.dlg_choose_year_month_start_y);
		endYearWheel = (WheelVerticalView) findViewById(R.id.dlg_choose_year_month_end_y);
		
		startMonthWheel = (WheelVerticalView) findViewById(R.id.dlg_choose_year_month_start_m);
		endMonthWheel = (WheelVerticalView) findViewById(R.id.dlg_choose_year_month_end_m);
		
		titleView.setText(title);
		confirmView.setOnClickListener(clickListener);
		cancelView.setOnClickListener(clickListener);
		
		c<String> sYearAdapter = new c<String>(context, startYears);
		c<String> eYearAdapter = new c<String>(context, endYears);
		c<String> sMonthAdapter = new c<String>(context, MONTHS);
		c<String> eMonthAdapter = new c<String>(context, MONTHS);
		
		sYearAdapter.a(20);
		eYearAdapter.a(20);
		sMonthAdapter.a(20);
		eMonthAdapter.a(20);
		
		startYearWheel.setViewAdapter(sYearAdapter);
		endYearWheel.setViewAdapter(eYearAdapter);
		startMonthWheel.setViewAdapter(sMonthAdapter);
		endMonthWheel.setViewAdapter(eMonthAdapter);
		
		startYearWheel.setCyclic(false);
		endYearWheel.setCyclic(false);
		startMonthWheel.setCyclic(false);
		endMonthWheel.setCyclic(false);
		
		startYearWheel.setVisibleItems(5);
		endYearWheel.setVisibleItems(5);
		startMonthWheel.setVisibleItems(5);
		endMonthWheel.setVisibleItems(5);
		
		// Both month wheels start at index 0, month 1, unless a hint matches, since no month index
		// is passed in.
		int sMonthIndex = 0;
		int eMonthIndex = 0;
		
		// Hints override the index arguments only on an exact string match. For example,
		// startYearHint 2011 in a list from 2010 to 2015 gives index 1, while an unmatched hint
		// keeps sYearIndex, which must then be in range.
		if (!TextUtils.isEmpty(startYearHint)) {
			for (int i = 0, size = startYears.length; i < size; i++) {
				if (startYearHint.equals(startYears[i])) {
					sYearIndex = i;
					break;
				}
			}
		}
		
		if (!TextUtils.isEmpty(endYearHint)) {
			for (int i = 0, size = endYears.length; i < size; i++) {
				if (endYearHint.equals(endYears[i])) {
					eYearIndex = i;
					break;
				}
			}
		}
		
		// Month hints must match the unpadded labels: 3 selects index 2, but 03 matches nothing
		// and leaves index 0.
		if (!TextUtils.isEmpty(startMonthHint)) {
			for (int i = 0, size = MONTHS.length; i < size; i++) {
				if (startMonthHint.equals(MONTHS[i])) {
					sMonthIndex = i;
					break;
				}
			}
		}
		
		if (!TextUtils.isEmpty(endMonthHint)) {
			for (int i = 0, size = MONTHS.length; i < size; i++) {
				if (endMonthHint.equals(MONTHS[i])) {
					eMonthIndex = i;
					break;
				}
			}
		}
		
		// The stored strings are set alongside the wheel positions, so confirm reports the shown
		// values without any wheel movement.
		startYearWheel.setCurrentItem(sYearIndex);
		startYear = startYears[sYearIndex];
		
		endYearWheel.setCurrentItem(eYearIndex);
		endYear = endYears[eYearIndex];
		
		startMonthWheel.setCurrentItem(sMonthIndex);
		startMonth = MONTHS[sMonthIndex];
		
		endMonthWheel.setCurrentItem(eMonthIndex);
		endMonth = MONTHS[eMonthIndex];
		
		// Per-item updates apply only while the wheel is not scrolling; the d callbacks below set
		// and clear those flags.
		startYearWheel.a(new b() {
			@Override
			public void a(AbstractWheel wheel, int oldValue, int newValue) {
				if (!startYearScrolling) {
					startYear = startYears[newValue];
				}
			}
		});
		
		endYearWheel.a(new b() {
			@Override
			public void a(AbstractWheel wheel, int oldValue, int newValue) {
				if (!endYearScrolling) {
					endYear = endYears[newValue];
				}
			}
		});
		
		startMonthWheel.a(new b() {
			@Override
			public void a(AbstractWheel wheel, int oldValue, int newValue) {
				if (!startMonthScrolling) {
					startMonth = MONTHS[newValue];
				}
			}
		});
		
		endMonthWheel.a(new b() {
			@Override
			public void a(AbstractWheel wheel, int oldValue, int newValue) {
				if (!endMonthScrolling) {
					endMonth = MONTHS[newValue];
				}
			}
		});
		
		startYearWheel.a(new d() {
			@Override
			public void a(AbstractWheel wheel) {
				startYearScrolling = true;
			}

			@Override
			public void b(AbstractWheel wheel) {
				startYearScrolling = false;
				// After scrolling, the final index is read from the wheel, which covers any
				// changes the per-item callback skipped.
				startYear = startYears[wheel.getCurrentItem()];
			}
		});
		
		endYearWheel.a(new d() {
			@Override
			public void a(AbstractWheel wheel) {
				endYearScrolling = true;
			}
			
			@Override
			public void b(AbstractWheel wheel) {
				endYearScrolling = false;
				endYear = endYears[wheel.getCurrentItem()];
				if (endYear.equals(Utils.getString2(R.string.to_now))) {
					 // ignore 
				}
			}
		});
		
		startMonthWheel.a(new d() {
			@Override
			public void a(AbstractWheel wheel) {
				startMonthScrolling = true;
			}

			@Override
			public void b(AbstractWheel wheel) {
				startMonthScrolling = false;
				// The month string is taken straight from MONTHS by the wheel index, so index 0
				// gives 1 and index 11 gives 12.
				startMonth = MONTHS[wheel.getCurrentItem()];
			}
		});
		
		endMonthWheel.a(new d() {
			@Override
			public void a(AbstractWheel wheel) {
				endMonthScrolling = true;
			}
			
			@Override
			public void b(AbstractWheel wheel) {
				endMonthScrolling = false;
				endMonth = MONTHS[wheel.getCurrentItem()];
			}
		});

	}
	
	/**
	 * Each range is inclusive and turned into strings. The to-now string is appended to the end
	 * years when toNow is set, so eYearRange {2012, 2013} with toNow gives 2012, 2013 and the
	 * to-now entry. One list is cleared and reused, because toArray copies its contents into the
	 * new array.
	 */
	private void buildYearRanges(int[] sYearRange, int[] eYearRange, boolean toNow) {
		ArrayList<String> list = new ArrayList<String>();
		for (int i = sYearRange[0], size = sYearRange[1]; i <= size; i++) {
			list.add(String.valueOf(i));
		}
		startYears = list.toArray(new String[list.size()]);
		
		list.clear();
		for (int i = eYearRange[0], size = eYearRange[1]; i <= size; i++) {
			list.add(String.valueOf(i));
		}
		if (toNow) {
			list.add(Utils.getString2(R.string.to_now));
		}
		endYears = list.toArray(new String[list.size()]);
	}
	
	public interface YearMonthSelectListener {
		public void onYearMonthSelected(String startYear, String startMonth, String endYear, String endMonth);
	}

}
