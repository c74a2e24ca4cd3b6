package grant.amr.to.mp3.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import app.decode.AudioDecoder;

import java.util.Locale;

/**
 * Draws the decoded peaks of a sound file, one vertical line per pixel, with the selection
 * highlighted and a one-line playback cursor. Positions are pixels at the current zoom level: at
 * level 1 one pixel is one decoder frame of 1024 samples, level 0 doubles that, and levels 2 to 4
 * halve it each time. Touches, flings and pinches are only reported to the listener, which moves
 * the selection and offset and writes them back.
 */
public class WaveformView extends View {

    /**
     * Receives the gestures on the waveform. waveformDraw is called after every draw, so the
     * listener can keep animating by changing the offset and invalidating again.
     */
    public interface WaveformListener {
        void waveformTouchStart(float x);

        void waveformTouchMove(float x);

        void waveformTouchEnd();

        void waveformFling(float velocityX);

        void waveformDraw();

        void waveformZoomIn();

        void waveformZoomOut();
    }

    /**
     * Samples in each decoder frame (see AudioDecoder).
     */
    private static final int FRAME_SAMPLES = 1024;
    /**
     * Levels run 0 to 4; level 0 is the most zoomed in.
     */
    private static final int ZOOM_LEVELS = 5;
    /**
     * Spacing of the time grid in seconds; the first one that keeps lines 60 dp apart is used.
     */
    private static final int[] GRID_STEPS = {1, 5, 15, 30, 60, 300, 900};

    /**
     * Stays false until setSoundFile; drawing and touches do nothing before then.
     */
    public boolean initialized = false;
    public int sampleRate;
    public int samplesPerFrame;
    /**
     * Pixels per decoder frame at each zoom level.
     */
    public double[] zoomFactors;
    public int zoomLevel;
    public AudioDecoder soundFile = null;
    /**
     * Waveform length in pixels at each zoom level.
     */
    public int[] lengthsByZoomLevel;
    public int selectionStart;
    public int selectionEnd;
    public int offset;

    private double[][] heightsByZoomLevel;
    private int playbackPos = -1;
    private float density = 1f;
    private float initialSpan;
    private WaveformListener listener = null;

    private final Paint selectedPaint = new Paint();
    private final Paint unselectedPaint = new Paint();
    private final Paint borderPaint = new Paint();
    private final Paint playbackPaint = new Paint();
    private final Paint gridPaint = new Paint();
    private final Paint timePaint = new Paint();
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The markers take the keyboard focus, not the waveform.
        setFocusable(false);

