/*
 * Lets the user set an interview availability window and send it to the server. The window is a
 * start and end time of day plus a set of weekdays. onCreate binds the views and clicks, then
 * readTimeExtras fills the fields from the launching Intent's startTime, endTime and week extras.
 * Each time is held twice, as HH:mm text for display and sending and as hour and minute ints for
 * the picker and the order check, and the picker callback updates both together. submit validates
 * and sends the three values, and on success the same three keys go back to the caller as the
 * activity result.
 */
package cn.ixnoro.job;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.ixnoro.job.api.APIConfig;
import cn.ixnoro.job.api.ApiClient;
import cn.ixnoro.job.api.ApiResult;
import cn.ixnoro.job.api.RequestParams;
import cn.ixnoro.job.api.ResponseHandler;
import cn.ixnoro.job.util.DateUtil;
import cn.ixnoro.job.util.Utils;
import cn.ixnoro.job.widget.FixTimePickerDialog;

import com.gc.materialdesign.views.ButtonRectangle;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

/**
 * 可面试时间设置页
 *
 */
public class PageCanApplyTime extends BaseActivity {

    /**
     * One listener serves every clickable view and dispatches on the view id. Tapping a time opens
     * the picker for that field and moves the active underline to it, while tapping a weekday
     * flips that day's selection.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.page_can_apply_time_back:
                    finish();
                    break;
                case R.id.page_can_apply_time_start_time:
                    showTimePicker(true);
                    updateTimeLines(v.getId());
                    break;
                case R.id.page_can_apply_time_end_time:
                    showTimePicker(false);
                    updateTimeLines(v.getId());
                    break;
                case R.id.page_can_apply_time_week_1://周一
                case R.id.page_can_apply_time_week_2://周二
                case R.id.page_can_apply_time_week_3://周三
                case R.id.page_can_apply_time_week_4://周四
                case R.id.page_can_apply_time_week_5://周五
                case R.id.page_can_apply_time_week_6://周六
                case R.id.page_can_apply_time_week_7://周日
                    toggleWeekDay(v.getId());
                    break;
                case R.id.page_can_apply_time_save:
                    submit();
                    break;
            }
        }
    };
    
    private View backView;
    private ButtonRectangle saveButton;
    private TextView startTimeText;
    private TextView endTimeText;
    private ImageView startTimeLine;
    private ImageView startTimeLineDisable;
    private ImageView endTimeLine;
    private ImageView endTimeLineDisable;
    private View week1Item;
    private View week2Item;
    private View week3Item;
    private View week4Item;
    private View week5Item;
    private View week6Item;
    private View week7Item;
    private TextView week1Text;
    private TextView week2Text;
    private TextView week3Text;
    private TextView week4Text;
    private TextView week5Text;
    private TextView week6Text;
    private TextView week7Text;
    private ImageView week1Dot;
    private ImageView week2Dot;
    private ImageView week3Dot;
    private ImageView week4Dot;
    private ImageView week5Dot;
    private ImageView week6Dot;
    private ImageView week7Dot;

    /**
     * Display and submit form of the chosen times as HH:mm text. startTime stays empty until the
     * caller supplies one or the user picks one, and submit refuses to send while it is empty.
     */
    private String startTime;
    private String endTime;
    /**
     * Numeric copies of the same times, used to preset the picker and for the order check in
     * submit. They must always change together with the strings above.
     */
    private int startHour;
    private int startMinute;
    private int endHour;
    private int endMinute;

    /**
     * Label colors for selected and unselected weekdays. They are loaded in onCreate before
     * readTimeExtras highlights any day.
     */
    private int selectedColor;
    private int unselectedColor;

    //记录时间
    private boolean startTimeChanged;
    /**
     * Per-field guards read by the picker callback, so that only the first onTimeSet after a
     * dialog opens is applied. showTimePicker clears the guard for the field it opens.
     */
    private boolean endTimeChanged = false;
    //记录星期几
    private SparseBooleanArray selectedDays;
    /**
     * Which field the open picker edits. showTimePicker sets it and the listener reads it, so a
     * pick lands on the field that was tapped last.
     */
    private boolean pickingStart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The views must be bound, the colors loaded and selectedDays created before
        // readTimeExtras runs, because it writes to all three.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_can_apply_time);

