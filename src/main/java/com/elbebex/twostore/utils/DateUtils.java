/*
 * Formats a single wrapped Date into display pieces: time, hour, minute, day, a timestamp, and
 * Spanish month names, either abbreviated in uppercase or full in lowercase. Static helpers
 * truncate a date to midnight and count calendar days between two dates. Every formatter builds a
 * new SimpleDateFormat per call with the default time zone and locale. The wrapped date must be
 * non-null before any getter is called.
 */
package com.elbebex.twostore.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    Date date;

    public DateUtils(Date date) {
        this.date = date;
    }

    public String getTime(){
        // "H" is the unpadded 0-23 hour, so 9:05 prints "9:05" and 21:05 prints "21:05".
        SimpleDateFormat simpleDate =  new SimpleDateFormat("H:mm");
        // date.getTime() passes epoch milliseconds, which DateFormat.format accepts as a Number.
        String strDt = simpleDate.format(this.date.getTime());
        return strDt;
    }

    public String getHr (){
        SimpleDateFormat simpleDate =  new SimpleDateFormat("H");
        String strDt = simpleDate.format(this.date.getTime());
        return strDt;
    }

    public String getMin (){
        SimpleDateFormat simpleDate =  new SimpleDateFormat("mm");
        String strDt = simpleDate.format(this.date.getTime());
        return strDt;
    }

    public String getDay(){
        SimpleDateFormat simpleDate =  new SimpleDateFormat("dd");
        String strDt = simpleDate.format(this.date.getTime());
        return strDt;
    }

    public String getNow(){
        // No field is zero-padded, so minute 5 and second 7 print as "5" and "7" and the output
        // length varies.
        SimpleDateFormat simpleDate =  new SimpleDateFormat("y-M-d H:m:s");
        String strDt = simpleDate.format(this.date.getTime());
        return  strDt;
    }

    /**
     * Returns a three-letter uppercase Spanish abbreviation; for example, month index 3 gives
     * "ABR".
     */
    public String getSimpleMonth(){
        // Date.getMonth is zero-based, so 0 is January.
        int month = this.date.getMonth();
        String strDt = "";
        switch (month){
            case 0: strDt = "ENE";
                break;
            case 1: strDt = "FEB";
                break;
            case 2: strDt = "MAR";
                break;
            case 3: strDt = "ABR";
                break;
            case 4: strDt = "MAY";
                break;
            case 5: strDt = "JUN";
                break;
            case 6: strDt = "JUL";
                break;
            case 7: strDt = "AGO";
                break;
            case 8: strDt = "SEP";
                break;
            case 9: strDt = "OCT";
                break;
            case 10: strDt = "NOV";
                break;
            case 11: strDt = "DIC";
                break;
            // This case is unreachable for a real Date, because getMonth returns 0-11.
            default: strDt = "";
        }

        return  strDt;
    }

    /**
     * Returns the full lowercase Spanish month name, using the same zero-based index mapping as
     * getSimpleMonth.
     */
    public String getMonth(){
        int month = this.date.getMonth();
        String strDt = "";
        switch (month){
            case 0: strDt = "enero";
                break;
            case 1: strDt = "febrero";
                break;
            case 2: strDt = "marzo";
                break;
            case 3: strDt = "abril";
                break;
            case 4: strDt = "mayo";
                break;
            case 5: strDt = "junio";
                break;
            case 6: strDt = "julio";
                break;
            case 7: strDt = "agosto";
                break;
            case 8: strDt = "septiembre";
                break;
            case 9: strDt = "octubre";
                break;
            case 10: strDt = "noviembre";
                break;
            case 11: strDt = "diciembre";
                break;
            default: strDt = "";
        }

        return  strDt;
    }

    /**
     * Returns a Calendar in the default zone set to 00:00:00.000 of the given day, so two times on
     * the same day compare equal.
     */
    public static Calendar getDatePart(Date date){
        Calendar cal = Calendar.getInstance();       // get calendar instance
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);            // set hour to midnight
        cal.set(Calendar.MINUTE, 0);                 // set minute in hour
        cal.set(Calendar.SECOND, 0);                 // set second in minute
        cal.set(Calendar.MILLISECOND, 0);            // set millisecond in second

        return cal;                                  // return the date part
    }

    /**
     * Steps d1's midnight forward one day at a time until it is no longer before d2's midnight.
     * Monday 23:00 to Tuesday 01:00 gives 1. It returns 0 when d1 falls on the same day as d2 or
     * later, never a negative value, and the loop runs once per day of difference.
     */
    public static long getDaysBetween(Date d1,Date d2){
        Calendar d1Cal = getDatePart(d1);
        Calendar d2Cal = getDatePart(d2);
        long days = 0;

        while (d1Cal.before(d2Cal)){
            // Adding a calendar day rather than 24 hours keeps the midnight alignment across
            // daylight-saving shifts.
            d1Cal.add(Calendar.DAY_OF_MONTH, 1);
            days++;
        }

        return  days;
    }

}
