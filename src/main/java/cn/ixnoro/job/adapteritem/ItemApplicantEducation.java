/*
 * Shows one education entry. The constructor inflates the layout and caches the school, year and
 * major views. bind fills them from an Education and keeps it together with a Handler. A click
 * posts what code 101 with the bound education, and is ignored until bind has set a handler.
 */
package cn.ixnoro.job.adapteritem;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixnoro.job.R;
import cn.ixnoro.job.model.Education;
import cn.ixnoro.job.util.Utils;

public class ItemApplicantEducation extends RelativeLayout {

    private TextView school;
    private TextView year;
    private TextView major;

    private Handler handler;
    private Education education;

    public ItemApplicantEducation(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.item_applicant_education, this);

        school = (TextView)findViewById(R.id.item_applicant_education_school);
        year = (TextView)findViewById(R.id.item_applicant_education_year);
        major = (TextView)findViewById(R.id.item_applicant_education_major);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (handler != null) {
                    handler.sendMessage(handler.obtainMessage(101, education));
                }
            }
        });

    }

    public void bind(Education education, Handler handler) {
        this.education = education;
        this.handler = handler;

        school.setText(education.mSchool);
        year.setText(education.mSchoolYear);
        String educationStr = education.mMajor;
        // The major line joins the major and the level text with a spaced bar. For example, major
        // "Math" gives "Math | " followed by whatever Utils.educationText returns for
        // mEducationLevel.
        educationStr += " | " + Utils.educationText(education.mEducationLevel);
        major.setText(educationStr);

    }
}