        //初始化变量
        backView = findViewById(R.id.page_can_apply_time_back);
        saveButton = (ButtonRectangle) findViewById(R.id.page_can_apply_time_save);
        startTimeText = (TextView) findViewById(R.id.page_can_apply_time_start_time);
        endTimeText = (TextView) findViewById(R.id.page_can_apply_time_end_time);
        startTimeLine = (ImageView) findViewById(R.id.page_can_apply_time_start_time_line);
        startTimeLineDisable = (ImageView) findViewById(R.id.page_can_apply_time_start_time_line_disable);
        endTimeLine = (ImageView) findViewById(R.id.page_can_apply_time_end_time_line);
        endTimeLineDisable = (ImageView) findViewById(R.id.page_can_apply_time_end_time_line_disable);
        week1Item = findViewById(R.id.page_can_apply_time_week_1);
        week2Item = findViewById(R.id.page_can_apply_time_week_2);
        week3Item = findViewById(R.id.page_can_apply_time_week_3);
        week4Item = findViewById(R.id.page_can_apply_time_week_4);
        week5Item = findViewById(R.id.page_can_apply_time_week_5);
        week6Item = findViewById(R.id.page_can_apply_time_week_6);
        week7Item = findViewById(R.id.page_can_apply_time_week_7);
        week1Text = (TextView) findViewById(R.id.page_can_apply_time_week_1_txt);
        week2Text = (TextView) findViewById(R.id.page_can_apply_time_week_2_txt);
        week3Text = (TextView) findViewById(R.id.page_can_apply_time_week_3_txt);
        week4Text = (TextView) findViewById(R.id.page_can_apply_time_week_4_txt);
        week5Text = (TextView) findViewById(R.id.page_can_apply_time_week_5_txt);
        week6Text = (TextView) findViewById(R.id.page_can_apply_time_week_6_txt);
        week7Text = (TextView) findViewById(R.id.page_can_apply_time_week_7_txt);
        week1Dot = (ImageView) findViewById(R.id.page_can_apply_time_week_1_dot);
        week2Dot = (ImageView) findViewById(R.id.page_can_apply_time_week_2_dot);
        week3Dot = (ImageView) findViewById(R.id.page_can_apply_time_week_3_dot);
        week4Dot = (ImageView) findViewById(R.id.page_can_apply_time_week_4_dot);
        week5Dot = (ImageView) findViewById(R.id.page_can_apply_time_week_5_dot);
        week6Dot = (ImageView) findViewById(R.id.page_can_apply_time_week_6_dot);
        week7Dot = (ImageView) findViewById(R.id.page_can_apply_time_week_7_dot);

        //点击事件
        backView.setOnClickListener(clickListener);
        saveButton.setOnClickListener(clickListener);
        startTimeText.setOnClickListener(clickListener);
        endTimeText.setOnClickListener(clickListener);
        week1Item.setOnClickListener(clickListener);
        week2Item.setOnClickListener(clickListener);
        week3Item.setOnClickListener(clickListener);
        week4Item.setOnClickListener(clickListener);
        week5Item.setOnClickListener(clickListener);
        week6Item.setOnClickListener(clickListener);
        week7Item.setOnClickListener(clickListener);

        //颜色的更改
        selectedColor = getResources().getColor(R.color.btn_green);
        unselectedColor = getResources().getColor(R.color.line_light_grey);
        //页面初始化分布
        selectedDays = new SparseBooleanArray();
        // Presets all seven days, 1 to 7, to unselected, so toggleWeekDay and buildWeekString
        // always find an explicit entry.
        selectedDays.put(1, false);
        selectedDays.put(2, false);
        selectedDays.put(3, false);
        selectedDays.put(4, false);
        selectedDays.put(5, false);
        selectedDays.put(6, false);
        selectedDays.put(7, false);

