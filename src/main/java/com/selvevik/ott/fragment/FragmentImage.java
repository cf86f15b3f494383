/*
 * Shows the phone's images in a horizontal row that AsyncTackReadGallery loads in the background.
 * It turns a tap or an activity result into a Uri for resultUri, together with whether the result
 * is an image. A null row is the header: its top half opens the camera and its bottom half opens a
 * picker for images and audio. A camera shot comes back as a bitmap and is saved as a JPEG in the
 * cache folder. A picked item is passed on as it comes, classed by its MIME type.
 */
package com.selvevik.ott.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selvevik.ott.R;
import com.selvevik.ott.adapter.RecycleViewAdapter;
import com.selvevik.ott.asynctask.AsyncTackReadGallery;
import com.selvevik.ott.item.ItemGridViewGallery;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The gallery panel of the compose box: a camera button, a gallery button and the phone's
 * images. The chosen picture or sound goes to resultUri.
 */
public class FragmentImage extends Fragment implements RecycleViewAdapter.ClickItem {
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_GALLERY = 2;
    public ResultUri resultUri;
    /**
     * Empty until the gallery has loaded; clickImage indexes whichever list the adapter was built
     * on.
     */
    private ArrayList<ItemGridViewGallery> arrRowRecycleView = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image, container, false);
        final RecyclerView rvGallery = view.findViewById(R.id.rv_gallery);
        final Context context = getActivity();
        rvGallery.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        new AsyncTackReadGallery(context, new AsyncTackReadGallery.ReadGalleryComplete() {
            @Override
            public void loadComplete(ArrayList<ItemGridViewGallery> arrSMS) {
                // The loaded list replaces the field before the adapter is made, so clickImage's
                // positions match the adapter's rows.
                arrRowRecycleView = arrSMS;
                rvGallery.setAdapter(new RecycleViewAdapter(context, arrRowRecycleView, FragmentImage.this));
            }
        }).execute();
        return view;
    }

    @Override
    public void clickImage(int position, boolean itemTop) {
        ItemGridViewGallery item = arrRowRecycleView.get(position);
        if (item == null) {
            // The header row: camera on top, gallery below.
            if (itemTop) {
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
            } else {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "audio/*"});
                startActivityForResult(intent, REQUEST_GALLERY);
            }
        } else {
            // A gallery row holds two images, top and bottom; the half that was tapped picks which
            // path is sent, and it is always reported as an image.
            resultUri.resultUri(Uri.fromFile(new File(itemTop ? item.uriTop : item.uriBottom)), true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null) return;
        if (requestCode == REQUEST_CAMERA) {
            // Without an output file the camera hands back its picture in the "data" extra.
            Bitmap bitmap = (Bitmap) data.getExtras().get("data");
            // Each shot gets its own time-stamped file in the cache folder and is written at JPEG
            // quality 100.
            File file = new File(getActivity().getCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
            try {
                FileOutputStream output = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
                output.close();
                resultUri.resultUri(Uri.fromFile(file), true);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (requestCode == REQUEST_GALLERY) {
            String type = getActivity().getContentResolver().getType(data.getData());
            // Only an audio MIME type marks the result as sound; an unknown type is treated as an
            // image.
            resultUri.resultUri(data.getData(), type == null || !type.startsWith("audio"));
        }
    }

    public interface ResultUri {
        void resultUri(Uri uri, boolean isImage);
    }
}
