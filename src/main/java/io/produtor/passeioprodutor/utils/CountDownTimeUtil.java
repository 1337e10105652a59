/*
 * Counts down and writes the remaining time as mm:ss into a TextView on each tick. When finished,
 * it shows one second less than the last tick.
 */
package io.produtor.passeioprodutor.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

import java.util.Calendar;
import java.util.TimeZone;

public class CountDownTimeUtil extends CountDownTimer {

    private Context context;
    private TextView tv;
    private Long time;

    public CountDownTimeUtil(Context context, TextView tv, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);

        this.tv = tv;
        this.context = context;
    }

    @Override
    public void onTick(long millis) {
        this.time = millis;
        this.tv.setText(getCorrectTime(true, millis) + ":" + getCorrectTime(false, millis));
    }

    @Override
    public void onFinish() {
        // Relies on onTick having run at least once, since time is a null Long until then.
        this.time = this.time - 1000;
        this.tv.setText(getCorrectTime(true, this.time) + ":" + getCorrectTime(false, this.time));
    }

    private String getCorrectTime(boolean minutos, long millis) {
        int field = minutos ? Calendar.MINUTE : Calendar.SECOND;
        // Read in UTC: the millis are a duration, not a moment in the device's time zone.
        Calendar date = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        date.setTimeInMillis(millis);
        // Pads each field to two digits: 65,000 ms gives MINUTE 1 and SECOND 5, rendered as 01 and
        // 05, so onTick shows 01:05.
        return (date.get(field)  < 10 ? "0" : "") + date.get(field);
    }
}
