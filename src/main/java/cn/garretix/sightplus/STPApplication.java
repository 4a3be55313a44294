package cn.garretix.sightplus;

import android.app.Application;

import cn.garretix.sightplus.util.Stats;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;
import org.acra.sender.HttpSender;

/**
 * ACRA sends crash reports as JSON by HTTP PUT with basic auth. DIALOG mode asks the user before
 * sending.
 */
@ReportsCrashes(formUri = "http://203.0.113.10:5984/acra-myapp/_design/acra-storage/_update/report",
        reportType = HttpSender.Type.JSON,
        httpMethod = HttpSender.Method.PUT,
        formUriBasicAuthLogin = "YOUR_ACRA_LOGIN",
        formUriBasicAuthPassword = "YOUR_ACRA_PASSWORD",
        mode = ReportingInteractionMode.DIALOG,
        resDialogCommentPrompt = 2131165596,
        resDialogIcon = android.R.drawable.ic_dialog_info,
        resDialogOkToast = 2131165597,
        resDialogText = 2131165598,
        resDialogTitle = 2131165599,
        resToastText = R.string.crash_toast_text)
public class STPApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Runs right after super.onCreate so crashes from here on are reported.
        ACRA.init(this);
        Stats.track("Application request");
    }
}
