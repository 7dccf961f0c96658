package com.example.developer.aloma.Classes;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

import com.example.developer.aloma.constructors.Account;
import com.example.developer.aloma.constructors.ConstructionTruck;
import com.example.developer.aloma.constructors.Parameter;
import com.example.developer.aloma.constructors.TicketStatus;
import com.example.developer.aloma.database.Database;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * holds static methods that are useful in many activities
 */
public class Utilities {


    /**
     * Only serverErr belongs to an instance; every method here is static and ignores it.
     */
    public Utilities() {
        serverErr = false;
    }

    ///variables
    public boolean serverErr;  //tells whether in the last connection to the server was an error or not





    ///METHODS

    /**
     * creates and returns a unix time from the date with minutes arguments
     * @param year
     * @param month
     * @param dayOfMonth
     * @param hour
     * @param minute
     * @return
     */
    static public long getUnixTime(int year, int month, int dayOfMonth, int hour, int minute) {

        // Month is zero-based as in Calendar, so 0 is January. The fields are read in the device's
        // default time zone, and seconds are zero.
        GregorianCalendar calendar = new GregorianCalendar(year, month, dayOfMonth, hour, minute);
        // Integer division truncates, so 59,999 ms becomes 59 s.
        return calendar.getTimeInMillis() / 1000L;
    }

    /**
     * creates and returns a unix time from the actual date
     * @return
     */
    static public long getUnixTime() {

        Calendar c = Calendar.getInstance();
        int second = c.get(Calendar.SECOND);
        int minute = c.get(Calendar.MINUTE);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int day = c.get(Calendar.DATE);
        int month = c.get(Calendar.MONTH);
        int year = c.get(Calendar.YEAR);

        // Rebuilding from the fields drops the milliseconds. The result is the current time in
        // whole seconds, the same as the millisecond clock divided by 1000.
        GregorianCalendar calendar = new GregorianCalendar(year, month, day, hour, minute, second);
        return calendar.getTimeInMillis() / 1000L;
    }


    /**
     * adds the passed parameters from a database to a json array
     * @param jArray
     * @param status list
     * @param deliveryID
     * @return
     */
    static public JSONArray addToJsonArray(JSONArray jArray, List<TicketStatus> status, int deliveryID) {

        // The caller's array is appended to and returned, not copied. A JSONException skips the
        // remaining statuses but keeps those already added.
        try {
            for (TicketStatus ts : status) {
                JSONObject each = new JSONObject();
                each.put("deliveryId", deliveryID);
                each.put("status", ts.getStatus());
                each.put("timestamp", ts.getTicketTime());
                // A comment stored as the text "null" counts as absent. In that case the key is
                // left out rather than sent empty.
                if(ts.getComment() !=null && !ts.getComment().equals("null")) {
                    each.put("comment", ts.getComment());
                }

                jArray.put(each);
            }

        } catch (JSONException e) {  e.printStackTrace(); }

        return jArray;
    }

    /**
     * adds the passed parameters from a database to a json array
     * @param jArray
     * @return
     */
    static public JSONArray addToJsonArray(JSONArray jArray, ConstructionTruck ct, long timestamp) {

        try {
            // The object is appended only after every field is put, so a failed put adds nothing
            // to the array.
            JSONObject each = new JSONObject();
            each.put("deliveryId", ct.getDeliveryId());
            each.put("costCenter", ct.getCostCenterId());
            each.put("lsnr", ct.getTicket());
            each.put("licensePlate", ct.getMark());
            each.put("material", ct.getMaterial());
            each.put("weight", ct.getMass());  //kg Gewicht
            each.put("timestamp", timestamp);

            jArray.put(each);

        } catch (JSONException e) {  e.printStackTrace(); }

        return jArray;
    }

    /**
     * checks if new/updated deliveries exist that are not yet send to the server
     * @param db
     * @param acc current account
     * @return
     */
    static public boolean dataExist(Database db, Account acc) {
        // This reads the same sources as getSaveDeliveryDataParameters, so true here means that
        // call sends at least one non-empty array.
        JSONObject jsnDelivery = db.getAllUpdatedConstructionTrucks(acc);
        JSONArray statusChanges = new JSONArray();
        JSONArray statusDeleted = new JSONArray();
        try {
            // If "statusChanges" is missing, the exception also skips the next line and both
            // arrays stay empty. If only "statusDeleted" is missing, statusChanges keeps its
            // value.
            statusChanges = jsnDelivery.getJSONArray("statusChanges");
            statusDeleted = jsnDelivery.getJSONArray("statusDeleted");
        } catch (JSONException e) {    e.printStackTrace();   }
        JSONArray newDeliveries = db.getAllNewConstructionTrucks(acc);

        if(statusChanges.length() != 0 || statusDeleted.length() != 0 || newDeliveries.length() != 0) {
            return true;
        }
        return false;
    }

    /**
     * deletes all the data that was added before from an account
     * @param db
     */
    static public void abortData(Database db, Account acc) {
        db.deleteAllConstructionTrucks(acc);
        db.deleteAccount(acc);
    }

