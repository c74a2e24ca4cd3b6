package androidx.work.impl.background.systemjob;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

import androidx.annotation.RequiresApi;

/**
 * Html helper the app's code calls on API 24 and up.
 */
public final class b {

    /**
     * The HTML text as styled text, read in the legacy mode.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    public static Spanned e(String html) {
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
    }
}
