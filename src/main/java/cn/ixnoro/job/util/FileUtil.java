/*
 * Deletes a file by path if it exists; whether the deletion succeeds is ignored.
 */
package cn.ixnoro.job.util;

import java.io.File;

public class FileUtil {

    private final static String TAG = FileUtil.class.getSimpleName();

    public static void deleteFile(String fullName) {
        File file = new File(fullName);
        if (file.exists()) {
            file.delete();
        }
    }
}
