/*
 * Shows one career entry of an applicant. The constructor inflates the layout, caches the four
 * text views and installs a click listener. bind copies company, year, job and description from an
 * ApplicantCareer. A click sends what code 100 with the bound career to the Handler passed to
 * bind. Before bind has supplied a handler, a click does nothing.
 */
package cn.ixnoro.job.adapteritem;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixnoro.job.R;
import cn.ixnoro.job.model.ApplicantCareer;

public class ItemApplicantCareer extends LinearLayout {

    private TextView company;
    private TextView year;
    private TextView job;
    private TextView desc;

    private Handler handler;
    private ApplicantCareer career;

    public ItemApplicantCareer(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.item_applicant_career, this);

        company = (TextView)findViewById(R.id.item_applicant_career_company);
        year = (TextView)findViewById(R.id.item_applicant_career_year);
        job = (TextView)findViewById(R.id.item_applicant_career_job);
        desc = (TextView)findViewById(R.id.item_applicant_career_desc);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (handler != null) {
                    handler.sendMessage(handler.obtainMessage(100, career));
                }
            }
        });

    }

    public void bind(ApplicantCareer career, Handler handler) {
        this.career = career;
        this.handler = handler;

        company.setText(career.mCompany);
        year.setText(career.mYear);
        job.setText(career.mJob);
        // A null or empty description is shown as an empty string, which clears any text left from
        // an earlier binding of a reused row.
        if (TextUtils.isEmpty(career.mJobDesc)) {
            desc.setText("");
        } else {
            desc.setText(career.mJobDesc);
        }

    }
}
