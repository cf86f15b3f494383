/*
 * Queries the file paths of all external images on a background thread and packs them two per
 * item, as a top and a bottom slot. The list is handed to a ReadGalleryComplete callback from
 * onPostExecute, so the callback runs on the main thread.
 */
package com.selvevik.ott.asynctask;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.selvevik.ott.item.ItemGridViewGallery;

import java.util.ArrayList;

public class AsyncTackReadGallery extends AsyncTask<Void,Void,ArrayList<ItemGridViewGallery>> {
    private final String[] COLUMN = {MediaStore.Images.Media.DATA};
    private Context context;
    private ReadGalleryComplete readGalleryComplete;
    public AsyncTackReadGallery(Context context, ReadGalleryComplete readGalleryComplete) {
        this.context = context;
        this.readGalleryComplete = readGalleryComplete;
    }

    @Override
    protected ArrayList<ItemGridViewGallery> doInBackground(Void... params) {
        ArrayList<ItemGridViewGallery> arrUri = new ArrayList<>();
        Cursor c = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                COLUMN, null, null, null);
        if (c != null) {
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                String uri = c.getString(0);
                // The bottom slot of the last item is filled if it is still empty; otherwise a new
                // item starts with this path as its top. For example, paths a, b and c give [a/b,
                // c/null].
                if (arrUri.size() > 0) {
                    if (arrUri.get(arrUri.size() - 1).uriBottom == null) arrUri.get(arrUri.size()-1).uriBottom = uri;
                    else {
                        ItemGridViewGallery itemGridViewGallery = new ItemGridViewGallery();
                        itemGridViewGallery.uriTop = uri;
                        arrUri.add(itemGridViewGallery);
                    }
                }
                else {
                    ItemGridViewGallery itemGridViewGallery = new ItemGridViewGallery();
                    itemGridViewGallery.uriTop = uri;
                    arrUri.add(itemGridViewGallery);
                }
            }
            c.close();
        }
        // A null is inserted at index 0 even when no images were found, so position 0 never holds
        // an item and consumers must allow for it.
        arrUri.add(0,null);
        return arrUri;
    }

    @Override
    protected void onPostExecute(ArrayList<ItemGridViewGallery> strings) {
        super.onPostExecute(strings);
        // The list reaches the callback as its parameter named arrSMS, with the leading null
        // included.
        readGalleryComplete.loadComplete(strings);
    }
    public interface ReadGalleryComplete {
        public void loadComplete(ArrayList<ItemGridViewGallery>arrSMS);
    }
}
