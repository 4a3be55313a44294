/*
 * Process-wide singleton that reuses one Toast, so a new message replaces the text of the toast on
 * screen instead of queuing another one.
 */
package cn.garretix.sightplus.general.net;

import android.content.Context;
import android.widget.Toast;

public class ToastWrapper {
    private static ToastWrapper mToastWrapper ;
    private Context mContext;
    private Toast toast;

    private ToastWrapper(){

    }
    public static ToastWrapper getInstance(Context context){
        // The first caller's context is kept for the whole process; later contexts are ignored, so
        // callers pass an application context.
        if(mToastWrapper == null){
            mToastWrapper = new ToastWrapper();
            mToastWrapper.mContext = context ;
        }
        return mToastWrapper;
    }

    public void show(String message){
        if (toast == null){
            toast = Toast.makeText(mContext,message,Toast.LENGTH_SHORT);
        } else {
            toast.setText(message);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.show();
    }
}
