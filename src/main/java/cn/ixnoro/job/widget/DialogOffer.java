/*
 * Shows an offer (applicant, enterprise, date and body text) in a dialog whose visible controls
 * depend on a caller-supplied type, and reports button presses to an OfferActionListener. The
 * constructor binds every view, sizes the window, wires all four buttons and fills the text, then
 * uses the type to choose which panels show. The body text may have parts highlighted: the offer's
 * pattern is read as a JSON array of substrings to color. Each button first calls the listener, if
 * one was given, and then dismisses the dialog.
 */
package cn.ixnoro.job.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.ixnoro.job.R;
import cn.ixnoro.job.model.Offer;
import cn.ixnoro.job.util.DateUtil;

import java.util.Date;

import org.json.JSONArray;

public class DialogOffer extends Dialog {
    private Offer offer;

    /**
     * Passed back unchanged to onAgree and onRefuse, so the listener knows which state the answer
     * belongs to.
     */
    private int stateId;
    /**
     * May be null; every button checks it before calling and still dismisses the dialog.
     */
    private OfferActionListener listener;

    private TextView contentText;

    private TextView nameText;
    private TextView enterpriseText;

    private TextView dateText;

    private TextView statusText;

    /**
     * Holds the agree and refuse buttons; shown for types 2 and 3.
     */
    private View btnsLayout;
    /**
     * Holds the change and send buttons; shown only for type 1.
     */
    private View optsLayout;

    private TextView tipText;

    private TextView changeButton;
    private TextView sendButton;

    private TextView agreeButton;
    private TextView refuseButton;


