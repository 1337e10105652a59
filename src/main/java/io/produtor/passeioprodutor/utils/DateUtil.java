/*
 * Converts a UTC timestamp string into a pt-BR date in the given pattern and an HHhmm time, both
 * in the given zone.
 */
package io.produtor.passeioprodutor.utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtil {

    public static ArrayList<String> eventDate(String date, String timezone, String datePattern) {
        ArrayList<String> datas = new ArrayList<>();

        // Keeps the first 19 characters, yyyy-MM-ddTHH:mm:ss, dropping any fraction or zone
        // suffix; a shorter string throws.
        date = date.substring(0, 19);
        TimeZone tz = TimeZone.getTimeZone(timezone);
        TimeZone utc = TimeZone.getTimeZone("UTC");
        SimpleDateFormat isoDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        isoDate.setTimeZone(utc);
        SimpleDateFormat horario = new SimpleDateFormat("HH'h'mm");
        horario.setTimeZone(tz);
        SimpleDateFormat fmt = new SimpleDateFormat(datePattern, new Locale("pt", "BR"));
        fmt.setTimeZone(tz);
        Date dt = new Date(); // Initialize with current time
        try {
            // On a parse failure the trace is printed and the current time is formatted instead.
            dt = isoDate.parse(date);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String formatted = fmt.format(dt);
        String horarioFormt = horario.format(dt);
        // The date goes at index 0 and the time at 1. For example, T18:30:00 UTC with a zone three
        // hours behind gives 15h30.
        datas.add(formatted);
        datas.add(horarioFormt);

        return datas;
    }
}
