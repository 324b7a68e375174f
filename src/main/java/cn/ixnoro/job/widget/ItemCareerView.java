/*
 * Read-only career entry that fills company, job and year range from a Career, with an optional
 * separator line below it.
 */
package cn.ixnoro.job.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixnoro.job.R;
import cn.ixnoro.job.model.Career;

public class ItemCareerView extends RelativeLayout {

    private TextView companyView;
    private TextView jobView;
    private TextView yearView;
    private View lineView;

    public ItemCareerView(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.item_career_view, this);

        companyView = (TextView) findViewById(R.id.item_career_view_company);
        jobView = (TextView) findViewById(R.id.item_career_view_job);
        yearView = (TextView) findViewById(R.id.item_career_view_year);
        lineView = findViewById(R.id.item_career_view_line);
    }

    public void setCareer(Career career, boolean showLine){
    	companyView.setText(career.mCompany);
    	jobView.setText(career.mJob);
    	// Example: start 2012 and end 2016 show as "2012 - 2016".
    	String text = career.mStartYear + " - " + career.mEndYear;
    	yearView.setText(text);
        // GONE is used, so a hidden separator takes no space at all.
        if(showLine) {
            lineView.setVisibility(View.VISIBLE);
        } else {
            lineView.setVisibility(View.GONE);
        }
    }

}