    public DialogOffer(Context context, int stateId, Offer offer, int type, OfferActionListener listener) {
        super(context, R.style.Time_Theme_dialog);
        this.stateId = stateId;
        this.offer = offer;
        this.listener = listener;
        setCanceledOnTouchOutside(false);

        setContentView(R.layout.dlg_view_offer);

        contentText = (TextView)findViewById(R.id.dlg_view_offer_content);

        nameText = (TextView)findViewById(R.id.dlg_view_offer_name);
        enterpriseText = (TextView)findViewById(R.id.dlg_view_offer_enterprise_name);

        dateText = (TextView)findViewById(R.id.dlg_view_offer_date);

        btnsLayout = findViewById(R.id.dlg_view_offer_btns);
        optsLayout = findViewById(R.id.dlg_view_offer_opts);

        tipText = (TextView)findViewById(R.id.dlg_view_offer_tip);

        changeButton = (TextView)findViewById(R.id.dlg_view_offer_change);
        sendButton = (TextView)findViewById(R.id.dlg_view_offer_send);

        agreeButton = (TextView)findViewById(R.id.dlg_view_offer_agree);
        refuseButton = (TextView)findViewById(R.id.dlg_view_offer_refuse);

        statusText = (TextView)findViewById(R.id.dlg_view_offer_status);

        //计算宽度
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        Point size = new Point();
        window.getWindowManager().getDefaultDisplay().getSize(size);
        // The width is the display width in pixels minus 80, for example 720 gives 640.
        lp.width = size.x - 80;
        window.setAttributes(lp);


        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DialogOffer.this.listener != null) {
                    DialogOffer.this.listener.onAgree(DialogOffer.this.stateId, DialogOffer.this.offer.mOfferId);
                }
                DialogOffer.this.dismiss();
            }
        });

        refuseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DialogOffer.this.listener != null) {
                    DialogOffer.this.listener.onRefuse(DialogOffer.this.stateId, DialogOffer.this.offer.mOfferId);
                }
                DialogOffer.this.dismiss();
            }
        });

        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DialogOffer.this.listener != null) {
                    DialogOffer.this.listener.onChange();
                }
                DialogOffer.this.dismiss();
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DialogOffer.this.listener != null) {
                    DialogOffer.this.listener.onSend();
                }
                DialogOffer.this.dismiss();
            }
        });

        nameText.setText(offer.mApplicantName + ":");
        enterpriseText.setText(offer.mEnterpriseName);

        // mOfferDate is read as epoch milliseconds and shown as year, month and day with Chinese
        // unit characters.
        String dateStr = DateUtil.format2(new Date(offer.mOfferDate), "yyyy年MM月dd日");
        dateText.setText(dateStr);

        showContent(offer.mContent, offer.mPattern);

        // Type 1 shows only the change/send options. Type 2 shows the answer row, but updateStatus
        // then swaps the agree and refuse buttons for a status line. Type 3 offers agree and
        // refuse, with the tip, only while mStatus is 0. Any other type keeps the layout's own
        // visibility.
        switch (type) {
            case 1:
                btnsLayout.setVisibility(View.GONE);
                tipText.setVisibility(View.GONE);
                optsLayout.setVisibility(View.VISIBLE);
                break;
            case 2:
                btnsLayout.setVisibility(View.VISIBLE);
                tipText.setVisibility(View.GONE);
                optsLayout.setVisibility(View.GONE);
                updateStatus();
                break;
            case 3:
                btnsLayout.setVisibility(View.VISIBLE);
                optsLayout.setVisibility(View.GONE);
                statusText.setVisibility(View.GONE);
                if (offer.mStatus == 0) {
                    tipText.setVisibility(View.VISIBLE);
                    agreeButton.setVisibility(View.VISIBLE);
                    refuseButton.setVisibility(View.VISIBLE);
                } else {
                    tipText.setVisibility(View.GONE);
                    agreeButton.setVisibility(View.GONE);
                    refuseButton.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * With no pattern, the content is shown as plain text. Otherwise highlighting is attempted,
     * and it falls back to plain text on any error.
     */
    private void showContent(String content, String pattern) {
        if (TextUtils.isEmpty(pattern)) {
            contentText.setText(content);
        } else {
            setHighlightedText(contentText, content, pattern);
        }
    }

    /**
     * Leaves the TextView unchanged when content is empty. Only the first match of each pattern
     * entry is colored, because indexOf finds only the first one. For example, content "Salary
     * 5000 monthly" with pattern ["5000"] colors characters 7 to 11. If an entry is not found,
     * start is -1, setSpan throws, and the catch shows the whole text uncolored. The same happens
     * if the pattern is not a valid JSON array.
     */
    private void setHighlightedText(TextView tv, String content, String pattern) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        try {
            SpannableString sp = new SpannableString(content);
            JSONArray list = new JSONArray(pattern);
            for (int i = 0; i < list.length(); i++) {
                String item = list.getString(i);
                int start = content.indexOf(item);
                int end = start + item.length();
                // An opaque ARGB color, since the alpha byte is FF.
                int color = 0xFF0269E2;
                // 34 is Spanned.SPAN_EXCLUSIVE_INCLUSIVE, so text typed at the span's end would
                // also take the color.
                sp.setSpan(new ForegroundColorSpan(color), start, end, 34);
            }

            tv.setText(sp);
        } catch (Exception e) {
            // if fail, display content directly.
            tv.setText(content);
        }
    }

    /**
     * Used for type 2. It always hides the agree and refuse buttons and shows a status line
     * instead. A status other than 0, 1 or 2 leaves whatever text the layout already had.
     */
    private void updateStatus() {
        agreeButton.setVisibility(View.GONE);
        refuseButton.setVisibility(View.GONE);

        statusText.setVisibility(View.VISIBLE);

        switch (offer.mStatus) {
            case 0:
                statusText.setText(R.string.interview_wait_handle_offer);
                break;
            case 1:
                statusText.setText(R.string.interview_offer_has_deny);
                break;
            case 2:
                statusText.setText(R.string.interview_offer_has_accept);
                break;
        }
    }

    /**
     * The caller's hooks for the dialog's four buttons. onAgree and onRefuse receive the stateId
     * given to the constructor and the offer's id, while onChange and onSend get no arguments.
     */
    public interface OfferActionListener {
        public void onAgree(int stateId, int offerId);
        public void onRefuse(int stateId, int offerId);
        public void onChange();
        public void onSend();
    }
}
