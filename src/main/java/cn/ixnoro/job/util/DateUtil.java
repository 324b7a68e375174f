/*
 * Formats and parses dates with a pattern; a null date becomes an empty string, and an empty or
 * unparseable string becomes null.
 */
package cn.ixnoro.job.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    private static final String TAG = DateUtil.class.getSimpleName();

    public static String format2(Date date, String pattern) {
        // Builds a new formatter on each call, using the default locale and time zone.
        String str = (date == null) ? "" : new SimpleDateFormat(pattern).format(date);
        return str;
    }

    public static Date parse2(String strDate, String pattern) {
        Date date = null;
        try {
            if (!TextUtils.isEmpty(strDate)) {
                date = new SimpleDateFormat(pattern).parse(strDate);
            }
        } catch (ParseException e) {
            LogUtil.log(TAG, "Date parse Exception ", e);
        }
        return date;
    }
}
