/*
 * Plays one sound at a time, either a raw resource or the default notification sound, and reports
 * its end to the listener given at construction.
 */
package com.selvevik.ott.until;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;

public class PlayRingtone {
    private MediaPlayer mMediaPlayer;
    private MediaPlayer.OnCompletionListener playComplete;

    public PlayRingtone(MediaPlayer.OnCompletionListener onCompletionListener){
        playComplete = onCompletionListener;
    }

    /**
     * Clearing the field makes a repeat call, or a call before any play, do nothing.
     */
    public void stop(){
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    public void play(Context context,int rid){
        // Releasing first means a new sound cuts off the one still playing.
        stop();
        // rid 0 selects the default notification sound.
        if(rid!=0){
            mMediaPlayer = MediaPlayer.create(context, rid);
        }else{
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            mMediaPlayer = MediaPlayer.create(context, notification);
        }
        // create gives null for a sound that cannot be prepared, e.g. no notification sound set.
        if (mMediaPlayer == null)
            return;
        mMediaPlayer.setOnCompletionListener(playComplete);
        mMediaPlayer.start();
    }
}
