/*
 * Shows the interviewer's careers from the "careerList" extra as ItemCareer rows and keeps that
 * list in step with edits made in PageInterviewerCareer. The add button opens the editor with no
 * career. A row opens it with its own Career through a Handler message whose what is 100. Both
 * launches use request code 100. onActivityResult applies the returned add, update or remove to
 * the local list and rebuilds the rows. Leaving, by the back button or by system back, returns the
 * whole list as the result.
 */
package cn.ixnoro.job;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import cn.ixnoro.job.model.Career;
import cn.ixnoro.job.widget.ItemCareer;

import java.util.ArrayList;

/**
 * 面试官的工作经历列表
 *
 */
public class PageInterviewerCareerList extends BaseActivity {
    
    private View backButton;
    private View addButton;
    private LinearLayout listLayout;
    
    /**
     * The list is null when the launching intent has no "careerList" extra. showCareers and the
     * add branch both handle that.
     */
    private ArrayList<Career> careers;
    
    private Handler handler;
    
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.page_interviewer_career_list_back:
                    PageInterviewerCareerList.this.onBackPressed();
                    break;
                    
                case R.id.page_interviewer_career_list_add:
                    Intent intent = new Intent(PageInterviewerCareerList.this, PageInterviewerCareer.class);
                    startActivityForResult(intent, 100);
                    break;
            }
            
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_interviewer_career_list);
        
        backButton = findViewById(R.id.page_interviewer_career_list_back);
        addButton = findViewById(R.id.page_interviewer_career_list_add);
        listLayout = (LinearLayout) findViewById(R.id.page_interviewer_career_list_main);
        
        backButton.setOnClickListener(clickListener);
        addButton.setOnClickListener(clickListener);
        
        // Each ItemCareer gets this handler, which passes its messages to CareerResultHandler. The
        // handler is built on the main thread, so messages are handled there.
        handler = new Handler(new CareerResultHandler());
        
        Bundle bundle = getIntent().getExtras();
        careers = (ArrayList<Career>) bundle.getSerializable("careerList");
        
        showCareers();
    }
    
    /**
     * Removes every row and recreates one ItemCareer per entry, in list order, each time the list
     * changes.
     */
    private void showCareers() {
        listLayout.removeAllViews();
        if (careers != null && careers.size() > 0) {
            for (Career career : careers) {
                ItemCareer item = new ItemCareer(this);
                item.setCareer(career, handler);
                listLayout.addView(item);
            }
        }
    }
    
    /**
     * Always returns RESULT_OK with the current list, even when nothing changed, so the caller can
     * replace its copy. The back button routes through here too.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("careerList", careers);
        setResult(RESULT_OK, intent);
        finish();
    }
    
    /**
     * Only results for request code 100 with RESULT_OK are applied. Entries are matched by
     * mCareerId, and the first match wins. A new entry goes in at index 0, so it appears first. A
     * remove or update with no matching id leaves the list unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || requestCode != 100) {
            return;
        }
        
        String opt = data.getStringExtra("opt");
        Career career = (Career) data.getSerializableExtra("career");
        if (opt.equals("remove")) {
            int index = -1;
            int careerSize = careers.size();
            for (int i = 0; i < careerSize; i++) {
                Career tmp = careers.get(i);
                if (tmp.mCareerId == career.mCareerId) {
                    index = i;
                    break;
                }
            }
            if (index > -1) {
                this.careers.remove(index);
            }
        } else if (opt.equals("add")) {
            if (careers == null) {
                careers = new ArrayList<Career>();
            }
            this.careers.add(0, career);
            
        } else if (opt.equals("update")) {
            int index = -1;
            int careerSize = careers.size();
            for (int i = 0; i < careerSize; i++) {
                Career tmp = careers.get(i);
                if (tmp.mCareerId == career.mCareerId) {
                    index = i;
                    break;
                }
            }
            if (index > -1) {
                this.careers.set(index, career);
            }
        }
        
        showCareers();
    }

    /**
     * Expects what 100 with a Career in obj and opens the editor for it. Returning false lets the
     * Handler's own handleMessage run as well, which does nothing for a plain Handler.
     */
    private class CareerResultHandler implements Handler.Callback {
        
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    Career career = (Career) msg.obj;
                    Intent intent = new Intent(PageInterviewerCareerList.this, PageInterviewerCareer.class);
                    intent.putExtra("career", career);
                    startActivityForResult(intent, 100);
                    break;
            }
            return false;
        }
        
    }
}
