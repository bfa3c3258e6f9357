/*
 * Turns numeric date and time parts into display strings, zero-padding single digits and taking
 * short month names from the default locale.
 */
package net.melvono.fakemessageapp.utilities;

import android.support.annotation.NonNull;

import java.text.DateFormatSymbols;
import java.util.Locale;

public class TimeFormat {
    private TimeFormat(){}

    @NonNull
    public static String getCustomFormatDate(int year, int month, int day){
        String[] shortMonths = new DateFormatSymbols(Locale.getDefault()).getShortMonths();
        // month is 1-based: 3 reads index 2, the locale's third short month.
        String tempMonth = shortMonths[month-1];
        String tempDay = day < 10 ? "0"+ day : day + "";
        return tempDay + " " + tempMonth + " " + year;
    }

    @NonNull
    public static String getCustomFormatTime(int hour, int minute){
        // For example, 9 and 5 give "09:05".
        String tempHour = hour < 10 ? "0" + hour : hour + "";
        String tempMin = minute < 10 ? "0" + minute : minute + "";
        return tempHour + ":" + tempMin;
    }
}
