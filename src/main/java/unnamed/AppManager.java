/*
 * An eagerly created singleton holding one Context, which each call to init replaces.
 */
package unnamed;

import android.content.Context;

/** The commonframe's hold on the application context, set up by MyApplication. */
public class AppManager {
    private static final AppManager instance = new AppManager();

    private Context context;

    public static AppManager getInstance() {
        return instance;
    }

    /**
     * Pass the application context, since this holder lives as long as the process.
     */
    public void init(Context appContext) {
        context = appContext;
    }
}
