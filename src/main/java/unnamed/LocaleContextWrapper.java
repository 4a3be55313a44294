/*
 * ContextWrapper that passes everything to the base context unchanged; the activity argument is
 * not kept.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * Base context of the old show detail screen. The app's language comes from the build's
 * resources (R.string.language), so the base context is used as it is.
 */
public class LocaleContextWrapper extends ContextWrapper {
    public LocaleContextWrapper(Activity activity, Context base) {
        super(base);
    }
}
