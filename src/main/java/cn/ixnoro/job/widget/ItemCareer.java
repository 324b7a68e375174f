/*
 * Shows one career entry (company, job, year range) and, when tapped, hands its Career to a
 * Handler; setCareer must supply both before a tap does anything.
 */
package cn.ixnoro.job.widget;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixnoro.job.R;
import cn.ixnoro.job.model.Career;

public class ItemCareer extends RelativeLayout {

    private Career career;
    private TextView companyView;
    private TextView jobView;
    private TextView yearView;
    
    private Handler handler;

    public ItemCareer(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.item_career, this);

        companyView = (TextView) findViewById(R.id.item_career_company);
        jobView = (TextView) findViewById(R.id.item_career_job);
        yearView = (TextView) findViewById(R.id.item_career_year);
        
        setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(handler != null){
					// Sends message what 100 with the Career as obj; before setCareer, or with a
					// null handler, taps are ignored.
					handler.sendMessage(handler.obtainMessage(100, career));
				}
			}
		});
    }
    
    public void setCareer(Career career, Handler handler){
    	this.career = career;
    	this.handler = handler;
    	
    	companyView.setText(career.mCompany);
    	jobView.setText(career.mJob);
    	// Years are joined as "start - end"; for example, 2015 and 2018 give "2015 - 2018".
    	String text = career.mStartYear + " - " + career.mEndYear;
    	yearView.setText(text);
    }

}
