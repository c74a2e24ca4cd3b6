/*
 * Record/pause button of the recorder dialog, toggling the MediaRecorder held by RecorderState's
 * recorder. While recording, a press stops and releases that MediaRecorder, clears both recording
 * flags, stops the timer and shows the resume icon with the record button hidden. Otherwise it
 * creates a new MediaRecorder, leaves its setup to recorder.prepare, marks recording and starts
 * the timer. The dialog's recording flag and the recorder's own flag must agree; each branch
 * throws IllegalStateException when they do not. Without a recorder, the press does nothing.
 */
package app.player;

import android.media.MediaRecorder;
import android.view.View;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import grant.amr.to.mp3.R;

public final class RecordClickListener implements View.OnClickListener {
    public final RecorderState owner;

    public RecordClickListener(RecorderState recorderState) {
        this.owner = recorderState;
    }

    @Override
    public final void onClick(final View view) {
        view.setVisibility(View.INVISIBLE);
        view.postDelayed(new Runnable() {
            public void run() {
                view.setVisibility(View.VISIBLE);

                if(RecordClickListener.this.owner.recorder != null) {
                    if (RecordClickListener.this.owner.recording) {
                        MediaRecorder mediaRecorder = RecordClickListener.this.owner.recorder.mediaRecorder;
                        // Both the dialog flag and the recorder's own state must say recording
                        // before stop is called.
                        if (mediaRecorder == null || !RecordClickListener.this.owner.recorder.recording) {
                            throw new IllegalStateException("[AMRAudioRecorder] recorder is not recording!");
                        }

                        try {
                            mediaRecorder.stop();
                        } catch (RuntimeException e) {
                            // A stop right after start has no data to finish; the recorder is
                            // released all the same.
                            e.printStackTrace();
                        }
                        // A released MediaRecorder cannot be reused, so the field is cleared and
                        // the start branch builds a fresh one.
                        RecordClickListener.this.owner.recorder.mediaRecorder.release();
                        RecordClickListener.this.owner.recorder.mediaRecorder = null;
                        RecordClickListener.this.owner.recorder.recording = false;
                        RecordClickListener.this.owner.recording = false;
                        RecordClickListener.this.owner.stopTimer();

                        ((FloatingActionButton) RecordClickListener.this.owner.dialog.findViewById(R.id.record_pause))
                                .setImageResource(R.drawable.resume_recording);
                        ((FloatingActionButton) RecordClickListener.this.owner.dialog.findViewById(R.id.record))
                                .setVisibility(View.GONE);

                    } else {
                        // The opposite check: the recorder must not still be recording when a new
                        // session starts.
                        if (RecordClickListener.this.owner.recorder.recording) {
                            throw new IllegalStateException("[AMRAudioRecorder] recorder is recording!");
                        }
                        RecordClickListener.this.owner.recorder.stopped = false;
                        RecordClickListener.this.owner.recorder.mediaRecorder = new MediaRecorder();
                        RecordClickListener.this.owner.recorder.prepare();

                        // Set only after prepare returns, so an exception from prepare leaves
                        // recording false.
                        RecordClickListener.this.owner.recording = true;

                        RecorderState.startTimer(RecordClickListener.this.owner);

                        ((FloatingActionButton) RecordClickListener.this.owner.dialog.findViewById(R.id.record_pause))
                                .setImageResource(R.drawable.pause_record);
                        ((FloatingActionButton) RecordClickListener.this.owner.dialog.findViewById(R.id.record))
                                .setVisibility(View.VISIBLE);
                    }
                }
            }
        }, 50);
    }
}
