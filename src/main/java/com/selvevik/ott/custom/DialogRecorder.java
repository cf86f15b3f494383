/*
 * Runs a small record/stop dialog around a MediaRecorder, and whether that recorder is null is
 * what tells the two taps apart. startRecord writes an AMR narrow-band 3GP file to the cache
 * folder. stopRecord stops and releases the recorder and resets the labels. onClick hands the path
 * to RecorderResult only when stopping succeeded. onStop also releases a recorder that is still
 * running when the dialog stops.
 */
package com.selvevik.ott.custom;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaRecorder;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.selvevik.ott.R;

import java.io.File;
import java.io.IOException;

/**
 * Records a voice note into the cache folder. The first tap starts recording, the second stops
 * it, closes the dialog and hands the file path on.
 */
public class DialogRecorder extends Dialog implements View.OnClickListener {
    private RecorderResult recorderResult;
    private MediaRecorder mediaRecorder;
    private String path;
    private Button btnRecord;
    private TextView tvStatus;

    public DialogRecorder(Context context, int theme, RecorderResult recorderResult) {
        super(context, theme);
        this.recorderResult = recorderResult;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_recorder);
        tvStatus = findViewById(R.id.tv_recorder_status);
        btnRecord = findViewById(R.id.btn_recorder);
        btnRecord.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (mediaRecorder == null) {
            startRecord();
            return;
        }
        // The dialog closes whether or not stopping worked; a failed stop sends no path.
        boolean recorded = stopRecord();
        dismiss();
        if (recorded) recorderResult.resultVoice(path);
    }

    private void startRecord() {
        // The millisecond stamp gives each recording its own file, such as voice_<millis>.3gp in
        // the cache directory.
        path = new File(getContext().getCacheDir(), "voice_" + System.currentTimeMillis() + ".3gp").getAbsolutePath();
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mediaRecorder.setOutputFile(path);
        // prepare and start can both fail, for example when the microphone can't be opened. The
        // recorder is then released and set back to null, so the next tap tries a fresh start.
        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IOException | RuntimeException e) {
            mediaRecorder.release();
            mediaRecorder = null;
            Toast.makeText(getContext(), "Can not record", Toast.LENGTH_SHORT).show();
            return;
        }
        tvStatus.setText("Recording...");
        btnRecord.setText("Stop");
    }

    /**
     * Returns false when nothing usable was recorded (stop throws after a too short recording).
     */
    private boolean stopRecord() {
        boolean recorded = true;
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            recorded = false;
        }
        // Released and set to null in every case, so the next tap starts a new recording instead
        // of stopping again.
        mediaRecorder.release();
        mediaRecorder = null;
        tvStatus.setText("Tap Record to start a voice message");
        btnRecord.setText("Record");
        return recorded;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closing the dialog while recording drops the recording.
        if (mediaRecorder != null) stopRecord();
    }

    public interface RecorderResult {
        void resultVoice(String uri);
    }
}
