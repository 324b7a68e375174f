/*
 * Lets the user pick a start year and an end year on two wheels and reports both as strings after
 * checking their order. buildYearRanges turns the inclusive int ranges into the string arrays the
 * wheels show. The constructor positions each wheel from the text arguments or the fallback
 * indexes, and the wheel callbacks keep startYear and endYear equal to the displayed items.
 * Confirm rejects an end year before the start year with a toast and leaves the dialog open; the
 * to-now entry skips that check.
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
import android.widget.Toast;

import cn.ixnoro.job.R;
import cn.ixnoro.job.util.Utils;

import com.antistatic.spinnerwheel.AbstractWheel;
import com.antistatic.spinnerwheel.WheelVerticalView;
import com.antistatic.spinnerwheel.a.c;
import com.antistatic.spinnerwheel.b;
import com.antistatic.spinnerwheel.d;

import java.util.ArrayList;

public class ChooseYearDialog extends Dialog {

	private Context context;
	private YearRangeSelectListener listener;
	
	private TextView titleView, confirmView, cancelView;
	private WheelVerticalView startWheel, endWheel;
	
	private String[] startYears, endYears;
	
	private String startYear = "";
	private String endYear = "";
	
	private boolean startScrolling = false;
	private boolean endScrolling = false;
	
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.dlg_choose_year_cancel:
				dismiss();
				break;
			case R.id.dlg_choose_year_confirm:
				if (listener != null) {
					// The to-now entry is not a number, so it bypasses parsing. Any numeric end
					// year is compared with the start: for example, start 2015 with end 2013
					// fails.
					if (!endYear.equals(Utils.getString2(R.string.to_now))) {
						int syear = Integer.parseInt(startYear);
						int eyear = Integer.parseInt(endYear);
						if (eyear < syear) {
							Toast.makeText(context, R.string.invalid_year_range, Toast.LENGTH_SHORT).show();
							// This break leaves the switch before dismiss, so the dialog stays
							// open and the listener is not called.
							break;
						}
					}
					listener.onYearRangeSelected(startYear, endYear);
				}
				dismiss();
				break;
			default:
				break;
			}
		}
	};
	
	public ChooseYearDialog(Context context, String title, String startYearText, String endYearText,
			YearRangeSelectListener listener, int[] sYearRange, int[] eYearRange, boolean toNow, int sYearIndex, int eYearIndex) {
		super(context, R.style.Time_Theme_dialog);
		this.context = context;
		this.listener = listener;
		
		// This must run before the adapters are built below, because they read startYears and
		// endYears.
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
		
		setContentView(R.layout.dlg_choose_year);
		
		titleView = (TextView) findViewById(R.id.dlg_choose_year_title);
		confirmView = (TextView) findViewById(R.id.dlg_choose_year_confirm);
		cancelView = (TextView) findViewById(R.id.dlg_choose_year_cancel);
		
		startWheel = (WheelVerticalView) findViewById(R.id.dlg_choose_year_start);
		endWheel = (WheelVerticalView) findViewById(R.id.dlg_choose_year_end);
		
		titleView.setText(title);
		confirmView.setOnClickListener(clickListener);
		cancelView.setOnClickListener(clickListener);
		
		c<String> startAdapter = new c<String>(this.context, startYears);
		c<String> endAdapter = new c<String>(this.context, endYears);
		startAdapter.a(20);
		endAdapter.a(20);
		
		startWheel.setViewAdapter(startAdapter);
		endWheel.setViewAdapter(endAdapter);
		
		startWheel.setCyclic(false);
		endWheel.setCyclic(false);
		
		startWheel.setVisibleItems(5);
		endWheel.setVisibleItems(5);
		
		// A text that matches an entry overrides the sYearIndex argument. An empty or unmatched
		// text keeps the argument, which must then be a valid index into startYears or the lookup
		// below throws.
		if (!TextUtils.isEmpty(startYearText)) {
			for (int i = 0, size = startYears.length; i < size; i++) {
				if (startYearText.equals(startYears[i])) {
					sYearIndex = i;
					break;
				}
			}
		}
		
		if (!TextUtils.isEmpty(endYearText)) {
			for (int i = 0, size = endYears.length; i < size; i++) {
				if (endYearText.equals(endYears[i])) {
					eYearIndex = i;
					break;
				}
			}
		}
		
		// Wheel positions and the stored strings are set together, so confirm reports the shown
		// values even if the user never touches a wheel.
		startWheel.setCurrentItem(sYearIndex);
		startYear = startYears[sYearIndex];
		
		endWheel.setCurrentItem(eYearIndex);
		endYear = endYears[eYearIndex];
		
		startWheel.a(new b() {
			@Override
			public void a(AbstractWheel wheel, int oldValue, int newValue) {
				// While the wheel is scrolling, changes are ignored; the final value is read when
				// the d callback's b clears the flag.
				if (!startScrolling) {
					startYear = startYears[newValue];
				}
			}
		});
		
		startWheel.a(new d() {
			@Override
			public void a(AbstractWheel wheel) {
				startScrolling = true;
			}

			@Override
			public void b(AbstractWheel wheel) {
				startScrolling = false;
				startYear = startYears[wheel.getCurrentItem()];
			}
		});
		
		endWheel.a(new b() {
			@Override
			public void a(AbstractWheel wheel, int oldValue, int newValue) {
				if (!endScrolling) {
					endYear = endYears[newValue];
				}
			}
		});
		
		endWheel.a(new d() {
			@Override
			public void a(AbstractWheel wheel) {
				endScrolling = true;
			}
			
			@Override
			public void b(AbstractWheel wheel) {
				endScrolling = false;
				endYear = endYears[wheel.getCurrentItem()];
			}
		});
	}
	
	/**
	 * Both ranges are inclusive: sYearRange {2010, 2012} yields 2010, 2011, 2012, and a start
	 * above the end yields an empty array. When toNow is set, the to-now string is appended after
	 * the last end year, so eYearRange {2011, 2013} gives four entries.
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
	
	public interface YearRangeSelectListener {
		public void onYearRangeSelected(String startYear, String endYear);
	}

}
