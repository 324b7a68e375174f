/*
 * Draws one timeline entry: a message, a date, a dot, an optional top connector, a division line,
 * and a vertical line in plain or fuzzy style. Callers set each part through the setters after
 * construction. onMeasure keeps track of the height the side line should have, and syncLineHeight
 * applies it to both line styles a short time later.
 */
package cn.ixnoro.job.widget;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixnoro.job.R;
import cn.ixnoro.job.util.HtmlViewUtil;
import cn.ixnoro.job.util.Utils;

public class ItemAppointmentTxt extends RelativeLayout {

    private View mainView;
    private View normalLine;
    private View fuzzyLine;
    private ImageView lineTop;
    private ImageView dot;
    private TextView msgText;
    private TextView dateText;
    private ImageView divisionLine;

    /**
     * Set in onMeasure and stays 0 until the first measure pass.
     */
    private int lineHeight;

    public ItemAppointmentTxt(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.item_appointment_txt, this);

        mainView = findViewById(R.id.item_appointment_txt_main);
        normalLine = (ImageView)findViewById(R.id.item_appointment_txt_normal_line);
        fuzzyLine = (ImageView)findViewById(R.id.item_appointment_txt_fuzzy_line);
        lineTop = (ImageView)findViewById(R.id.item_appointment_txt_line_top);
        dot = (ImageView)findViewById(R.id.item_appointment_txt_dot);
        msgText = (TextView)findViewById(R.id.item_appointment_txt_msg);
        dateText = (TextView)findViewById(R.id.item_appointment_txt_date);
        divisionLine = (ImageView)findViewById(R.id.item_appointment_txt_division);
    }

    /**
     * Show or hide line top
     *
     */
    public void setShowLineTop(boolean show) {
        if (show) {
            lineTop.setVisibility(View.VISIBLE);
        } else {
            // Uses INVISIBLE rather than GONE, so the connector keeps its space and items stay
            // aligned.
            lineTop.setVisibility(View.INVISIBLE);
        }
    }

    public void setShowFuzzyLine(boolean show) {
        if (show) {
            normalLine.setVisibility(GONE);
            fuzzyLine.setVisibility(VISIBLE);
        } else {
            normalLine.setVisibility(VISIBLE);
            fuzzyLine.setVisibility(GONE);
        }
    }

    /**
     * Set dot's image
     *
     * @param isSmall : true-small image; false:large image
     */
    public void setDot(boolean isSmall) {
        if (isSmall) {
            dot.setImageResource(R.drawable.icon_dot_small);
        } else {
            dot.setImageResource(R.drawable.icon_dot_big);
        }
    }


    public void setShowDivision(boolean show) {
        if (show) {
            divisionLine.setVisibility(VISIBLE);
        } else {
            divisionLine.setVisibility(INVISIBLE);
        }
    }

    public void setDate(String date) {
        dateText.setText(date);
    }

    /**
     * With an empty extMsg the message is plain text. Otherwise HtmlViewUtil gets the handler and
     * message code for its clickable content.
     */
    public void setMessage(String msg, String extMsg, Handler handler, int messageCode) {
        if (TextUtils.isEmpty(extMsg)) {
            msgText.setText(msg);
        } else {
            HtmlViewUtil.setClickableHtml(msgText, msg, extMsg, handler, messageCode);
        }
    }

    /**
     * The update waits 100 ms so that a measure pass has probably set lineHeight; if none has run,
     * the lines get height 0. The cast requires normalLine to sit inside a LinearLayout. The same
     * params object is then shared by both lines, so they end up the same height. new Handler()
     * binds to the calling thread's Looper, so the call should come from the UI thread.
     */
    public void syncLineHeight() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)normalLine.getLayoutParams();
                lp.height = lineHeight;
                normalLine.setLayoutParams(lp);
                fuzzyLine.setLayoutParams(lp);
            }
        }, 100);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = mainView.getMeasuredHeight();

        // For example, a main view 119 pixels tall at a density where 19 dp is 19 pixels gives a
        // 100-pixel line.
        lineHeight = height - Utils.dpToPx(19);
    }
}