    /**
     * builds up a list of all the data that should be send to the server
     * @param db
     * @param acc current account
     * @return List of Parameters
     */
    static public List<Parameter> getSaveDeliveryDataParameters(Database db, Account acc) {
        // A missing key falls back to an empty array, which is sent as "[]".
        JSONObject jsnDelivery = db.getAllUpdatedConstructionTrucks(acc);
        JSONArray statusChanges = new JSONArray();
        JSONArray statusDeleted = new JSONArray();
        try {
            statusChanges = jsnDelivery.getJSONArray("statusChanges");
            statusDeleted = jsnDelivery.getJSONArray("statusDeleted");
        } catch (JSONException e) {
            e.printStackTrace();   }

        JSONArray newDeliveries = db.getAllNewConstructionTrucks(acc);

        List<Parameter> params = new ArrayList<>();
        params.add(new Parameter("command", "saveDeliveryData"));
        params.add(new Parameter("newDeliveries", newDeliveries.toString()));
        params.add(new Parameter("statusChanges", statusChanges.toString()));
        params.add(new Parameter("statusDeleted", statusDeleted.toString()));
        params.add(new Parameter("accountId", acc.getAccount()));
        params.add(new Parameter("userId", acc.getUserId()));

        return params;
    }


    /**
     * builds up a list of all the data that is needed to get delivery data from the server
     * @return List of Parameters
     */
    static public List<Parameter> getGetDeliveryDataParameters() {

        List<Parameter> params = new ArrayList<>();
        params.add(new Parameter("command", "getDeliveryData"));

        return params;
    }

    /**
     * builds up a list of all the data that is needed to to check login data
     * @return List of Parameters
     */
    static public List<Parameter> getCheckLoginDeliveryDataParameters() {
        List<Parameter> params = new ArrayList<>();
        params.add(new Parameter("command", "checkLogin"));

        return params;
    }

    /**
     * gets an account string and userId and returns an Account-Instance
     * @param context application context
     * @return Account, with empty strings if nothing was saved
     */
    static public Account getAccount(Context context) {
        // Every preference read in this class uses this file name. Changing it in one place would
        // split the stored values.
        SharedPreferences sp = context.getSharedPreferences("com.example.developer.aloma", Context.MODE_PRIVATE);
        // Missing keys yield empty strings, never null.
        String account = sp.getString("account", "");
        String userId = sp.getString("userId", "");
        return new Account(account, userId);
    }




    /**
     * returns a costCenterId indentifier of the current user
     * @param context application context
     * @return String cost center id
     */
    static public String getCostCenterId(Context context) {

        SharedPreferences sp = context.getSharedPreferences("com.example.developer.aloma", Context.MODE_PRIVATE);
        // Unlike getAccount, the fallback here is null.
        return sp.getString("costCenterId", null); //dann wird null zurückgegeben für null error
    }


    /**
     * translates a float number with many decimals to a number with a maximum of 2 decimals that are not zero
     * example: 5.000304 returns 5 and 5.304 returns 5.3
     * @param roundVal value that should be rounded
     * @return rounded number as a String
     */
    @SuppressLint("DefaultLocale")
    static public String roundDecimal(double roundVal) {

        // For example, 5.000304 gives 0 and "5", 5.304 gives 1 and "5.3", and 5.05 gives 2 and
        // "5.05". Formatting follows the default locale, so the separator may be a comma.
        int maxDecimals = getDecimalRoundIndex(roundVal);
        String stringPattern = "%.0f";


            if (maxDecimals != 0) {
                stringPattern = "%." + maxDecimals + "f";
            }

        return String.format(stringPattern, roundVal);
    }

    /**
     * gets a double value and returns the valid decimals after the comma
     * @param roundVal that value that should be rounded
     * @return the number of important decimals after a comma
     */
    private static int getDecimalRoundIndex(double roundVal) {
        int maxDecimals = 0;
        String roundValStr = String.valueOf(roundVal);
        //maximum to draw decimals
        int maxRound = 2;


        // Only the first two digits after the point are inspected, and the last non-zero one among
        // them sets the count. "5.0" gives 0, "5.3" gives 1 and "5.07" gives 2.
        String[] splits = roundValStr.split("\\.");
        if (splits.length > 0) {
            String lastPart = splits[splits.length-1];

            for(int i=0; i < maxRound && i < lastPart.length(); i++) {
                char curr = lastPart.charAt(i);
                if (curr  != '0') {
                    maxDecimals = i+1;
                }
            }
        }

        return maxDecimals;
    }

    /**
     * Returns the stored language code; setLanguage reads it.
     */
    static public String getLanguage(Context context) {
        SharedPreferences sp = context.getSharedPreferences("com.example.developer.aloma", Context.MODE_PRIVATE);
        return sp.getString("language", "de"); //falls kein Value gespeichert wurde, wird dann de zurückgegeben
    }

    /**
     * changes the language based on the input parameter
     * @param  context
     * @return return context for subsequent method activities => base context on information from var context
     */
    static public Context setLanguage(Context context) {

        String lang = Utilities.getLanguage(context);
        Locale locale = new Locale(lang);

        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();

        // From API 17 on, the locale applies only to the returned context, so callers must use the
        // return value. Older versions change the shared Resources in place and return the same
        // context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(locale);
            context = context.createConfigurationContext(configuration);
        } else {
            configuration.locale = locale;
            resources.updateConfiguration(configuration, dm);
        }
        return context;
    }


}
