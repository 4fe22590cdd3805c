/*
 * Collects unrelated static helpers: Spanish distance and currency formatting, two-decimal
 * rounding, time-zone and date helpers, SIM country lookup, date-string comparison and email
 * validation. It also keeps cart and notification badge counters in preferences through
 * SharedPreferencesUtil, under the keys "cart_amount" and "numNotis". Each helper builds what it
 * needs per call and keeps no state between calls.
 */
package com.elbebex.twostore.utils;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.Patterns;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class GenericUtils {

    /**
     * Rounds to two decimals, then picks meters or kilometers. 1500 gives km 1.5 and remainder 0,
     * so the result is "1.5 Kms". 250.456 gives "250.46 metros" and 1 gives "1.0 metro". Because
     * km keeps its fraction, the remainder meters - km*1000 is normally 0.
     */
    public static String Distance(float meters) {
        try{
            meters = truncateDecimalFloat(meters);
            String feedback = "";
            if (meters >= 1000) {
                float km = meters / (1000);
                float metersReminder = meters - (km * 1000);
                metersReminder = truncateDecimalFloat(metersReminder);
                km = truncateDecimalFloat(km);
                feedback = String.valueOf(km)
                        + ( (metersReminder>0) ?  "." + String.valueOf(metersReminder) : "" )
                        + " Km" + (km > 1 ? "s" : "");
            } else {
                feedback = String.valueOf(meters) + " metro"
                        + (meters == 1 ? "" : "s");
            }
            return feedback;
        }catch(Exception e){
            // On failure, logs the message and falls back to the meter count with the plural unit.
            Log.e("Distance",e.getMessage());
            return meters+" metros";
        }
    }

    public static Double truncateDoubleFloat(double number) {
        // DecimalFormat keeps at most two fraction digits, rounds half-even and uses no grouping.
        // Replacing commas lets locales with a comma decimal separator still parse, so "3,14"
        // becomes 3.14.
        String truncated = new DecimalFormat("0.##").format(number).replace(",", ".");
        return new Double(truncated);
    }

    public static Float truncateDecimalFloat(float number) {
        String truncated = new DecimalFormat("0.##").format(number).replace(",", ".");
        return new Float(truncated);
    }

    public static String getTimeZone(){
        Calendar cal = Calendar.getInstance();       // get calendar instance
        TimeZone tz = cal.getTimeZone();         // get default time zone

        return tz.getID();

    }

    public static Date currentDate(){
        Calendar cal = Calendar.getInstance();       // get calendar instance
      return  cal.getTime();
    }

    /**
     * Takes the milliseconds between now and time and integer-divides them to whole minutes. The
     * absolute value makes past and future times both positive, so 90 seconds gives 1.
     */
    private static int getTimeDistanceInMinutes(long time) {
        long timeDistance =  currentDate().getTime() - time;
        return  Math.round(Math.abs(timeDistance / 1000 / 60));
    }

    public static String getCountryCode(Context context) {
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        // Returns the SIM country ISO code in uppercase, so "mx" becomes "MX".
        return tm.getSimCountryIso().toUpperCase();
    }

    public static boolean isVersionM() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Parses both strings as "yyyy-MM-dd HH:mmZ", where Z is an offset such as -0600. It returns
     * true only when fechaActual is strictly earlier than fecha1; equal times or any parse failure
     * return false.
     */
    public static boolean compararFechasConDate(String fecha1, String fechaActual) {
        boolean cumple = false;
        System.out.println("Parametro String Fecha 1 = " + fecha1 + "\n"+ "Parametro String fechaActual = "
                + fechaActual + "\n");
        try {
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mmZ");
            Date date1 = df.parse(fecha1);
            Date ihora = df.parse(fechaActual);

            if (ihora.before(date1)) {
                cumple = true;
            }
        } catch (ParseException e) {
        }
        return cumple;
    }

    public static String getCurrencyNumber(double amount){
        Locale spanishMexico = new Locale("es", "MX");
        // Formats with Mexican Spanish currency rules, which give a peso sign and comma grouping.
        return NumberFormat.getCurrencyInstance(spanishMexico).format(amount);
    }

    /**
     * This is an instance method, not static, and returns meters via Location.distanceTo.
     */
    public float getDistance(Location src,Location dst){

           return  src.distanceTo(dst);

    }

    public static void incrementCartBadges(Context context){
        SharedPreferencesUtil suProfile = new SharedPreferencesUtil(context);
        int cartoNumber = suProfile.getIntSharedPreference("cart_amount");
        // A negative stored count is treated as unset, so the counter restarts at 1.
        if (cartoNumber < 0)
            suProfile.saveIntSharedPreference("cart_amount", 1);
        else
            suProfile.saveIntSharedPreference("cart_amount", cartoNumber + 1);
    }

    public static boolean validarEmail(String pString){
        Pattern pattern = Patterns.EMAIL_ADDRESS;
        return pattern.matcher(pString).matches();
    }

    public static int getCartBadges(Context context){
        SharedPreferencesUtil suProfile = new SharedPreferencesUtil(context);
        int cartoNumber = suProfile.getIntSharedPreference("cart_amount");
        // Negative stored values are read as 0.
        return cartoNumber < 0 ? 0 : cartoNumber;
    }

    public static void setCartBadges(Context context,int num){
        try {
            SharedPreferencesUtil suProfile = new SharedPreferencesUtil(context);
            suProfile.saveIntSharedPreference("cart_amount", num);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Applies the same clamping as getCartBadges, but for the key "numNotis".
     */
    public static int getNotiBadges(Context context){
        SharedPreferencesUtil suProfile = new SharedPreferencesUtil(context);
        int cartoNumber = suProfile.getIntSharedPreference("numNotis");
        return cartoNumber < 0 ? 0 : cartoNumber;
    }

    public static void setNotiBadges(Context context,int num){
        try {
            SharedPreferencesUtil suProfile = new SharedPreferencesUtil(context);
            suProfile.saveIntSharedPreference("numNotis", num);
            Log.d("setNotiBadges",String.valueOf(num));
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
