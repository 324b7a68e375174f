/*
 * Shows four job categories. Tapping one records its number, 1 to 4, and opens
 * PageEditJobCustomName to ask for a name. When that page returns OK, this page returns the number
 * and the name to its own caller and closes; the back view closes it with no result.
 */
package cn.ixnoro.job;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * 工种职业选择 
 */
public class PageEditJobChooseCate extends BaseActivity {

    //记录用户自定义的cateId和name
    private int selectedCateId;
    /**
     * Name text received from PageEditJobCustomName, used only to build the result Intent.
     */
    private String customName;
    
    private View backView;
    private View cate1View;
    private View cate2View;
    private View cate3View;
    private View cate4View;

    //click事件
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each category sets selectedCateId before launching the name page, because
            // onActivityResult reads it after the name page returns.
            switch (v.getId()) {
                case R.id.page_edit_job_choose_cate_back:
                    PageEditJobChooseCate.this.finish();
                    break;
                case R.id.page_edit_job_choose_cate1:
                    selectedCateId = 1;
                    openCustomName();
                    break;
                case R.id.page_edit_job_choose_cate2:
                    selectedCateId = 2;
                    openCustomName();
                    break;
                case R.id.page_edit_job_choose_cate3:
                    selectedCateId = 3;
                    openCustomName();
                    break;
                case R.id.page_edit_job_choose_cate4:
                    selectedCateId = 4;
                    openCustomName();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_edit_job_choose_cate);

        //initial the views
        backView = findViewById(R.id.page_edit_job_choose_cate_back);
        cate1View = findViewById(R.id.page_edit_job_choose_cate1);
        cate2View = findViewById(R.id.page_edit_job_choose_cate2);
        cate3View = findViewById(R.id.page_edit_job_choose_cate3);
        cate4View = findViewById(R.id.page_edit_job_choose_cate4);

        backView.setOnClickListener(clickListener);
        cate1View.setOnClickListener(clickListener);
        cate2View.setOnClickListener(clickListener);
        cate3View.setOnClickListener(clickListener);
        cate4View.setOnClickListener(clickListener);
    }

    //获得用户自定义的职位的名字和cateId
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // 100 must match the request code used in openCustomName. Any other result,
            // including a cancel, leaves this page open and keeps the last id until the next tap
            // overwrites it.
            if (requestCode == 100) {
                customName = data.getStringExtra("customName");

                // The result carries the category number as an int under cateId and the name under
                // customName.
                Intent in = new Intent();
                in.putExtra("cateId", selectedCateId);
                in.putExtra("customName", customName);
                setResult(RESULT_OK, in);
                finish();
            }
        }
    }

    //进入自定义页面 
    private void openCustomName() {
        // Request code 100 is the value onActivityResult checks for.
        Intent intent = new Intent(this, PageEditJobCustomName.class);
        startActivityForResult(intent, 100);
    }
}
