/*
 * Asks for a job name and returns it to the caller with RESULT_OK under customName, unless the
 * field is blank. The back view closes the page with no result.
 */
package cn.ixnoro.job;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.gc.materialdesign.views.ButtonRectangle;

//用户自定义职位名称页面
public class PageEditJobCustomName extends BaseActivity {

    //点击事件
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.page_edit_job_custom_name_back:
                    finish();
                    break;
                case R.id.page_edit_job_custom_name_save:
                    saveCustomName();
                    break;
            }
        }
    };

    private View backView;
    private EditText nameInput;
    private ButtonRectangle saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_edit_job_custom_name);

        backView = findViewById(R.id.page_edit_job_custom_name_back);
        nameInput = (EditText) findViewById(R.id.page_edit_job_custom_name_input);
        saveButton = (ButtonRectangle) findViewById(R.id.page_edit_job_custom_name_save);

        backView.setOnClickListener(clickListener);
        saveButton.setOnClickListener(clickListener);
    }

    //用户自定义职称值的解析 显示tip不通过    
    private void saveCustomName() {
        String nameStr = nameInput.getText().toString();
        // Removes only plain spaces, and only for the blank check. Three spaces are rejected with
        // a tip, while " Cook " passes and is returned as typed, spaces included, because nameStr
        // is what goes into the Intent.
        String name = nameStr.replaceAll(" ", "");
        if (TextUtils.isEmpty(name)) {
            showToast(R.string.interviewer_edit_job_info_custom_name_tip);
        } else {
            Intent intent = new Intent();
            intent.putExtra("customName", nameStr);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
