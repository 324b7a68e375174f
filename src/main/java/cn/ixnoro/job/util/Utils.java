/*
 * Static helpers shared across the app for networking, system services, display text and sharing.
 * On the request side, buildCommonParams stamps every call with device data and the stored token.
 * handleResponse then turns the server JSON into an ApiResult and saves the returned token, so the
 * next buildCommonParams call sends it. It can instead force a logout or show a blocking dialog,
 * which close pages through the broadcasts built by sendBroadcast2. The remaining methods map
 * server integer or string codes to localized labels through getString2, format countdowns and
 * dates, and build WeChat share requests.
 */
package cn.ixnoro.job.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import cn.ixnoro.job.JobApplication;
import cn.ixnoro.job.PageLoginEntry;
import cn.ixnoro.job.R;
import cn.ixnoro.job.api.ApiResult;
import cn.ixnoro.job.api.JsonHelper;
import cn.ixnoro.job.api.RequestParams;
import cn.ixnoro.job.event.AppConfig;
import cn.ixnoro.job.event.Preferences;

import com.gc.materialdesign.widgets.Dialog;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class Utils {

    /**
     * Hashes the raw bytes in one pass. It returns null instead of throwing when the runtime has
     * no MD5 provider, so callers must handle a null result.
     */
    public static byte[] md5(byte[] in) {
        byte[] digest = null;

        try {

            final MessageDigest md = MessageDigest.getInstance("MD5");

            md.update(in);
            digest = md.digest();

        } catch (NoSuchAlgorithmException nsae) {

        }
        return digest;
    }

    /**
     * Produces the 32-character lowercase hex form of the MD5 of the string's bytes in the
     * platform default charset. It returns null only if MD5 is unavailable.
     */
    public static String md5Hex(String msg) {

        String result = null;

        try {

            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] messageDigest = digest.digest(msg.getBytes());

            // Signum 1 keeps the digest positive, so a high first byte does not produce a leading
            // minus sign in the hex text.
            BigInteger number = new BigInteger(1, messageDigest);

            result = number.toString(16);
            // BigInteger drops leading zero nibbles. A digest that begins with byte 0x0f prints as
            // 31 characters, so one "0" is prepended to restore the fixed width of 32.
            while (result.length() < 32) {
                result = "0" + result;
            }

        } catch (NoSuchAlgorithmException nsae) {

        }

        return result;
    }

    /**
     * Builds the parameter set that every API request starts from. The token is read fresh from
     * Preferences on each call, so a token saved by handleResponse is picked up by the very next
     * request.
     */
    public static RequestParams buildCommonParams() {
        RequestParams params = new RequestParams();

        params.put("imei", AppConfig.getInstance().getImei());
        params.put("ct", 2);
        params.put("version", AppConfig.getInstance().getAppVersion());
        params.put("sdk", android.os.Build.VERSION.SDK_INT);
        params.put("model", android.os.Build.MODEL);
        params.put("market", JobApplication.getInstance().getString(R.string.market_channel));
        params.put("token", Preferences.getToken());
        return params;
    }

    /**
     * Converts using the default display's density and rounds to the nearest pixel. For example,
     * 16 dp at density 2.0 gives 32 px, and 5 dp at density 1.5 gives 7.5, which rounds to 8.
     */
    public static int dpToPx(int dp) {
        return Math.round(dp * getDisplayMetrics2().density);
    }

    /**
     * Queries the application-wide WindowManager, so it works without an Activity. The metrics are
     * refetched on every call rather than cached.
     */
    private static DisplayMetrics getDisplayMetrics2() {
        WindowManager wm = (WindowManager) JobApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    /**
     * Central dispatcher for API replies. Code 103 clears user data and forces a logout. Code 104
     * shows the non-cancelable dialog built from the apk_piracy strings. Both of these return
     * null. Any other code returns a populated ApiResult, so callers must treat null as already
     * handled.
     */
    public static ApiResult handleResponse(Activity activity, JSONObject json) {
        int resultCode = JsonHelper.getInt(json, "resultCode");
        String message = JsonHelper.getString(json, "message");
        JSONObject data = JsonHelper.getObject(json, "data");
        String token = JsonHelper.getString(json,"token");

        if (resultCode == 103) { //账号在其它地方登录
            // The AppConfig flag makes the logout run once. While the flag stays set, further 103
            // replies only return null, so parallel requests cannot open several login pages.
            if (!AppConfig.getInstance().isHasHandleLogout()) {
                Preferences.clearUserData();
                forceLogout(activity);
                AppConfig.getInstance().setHasHandleLogout(true);
            }
        } else if (resultCode == 104) { //盗版
            // Same once-only guard for the 104 dialog, so concurrent failing requests do not stack
            // several dialogs.
            if (!AppConfig.getInstance().isHasHandlerPiracy()) {
                showPiracyDialog(activity);
                AppConfig.getInstance().setHasHandlerPiracy(true);
            }
        } else {
            ApiResult result = new ApiResult();
            result.setResultCode(resultCode);
            result.setJsonData(data);
            result.setMessage(message);
            // The token is overwritten only on the normal path. It is stored even when the JSON
            // lacks it, in which case whatever JsonHelper.getString returns for a missing key is
            // saved.
            Preferences.setToken(token);
            return result;
        }

        return null;
    }

    /**
     * Opens the login page first and then broadcasts, so every page listening for PAGE_FINISH
     * closes and LOGOUT listeners reset their state. The calling activity is still alive when
     * startActivity runs.
     */
    private static void forceLogout(Activity activity) {
        Toast.makeText(activity, R.string.relogin, Toast.LENGTH_SHORT).show();

        Intent intent = new Intent(activity, PageLoginEntry.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        activity.startActivity(intent);

        //finish all pages
        Utils.sendBroadcast2("cn.ixnoro.job.intent.action.PAGE_FINISH");
        //logout
        Utils.sendBroadcast2("cn.ixnoro.job.intent.action.LOGOUT");
    }

    /**
     * Wraps a broadcast Intent in a PendingIntent for AlarmManager. Extras use the same key/value
     * pairing rules as sendBroadcast2. FLAG_UPDATE_CURRENT replaces the extras of an existing
     * matching PendingIntent instead of keeping the old ones.
     */
    private static PendingIntent createBroadcast(Context context, String action, Class clazz,
                                                 int requestCode, Object... params) {
        Intent intent = new Intent(action);

        if (clazz != null) {
            intent.setClass(context, clazz);
        }

        if (params.length > 0) {
            Object v;
            // params must alternate key, value. With an odd count, params[i + 1] throws
            // ArrayIndexOutOfBoundsException on the last key.
            for (int i = 0; i < params.length; i += 2) {
                v = params[i + 1];

                if (v == null) {
                    continue;
                }

                String key = String.valueOf(params[i]);

                // String, Integer, Boolean and Long are tested before Serializable because they
                // are Serializable too, and the typed putExtra overloads keep them readable with
                // getIntExtra and similar calls. Values of any other type are dropped silently.
                if (v instanceof String) {
                    intent.putExtra(key, (String) v);
                } else if (v instanceof Integer) {
                    intent.putExtra(key, (Integer) v);
                } else if (v instanceof Boolean) {
                    intent.putExtra(key, (Boolean) v);
                } else if (v instanceof Long) {
                    intent.putExtra(key, (Long) v);
                } else if (v instanceof java.io.Serializable) {
                    intent.putExtra(key, (java.io.Serializable) v);
                } else if (v instanceof Parcelable) {
                    intent.putExtra(key, (Parcelable) v);
                }

            }
        }

        PendingIntent pi = PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        return pi;
    }

    /**
     * Registers a repeating wall-clock alarm that wakes the device. triggerAt is milliseconds
     * since the epoch and interval is in milliseconds. A later call with the same action, class
     * and request code replaces the earlier alarm.
     */
    public static void scheduleAlarm(String action, Class clazz, int requestCode,
                                     long triggerAt, long interval, Object... params) {
        PendingIntent pi = createBroadcast(JobApplication.getInstance(), action, clazz, requestCode, params);
        AlarmManager am = (AlarmManager) JobApplication.getInstance().getSystemService(
                Context.ALARM_SERVICE);
        am.setRepeating(AlarmManager.RTC_WAKEUP, triggerAt, interval, pi);
    }

    /**
     * Rebuilds an Intent with the same action, class and request code as scheduleAlarm.
     * PendingIntent matching ignores extras, so this finds and cancels the scheduled alarm without
     * repeating its parameters.
     */
    public static void cancelAlarm(String action, Class clazz, int requestCode) {
        Intent intent = new Intent(action);
        if (clazz != null) {
            intent.setClass(JobApplication.getInstance(), clazz);
        }
        PendingIntent pi = PendingIntent.getBroadcast(JobApplication.getInstance(), requestCode,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) JobApplication.getInstance().getSystemService(
                Context.ALARM_SERVICE);
        am.cancel(pi);
    }

    /**
     * Sends an app-wide broadcast through the Application context, so it works from any caller.
     * Extras follow the same alternating key/value rule and type order as createBroadcast.
     */
    public static void sendBroadcast2(String action, Object... params) {
        Intent intent = new Intent(action);

        if (params.length > 0) {
            Object v;
            for (int i = 0; i < params.length; i += 2) {
                v = params[i + 1];

                if (v == null) {
                    continue;
                }

                String key = String.valueOf(params[i]);

                if (v instanceof String) {
                    intent.putExtra(key, (String) v);
                } else if (v instanceof Integer) {
                    intent.putExtra(key, (Integer) v);
                } else if (v instanceof Boolean) {
                    intent.putExtra(key, (Boolean) v);
                } else if (v instanceof Long) {
                    intent.putExtra(key, (Long) v);
                } else if (v instanceof java.io.Serializable) {
                    intent.putExtra(key, (java.io.Serializable) v);
                } else if (v instanceof Parcelable) {
                    intent.putExtra(key, (Parcelable) v);
                }
            }
        }

        JobApplication.getInstance().sendBroadcast(intent);
    }

    /**
     * Any failure, such as no app able to view the URI, is caught and reported with a toast.
     * Because no FLAG_ACTIVITY_NEW_TASK is set, a non-Activity context that raises an exception
     * also ends up in that toast.
     */
    public static void openUrl(Context context, String url) {
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        } catch (Exception e) {
            String tip = context.getString(R.string.webview_open_failure);
            Toast.makeText(context, tip, Toast.LENGTH_SHORT).show();
        }
    }

    public static void copyToClipboard(String text) {
        try {
            ClipboardManager clip = (ClipboardManager) JobApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
            // The text is used both as the clip label and as its content.
            ClipData cd = ClipData.newPlainText(text, text);
            clip.setPrimaryClip(cd);
        } catch (Exception e) {
            LogUtil.log("Utils", e.toString(), e);
        }
    }

    /**
     * 功能：获取应用签名的MD5
     * 返回：失败时返回null
     */
    public static String getSignatureMd5() {
        try {
            // Parses the app's own installed APK through the hidden PackageParser, reached by
            // reflection because it is not public API. It then fills in the certificates and
            // hashes the first signature with md5Hex. Any reflection or parsing failure is logged
            // and yields null.
            String sourceDir = JobApplication.getInstance().getApplicationInfo().publicSourceDir;
            Class pkgParserCls = Class.forName("android.content.pm.PackageParser");

            Object packageParser = newPackageParser(pkgParserCls);
            Object pkg = parsePackage(JobApplication.getInstance(), pkgParserCls, packageParser, sourceDir);

            Method method = pkgParserCls.getMethod("collectCertificates", new Class[] {
                    Class.forName("android.content.pm.PackageParser$Package"), Integer.TYPE
            });
            // collectCertificates must run before mSignatures is read, because parsing alone
            // leaves the signature field unfilled.
            method.invoke(packageParser, pkg, PackageManager.GET_SIGNATURES);

            Class packageCls = pkg.getClass();
            Field field = packageCls.getField("mSignatures");
            Signature[] signatures = (Signature[]) field.get(pkg);
            Signature signature = signatures.length > 0 ? signatures[0] : null;

            return signature != null ? md5Hex(signature.toCharsString()) : null;
        } catch (Exception e) {
            Log.e("Utils", e.toString(), e);
        }
        return null;
    }

    /**
     * The PackageParser constructor signature differs by API level: no arguments from SDK 21 on,
     * and a single String before that.
     */
    private static Object newPackageParser(Class cls) throws Exception {
        return Build.VERSION.SDK_INT >= 21 ?
                cls.getConstructor(new Class[0]).newInstance(new Object[0]) :
                cls.getConstructor(new Class[]{String.class}).newInstance(new Object[]{""});
    }

    /**
     * parsePackage likewise changed signature at SDK 21. The older form also needs a second String
     * argument, passed as null, and the context's DisplayMetrics.
     */
    private static Object parsePackage(Context context, Class cls, Object instance, String path) throws Exception {
        if (Build.VERSION.SDK_INT >= 21) {
            Method method = cls.getMethod("parsePackage", new Class[] {File.class, Integer.TYPE});
            return method.invoke(instance, new Object[] { new File(path), 4 });
        } else {
            Method method = cls.getMethod("parsePackage", new Class[] {File.class, String.class, DisplayMetrics.class, Integer.TYPE});
            return method.invoke(instance, new Object[] { new File(path), null, context.getResources().getDisplayMetrics(), 4 });
        }
    }

    /**
     * The dialog cannot be dismissed with Back, so the user must pick a button. Both buttons
     * finish the current activity and broadcast PAGE_FINISH to close the other pages. Accept opens
     * a download page first.
     */
    private static void showPiracyDialog(final Activity activity) {
        Dialog dialog = new Dialog(activity, activity.getString(R.string.app_name),
                activity.getString(R.string.apk_piracy_alert_tip));
        dialog.setAcceptText(activity.getString(R.string.apk_piracy_download));
        dialog.setCancelText(activity.getString(R.string.cancel));
        dialog.setCancelable(false);
        dialog.setOnAcceptButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //打开下载页面
                openUrl(activity, "http://www.jobsite.example/download/download_job.html");
                //关闭当前页面
                activity.finish();
                // Finishing only the host activity would leave other pages open, so the broadcast
                // reaches them too.
                Utils.sendBroadcast2("cn.ixnoro.job.intent.action.PAGE_FINISH");
            }
        });

        dialog.setOnCancelButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
                Utils.sendBroadcast2("cn.ixnoro.job.intent.action.PAGE_FINISH");
            }
        });

        dialog.show();
    }

    /**
     * Scans every installed package with a case-insensitive name comparison and stops at the first
     * match. An empty list returns false.
     */
    public static boolean isPackageInstalled(String packageName) {
        boolean isInstalled = false;
        PackageManager packageManager = JobApplication.getInstance().getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        for (PackageInfo pi : pinfo) {
            if (pi.packageName.equalsIgnoreCase(packageName)) {
                isInstalled = true;
                break;
            }
        }

        return isInstalled;
    }

    /**
     * Resolves the package's launcher Intent and starts it in the given context.
     */
    public static void launchApp(Context context, String packageName) {
        PackageManager packageManager = JobApplication.getInstance().getPackageManager();
        // open the specific apk
        Intent skype = packageManager.getLaunchIntentForPackage(packageName);
        context.startActivity(skype);
    }

    /**
     * Tries the store's details page for the QQ package first. NEW_TASK allows a non-Activity
     * context. When no store app handles the URI, the exception falls back to opening the web page
     * through openUrl.
     */
    public static void openQqMarket(Context context) {
        try {
            Uri marketUri = Uri.parse("market://details?id=com.tencent.mobileqq");
            Intent intent = new Intent(Intent.ACTION_VIEW, marketUri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            openUrl(context, "http://im.qq.com/mobileqq/");
        }
    }

    /**
     * Returns a map with key "type" and, when time remains, key "msg". For example, 20 minutes
     * left gives type 0 and "00:20:00", and 2 days 3 hours left gives type 1 with the day, hour
     * and minute text.
     */
    public static HashMap<String, Object> getInterviewCountdown(long interviewTime) {
        HashMap<String, Object> result = new HashMap<String, Object>();

        long offsetTime = interviewTime - System.currentTimeMillis();

        if (offsetTime <= 0) {
            //时间到了
            result.put("type", -1);
        } else {
            // The 30-minute threshold is 1,800,000 ms. Exactly 30 minutes left already takes the
            // long format.
            if (offsetTime - 60L * 30 * 1000 < 0) {
                //快要时间到：距离面试时间小于30分钟
                result.put("type", 0);
                result.put("msg", formatCountdownShort(offsetTime));
            } else {
                //距离面试时间大于30分钟
                result.put("type", 1);
                result.put("msg", formatCountdownLong(offsetTime));
            }
        }

        return result;
    }

    /**
     * 格式化小时，分 秒
     *
     * @param offsetTime
     */
    public static String formatCountdownShort(long offsetTime) {
        StringBuffer sbuffer = new StringBuffer();

        sbuffer.append("00:");

        // Whole minutes are truncated. Leftover milliseconds below a full second are discarded
        // when the seconds are computed.
        long min = offsetTime / (60 * 1000);
        if (min > 9) {
            sbuffer.append(min).append(":");
        } else if (min > 0) {
            sbuffer.append("0").append(min).append(":");
        } else {
            sbuffer.append("00:");
        }

        long rest = offsetTime - min * 60 * 1000;
        long second = rest / 1000;
        if (second > 9) {
            sbuffer.append(second);
        } else if (second > 0) {
            sbuffer.append("0").append(second);
        } else {
            sbuffer.append("00");
        }

        return sbuffer.toString();
    }

    /**
     * 格式化天 小时 分钟
     *
     * @param offsetTime
     */
    public static String formatCountdownLong(long offsetTime) {
        StringBuffer sbuffer = new StringBuffer();

        // 天
        long day = offsetTime / (24 * 60 * 60 * 1000);
        sbuffer.append(day).append(JobApplication.getInstance().getString(R.string.day));

        // 小时
        long hourTime = offsetTime % (24 * 60 * 60 * 1000);
        long hour = hourTime / (60 * 60 * 1000);
        sbuffer.append(hour).append(JobApplication.getInstance().getString(R.string.hour));

        // 分钟
        long minTime = hourTime % (60 * 60 * 1000);
        long min = minTime / (60 * 1000);
        sbuffer.append(min).append(JobApplication.getInstance().getString(R.string.min));

        return sbuffer.toString();
    }

    /**
     * Hiding needs the window token of a view that is attached to the window holding focus.
     */
    public static void hideKeyboard(Context cxt, View view) {
        InputMethodManager imm = (InputMethodManager) cxt.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Resolves through the Application's resources, so labels follow the app locale without
     * needing an Activity.
     */
    public static String getString2(int resId) {
        return JobApplication.getInstance().getResources().getString(resId);
    }

    /**
     * Maps 1 and 2 to the gender labels. Any other code, including 0, gives an empty string.
     */
    public static String genderText(int gender) {
        String text;

        switch (gender) {
            case 1:
                text = getString2(R.string.gender_male);
                break;
            case 2:
                text = getString2(R.string.gender_female);
                break;
            default:
                text = "";
                break;
        }

        return text;
    }

    /**
     * Education codes 1 to 4 map to their labels. Any other code gives an empty string.
     */
    public static String educationText(int education) {
        String text;

        switch (education) {
            case 1:
                text = getString2(R.string.education_dz);
                break;
            case 2:
                text = getString2(R.string.education_bk);
                break;
            case 3:
                text = getString2(R.string.education_ss);
                break;
            case 4:
                text = getString2(R.string.education_bs);
                break;
            default:
                text = "";
                break;
        }

        return text;
    }

    /**
     * The server codes are matched literally as written here. Anything else gives an empty string.
     */
    public static String workYearText(int workYear) {
        String text;

        switch (workYear) {
            case 0:
                text = getString2(R.string.wy_0);
                break;
            case 1:
                text = getString2(R.string.wy_1);
                break;
            case 2:
                text = getString2(R.string.wy_2);
                break;
            case 35:
                text = getString2(R.string.wy_35);
                break;
            case 57:
                text = getString2(R.string.wy_57);
                break;
            case 710:
                text = getString2(R.string.wy_710);
                break;
            case 1000:
                text = getString2(R.string.wy_1000);
                break;
            default:
                text = "";
                break;
        }

        return text;
    }

    /**
     * Zero uses the fixed wy_less_one label. Any other value, negatives included, is formatted
     * into the new_wy template as its argument.
     */
    public static String workYearLabel(int workYear) {
        String text = "";

        if (workYear == 0) {
            text = getString2(R.string.wy_less_one);
        } else {
            text = JobApplication.getInstance().getResources().getString(R.string.new_wy, workYear);
        }

        return text;
    }

    /**
     * City codes 1 to 10 map to their labels. Code 6 is the generic city_other label, not a
     * specific city, and unknown codes give an empty string.
     */
    public static String cityName(int city) {
        String cityName;

        switch (city) {
            case 1:
                cityName = Utils.getString2(R.string.city_sh);
                break;
            case 2:
                cityName = Utils.getString2(R.string.city_bj);
                break;
            case 3:
                cityName = Utils.getString2(R.string.city_hz);
                break;
            case 4:
                cityName = Utils.getString2(R.string.city_sz);
                break;
            case 5:
                cityName = Utils.getString2(R.string.city_gz);
                break;
            case 6:
                cityName = Utils.getString2(R.string.city_other);
                break;
            case 7:
                cityName = Utils.getString2(R.string.city_chengdu);
                break;
            case 8:
                cityName = Utils.getString2(R.string.city_wuhan);
                break;
            case 9:
                cityName = Utils.getString2(R.string.city_nanjing);
                break;
            case 10:
                cityName = Utils.getString2(R.string.city_zhuhai);
                break;
            default:
                cityName = "";
                break;
        }

        return cityName;
    }

    /**
     * Salary bracket codes 1 to 6 map to their range labels. Unknown codes give an empty string.
     */
    public static String salaryText(int salary) {
        String text;

        switch (salary) {
            case 1:
                text = getString2(R.string.salary_7k);
                break;
            case 2:
                text = getString2(R.string.salary_7k_15k);
                break;
            case 3:
                text = getString2(R.string.salary_10k_20k);
                break;
            case 4:
                text = getString2(R.string.salary_15k_30k);
                break;
            case 5:
                text = getString2(R.string.salary_30k_50k);
                break;
            case 6:
                text = getString2(R.string.salary_50k);
                break;
            default:
                text = "";
                break;
        }

        return text;
    }

    /**
     * Company size codes 1 to 6 map to headcount labels. Unknown codes give an empty string.
     */
    public static String companySizeText(int count) {
        String text;

        switch (count) {
            case 1:
                text = getString2(R.string.people_20);
                break;
            case 2:
                text = getString2(R.string.people_99);
                break;
            case 3:
                text = getString2(R.string.people_499);
                break;
            case 4:
                text = getString2(R.string.people_999);
                break;
            case 5:
                text = getString2(R.string.people_9999);
                break;
            case 6:
                text = getString2(R.string.people_10000);
                break;
            default:
                text = "";
                break;
        }

        return text;
    }

    /**
     * Prefers a job/img folder on external storage when JobApplication reports it available, and
     * otherwise uses img under internal files. The folder is created if it does not exist yet.
     */
    public static File getImageCacheDir() {
        File cacheFile = null;

        if (JobApplication.isStorageAvailable()) {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath();
            path = path + File.separator + "job";
            cacheFile = new File(path, "img");
        } else {
            cacheFile = new File(JobApplication.getInstance().getFilesDir(), "img");
        }

        if (!cacheFile.exists()) {
            cacheFile.mkdirs();
        }

        return cacheFile;
    }

    /**
     * days must not be null. The three presets match only these exact strings, so "5,1,2,3,4"
     * takes the per-day path. For example, "1,3" becomes week_1, a comma, then week_3.
     */
    public static String workDaysText(String days) {
        String text;

        if (days.equals("1,2,3,4,5,6,7")) {
            text = getString2(R.string.everyday);
        } else if (days.equals("1,2,3,4,5")) {
            text = getString2(R.string.workday);
        } else if (days.equals("6,7")) {
            text = getString2(R.string.weekend);
        } else {
            StringBuffer sbuffer = new StringBuffer();

            String[] item = days.split(",");
            for (int i = 0, size = item.length; i < size; i++) {
                if (item[i].equals("1")) {
                    sbuffer.append(getString2(R.string.week_1));
                } else if (item[i].equals("2")) {
                    sbuffer.append(getString2(R.string.week_2));
                } else if (item[i].equals("3")) {
                    sbuffer.append(getString2(R.string.week_3));
                } else if (item[i].equals("4")) {
                    sbuffer.append(getString2(R.string.week_4));
                } else if (item[i].equals("5")) {
                    sbuffer.append(getString2(R.string.week_5));
                } else if (item[i].equals("6")) {
                    sbuffer.append(getString2(R.string.week_6));
                } else if (item[i].equals("7")) {
                    sbuffer.append(getString2(R.string.week_7));
                }

                // A comma is added after every item but the last, even after an item that matched
                // no day.
                if (i != size - 1) {
                    sbuffer.append(",");
                }
            }

            text = sbuffer.toString();
        }

        return text;
    }

    /**
     * 格式化日期
     *
     * @param time
     */
    public static String formatRelativeDate(long time) {
        long now = System.currentTimeMillis();
        long offset = now - time;
        String value = null;

        if (offset <= 24 * 60 * 60 * 1000L) {
            //一天之内
            value = getString2(R.string.date_today);
        } else if (offset <= 3 * 24 * 60 * 60 * 1000L) {
            //三天之内
            value = getString2(R.string.date_three_day);
        } else if (offset <= 7 * 24 * 60 * 60 * 1000L) {
            //七天之内
            value = getString2(R.string.date_week);
        } else {
            value = getString2(R.string.date_month);
        }

        return value;
    }

    /**
     * 是否有SmartBar。若有smartBar 值为true，否则为false
     */
    public static boolean hasSmartBar() {
        boolean smartBar = false;
        try {
            // 通过反射查找Build.hasSmartBar()
            Method method = Build.class.getMethod("hasSmartBar");
            if (method != null) {
                smartBar = (Boolean) method.invoke(null);
            }
        } catch (Exception e) {
            smartBar = false;
        }

        return smartBar;
    }

    /**
     * 应用程序是否在后台
     */
    public static boolean isAppInBackground() {
        boolean isBackground = false;

        ActivityManager am = (ActivityManager) JobApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(JobApplication.getInstance().getPackageName())) {
                isBackground = true;
            }
        }

        return isBackground;
    }

    /**
     * 屏幕是否锁
     */
    public static boolean isScreenLocked() {
        KeyguardManager keyguardManager = (KeyguardManager) JobApplication.getInstance().getSystemService(Context.KEYGUARD_SERVICE);

        return keyguardManager.inKeyguardRestrictedInputMode();
    }

    /**
     * jobCode must not be null. Only the codes listed in this chain resolve to a template label,
     * and everything else gives an empty string.
     */
    public static String jobTemplateText(String jobCode) {
        return jobCode.equals("1001") ? Utils.getString2(R.string.job_template_1001) :
                jobCode.equals("1002") ? Utils.getString2(R.string.job_template_1002) :
                        jobCode.equals("1003") ? Utils.getString2(R.string.job_template_1003) :
                                jobCode.equals("1004") ? Utils.getString2(R.string.job_template_1004) :
                                        jobCode.equals("1005") ? Utils.getString2(R.string.job_template_1005) :
                                                jobCode.equals("1006") ? Utils.getString2(R.string.job_template_1006) :
                                                        jobCode.equals("1007") ? Utils.getString2(R.string.job_template_1007) :
                                                                jobCode.equals("1008") ? Utils.getString2(R.string.job_template_1008) :
                                                                        jobCode.equals("1009") ? Utils.getString2(R.string.job_template_1009) :
                                                                                jobCode.equals("1010") ? Utils.getString2(R.string.job_template_1010) :

                                                                                        jobCode.equals("2001") ? Utils.getString2(R.string.job_template_2001) :
                                                                                                jobCode.equals("2002") ? Utils.getString2(R.string.job_template_2002) :
                                                                                                        jobCode.equals("2003") ? Utils.getString2(R.string.job_template_2003) :
                                                                                                                jobCode.equals("2004") ? Utils.getString2(R.string.job_template_2004) :

                                                                                                                        jobCode.equals("3001") ? Utils.getString2(R.string.job_template_3001) :
                                                                                                                                jobCode.equals("3002") ? Utils.getString2(R.string.job_template_3002) :
                                                                                                                                        jobCode.equals("3003") ? Utils.getString2(R.string.job_template_3003) :
                                                                                                                                                jobCode.equals("3004") ? Utils.getString2(R.string.job_template_3004) :

                                                                                                                                                        jobCode.equals("4001") ? Utils.getString2(R.string.job_template_4001) :
                                                                                                                                                                jobCode.equals("4002") ? Utils.getString2(R.string.job_template_4002) :
                                                                                                                                                                        jobCode.equals("4003") ? Utils.getString2(R.string.job_template_4003) :
                                                                                                                                                                                jobCode.equals("4004") ? Utils.getString2(R.string.job_template_4004) :
                                                                                                                                                                                        jobCode.equals("4006") ? Utils.getString2(R.string.job_template_4006) :
                                                                                                                                                                                                jobCode.equals("4007") ? Utils.getString2(R.string.job_template_4007) :
                                                                                                                                                                                                        jobCode.equals("4008") ? Utils.getString2(R.string.job_template_4008) :
                                                                                                                                                                                                                jobCode.equals("4009") ? Utils.getString2(R.string.job_template_4009)
                                                                                                                                                                                                                        : "";

    }

    /**
     * PNG is lossless, so the quality argument has no effect. The bytes are copied out before the
     * optional recycle, and closing a ByteArrayOutputStream does nothing, so the close order is
     * harmless.
     */
    private static byte[] compressBitmap(Bitmap bmp, int quality, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, quality, output);
        byte[] result = output.toByteArray();

        if (needRecycle) {
            bmp.recycle();
        }

        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Appends the current millisecond count to the type, so "webpage" becomes "webpage" followed
     * by digits. Two calls within the same millisecond produce equal IDs.
     */
    private static String buildTransactionId(String type) {
        return type == null ? String.valueOf(System.currentTimeMillis()) :
                type + System.currentTimeMillis();
    }

    /**
     * Builds a WeChat SDK webpage share. The thumbnail is scaled to 150x150 and PNG-encoded, and
     * isTimeline chooses the timeline scene over a chat session. The caller's thumb bitmap is not
     * recycled.
     */
    public static SendMessageToWX.Req buildWechatShareReq(String url, Bitmap thumb,
                                                          String title, String desc,
                                                          boolean isTimeline) {
        WXWebpageObject webPage = new WXWebpageObject();
        webPage.webpageUrl = url;

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = webPage;
        msg.title = title;
        msg.description = desc;

        // With needRecycle true, the scaled copy is recycled right after encoding. If
        // createScaledBitmap returned the original bitmap because it was already 150x150, that
        // bitmap would be recycled too.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(thumb, 150, 150, true);
        byte[] thumbByte = compressBitmap(scaledBitmap, 100, true);
        msg.thumbData = thumbByte;

        SendMessageToWX.Req req = new SendMessageToWX.Req();

        req.transaction = buildTransactionId("webpage");
        req.message = msg;
        req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

        return req;
    }

}
