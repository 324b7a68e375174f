/*
 * Base fragment that gives subclasses short toasts, one progress dialog reused across loading
 * calls, and analytics page start and end events. The analytics events are tied to resume and
 * pause and named after the runtime subclass.
 */
package cn.ixnoro.job.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import cn.ixnoro.job.JobApplication;

import com.umeng.analytics.MobclickAgent;

public abstract class BaseFragment extends Fragment {

    private ProgressDialog progressDialog;

    protected void showToast(int id) {
        // Uses the application context from JobApplication instead of the activity.
        Toast.makeText(JobApplication.getInstance(), id, Toast.LENGTH_SHORT).show();
    }

    protected void showToast(String message) {
        Toast.makeText(JobApplication.getInstance(), message, Toast.LENGTH_SHORT).show();
    }

    protected void showLoading(String message) {
        if (progressDialog == null) {
            // Built from getActivity on first use, so the fragment must be attached then; later
            // calls only change the message.
            progressDialog = new ProgressDialog(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    protected void dismissLoading() {
        // Any exception thrown while dismissing is swallowed.
        try {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        } catch (Exception e) {
            // ignore
        }
    }

    public void onPause() {
        super.onPause();
        // The page name is the subclass's simple name, for example
        // ApplicantInterviewRecordFragment.
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }


}
