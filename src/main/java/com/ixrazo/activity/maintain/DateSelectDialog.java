/*
 * Shows a dialog for choosing a day and one of twelve hourly slots on that day. The field time
 * holds local midnight of the shown day. The arrow buttons move it one day at a time, and setDate
 * redraws the header label, after which setTime repaints the slots. Slot index i stays open while
 * the current time is before hour i+9 of that day, and getSelectTime turns the chosen slot into
 * midnight plus i+10 hours, so a slot closes one hour before its time. selectIndex is shared by
 * the slot listeners, setTime and the getters, and setTime moves it forward past slots that have
 * closed, on to the next day when every slot of the shown day has closed.
 */
package com.ixrazo.activity.maintain;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.ixrazo.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateSelectDialog extends Dialog implements View.OnClickListener{
    private TextView dateTv;

    private TextView time_tv1;
    private TextView time_tv2;
    private TextView time_tv3;
    private TextView time_tv4;
    private TextView time_tv5;
    private TextView time_tv6;
    private TextView time_tv7;
    private TextView time_tv8;
    private TextView time_tv9;
    private TextView time_tv10;
    private TextView time_tv11;
    private TextView time_tv12;

    /**
     * Slot views in index order. Position i matches the tag i set below, which both the click
     * listener and isCheck use as the slot index.
     */
    private  TextView[] timeArr;
    /**
     * Epoch millis of local midnight of the shown day. The header label and every slot time are
     * derived from it.
     */
    private long time;
    private final Activity activity;

    public DateSelectDialog(Context context) {
        super(context,R.style.BaseDialogStyle);
        // The cast requires the dialog to be built with an Activity context, or it throws
        // ClassCastException here. The activity is later used to resolve colors.
        activity = (Activity) context;
        setContentView(R.layout.dialog_date_select);
        dateTv = findViewById(R.id.date_tv);
        findViewById(R.id.left_iv).setOnClickListener(this);
        findViewById(R.id.right_iv).setOnClickListener(this);
        time_tv1 = findViewById(R.id.time_tv1);
        time_tv2 = findViewById(R.id.time_tv2);
        time_tv3 = findViewById(R.id.time_tv3);
        time_tv4 = findViewById(R.id.time_tv4);
        time_tv5 = findViewById(R.id.time_tv5);
        time_tv6 = findViewById(R.id.time_tv6);
        time_tv7 = findViewById(R.id.time_tv7);
        time_tv8 = findViewById(R.id.time_tv8);
        time_tv9 = findViewById(R.id.time_tv9);
        time_tv10 = findViewById(R.id.time_tv10);
        time_tv11 = findViewById(R.id.time_tv11);
        time_tv12 = findViewById(R.id.time_tv12);
        timeArr = new TextView[]{
          time_tv1,time_tv2, time_tv3, time_tv4, time_tv5,
                time_tv6, time_tv7, time_tv8, time_tv9, time_tv10,
                time_tv11, time_tv12
        };

        // Listeners are attached before the tags are set, which works because a tag is read only
        // when a click happens. A click on a closed slot leaves the selection unchanged, because
        // selectIndex(int) then returns the current index.
        for(int i=0;i<=11;i++){
            timeArr[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectIndex = selectIndex((Integer) view.getTag());
                    setTime();
                }
            });
        }

        time_tv1.setTag(0);
        time_tv2.setTag(1);
        time_tv3.setTag(2);
        time_tv4.setTag(3);
        time_tv5.setTag(4);
        time_tv6.setTag(5);
        time_tv7.setTag(6);
        time_tv8.setTag(7);
        time_tv9.setTag(8);
        time_tv10.setTag(9);
        time_tv11.setTag(10);
        time_tv12.setTag(11);


        findViewById(R.id.right_tv).setOnClickListener(this);
        // Formatting today's start as yyyy-MM-dd and parsing it back keeps only the date, so time
        // becomes local midnight whatever hour getStartTime left.
        time = getCustomLong(getYearDateYMD(getStartTime()),"yyyy-MM-dd");
        // After 20:00 no slot is left today, so the dialog opens on tomorrow.
        if (!isCheck(11)) time = time + 86400000;
        setDate(time);
    }

    public void setLeftOnClick(View.OnClickListener onclick){
        findViewById(R.id.left_tv).setOnClickListener(onclick);
    }

    /**
     * Index of the chosen slot. It starts at 0, is reset to 0 on each day change, and is then
     * moved forward by setTime.
     */
    private int selectIndex;
    /**
     * Builds the header as the weekday label, a space and the MM月dd日 date, then repaints the
     * slots, which may also move selectIndex.
     */
    private void setDate(long time){
        String ymdDate = getYearDateYMD(time);
        String week = dayForWeek(ymdDate);
        String mdDate = getStrDateMD(time);
        dateTv.setText("周"+week+" "+mdDate);
        setTime();
    }

    /**
     * Paints open slots as selected or normal and closed slots as disabled. Because the loop runs
     * upward, a selection on a closed slot is pushed to i+1 and tested again on the next pass, so
     * it lands on the first open slot after it. For example, if slots 0 to 3 have closed, a
     * selection of 0 ends at 4. If every slot has closed, the next day is shown from its first slot.
     */
    private void setTime(){
        for (int i=0;i<=11;i++){
            if(isCheck(i)){
                if(selectIndex==i) {
                    timeArr[i].setTextColor(ContextCompat.getColor(activity , R.color.color_3389CA));
                    timeArr[i].setBackgroundResource(R.drawable.bg_3radius_stroke_blue);
                }else{
                    timeArr[i].setTextColor(ContextCompat.getColor(activity , R.color.color_333333));
                    timeArr[i].setBackgroundResource(R.drawable.bg_3radius_stroke_gray);
                }
            }else{
                if(selectIndex==i) selectIndex ++;
                timeArr[i].setTextColor(ContextCompat.getColor(activity , R.color.color_f0efed));
                timeArr[i].setBackgroundResource(R.drawable.bg_3radius_stroke_black);
            }
        }
        if (selectIndex > 11) { selectIndex = 0; time = time + 86400000; setDate(time); }
    }
    /**
     * Keeps the clicked index only when that slot is still open; otherwise the current selection
     * stands.
     */
    private int selectIndex(int index){
        return isCheck(index) ? index : selectIndex;
    }
    /**
     * Every case adds 9 to the index to get the closing hour, so index 0 closes at 09:00 and index
     * 11 at 20:00 of the shown day. An index outside 0 to 11 yields false.
     */
    private boolean isCheck(int index){
        boolean isCheck = false;
        switch (index){
            case 0:
                index =index+9;
                isCheck = System.currentTimeMillis() < time + getTimeForHour(index);
                break;
            case 1:
                index =index+9;
                isCheck = System.currentTimeMillis() < time + getTimeForHour(index);
                break;
            case 2:
                index =index+9;
                isCheck = System.currentTimeMillis() < time + getTimeForHour(index);
                break;
            case 3:
                index =index+9;
                isCheck = System.currentTimeMillis() < time + getTimeForHour(index);
                break;
            case 4:
                index =index+9;
                isCheck = System.currentTimeMillis() < time + getTimeForHour(index);
                break;
            case 5:
                index =index+9;
                isCheck = System.currentTimeMillis() < time + getTimeForHour(index);
                break;
            case 6:
                index =index+9;
                isCheck = System.currentTimeMillis() < time + getTimeForHour(index);
                break;
            case 7:
                index =index+9;
                isCheck = System.currentTimeMillis() < time + getTimeForHour(index);
                break;
            case 8:
                index =index+9;
                isCheck = System.currentTimeMillis() < time + getTimeForHour(index);
                break;
            case 9:
                index =index+9;
                isCheck = System.currentTimeMillis() < time + getTimeForHour(index);
                break;
            case 10:
                index = index+9;
                isCheck = System.currentTimeMillis() < time + getTimeForHour(index);
                break;
            case 11:
                index = index+9;
                isCheck = System.currentTimeMillis() < time + getTimeForHour(index);
                break;
        }
        return isCheck;
    }
    private long getTimeForHour(int index){
        // The product is computed in int and then widened. For the small hour counts used here it
        // stays in range, for example 20 gives 72,000,000.
        return index*60*60*1000;
    }


    /**
     * Calendar.HOUR is the 12-hour field, so in the afternoon this yields noon rather than
     * midnight. The constructor's format-and-parse step drops the time part either way.
     */
    private Date getStartTime() {
        Calendar todayStart = Calendar.getInstance();
        //今天从×点开始
        todayStart.set(Calendar.HOUR, 0);
        todayStart.set(Calendar.MINUTE, 0);
        todayStart.set(Calendar.SECOND, 0);
        todayStart.set(Calendar.MILLISECOND, 0);
        return todayStart.getTime();
    }

    public String dayForWeek(String pTime) {
        return getWeek(pTime);
    }

    /**
     * Parses a yyyy-MM-dd string and maps its day of week to a one-character label. If parsing
     * fails, the exception is printed and the calendar keeps the current date, so today's weekday
     * is returned.
     */
    private String getWeek(String pTime) {
        String Week = "";

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(format.parse(pTime));
        } catch (java.text.ParseException e) {
            e.printStackTrace();
        }
        switch (c.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.FRIDAY:
                Week += "五";
                break;
            case Calendar.MONDAY:
                Week += "一";
                break;
            case Calendar.SATURDAY:
                Week += "六";
                break;
            case Calendar.THURSDAY:
                Week += "四";
                break;
            case Calendar.TUESDAY:
                Week += "二";
                break;
            case Calendar.WEDNESDAY:
                Week += "三";
                break;
            case Calendar.SUNDAY:
                Week += "天";
                break;
            default:
                break;
        }
        return Week;
    }

    /**
     * 日期转换为 yyyy-MM-dd HH:mm:ss 字符串
     * @param date
     */
    public String getYearDateYMDHms(Date date) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String nowdate = df.format(date);
        return nowdate;
    }
    /**
     * 日期转换为 yyyy-MM-dd 字符串
     * @param date
     */
    public String getYearDateYMD(Date date) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String nowdate = df.format(date);
        return nowdate;
    }

    /**
     * 毫秒值转换时间
     * @param time
     */
    public String getYearDateYMD(long time) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String nowdate = df.format(new Date(time));
        return nowdate;
    }

    /**
     * 毫秒值转换时间
     * @param time
     */
    public String getStrDateMD(long time) {
        SimpleDateFormat df = new SimpleDateFormat("MM月dd日");
        String strDate = df.format(new Date(time));
        return strDate;
    }

    /**
     * 时间转化为毫秒值
     * @param      time
     * @param      pattern yyyy-MM-dd HH:mm:ss
     */
    public long getCustomLong(String time, String pattern) {
        // Returns 0 when the text does not match the pattern, after printing the exception.
        SimpleDateFormat df = new SimpleDateFormat(pattern);
        long date=0L;
        try{
            date = df.parse(time).getTime();
        }catch (ParseException e){
            e.printStackTrace();
        }

        return date;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.right_tv:
                dismiss();
                break;
            case R.id.left_iv:
                // A day whose last slot has closed (a past day, or today after 20:00) is not shown.
                if (System.currentTimeMillis() >= time - 86400000 + getTimeForHour(20)) break;
                selectIndex=0;
                // Steps back exactly 86,400,000 ms (24 hours) and resets the selection to the
                // first slot. setDate then repaints and moves the selection past any closed slots.
                time = time - 86400000;
                setDate(time);
                break;
            case R.id.right_iv:
                selectIndex=0;
                // Same as the previous button, but one day forward.
                time = time + 86400000;
                setDate(time);
                break;
        }
    }

    public long getSelectTime(){
        // The slot hour is selectIndex+10, one more than the closing hour isCheck uses. Slot 0
        // gives midnight plus 10 hours (10:00), yet it stops being selectable at 09:00.
        return time+getTimeForHour(selectIndex+10);
    }

    public String getSelectDate(){
        String ymdDate = getYearDateYMD(time);
        String week = dayForWeek(ymdDate);
        String mdDate = getStrDateMD(time);
        // Gives the same header label as setDate followed by the text of the selected slot view.
        // selectIndex must be a valid array index at this point.
        return "周"+week+" "+mdDate+" "+timeArr[selectIndex].getText().toString();
    }
}
