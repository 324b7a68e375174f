/*
 * Inflates four label groups and fills them with every job from JobRepository, sorted by category
 * id 1 to 4. Each label carries a "cateId#code" tag. One shared select listener splits that tag
 * back apart and forwards the category id, code and label text to the ItemSelectListener. Loading
 * happens once, inside the constructor, so jobs added to the repository later are not shown.
 */
package cn.ixnoro.job.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import cn.ixnoro.job.R;
import cn.ixnoro.job.category.JobRepository;
import cn.ixnoro.job.model.Job;

import java.util.ArrayList;

public class JobList extends LinearLayout {

    /**
     * Group n holds the jobs whose cateId is n, matched by the switch in loadJobs.
     */
    private JobLabelView labelGroup1, labelGroup2, labelGroup3, labelGroup4;

    public interface ItemSelectListener {
        void onItemSelect(int cateId, String code, String name);
    }

    ;

    private ItemSelectListener selectListener;
    private JobLabelView.SelectListener labelSelectListener;

    public JobList(Context context) {
        this(context, null);
    }

    public JobList(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.widget_job_list, this);

        labelGroup1 = findViewById(R.id.widget_job_list_1);
        labelGroup2 = findViewById(R.id.widget_job_list_2);
        labelGroup3 = findViewById(R.id.widget_job_list_3);
        labelGroup4 = findViewById(R.id.widget_job_list_4);

        // The first argument is the label's visible text, passed on as the job name. The second is
        // the tag built in loadJobs.
        labelSelectListener = new JobLabelView.SelectListener() {
            @Override
            public void onSelect(String tag, Object code) {
                if (selectListener != null) {
                    // Splitting "3#abc" gives cateId 3 and code "abc". A code that itself contains
                    // '#' is cut at its first '#', and a tag without an integer before the first
                    // '#' makes parseInt throw.
                    String[] items = String.valueOf(code).split("#");
                    selectListener.onItemSelect(Integer.parseInt(items[0]), items[1], tag);
                }
            }
        };

        labelGroup1.setJobSelectListener(labelSelectListener);
        labelGroup2.setJobSelectListener(labelSelectListener);
        labelGroup3.setJobSelectListener(labelSelectListener);
        labelGroup4.setJobSelectListener(labelSelectListener);

        loadJobs();
    }

    /**
     * Builds all four lists before handing any to a view, so each group receives its full list in
     * a single setDatas call.
     */
    private void loadJobs() {
        ArrayList<Job> jobList = JobRepository.getInstance().getAllJobs();

        ArrayList<JobLabelView.Label> jl1 = new ArrayList<>();
        ArrayList<JobLabelView.Label> jl2 = new ArrayList<>();
        ArrayList<JobLabelView.Label> jl3 = new ArrayList<>();
        ArrayList<JobLabelView.Label> jl4 = new ArrayList<>();

        for (Job job : jobList) {
            // The cateId and code are packed into one string, because a label's tag is returned as
            // a single value when it is clicked.
            String tag = job.cateId + "#" + job.code;
            String text = job.name;
            JobLabelView.Label label = new JobLabelView.Label(tag, text);

            // Jobs whose cateId is not 1 to 4 fall through the switch and are not shown.
            switch (job.cateId) {
                case 1:
                    jl1.add(label);
                    break;
                case 2:
                    jl2.add(label);
                    break;
                case 3:
                    jl3.add(label);
                    break;
                case 4:
                    jl4.add(label);
                    break;
            }
        }

        labelGroup1.setDatas(jl1);
        labelGroup2.setDatas(jl2);
        labelGroup3.setDatas(jl3);
        labelGroup4.setDatas(jl4);
    }

    public void setSelectListener(ItemSelectListener listener) {
        this.selectListener = listener;
    }
}
