/*
 * Converts "yyyy-MM-dd HH:mm:ss" timestamps between the device's default time zone and
 * Europe/Madrid, and turns a "yyyy-MM-dd" date into a three-character weekday label. Each
 * conversion parses the string as device time and reads its wall-clock fields in one zone. It then
 * copies those fields onto a calendar in the other zone and formats the result in device time
 * again. A parse failure is logged and yields null from the timestamp methods and an empty string
 * from the weekday method.
 */
package com.norralix.expogrow.api;

import android.content.Context;

import com.norralix.expogrow.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class ParseLocalTime {

    /**
     * Returns the Madrid wall-clock time of an instant given in device time. With the device on
     * UTC and Madrid at UTC+1, "… 10:00:00" parses to 10:00 UTC, reads as 11:00 in Madrid, and
     * then formats as "… 11:00:00".
     */
    public static String getCurrentDate(String time) {
        String currentDateTime = null;

        try {
            TimeZone tzMadrid = TimeZone.getTimeZone("Europe/Madrid");
            TimeZone tzLocal = TimeZone.getDefault();

            Date currentResult = null;
            DateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // No zone is set on the formatter, so both parse and format use the device default
            // zone.
            currentResult = fmt.parse(time);

            //grab the time
            Calendar calendarMadrid = Calendar.getInstance(tzMadrid);
            calendarMadrid.setTime(currentResult);

            int ano     = calendarMadrid.get(Calendar.YEAR);
            int mes     = calendarMadrid.get(Calendar.MONTH);
            int dia     = calendarMadrid.get(Calendar.DAY_OF_MONTH);
            int hora    = calendarMadrid.get(Calendar.HOUR_OF_DAY);
            int minuto  = calendarMadrid.get(Calendar.MINUTE);
            int segundo = calendarMadrid.get(Calendar.SECOND);

            // This calendar starts at the current time, but every field the pattern prints is
            // overwritten below.
            Calendar calendarLocal = new GregorianCalendar(tzLocal);
            calendarLocal.set(Calendar.YEAR,            ano);
            calendarLocal.set(Calendar.MONTH,           mes);
            calendarLocal.set(Calendar.DAY_OF_MONTH,    dia);
            calendarLocal.set(Calendar.HOUR_OF_DAY,     hora);
            calendarLocal.set(Calendar.MINUTE,          minuto);
            calendarLocal.set(Calendar.SECOND,          segundo);

            currentDateTime = fmt.format(calendarLocal.getTime());

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return currentDateTime;
    }

    /**
     * This reverses getCurrentDate: the input is taken as Madrid wall-clock time and returned in
     * device time. With the device on UTC and Madrid at UTC+1, "… 11:00:00" keeps its fields and
     * becomes 11:00 in Madrid, which is 10:00 UTC, so it formats as "… 10:00:00".
     */
    public static String parseDateTime(String time) {
        String currentDateTime = null;

        try {

            TimeZone tzMadrid = TimeZone.getTimeZone("Europe/Madrid");
            TimeZone tzLocal = TimeZone.getDefault();

            Date currentResult = null;
            DateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            currentResult = fmt.parse(time);

            //grab the time
            Calendar calendarLocal = Calendar.getInstance(tzLocal);
            calendarLocal.setTime(currentResult);

            int ano     = calendarLocal.get(Calendar.YEAR);
            int mes     = calendarLocal.get(Calendar.MONTH);
            int dia     = calendarLocal.get(Calendar.DAY_OF_MONTH);
            int hora    = calendarLocal.get(Calendar.HOUR_OF_DAY);
            int minuto  = calendarLocal.get(Calendar.MINUTE);
            int segundo = calendarLocal.get(Calendar.SECOND);

            Calendar calendarMadrid = new GregorianCalendar(tzMadrid);
            calendarMadrid.set(Calendar.YEAR,            ano);
            calendarMadrid.set(Calendar.MONTH,           mes);
            calendarMadrid.set(Calendar.DAY_OF_MONTH,    dia);
            calendarMadrid.set(Calendar.HOUR_OF_DAY,     hora);
            calendarMadrid.set(Calendar.MINUTE,          minuto);
            calendarMadrid.set(Calendar.SECOND,          segundo);

            currentDateTime = fmt.format(calendarMadrid.getTime());

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return currentDateTime;
    }

    public static String parseDateAgenda(String date, Context c) {

        String currentDate = "";
        String[] tlLabels = {
                c.getResources().getString(R.string.domingo),
                c.getResources().getString(R.string.lunes),
                c.getResources().getString(R.string.martes),
                c.getResources().getString(R.string.miercoles),
                c.getResources().getString(R.string.jueves),
                c.getResources().getString(R.string.viernes),
                c.getResources().getString(R.string.sabado)
        };

        try {

            Date currentResult = null;
            DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            currentResult = sdf.parse(date);

            //grab the time
            Calendar currentCal = Calendar.getInstance();
            currentCal.setTime(currentResult);
            int dayOfWeek = currentCal.get(Calendar.DAY_OF_WEEK);
            // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 makes index 0
            // serve Sunday. Each label needs at least three characters, or substring throws.
            currentDate = tlLabels[dayOfWeek-1].substring(0,3);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return currentDate;
    }
}
