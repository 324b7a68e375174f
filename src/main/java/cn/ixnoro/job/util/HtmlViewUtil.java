/*
 * Shows server text that contains placeholders as HTML in a TextView and sends link taps to a
 * Handler instead of opening them. replaceTemplates swaps one kind of placeholder for an anchor
 * built from the extra JSON. setClickableHtml then parses the HTML and replaces each resulting
 * URLSpan with a CustomURLSpan, and that span posts the anchor's href as a message carrying the
 * caller's code. Some anchors have the fixed hrefs date and phone, which the handler and the link
 * colours can tell apart.
 */
package cn.ixnoro.job.util;

import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.ixnoro.job.api.JsonHelper;

import java.util.Date;
import java.util.regex.Matcher;

import org.json.JSONObject;

public class HtmlViewUtil {
    private static final String TAG = HtmlViewUtil.class.getSimpleName();

    /**
     * Empty content leaves the view untouched; invalid extInfo JSON or any other exception is
     * logged and stops the remaining steps.
     */
    public static void setClickableHtml(TextView view, String content, String extInfo, Handler handler, int messageCode) {
        if (!TextUtils.isEmpty(content)) {
            try {
                JSONObject json = new JSONObject(extInfo);
                content = replaceTemplates(content, json);
                view.setText(Html.fromHtml(content));
                // LinkMovementMethod is what lets the spans receive clicks.
                view.setMovementMethod(LinkMovementMethod.getInstance());
                CharSequence text = view.getText();
                if (text instanceof Spannable) {
                    int end = text.length();
                    Spannable sp = (Spannable) view.getText();
                    URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
                    SpannableStringBuilder style = new SpannableStringBuilder(text);
                    // The copy keeps the text but drops every span, so only the rebuilt link spans
                    // remain and any other HTML formatting is lost.
                    style.clearSpans();
                    for (URLSpan url : urls) {
                        CustomURLSpan span = new CustomURLSpan(url.getURL(), handler, messageCode);
                        // Each new span covers the same range as the URLSpan it replaces.
                        style.setSpan(span, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                    view.setText(style);
                }
            } catch (Exception ex) {
                Log.e(TAG, ex.toString(), ex);
            }
        }

    }

    /**
     * Handles at most one kind of placeholder, checked in the order enterprise, interviewer,
     * phone; {millisecond} is filled only inside the interviewer case.
     */
    private static String replaceTemplates(String content, JSONObject json) {
        if (json.has("enterprise")) {
            String replaceToken = "\\{enterprise\\}";
            JSONObject data = JsonHelper.getObject(json, "enterprise");
            String name = JsonHelper.getString(data, "name");
            int enterprisedId = JsonHelper.getInt(data, "enterpriseId");
            // For example, name Acme and id 12 give an anchor whose href is 12 and whose text is
            // Acme.
            StringBuffer value = new StringBuffer("<a href=\"");
            value.append(enterprisedId).append("\">");
            value.append(name).append("</a>");
            // quoteReplacement keeps any $ or backslash in the name literal inside replaceAll.
            content = content.replaceAll(replaceToken, Matcher.quoteReplacement(value.toString()));
        } else if (json.has("interviewer")) {
            String replaceInterviewer = "\\{interviewer\\}";
            JSONObject interviwer = JsonHelper.getObject(json, "interviewer");
            String name = JsonHelper.getString(interviwer, "name");
            int interviewId = JsonHelper.getInt(interviwer, "interviewerId");
            StringBuffer value = new StringBuffer("<a href=\"");
            // The href here is name#id, so the handler receives both parts in one string.
            value.append(name).append("#");
            value.append(interviewId).append("\">");
            value.append(name).append("</a>");
            content = content.replaceAll(replaceInterviewer, Matcher.quoteReplacement(value.toString()));
            if (json.has("millisecond")) {
                String replaceTime = "\\{millisecond\\}";
                long time = JsonHelper.getLong(json, "millisecond");
                // The milliseconds are shown as local date-time text inside an anchor with the
                // fixed href date.
                String timeStr = DateUtil.format2(new Date(time), "yyyy-MM-dd HH:mm:ss");
                StringBuffer timeValue = new StringBuffer("<a href=\"date\">");
                timeValue.append(timeStr).append("</a>");
                content = content.replaceAll(replaceTime, timeValue.toString());
            }
        } else if (json.has("phone")) {
            String replacePhone = "\\{phone\\}";
            String phone = JsonHelper.getString(json, "phone");
            StringBuffer phoneValue = new StringBuffer("<a href=\"phone\">");
            phoneValue.append(phone).append("</a>");
            content = content.replaceAll(replacePhone, phoneValue.toString());
        }
        return content;
    }

    public static class CustomURLSpan extends URLSpan {
        private String url;
        private Handler handler;
        private int messageCode;

        public CustomURLSpan(String url, Handler handler, int messageCode) {
            super(url);
            this.url = url;
            this.handler = handler;
            this.messageCode = messageCode;
        }

        @Override
        public void onClick(View widget) {
            // A message is sent only when there is a handler and a non-empty href; URLSpan's
            // default click behaviour is not invoked.
            if (handler != null && !TextUtils.isEmpty(url)) {
                handler.sendMessage(handler.obtainMessage(messageCode, url));
            }
        }

        /**
         * Links are drawn without underline, with one colour for the date anchor and another for
         * all other links.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            if (url.equals("date")) {
                ds.setColor(0xFF3D5C8E);
            } else {
                ds.setColor(0xFF0269E2);
            }
        }
    }
}
