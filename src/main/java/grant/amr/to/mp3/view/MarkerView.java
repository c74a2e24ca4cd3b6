package grant.amr.to.mp3.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * A draggable, focusable marker image over the waveform. Touches and left/right key presses are
 * reported to the listener, which moves the marker by laying it out again.
 */
public class MarkerView extends ImageView {

    /**
     * Receives the marker's touches, focus and key moves. Touch positions are raw screen x
     * values, since the marker itself moves while it is dragged.
     */
    public interface MarkerListener {
        void markerTouchStart(MarkerView marker, float x);

        void markerTouchMove(MarkerView marker, float x);

        void markerTouchEnd(MarkerView marker);

        void markerFocus(MarkerView marker);

        void markerLeft(MarkerView marker, int velocity);

        void markerRight(MarkerView marker, int velocity);

        void markerKeyUp();
    }

    private MarkerListener listener = null;
    /**
     * Key repeats since the last key release; the step grows with it.
     */
    private int keyRepeats = 0;

    public MarkerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Focusable so the marker can take focus, which D-pad presses and markerFocus need.
        setFocusable(true);
    }

    public void setListener(MarkerListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no listener the marker acts as a plain ImageView.
        if (listener == null)
            return super.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A touched marker takes the focus, so key moves and markerFocus follow the marker
                // last touched.
                requestFocus();
                listener.markerTouchStart(this, event.getRawX());
                break;
            case MotionEvent.ACTION_MOVE:
                listener.markerTouchMove(this, event.getRawX());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                listener.markerTouchEnd(this);
                break;
        }
        // Every action is consumed; the MOVE and UP events of a gesture only arrive when DOWN was
        // consumed.
        return true;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        if (gainFocus && listener != null)
            listener.markerFocus(this);
    }

    /**
     * D-pad left and right move the marker: 1 pixel at first, faster while the key is held
     * (the square root of 1 + repeats / 2).
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (listener != null
                && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)) {
            keyRepeats++;
            // Integer division keeps the step at 1 for repeats 1 to 5; 6 repeats give sqrt(4) = 2,
            // 16 give sqrt(9) = 3.
            int velocity = (int) Math.sqrt(1 + keyRepeats / 2);
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
                listener.markerLeft(this, velocity);
            else
                listener.markerRight(this, velocity);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Any key release resets the speed, not only left and right.
        keyRepeats = 0;
        if (listener != null)
            listener.markerKeyUp();
        return super.onKeyUp(keyCode, event);
    }
}
