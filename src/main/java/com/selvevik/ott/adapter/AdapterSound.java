/*
 * Lists ItemSound entries, each showing a chosen marker, a name and a play/pause button, and
 * drives one PlayRingtone player shared by all rows. The items' isPlay flags are the only record
 * of what is playing. Tapping a button updates the flags, refreshes the list and then starts or
 * stops playback, and the player's completion callback clears every flag so that all buttons
 * return to the play icon.
 */
package com.selvevik.ott.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvevik.ott.R;
import com.selvevik.ott.item.ItemSound;
import com.selvevik.ott.until.PlayRingtone;

import java.util.ArrayList;

public class AdapterSound extends ArrayAdapter<ItemSound> {
    /**
     * The same list is passed to the superclass, so arrSound and getItem see the same items.
     */
    private ArrayList<ItemSound> arrSound;
    private Context context;
    private PlayRingtone play;

    public AdapterSound(Context context, int resource, ArrayList<ItemSound> arrSound) {
        super(context, resource, arrSound);
        this.context = context;
        this.arrSound = arrSound;
        // When playback ends on its own, every row's flag is cleared and the list is refreshed.
        play = new PlayRingtone(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                for (ItemSound itemSound : arrSound) {
                    itemSound.setPlay(false);
                }
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_list_sound, parent, false);
            viewHolder.imChoose = convertView.findViewById(R.id.imChooseSound);
            viewHolder.imPlay = convertView.findViewById(R.id.imPlay);
            viewHolder.tvName = convertView.findViewById(R.id.tvItemSound);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Each state is set explicitly on every bind so that a recycled row does not keep the
        // marker or icon of its previous position.
        if (arrSound.get(position).isChoose()) {
            viewHolder.imChoose.setVisibility(View.VISIBLE);
        } else {
            viewHolder.imChoose.setVisibility(View.GONE);
        }
        viewHolder.tvName.setText(arrSound.get(position).getName());
        if (arrSound.get(position).isPlay()) {
            viewHolder.imPlay.setImageResource(R.drawable.pause);
        } else {
            viewHolder.imPlay.setImageResource(R.drawable.play);
        }
        viewHolder.imPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing all flags first keeps at most one row marked as playing. The flags and
                // the refresh are done before playback starts; a tap on the playing row stops it.
                boolean playing = arrSound.get(position).isPlay();
                for (ItemSound itemSound : arrSound) {
                    itemSound.setPlay(false);
                }
                arrSound.get(position).setPlay(!playing);
                notifyDataSetChanged();
                // A tap on the playing row stops it; a tap on any other row starts that row's
                // sound by its id.
                if (playing)
                    play.stop();
                else
                    play.play(context, arrSound.get(position).getId());
            }
        });
        return convertView;
    }

    class ViewHolder {
        ImageView imChoose, imPlay;
        TextView tvName;
    }
}
