/*
 * Static helpers that send requests through VolleyManager without building an object. newFJRequest
 * shows an optional progress dialog, sends the request and sorts the JSON reply into success,
 * server error or exception callbacks. newImageRequest hands a bitmap request straight to
 * VolleyManager. The reply rules match FJRequestHandler, but the fallbacks call Toast.makeText
 * with the given context instead of the shared ToastWrapper, so each fallback creates a new toast.
 * The three callback interfaces declared here are also the ones FJRequestHandler accepts.
 */
package cn.garretix.sightplus.net;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import cn.garretix.sightplus.R;
import cn.garretix.sightplus.util.ArLog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * 封装volley进行网络请求的全局函数库
 */
public class RequestUtil {
    /**
     * The activity is used only for the progress dialog, and the context for VolleyManager, toasts
     * and string lookups; the callbacks are copied into final locals so the anonymous listeners
     * can capture them.
     */
    public static void newFJRequest(Activity activity, final Context context, int method, String progressMessage, String url, Map<String, ?> params, FJRequestSuccessCallback successCallback, FJRequestErrorCallback errorCallback, FJRequestExceptionCallback exceptionCallback) {
        // A null progressMessage means no dialog at all, which is why both listeners check dialog
        // for null before dismissing it.
        final ProgressDialog dialog = (progressMessage == null ? null : new ProgressDialog(activity));
        final FJRequestExceptionCallback finalExceptionCallback = exceptionCallback;
        final FJRequestErrorCallback finalErrorCallback = errorCallback;
        final FJRequestSuccessCallback finalSuccessCallback = successCallback;
        if (dialog != null) {
            dialog.setMessage(progressMessage);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
        VolleyManager.getInstance(context).FJRequestWrapper(method, url, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject result) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        ArLog.d("volley", "response" + result.toString());
                        try {
                            // A missing "errorCode" throws JSONException and lands in the catch
                            // block, not in the server error branch.
                            String error_code = result.getString("errorCode");
                            // Every code other than "0" is a server error; getErrorMessage returns
                            // null for codes absent from RequestWrapper.ErrorCodes.
                            if (!error_code.equals("0")) {
                                if (finalErrorCallback != null) {
                                    finalErrorCallback.onError(error_code, RequestWrapper.getErrorMessage(error_code));
                                } else {
                                    Toast.makeText(context, RequestWrapper.getErrorMessage(error_code), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // A non-object "result", such as an array, is passed to onSuccess
                                // as null, while a missing "result" key throws JSONException.
                                Object data = result.get("result");
                                JSONObject jdata = null;
                                if (data instanceof JSONObject) {
                                    jdata = (JSONObject) data;
                                }
                                // A JSONException thrown by onSuccess is caught below and treated
                                // like a malformed reply.
                                finalSuccessCallback.onSuccess(jdata);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (finalExceptionCallback != null) {
                                finalExceptionCallback.onException(e);
                            } else {
                                Toast.makeText(context, context.getString(R.string.json_error), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError e) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        e.printStackTrace();
                        if (finalExceptionCallback != null) {
                            finalExceptionCallback.onException(e);
                        } else {
                            Toast.makeText(context, context.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Picks the method from the payload: params == null gives GET, and any non-null map, even an
     * empty one, gives POST; the call then goes to the full overload.
     */
    public static void newFJRequest(Activity activity, final Context context, String progressMessage, String url, Map<String, ?> params, FJRequestSuccessCallback successCallback, FJRequestErrorCallback errorCallback, FJRequestExceptionCallback exceptionCallback) {
        int method = params == null ? Request.Method.GET : Request.Method.POST;
        newFJRequest(activity, context, method, progressMessage, url, params, successCallback, errorCallback, exceptionCallback);
    }

    /**
     * onSuccess receives the "result" object, or null when that value is not a JSON object, and
     * may throw JSONException to reach the exception path.
     */
    public interface FJRequestSuccessCallback {
        public void onSuccess(JSONObject result) throws JSONException;
    }

    /**
     * code is the server's errorCode string; errMsg may be null when the code has no entry in
     * RequestWrapper.ErrorCodes.
     */
    public interface FJRequestErrorCallback {
        public void onError(String code, String errMsg);
    }

    /**
     * Receives a JSONException from reply parsing or a VolleyError from a failed request.
     */
    public interface FJRequestExceptionCallback {
        public void onException(Exception e);
    }

    /**
     * No dialog and no callback sorting here; the listeners get the bitmap or VolleyError as
     * VolleyManager delivers them.
     */
    public static void newImageRequest(Context context, String url, Response.Listener<Bitmap> listener, Response.ErrorListener errorListener) {
        VolleyManager.getInstance(context).ImageRequestWrapper(url, listener, errorListener);
    }

}
