/*
 * Reads every phone number in the device contacts on a background thread and returns them as name
 * and number pairs. doInBackground only delegates to getContact, which is public and can also be
 * called directly on the current thread.
 */
package com.selvevik.ott.asynctask;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import com.selvevik.ott.R;
import com.selvevik.ott.item.ItemContact;

import java.util.ArrayList;

public class AsyncTackLoadReadContact extends AsyncTask<Void,Void,ArrayList<ItemContact>> {
    private Context context;
    public AsyncTackLoadReadContact(Context context) {
        this.context = context;
    }

    @Override
    protected ArrayList<ItemContact> doInBackground(Void... params) {
        return getContact();
    }

    public ArrayList<ItemContact> getContact(){
        String[] COL = {
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.DATA1};

        ArrayList<ItemContact> arrContact = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                COL,
                null,
                null,
                null);

        // A null cursor gives an empty list instead of an error.
        if(cursor != null){
            while (cursor.moveToNext()){
                // Index 1 is DATA1 and index 0 is DISPLAY_NAME, following the order of COL.
                String number = cursor.getString(1);
                // Removes every occurrence of the character held in the string resource, then all
                // spaces; for example "12 34" becomes "1234".
                number = number.replace(context.getResources().getString(R.string.char_special),"").replace(" ","");
                arrContact.add(new ItemContact(cursor.getString(0),number));
            }
            cursor.close();
        }
        return arrContact;
    }
}
