/*
 * Downloads an APK through the system download manager into external storage. The file is named
 * from the URL, and the download id is recorded with its path; if setting up the download throws,
 * the URL is opened with a view intent instead.
 */
package cn.ixnoro.job.util;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import cn.ixnoro.job.JobApplication;
import cn.ixnoro.job.R;
import cn.ixnoro.job.category.JobRepository;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DownloadUtil {
    private static final String TAG = DownloadUtil.class.getSimpleName();

    /**
     * The greedy leading .* makes group 1 start at the last Job that still reaches .apk, so
     * .../files/Job_2.1.apk?x=1 gives Job_2.1.apk; no match returns an empty string.
     */
    public static String extractApkName(String fullPath) {
        String s = "";

        if (!TextUtils.isEmpty(fullPath)) {
            try {
                String REx = ".*(Job(.*)\\.apk).*";
                Pattern p = Pattern.compile(REx);
                Matcher m = p.matcher(fullPath);
                if (m.matches()) {
                    s = m.group(1);
                }
            } catch (Exception ex) {
                LogUtil.log(TAG, ex.toString(), ex);
            }
        }
        return s;
    }

    public static void installApk(Context context, String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // This flag is needed because the context may not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    public static void downloadApk(Context context, String url) {
        if (!TextUtils.isEmpty(url)) {
            try {
                Uri uri = Uri.parse(url);
                String fileName = extractApkName(url);
                DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                DownloadManager.Request request = new DownloadManager.Request(uri);
                request.setTitle(context.getString(R.string.download_downloading));

                // Without storage nothing is queued, and only a toast is shown.
                if (JobApplication.isStorageAvailable()) {
                    String filePath = Environment.getExternalStorageDirectory().getAbsolutePath();
                    String downloadFile = filePath + File.separator + fileName;
                    // Removes any file left at the destination by an earlier download with the
                    // same name.
                    FileUtil.deleteFile(downloadFile);
                    Uri fileUri = Uri.parse("file://" + filePath + File.separator + fileName);
                    request.setDestinationUri(fileUri);
                    long downloadId = downloadManager.enqueue(request);
                    // Stores the local path under the download id, written as a string.
                    JobRepository.getInstance().saveDownloadInfo(String.valueOf(downloadId), downloadFile);
                } else {
                    Toast.makeText(context, R.string.download_sdcard_error, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ex) {
                // Any failure while preparing or queuing the download falls back to opening the
                // remote URL directly.
                LogUtil.log(TAG, ex.toString(), ex);
                installApk(context, url);
            }
        }
    }
}
