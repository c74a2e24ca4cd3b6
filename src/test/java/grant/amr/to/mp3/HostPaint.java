package grant.amr.to.mp3;

import android.graphics.Paint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPaint;

/**
 * The platform's font metrics, which Robolectric's legacy graphics leaves at 0 (a text drawn into
 * a bitmap of its own height then gets a bitmap of height 0): ascent and descent in proportion to
 * the text size, as a sans-serif font has them.
 */
@Implements(Paint.class)
public class HostPaint extends ShadowPaint {

    @Implementation
    protected float ascent() {
        // Negative, as ascent lies above the baseline. At text size 40 this is -37.2, and with the
        // 9.6 descent a line is 46.8 px high.
        return -0.93f * getTextSize();
    }

    @Implementation
    protected float descent() {
        return 0.24f * getTextSize();
    }
}
