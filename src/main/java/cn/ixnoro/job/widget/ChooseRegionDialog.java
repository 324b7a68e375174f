/*
 * Lets the user pick a city and then a district on two side-by-side wheels, and reports the two
 * joined as one string. loadCities fills the city wheel and selects the first city. loadRegions
 * swaps the district wheel's items for the chosen city, and the wheel callbacks keep selectedCity
 * and selectedRegion in step with the wheels. Each wheel has a scrolling flag: while it is set,
 * per-item callbacks are skipped and the value is read once the flag is cleared. Confirm passes
 * the joined string to the RegionSelectListener and dismisses; cancel only dismisses.
 */
package cn.ixnoro.job.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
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

public class ChooseRegionDialog extends Dialog {

	private Context context;
	private RegionSelectListener listener;
	
	private TextView titleView, confirmView, cancelView;
	private WheelVerticalView cityWheel, regionWheel;
	
	/**
	 * These hold the current picks, which confirm concatenates; selectedRegion is reset to empty
	 * whenever the other-city entry is chosen.
	 */
	private String selectedCity = "";
	private String selectedRegion = "";
	
	/**
	 * Each flag is set by its wheel's d callback a and cleared by that callback's b; while it is
	 * true, the b callback ignores item changes on that wheel.
	 */
	private boolean cityScrolling = false;
	private boolean regionScrolling = false;
	
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.dlg_choose_year_cancel:
				dismiss();
				break;
			case R.id.dlg_choose_year_confirm:
				if (listener != null) {
					// No separator is inserted, so city X and region Y yield XY; for the
					// other-city entry selectedRegion was cleared, so only the city name is sent.
					String city = selectedCity + selectedRegion;
					listener.onRegionSelected(city);
				}
				dismiss();
				break;
			default:
				break;
			}
		}
	};
	
	private String cities[], regions[];
	
	public ChooseRegionDialog(Context context, String title, RegionSelectListener listener) {
		super(context, R.style.Time_Theme_dialog);
		this.context = context;
		this.listener = listener;
		
		setCanceledOnTouchOutside(false);
		Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        Display d = dialogWindow.getWindowManager().getDefaultDisplay();
        Point globalSize = new Point();
        d.getSize(globalSize);
        int padding = 40;
        lp.width = globalSize.x - padding*2;
        dialogWindow.setAttributes(lp);
		
		// The year-range layout and its ids are reused: the start wheel holds cities and the end
		// wheel holds districts.
		setContentView(R.layout.dlg_choose_year);
		
		titleView = (TextView) findViewById(R.id.dlg_choose_year_title);
		confirmView = (TextView) findViewById(R.id.dlg_choose_year_confirm);
		cancelView = (TextView) findViewById(R.id.dlg_choose_year_cancel);
		
		cityWheel = (WheelVerticalView) findViewById(R.id.dlg_choose_year_start);
		regionWheel = (WheelVerticalView) findViewById(R.id.dlg_choose_year_end);
		
		titleView.setText(title);
		confirmView.setOnClickListener(clickListener);
		cancelView.setOnClickListener(clickListener);
		
		cityWheel.setCyclic(false);
		cityWheel.setVisibleItems(5);

		regionWheel.setCyclic(false);
		regionWheel.setVisibleItems(5);
		
		// loadCities must run first, because it sets selectedCity to the first city, which
		// loadRegions then uses to fill the district wheel before any callback is attached.
		loadCities();
    	loadRegions(selectedCity);
		
		cityWheel.a(new b() {
			@Override
			public void a(AbstractWheel wheel, int oldValue, int newValue) {
				// This is skipped while the city wheel is mid-scroll, and the final value is then
				// taken in the d callback's b. Choosing the other-city entry hides the district
				// wheel and clears selectedRegion instead of loading districts.
				if (!cityScrolling) {
					selectedCity = cities[newValue];
					if (selectedCity.equals(Utils.getString2(R.string.city_other))) {
						regionWheel.setVisibility(View.INVISIBLE);
						selectedRegion = "";
					} else {
						regionWheel.setVisibility(View.VISIBLE);
				    	loadRegions(selectedCity);
					}
				}
			}
		});
		
		cityWheel.a(new d() {
			
			@Override
			public void a(AbstractWheel wheel) {
				cityScrolling = true;
			}

			@Override
			public void b(AbstractWheel wheel) {
				cityScrolling = false;
				// The index is read from the wheel itself, so the selection matches where the
				// wheel stopped even though per-item callbacks were suppressed during the scroll.
				selectedCity = cities[wheel.getCurrentItem()];
				if (selectedCity.equals(Utils.getString2(R.string.city_other))) {
					regionWheel.setVisibility(View.INVISIBLE);
					selectedRegion = "";
				} else {
					regionWheel.setVisibility(View.VISIBLE);
			    	loadRegions(selectedCity);
				}
			}
		});
		
		regionWheel.a(new b() {
			@Override
			public void a(AbstractWheel wheel, int oldValue, int newValue) {
				if (!regionScrolling) {
					selectedRegion = regions[newValue];
				}
			}
		});
		
		regionWheel.a(new d() {
			@Override
			public void a(AbstractWheel wheel) {
				regionScrolling = true;
			}
			
			@Override
			public void b(AbstractWheel wheel) {
				regionScrolling = false;
				selectedRegion = regions[wheel.getCurrentItem()];
			}
		});
	}
	
	/**
	 * The ten city names come in a fixed order: index 0 becomes the default selection, and the
	 * last entry is the one that has no districts.
	 */
	private void loadCities() {
		cities = new String[]{Utils.getString2(R.string.city_sh), 
        		Utils.getString2(R.string.city_bj),
        		Utils.getString2(R.string.city_hz), 
        		Utils.getString2(R.string.city_sz), 
        		Utils.getString2(R.string.city_gz),
        		Utils.getString2(R.string.city_chengdu),
        		Utils.getString2(R.string.city_wuhan), 
        		Utils.getString2(R.string.city_nanjing), 
        		Utils.getString2(R.string.city_zhuhai), 
        		Utils.getString2(R.string.city_other)
        	};
    	c<String> adapter = new c<String>(context, cities);
    	adapter.a(20);
    	cityWheel.setViewAdapter(adapter);
    	cityWheel.setCurrentItem(0);
    	selectedCity = cities[0];
	}
	
	/**
	 * The city is matched against the same localized strings used in loadCities, and that city's
	 * district array is loaded from resources. For a name that matches none of the nine branches,
	 * regions keeps its current value. When regions is non-null, the wheel is reset to index 0 and
	 * selectedRegion to its first entry, so any district picked earlier is replaced.
	 */
	private void loadRegions(String city) {
		if (city.equals(Utils.getString2(R.string.city_sh))) {
    		regions = context.getResources().getStringArray(R.array.region_sh);
    	} else if (city.equals(Utils.getString2(R.string.city_bj))) {
    		regions = context.getResources().getStringArray(R.array.region_bj);
    	} else if (city.equals(Utils.getString2(R.string.city_hz))) {
    		regions = context.getResources().getStringArray(R.array.region_hz);
    	} else if (city.equals(Utils.getString2(R.string.city_sz))) {
    		regions = context.getResources().getStringArray(R.array.region_sz);
    	} else if (city.equals(Utils.getString2(R.string.city_gz))) {
    		regions = context.getResources().getStringArray(R.array.region_gz);
    	} else if (city.equals(Utils.getString2(R.string.city_chengdu))) {
    		regions = context.getResources().getStringArray(R.array.region_cd);
    	} else if (city.equals(Utils.getString2(R.string.city_wuhan))) {
    		regions = context.getResources().getStringArray(R.array.region_wh);
    	} else if (city.equals(Utils.getString2(R.string.city_nanjing))) {
    		regions = context.getResources().getStringArray(R.array.region_nj);
    	} else if (city.equals(Utils.getString2(R.string.city_zhuhai))) {
    		regions = context.getResources().getStringArray(R.array.region_zh);
    	}
		if (regions != null) {
	    	c<String> adapter = new c<String>(context, regions);
	    	adapter.a(20);
	    	regionWheel.setViewAdapter(adapter);
	    	regionWheel.setCurrentItem(0);
	    	selectedRegion = regions[0];
		}
	}
	
	public interface RegionSelectListener {
		public void onRegionSelected(String region);
	}

}