        selectedPaint.setColor(Color.rgb(0x33, 0xb5, 0xe5));
        unselectedPaint.setColor(Color.rgb(0x80, 0x80, 0x80));
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(1.5f);
        playbackPaint.setColor(Color.rgb(0xff, 0x40, 0x40));
        gridPaint.setColor(Color.argb(0x60, 0xff, 0xff, 0xff));
        timePaint.setColor(Color.WHITE);
        timePaint.setAntiAlias(true);
        // Raw pixels until applyDensity scales the text.
        timePaint.setTextSize(12);

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (listener != null)
                    listener.waveformFling(velocityX);
                return true;
            }
        });
        // Spreading two fingers by more than 40 px zooms in one level, pinching by as much zooms
        // out; the reference span then restarts from the current one.
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                initialSpan = Math.abs(detector.getCurrentSpanX());
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float span = Math.abs(detector.getCurrentSpanX());
                // The 40 px threshold is not density-scaled. Resetting the reference lets one long
                // pinch step through several levels.
                if (listener != null && span - initialSpan > 40) {
                    listener.waveformZoomIn();
                    initialSpan = span;
                } else if (listener != null && span - initialSpan < -40) {
                    listener.waveformZoomOut();
                    initialSpan = span;
                }
                return true;
            }
        });
    }

    public void setListener(WaveformListener listener) {
        this.listener = listener;
    }

    /**
     * Takes the decoder's per-frame peaks and builds the heights for every zoom level. The start
     * level is picked from the length so that longer files begin further zoomed out.
     */
    public void setSoundFile(AudioDecoder soundFile) {
        this.soundFile = soundFile;
        sampleRate = soundFile.sampleRate;
        samplesPerFrame = FRAME_SAMPLES;
        // Missing peaks count as an empty file; every level then has length 0.
        int[] peaks = soundFile.peaks != null ? soundFile.peaks : new int[0];
        int frames = peaks.length;

        // Heights are 0 to 1, relative to the loudest frame.
        int maxPeak = 1;
        for (int peak : peaks)
            maxPeak = Math.max(maxPeak, peak);
        double[] heights = new double[frames];
        for (int i = 0; i < frames; i++)
            heights[i] = (double) peaks[i] / maxPeak;

        zoomFactors = new double[ZOOM_LEVELS];
        lengthsByZoomLevel = new int[ZOOM_LEVELS];
        heightsByZoomLevel = new double[ZOOM_LEVELS][];

        // Level 0 has two pixels a frame, the second one halfway to the next frame.
        double[] doubled = new double[frames * 2];
        for (int i = 0; i < frames; i++) {
            doubled[2 * i] = heights[i];
            // The last frame repeats itself: heights [0.2, 0.6] become [0.2, 0.4, 0.6, 0.6].
            doubled[2 * i + 1] = i + 1 < frames ? (heights[i] + heights[i + 1]) / 2 : heights[i];
        }
        zoomFactors[0] = 2.0;
        lengthsByZoomLevel[0] = doubled.length;
        heightsByZoomLevel[0] = doubled;
        zoomFactors[1] = 1.0;
        lengthsByZoomLevel[1] = frames;
        heightsByZoomLevel[1] = heights;
        // Each further level averages pairs of the one before.
        for (int level = 2; level < ZOOM_LEVELS; level++) {
            double[] previous = heightsByZoomLevel[level - 1];
            // An odd length drops its last pixel: 5 frames give 2 pixels at level 2, 1 at level 3
            // and 0 at level 4.
            double[] halved = new double[previous.length / 2];
            for (int i = 0; i < halved.length; i++)
                halved[i] = (previous[2 * i] + previous[2 * i + 1]) / 2;
            // Factors are 2, 1, 0.5, 0.25 and 0.125 pixels per frame.
            zoomFactors[level] = zoomFactors[level - 1] / 2;
            lengthsByZoomLevel[level] = halved.length;
            heightsByZoomLevel[level] = halved;
        }

        // For example, 6000 frames start at level 3, which is 1500 pixels wide. Selection and
        // offset are left as they were.
        if (frames > 5000)
            zoomLevel = 3;
        else if (frames > 1000)
            zoomLevel = 2;
        else if (frames > 300)
            zoomLevel = 1;
        else
            zoomLevel = 0;
        initialized = true;
        invalidate();
    }

    /**
     * Sets the screen density, which scales the time labels.
     */
    public void applyDensity(float density) {
        this.density = density;
        timePaint.setTextSize(12 * density);
        invalidate();
    }

    /**
     * Sets the playback cursor in pixels; -1 hides it.
     */
    public void setPlayback(int pos) {
        // No invalidate here; the cursor moves at the next draw.
        playbackPos = pos;
    }

    public int secondsToPixels(double seconds) {
        double zoomFactor = zoomFactors[zoomLevel];
        // Needs setSoundFile first. At 8000 Hz on level 1, 1 s is 8000 / 1024 = 7.8 px, rounded to
        // 8.
        return (int) (zoomFactor * seconds * sampleRate / samplesPerFrame + 0.5);
    }

    public int pixelsToMillisecs(int pixels) {
        double zoomFactor = zoomFactors[zoomLevel];
        // The inverse: at 8000 Hz on level 1, 8 px is 8 * 1024000 / 8000 = 1024 ms.
        return (int) (pixels * (1000.0 * samplesPerFrame) / (sampleRate * zoomFactor) + 0.5);
    }

    /**
     * Doubles the scale, keeping the selection and the point at the view centre in place.
     */
    public void zoomIn() {
        if (zoomLevel > 0) {
            zoomLevel--;
            selectionStart *= 2;
            selectionEnd *= 2;
            // Width 400, offset 100: centre pixel 300 becomes 600, so the offset becomes 400. Only
            // the lower bound 0 is applied.
            int center = (offset + getMeasuredWidth() / 2) * 2;
            offset = Math.max(0, center - getMeasuredWidth() / 2);
            invalidate();
        }
    }

    /**
     * Halves the scale, keeping the selection and the point at the view centre in place.
     */
    public void zoomOut() {
        if (zoomLevel < ZOOM_LEVELS - 1) {
            zoomLevel++;
            selectionStart /= 2;
            selectionEnd /= 2;
            // Integer halving drops odd pixels: a selection edge at 7 becomes 3, and offset 400
            // with width 400 becomes 100.
            int center = (offset + getMeasuredWidth() / 2) / 2;
            offset = Math.max(0, center - getMeasuredWidth() / 2);
            invalidate();
        }
    }

    public int getStart() {
        return selectionStart;
    }

    public int getEnd() {
        return selectionEnd;
    }

    public int getOffset() {
        return offset;
    }

    public int getZoomLevel() {
        return zoomLevel;
    }

    public void setZoomLevel(int level) {
        // The loops stop at levels 0 and 4, so an out-of-range level ends at the nearest one. Each
        // step rescales selection and offset.
        while (zoomLevel > level && zoomLevel > 0)
            zoomIn();
        while (zoomLevel < level && zoomLevel < ZOOM_LEVELS - 1)
            zoomOut();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Nothing can be selected or played before a file is shown.
        if (!initialized)
            return false;
        // The scale detector sees every event, even those the gesture detector consumes.
        scaleDetector.onTouchEvent(event);
        // When an UP ends a fling the detector returns true, so the listener gets waveformFling
        // and no waveformTouchEnd.
        if (gestureDetector.onTouchEvent(event))
            return true;
        if (listener != null) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    listener.waveformTouchStart(event.getX());
                    break;
                case MotionEvent.ACTION_MOVE:
                    listener.waveformTouchMove(event.getX());
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    listener.waveformTouchEnd();
                    break;
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!initialized)
            return;
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int center = height / 2;
        // One pixel less than half, so the tallest line, drawn from centre - h to centre + 1 + h,
        // stays inside the view.
        int halfHeight = center - 1;
        double[] heights = heightsByZoomLevel[zoomLevel];
        int length = lengthsByZoomLevel[zoomLevel];

        // Time grid with m:ss labels at the top.
        double pixelsPerSecond = sampleRate * zoomFactors[zoomLevel] / samplesPerFrame;
        // Zero happens when the sample rate is 0; the grid loop would then never advance x.
        if (pixelsPerSecond > 0) {
            int step = GRID_STEPS[GRID_STEPS.length - 1];
            for (int gridStep : GRID_STEPS) {
                // At 7.8 px/s with density 1, 1 s and 5 s lines are too close (7.8 and 39 px), so
                // 15 s (117 px) is used. If none fits, 900 s is kept.
                if (gridStep * pixelsPerSecond >= 60 * density) {
                    step = gridStep;
                    break;
                }
            }
            // First line at or after the left edge: offset 200 at 7.8125 px/s is 25.6 s, which
            // rounds up to 30 s at x = 34.4.
            int second = (int) Math.ceil(offset / pixelsPerSecond / step) * step;
            float x = (float) (second * pixelsPerSecond - offset);
            for (; x < width; second += step, x = (float) (second * pixelsPerSecond - offset)) {
                canvas.drawLine(x, 0, x, height, gridPaint);
                // Minutes are not wrapped: 3600 s reads "60:00".
                String label = String.format(Locale.US, "%d:%02d", second / 60, second % 60);
                canvas.drawText(label, x + 2 * density, timePaint.getTextSize(), timePaint);
            }
        }

        // A negative offset leaves blank columns on the left; drawing stops at the view's width or
        // the waveform's end.
        for (int x = Math.max(0, -offset); x < width && offset + x < length; x++) {
            int i = offset + x;
            // The selection is half-open: selectionEnd itself is drawn unselected.
            Paint paint = i >= selectionStart && i < selectionEnd ? selectedPaint : unselectedPaint;
            int lineHeight = (int) (heights[i] * halfHeight);
            canvas.drawLine(x, center - lineHeight, x, center + 1 + lineHeight, paint);
        }

        canvas.drawLine(selectionStart - offset + 0.5f, 0, selectionStart - offset + 0.5f, height, borderPaint);
        canvas.drawLine(selectionEnd - offset + 0.5f, 0, selectionEnd - offset + 0.5f, height, borderPaint);
        if (playbackPos >= 0)
            canvas.drawLine(playbackPos - offset, 0, playbackPos - offset, height, playbackPaint);

        // Only called once a file is set, after everything else is drawn.
        if (listener != null)
            listener.waveformDraw();
    }
}