        readTimeExtras();
    }

    /**
     * 把时间文本解析为小时和分钟
     */
    private int[] parseHourMinute(String timeText) {
        // Returns {hour, minute}, and empty or null text yields {0, 0}. Other text goes through
        // DateUtil.parse2 with the HH:mm pattern, and hour and minute are then read back from a
        // Calendar, so 09:30 read by that pattern gives {9, 30}.
        int[] result = new int[2];
        if (TextUtils.isEmpty(timeText)) {
            result[0] = 0;
            result[1] = 0;
        } else {
            Date date = DateUtil.parse2(timeText, "HH:mm");
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            result[0] = cal.get(Calendar.HOUR_OF_DAY);
            result[1] = cal.get(Calendar.MINUTE);
        }
        return result;
    }
    
    //读取传入的时间和星期
    private void readTimeExtras() {
        //解析结果中的Bundle
        try {
            // Everything here sits in one try block whose catch does nothing. An exception, such
            // as from absent extras or a week item that is not a number, stops reading at that
            // point and leaves the remaining fields as they were.
            Bundle bundle = getIntent().getExtras();
            startTime = bundle.getString("startTime");
            endTime = bundle.getString("endTime");
            // A missing end time falls back to 22:00, while a missing start time stays empty and
            // is caught later by submit.
            if (TextUtils.isEmpty(endTime)) {
                endTime = "22:00";//默认结束时间是22：00
            }
            startTimeText.setText(startTime);
            endTimeText.setText(endTime);

            // The ints come from the same strings so the picker opens on the times shown; an empty
            // start gives 0:00.
            int[] st = parseHourMinute(startTime);
            int[] et = parseHourMinute(endTime);
            startHour = st[0];
            startMinute = st[1];
            endHour = et[0];
            endMinute = et[1];

            //解析轮休天的方法
            String week = bundle.getString("week");
            if (!TextUtils.isEmpty(week)) {
                // The week extra is a comma list of day numbers such as 1,3,5, the same form
                // buildWeekString produces. Each number is marked selected and highlighted. A
                // number outside 1 to 7 is stored but matches no view and is never sent, since
                // buildWeekString only reads days 1 to 7.
                String[] items = week.split(",");
                for (String item : items) {
                    int day = Integer.parseInt(item);
                    selectedDays.put(day, true);
                    highlightWeekDay(day);
                }
            }
        } catch ( Exception e1) {
            
        }
    }

    //高亮星期的值
    private void highlightWeekDay(int index) {
        // Applies only the selected look to a day's label and dot and never clears it. That fits
        // the start state, where every day begins unselected.
        switch (index) {
            case 1:
                week1Text.setTextColor(selectedColor);
                week1Dot.setVisibility(View.VISIBLE);
                break;
            case 2:
                week2Text.setTextColor(selectedColor);
                week2Dot.setVisibility(View.VISIBLE);
                break;
            case 3:
                week3Text.setTextColor(selectedColor);
                week3Dot.setVisibility(View.VISIBLE);
                break;
            case 4:
                week4Text.setTextColor(selectedColor);
                week4Dot.setVisibility(View.VISIBLE);
                break;
            case 5:
                week5Text.setTextColor(selectedColor);
                week5Dot.setVisibility(View.VISIBLE);
                break;
            case 6:
                week6Text.setTextColor(selectedColor);
                week6Dot.setVisibility(View.VISIBLE);
                break;
            case 7:
                week7Text.setTextColor(selectedColor);
                week7Dot.setVisibility(View.VISIBLE);
                break;
        }
    }

    //切换星期的值
    private void toggleWeekDay(int id) {
        // Maps the tapped view id to day number 1 to 7 and inverts its stored flag. A newly
        // selected day gets the green label and a visible dot; a deselected day gets the grey
        // label and a hidden dot. The new flag is then written back, so tapping day 3 twice goes
        // false, true, false.
        switch (id) {
            case R.id.page_can_apply_time_week_1:
                boolean w1 = selectedDays.get(1);
                // Same as w1 = !w1.
                w1 = !w1 ? true : false;
                if (w1) {
                    week1Text.setTextColor(selectedColor);
                    week1Dot.setVisibility(View.VISIBLE);
                } else {
                    week1Text.setTextColor(unselectedColor);
                    week1Dot.setVisibility(View.INVISIBLE);
                }
                selectedDays.put(1, w1);
                break;
            case R.id.page_can_apply_time_week_2:
                boolean w2 = selectedDays.get(2);
                w2 = !w2 ? true : false;
                if (w2) {
                    week2Text.setTextColor(selectedColor);
                    week2Dot.setVisibility(View.VISIBLE);
                } else {
                    week2Text.setTextColor(unselectedColor);
                    week2Dot.setVisibility(View.INVISIBLE);
                }
                selectedDays.put(2, w2);
                break;
            case R.id.page_can_apply_time_week_3:
                boolean w3 = selectedDays.get(3);
                w3 = !w3 ? true : false;
                if (w3) {
                    week3Text.setTextColor(selectedColor);
                    week3Dot.setVisibility(View.VISIBLE);
                } else {
                    week3Text.setTextColor(unselectedColor);
                    week3Dot.setVisibility(View.INVISIBLE);
                }
                selectedDays.put(3, w3);
                break;
            case R.id.page_can_apply_time_week_4:
                boolean w4 = selectedDays.get(4);
                w4 = !w4 ? true : false;
                if (w4) {
                    week4Text.setTextColor(selectedColor);
                    week4Dot.setVisibility(View.VISIBLE);
                } else {
                    week4Text.setTextColor(unselectedColor);
                    week4Dot.setVisibility(View.INVISIBLE);
                }
                selectedDays.put(4, w4);
                break;
            case R.id.page_can_apply_time_week_5:
                boolean w5 = selectedDays.get(5);
                w5 = !w5 ? true : false;
                if (w5) {
                    week5Text.setTextColor(selectedColor);
                    week5Dot.setVisibility(View.VISIBLE);
                } else {
                    week5Text.setTextColor(unselectedColor);
                    week5Dot.setVisibility(View.INVISIBLE);
                }
                selectedDays.put(5, w5);
                break;
            case R.id.page_can_apply_time_week_6:
                boolean w6 = selectedDays.get(6);
                w6 = !w6 ? true : false;
                if (w6) {
                    week6Text.setTextColor(selectedColor);
                    week6Dot.setVisibility(View.VISIBLE);
                } else {
                    week6Text.setTextColor(unselectedColor);
                    week6Dot.setVisibility(View.INVISIBLE);
                }
                selectedDays.put(6, w6);
                break;
            case R.id.page_can_apply_time_week_7:
                boolean w7 = selectedDays.get(7);
                w7 = !w7 ? true : false;
                if (w7) {
                    week7Text.setTextColor(selectedColor);
                    week7Dot.setVisibility(View.VISIBLE);
                } else {
                    week7Text.setTextColor(unselectedColor);
                    week7Dot.setVisibility(View.INVISIBLE);
                }
                selectedDays.put(7, w7);
                break;
        }
    }

    //更新时间下划线
    private void updateTimeLines(int id) {
        // Both fields are first set to the inactive underline and only then is the tapped one
        // switched to active. Without this reset, both fields could show as active.
        startTimeLine.setVisibility(View.INVISIBLE);
        startTimeLineDisable.setVisibility(View.VISIBLE);
        endTimeLine.setVisibility(View.INVISIBLE);
        endTimeLineDisable.setVisibility(View.VISIBLE);

        switch (id) {
            case R.id.page_can_apply_time_start_time:
                startTimeLine.setVisibility(View.VISIBLE);
                startTimeLineDisable.setVisibility(View.INVISIBLE);
                break;
            case R.id.page_can_apply_time_end_time:
                endTimeLine.setVisibility(View.VISIBLE);
                endTimeLineDisable.setVisibility(View.INVISIBLE);
                break;
        }
    }

    //展示时间选择器
    private void showTimePicker(boolean isStart) {
        // Recorded before the dialog is built because the listener reads this field, not the
        // parameter.
        pickingStart = isStart;

        int hour;
        int min;
        if (isStart) {
            hour = startHour;
            min = startMinute;
        } else {
            hour = endHour;
            min = endMinute;
        }

        FixTimePickerDialog timePicker = new FixTimePickerDialog(PageCanApplyTime.this, R.style.Time_Theme_dialog,
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // Only the first call after this dialog opened is applied. It stores the
                        // ints, formats them to HH:mm through a Calendar for the string and the
                        // label, and sets the guard so later calls are ignored until the next
                        // open. Picking 9 and 5 gives 09:05.
                        if (pickingStart) {
                            if (!startTimeChanged) {
                                startHour = hourOfDay;
                                startMinute = minute;

                                Calendar calendar = Calendar.getInstance();
                                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                calendar.set(Calendar.MINUTE, minute);

                                String text = DateUtil.format2(calendar.getTime(), "HH:mm");
                                startTime = text;
                                startTimeText.setText(text);
                                startTimeChanged = true;
                            }
                        } else {
                            if (!endTimeChanged) {
                                endHour = hourOfDay;
                                endMinute = minute;

                                Calendar calendar = Calendar.getInstance();
                                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                calendar.set(Calendar.MINUTE, minute);

                                String text = DateUtil.format2(calendar.getTime(), "HH:mm");
                                endTime = text;
                                endTimeText.setText(text);
                                endTimeChanged = true;
                            }
                        }
                    }
                }, hour, min, true);
        // Touching outside the dialog does not dismiss it.
        timePicker.setCanceledOnTouchOutside(false);
        // Dialog.show returns at once without waiting for a choice, so the guard reset below runs
        // right after opening and is ready for this dialog's first onTimeSet.
        timePicker.show();

        //reset mark
        if (isStart) {
            startTimeChanged = false;
        } else {
            endTimeChanged = false;
        }
    }

    //开始时间是否早于结束时间
    private boolean isBeforeTime(int sHour, int sMin, int eHour, int eMin) {
        // Strict order within one day. 09:30 to 22:00 passes because 9 < 22; 09:30 to 09:30 fails
        // because the minutes must also be lower; a range past midnight such as 22:00 to 02:00
        // fails.
        return sHour < eHour || (sHour == eHour && sMin < eMin);
    }

    //星期的选择形式    
    private String buildWeekString() {
        // Joins the selected days in ascending order with commas, then drops the trailing comma.
        // Days 1, 3 and 5 give "1,3," then 5, which trims to 1,3,5; no selection gives an empty
        // string, which submit rejects.
        StringBuffer sbuffer = new StringBuffer();
        for (int i = 1; i < 8; i++) {
            if (selectedDays.get(i)) {
                sbuffer.append(i).append(",");
            }
        }

        String result = sbuffer.toString();
        if (!TextUtils.isEmpty(result)) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels requests made with this activity as their last argument, as submit does, once
        // the page is destroyed.
        ApiClient.getInstance().cancelRequests(this);
    }

    //校验并提交
    private void submit() {
        // The checks run in order and stop at the first failure: a start time is set, at least one
        // weekday is chosen, and start is strictly before end.
        if (TextUtils.isEmpty(startTime)) {
            showToast(R.string.apply_interview_time_range_tip);
        } else {
            String week = buildWeekString();
            if (TextUtils.isEmpty(week)) {
                showToast(R.string.apply_interview_week_range_tip);
            } else {
                if (!isBeforeTime(startHour, startMinute, endHour, endMinute)) {
                    showToast(R.string.apply_interview_time_range_valid_tip);
                } else {//提交
                    // The loading indicator stays up until submitCallback hides it, on either
                    // success or error.
                    showLoading(getString(R.string.submit_ing));

                    RequestParams param = Utils.buildCommonParams();
                    param.put("startTime", startTime);
                    param.put("endTime", endTime);
                    param.put("week", week);
                    // Passing this activity ties the request to the cancel call in onDestroy.
                    ApiClient.getInstance().request(APIConfig.API.UpdateCanApplyTime, param, submitCallback, PageCanApplyTime.this);
                }
            }
        }
    }

    /**
     * Handles the reply to the update request. On success the values are read from the params that
     * were sent rather than from the fields, so the result holds exactly what the request carried,
     * under the same keys this page reads at start.
     */
    private ResponseHandler submitCallback = new ResponseHandler() {
        @Override
        public void onSuccess(JSONObject content, RequestParams params) {
            hideLoading();
            // If handleResponse returns null, handling ends here and the page stays open.
            ApiResult result = Utils.handleResponse(PageCanApplyTime.this, content);
            if (result != null) {
                if (result.isSuccess()) {
                    showToast(R.string.submit_success);

                    String stime = params.getValue("startTime");
                    String etime = params.getValue("endTime");
                    String week = params.getValue("week");

                    Intent intent = new Intent();
                    intent.putExtra("startTime", stime);
                    intent.putExtra("endTime", etime);
                    intent.putExtra("week", week);
                    // The three values go back to the caller through setResult before finish
                    // closes the page.
                    setResult(RESULT_OK, intent);
                    //finish the page
                    finish();
                } else {
                    showToast(R.string.submit_fail);
                }
            }
        }

        @Override
        public void showError(int status) {
            // Every error status gets the same failure message, and the entered values remain on
            // the page so the user can retry.
            hideLoading();
            showToast(R.string.submit_fail);
        }
    };
}
