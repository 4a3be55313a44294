/*
 * Static entry points for network calls: an image fetch that forwards to VolleyManager, and
 * newFJRequest, which runs the same reply handling as FJRequestHandler from plain arguments. It
 * also declares the three callback interfaces that both paths use. Unlike the handler, it shows a
 * new Toast for each message instead of reusing the ToastWrapper toast.
 */
package cn.garretix.sightplus.general.net;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import cn.garretix.sightplus.R;
import cn.garretix.sightplus.general.utils.ArLog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestUtil {
    /**
     * The bitmap is decoded at full size in RGB_565 and is not stored in VolleyManager's LRU
     * cache.
     */
    public static void newImageRequest(Context context, String realImgUrl,
                               Response.Listener<Bitmap> listener ,
                               Response.ErrorListener errorListener) {

        VolleyManager.getInstance(context).ImageRequestWrapper(realImgUrl, listener, errorListener);
    }

    /**
     * new a request. FJRequestHandler offers the same with a builder.
     *
     * @param message  the show message of the process dialog.
     * @param url      the request url
     * @param data     the data that be posted to server
     * @param successCallback   the callback when argument 'errorCode' is 0
     */
    public static void newFJRequest(Activity activity, Context context, String message, String url, Map<String, ?> data, FJRequestSuccessCallback successCallback, FJRequestErrorCallback errorCallback, FJRequestExceptionCallback exceptionCallback) {
        // Same method rule as the builder: null data sends GET, while any map sends POST.
        newFJRequest(activity, context, data == null ? Request.Method.GET : Request.Method.POST, message, url, data, successCallback, errorCallback, exceptionCallback);

    }

    /**
     * The activity is only used when message is non-null; methoid is passed to Volley unchanged.
     */
    public static void newFJRequest(Activity activity, final Context applicationContext, int methoid, String message, String url, Map<String, ?> data, final FJRequestSuccessCallback fjRequestSuccessCallback, final FJRequestErrorCallback fjRequestErrorCallback, final FJRequestExceptionCallback fjRequestExceptionCallback){
        // Declared final so both anonymous listeners can capture it and dismiss it.
        final ProgressDialog progressDialog = message == null? null :new ProgressDialog(activity);
        if (progressDialog != null){
            progressDialog.setMessage(message);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        VolleyManager.getInstance(applicationContext).FJRequestWrapper(methoid, url, data, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (progressDialog != null){
                    progressDialog.dismiss();
                }
                ArLog.d("volley", "response" + response.toString());
                try {
                    // A missing "errorCode" throws JSONException and is handled by the catch
                    // below.
                    String errorCode = response.getString("errorCode");
                    if (!errorCode.equals("0")){
                        if (fjRequestErrorCallback != null){
                            fjRequestErrorCallback.onError(errorCode, RequestWrapper.getErrorMessage(errorCode));
                        } else {
                            Toast.makeText(applicationContext,RequestWrapper.getErrorMessage(errorCode), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Object result = response.get("result");
                        // No null check here, so a non-null success callback is required whenever
                        // the server can answer "0".
                        fjRequestSuccessCallback.onSuccess(result instanceof JSONObject ? (JSONObject)result : null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (fjRequestExceptionCallback != null){
                        fjRequestExceptionCallback.onException(e);
                    } else {
                        Toast.makeText(applicationContext, applicationContext.getString(R.string.msg_request_error_parse), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (progressDialog != null){
                    progressDialog.dismiss();
                }
                error.printStackTrace();
                if (fjRequestExceptionCallback != null){
                    fjRequestExceptionCallback.onException(error);
                } else {
                    // Any VolleyError, including a body that is not a JSON object, shows the
                    // timeout message.
                    Toast.makeText(applicationContext, applicationContext.getString(R.string.msg_request_error_timeout), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    public interface FJRequestSuccessCallback{
        /**
         * May throw JSONException; both request paths catch it and send it to the exception
         * callback or a parse-error toast.
         */
        void onSuccess(JSONObject result) throws JSONException;
    }
    public interface FJRequestErrorCallback{
        void onError(String errorCode, String errorMessage);
    }
    public interface FJRequestExceptionCallback{
        /**
         * Receives either a JSONException from reading the reply or a VolleyError from the
         * transport.
         */
        void onException(Exception exception);
    }
}
