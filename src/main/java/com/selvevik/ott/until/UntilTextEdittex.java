/*
 * Static helpers that flag an empty EditText and turn epoch milliseconds into "dd/MM/yyyy" or
 * "HH:mm" text, comparing days by their formatted strings. Each call builds its own
 * SimpleDateFormat, so no state is shared.
 */
package com.selvevik.ott.until;

import android.widget.EditText;

import java.text.SimpleDateFormat;

public class UntilTextEdittex {
    /**
     * Returns true, after setting the error message on the field, when its text is empty;
     * whitespace-only text counts as filled.
     */
    public static boolean checkTextEntry(EditText edt, String message) {
        boolean empty = false;
        String text = edt.getText().toString();
        if (text.isEmpty()){
             edt.setError(message);
            empty = true;
        }
        return empty;
    }

    public static String timeAgo(long date){
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        String dateSms = dateFormat.format(date);
        String dateNow = dateFormat.format(System.currentTimeMillis());
        // Same month and year: compare the day part only
        if(dateNow.substring(2).equals(dateSms.substring(2))){
            // For example, now 05/03/2024 and message 04/03/2024 give 5 - 4 = 1, so the result is
            // "Yesterday".
            int timer = Integer.parseInt(dateNow.substring(0,2)) - Integer.parseInt(dateSms.substring(0,2));
            // Any other difference, including a negative one for a future date, keeps the
            // formatted date.
            switch (timer){
                case 0:
                    dateSms = "Today";
                    break;
                case 1:
                    dateSms = "Yesterday";
                    break;
            }
        }
        return dateSms;
    }

    public static String longToHour(long time){
        // "HH" is the 24-hour clock, so 13:05 formats as "13:05".
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
        return dateFormat.format(time);
    }

    // Returns true when the two timestamps fall on different calendar days
    public static boolean longToDate(long date1,long date2){
        boolean check = true;
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        String dateSms1 = dateFormat.format(date1);
        String dateSms2 = dateFormat.format(date2);
        // Equal strings mean the same day in the default time zone.
        if (dateSms1.equals(dateSms2)) {
            check = false;
        }
        return  check;
    }
}
