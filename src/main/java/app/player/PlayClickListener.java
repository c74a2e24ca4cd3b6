/*
 * Play/pause button of the recorder dialog, driving RecorderState's MediaPlayer through three
 * states marked by two flags. When playing is true, a press pauses, saves the position, stops the
 * timer and shows the paused button layout. When loaded is true, the player is paused, and a press
 * seeks back and resumes with the timer. When both are false, a press loads the recording from
 * filePath if a player exists and the file is present. The prepared callback then starts playback
 * from 00:00:00, and completion resets the player so the next press loads the file again.
 */
package app.player;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import grant.amr.to.mp3.R;

import java.io.File;

public final class PlayClickListener implements View.OnClickListener {
    public final RecorderState owner;

    public PlayClickListener(RecorderState recorderState) {
        this.owner = recorderState;
    }

    @Override
    public final void onClick(final View view) {
        view.setVisibility(View.INVISIBLE);
        // While the button is hidden for these 50 ms, it takes no second press.
        view.postDelayed(new Runnable() {
            public void run() {
                view.setVisibility(View.VISIBLE);

                // Pausing saves the current position into pausedPosition so the resume branch can
                // seek back to it.
                if (PlayClickListener.this.owner.playing) {
                    MediaPlayer mediaPlayer = PlayClickListener.this.owner.player;
                    if (mediaPlayer != null) {
                        // The position must be read before pause so the resume branch can seek
                        // back to it.
                        PlayClickListener.this.owner.pausedPosition = mediaPlayer.getCurrentPosition();
                        PlayClickListener.this.owner.player.pause();
                    }

                    PlayClickListener.this.owner.stopTimer();
                    PlayClickListener.this.owner.playing = false;
                    // loaded true marks a paused player, which the next press resumes instead of
                    // reloading.
                    PlayClickListener.this.owner.loaded = true;

                    ((FloatingActionButton) PlayClickListener.this.owner.dialog.findViewById(R.id.play))
                            .setImageResource(R.drawable.play);

                    ((FloatingActionButton) PlayClickListener.this.owner.dialog.findViewById(R.id.record))
                            .setVisibility(View.GONE);

                    ((FloatingActionButton) PlayClickListener.this.owner.dialog.findViewById(R.id.restart))
                            .setVisibility(View.VISIBLE);
                    ((FloatingActionButton) PlayClickListener.this.owner.dialog.findViewById(R.id.play))
                            .setVisibility(View.VISIBLE);
                    ((FloatingActionButton) PlayClickListener.this.owner.dialog.findViewById(R.id.share))
                            .setVisibility(View.VISIBLE);
                    ((FloatingActionButton) PlayClickListener.this.owner.dialog.findViewById(R.id.delete))
                            .setVisibility(View.VISIBLE);
                }
                else {
                    // Reached only after a pause set loaded, so the player already holds the
                    // prepared file.
                    if (PlayClickListener.this.owner.loaded) {
                        MediaPlayer mediaPlayer = PlayClickListener.this.owner.player;
                        if (mediaPlayer != null) {
                            // pausedPosition is a long narrowed to int; positions come from
                            // getCurrentPosition, which already fits in int.
                            mediaPlayer.seekTo((int) PlayClickListener.this.owner.pausedPosition);
                            PlayClickListener.this.owner.player.start();
                        }

                        PlayClickListener.this.owner.playing = true;
                        // Clearing loaded means the following press is taken as a pause, through
                        // playing.
                        PlayClickListener.this.owner.loaded = false;

                        // playSeconds is not reset here, unlike in the prepared callback, so a
                        // resume keeps the elapsed time.
                        RecorderState.startTimer(PlayClickListener.this.owner);

                        ((FloatingActionButton) PlayClickListener.this.owner.dialog.findViewById(R.id.play))
                                .setImageResource(R.drawable.pause_);
                    }
                    else if (PlayClickListener.this.owner.player != null &&
                            new File(PlayClickListener.this.owner.filePath).exists()) {
                        // setDataSource needs an idle player; the reset on completion and on
                        // failure puts it back there, so this branch can run again.
                        try {
                            PlayClickListener.this.owner.player.setDataSource(PlayClickListener.this.owner.filePath);
                            PlayClickListener.this.owner.player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                public void onPrepared(MediaPlayer mediaPlayer) {
                                    // Playback begins only in this callback, which also sets
                                    // playing, zeroes the elapsed seconds and swaps in the pause
                                    // icon.
                                    PlayClickListener.this.owner.player.start();
                                    PlayClickListener.this.owner.playing = true;
                                    PlayClickListener.this.owner.playSeconds = 0;
                                    ((TextView) PlayClickListener.this.owner.dialog.findViewById(R.id.timer)).setText("00:00:00");
                                    ((FloatingActionButton) PlayClickListener.this.owner.dialog.findViewById(R.id.play))
                                            .setImageResource(R.drawable.pause_);

                                    RecorderState.startTimer(PlayClickListener.this.owner);
                                }
                            });
                            PlayClickListener.this.owner.player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                // Resetting to idle and clearing both flags sends the next press
                                // down the load branch.
                                public void onCompletion(MediaPlayer mediaPlayer) {
                                    PlayClickListener.this.owner.player.reset();
                                    PlayClickListener.this.owner.playing = false;
                                    PlayClickListener.this.owner.loaded = false;

                                    ((FloatingActionButton) PlayClickListener.this.owner.dialog.findViewById(R.id.play))
                                            .setImageResource(R.drawable.play);
                                }
                            });
                            // A missing or unreadable source throws here and ends in the catch
                            // below.
                            PlayClickListener.this.owner.player.prepare();
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Back to idle, so a later press can load the file again.
                            PlayClickListener.this.owner.player.reset();
                            Toast.makeText(view.getContext(), R.string.prompt_play_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        }, 50);
    }
}
