/*
 * Sends one JSON request through VolleyManager and turns the reply into at most one of three
 * outcomes: a success callback with the "result" object, an error callback with the server's error
 * code, or an exception callback for malformed JSON and network failures. The nested Builder
 * collects the URL, contexts, payload and callbacks. create() copies them into the handler's
 * package-private fields, and request() starts the call. When a progress message is given, a
 * ProgressDialog tied to the activity context is shown before sending and dismissed first in
 * either Volley listener. An error or exception callback left null falls back to a short toast
 * through the shared ToastWrapper.
 */
package cn.garretix.sightplus.net;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;

import cn.garretix.sightplus.R;
import cn.garretix.sightplus.util.ArLog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

//处理请求事务，将返回结果全部交给callback处理
public class FJRequestHandler {
    //TODO: need to check the contexts are not released
    Context activityContext;
    /**
     * Used for the VolleyManager and ToastWrapper lookups and for toast strings; the activity
     * context is used only to build the progress dialog.
     */
    Context applicationContext;
    String requestUrl;
    /**
     * One of Volley's Request.Method constants; when the Builder is not given one explicitly, it
     * is chosen from whether data is null.
     */
    int requestMethod;
    Map<String, ?> data;
    RequestUtil.FJRequestSuccessCallback successCallback;
    RequestUtil.FJRequestErrorCallback errorCallback;
    RequestUtil.FJRequestExceptionCallback exceptionCallback;
    /**
     * Created only when progressMessage is non-null, so the null checks in both listeners decide
     * whether there is anything to dismiss.
     */
    ProgressDialog progressDialog;
    String progressMessage;

    /**
     * Package-private so that handlers are made through Builder, which fills the fields directly.
     */
    FJRequestHandler() {
    }

    /**
     * Shows the optional dialog and hands the request to VolleyManager; the two anonymous
     * listeners read this handler's fields when the reply arrives, not when request() is called.
     */
    public void request() {
        if (progressMessage != null) {
            progressDialog = new ProgressDialog(activityContext);
            progressDialog.setMessage(progressMessage);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
        VolleyManager.getInstance(applicationContext).FJRequestWrapper(
                requestMethod, requestUrl, data,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject result) {
                        // Dismissed before the reply is inspected, so the dialog goes away on
                        // every outcome of this listener, including the JSONException path.
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        ArLog.d("volley", "response" + result.toString());
                        try {
                            // A reply without an "errorCode" key throws JSONException here and is
                            // handled by the catch block below as a JSON error rather than a
                            // server error.
                            String error_code = result.getString("errorCode");
                            // Any code other than the string "0" counts as a server error; the
                            // message comes from RequestWrapper.getErrorMessage and is null for
                            // codes it does not list.
                            if (!error_code.equals("0")) {
                                if (errorCallback != null) {
                                    errorCallback.onError(error_code, RequestWrapper.getErrorMessage(error_code));
                                } else {
                                    ToastWrapper.getInstance(applicationContext).show(RequestWrapper.getErrorMessage(error_code));
                                }
                            } else if (successCallback != null) {
                                // Only reached when errorCode is "0" and a success callback
                                // exists; a missing "result" key throws JSONException here and
                                // takes the exception path even though the server reported
                                // success.
                                Object data = result.get("result");
                                JSONObject jData = null;
                                // Non-object results such as an array or a plain string are passed
                                // on as null, e.g. {"errorCode":"0","result":[1,2]} calls
                                // onSuccess(null).
                                if (data instanceof JSONObject) {
                                    jData = (JSONObject) data;
                                }
                                // onSuccess may throw JSONException itself, which the catch block
                                // below routes to the exception callback or to the JSON error
                                // toast.
                                successCallback.onSuccess(jData);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (exceptionCallback != null) {
                                exceptionCallback.onException(e);
                            } else {
                                ToastWrapper.getInstance(applicationContext).show(applicationContext.getString(R.string.json_error));
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError e) {
                        // Failures reported by Volley arrive here instead of onResponse, so the
                        // dialog must be dismissed on this path as well.
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        e.printStackTrace();
                        if (exceptionCallback != null) {
                            exceptionCallback.onException(e);
                        } else {
                            ToastWrapper.getInstance(applicationContext).show(applicationContext.getString(R.string.network_error));
                        }
                    }
                });

    }

    /**
     * Fluent builder: the constructor takes the required URL and contexts, the setters are
     * optional and return this for chaining, and create() or request() ends the chain.
     */
    public static class Builder {
        private String requestUrl;
        private Context applicationContext;
        private Context activityContext;
        private RequestUtil.FJRequestSuccessCallback successCallback;
        private RequestUtil.FJRequestErrorCallback errorCallback;
        private RequestUtil.FJRequestExceptionCallback exceptionCallback;
        private String progressMessage;
        private int requestMethod;
        private Map<String, ?> data;
        /**
         * Distinguishes an explicit method from the int default 0, which is Volley's GET value and
         * so cannot by itself signal that no method was set.
         */
        private boolean requestMethodIsSet = false;

        public Builder(Application application, Activity activity, String requestUrl) {
            // Only the application context is kept for network and toast use, while the activity
            // itself is stored for the dialog.
            this.applicationContext = application.getApplicationContext();
            this.activityContext = activity;
            this.requestUrl = requestUrl;
        }

        public FJRequestHandler create() {
            FJRequestHandler requestHandler = new FJRequestHandler();
            requestHandler.applicationContext = applicationContext;
            requestHandler.activityContext = activityContext;
            requestHandler.requestUrl = requestUrl;
            requestHandler.successCallback = successCallback;
            requestHandler.errorCallback = errorCallback;
            requestHandler.exceptionCallback = exceptionCallback;
            requestHandler.progressMessage = progressMessage;
            // Without an explicit method, a null data map means GET and any non-null map, even an
            // empty one, means POST.
            if (requestMethodIsSet) {
                requestHandler.requestMethod = requestMethod;
            } else {
                requestHandler.requestMethod = data == null ? Request.Method.GET : Request.Method.POST;
            }
            requestHandler.data = data;
            return requestHandler;
        }

        public Builder data(Map<String, ?> data) {
            this.data = data;
            return this;
        }

        public Builder errorCallback(RequestUtil.FJRequestErrorCallback errorCallback) {
            this.errorCallback = errorCallback;
            return this;
        }

        public Builder exceptionCallback(RequestUtil.FJRequestExceptionCallback exceptionCallback) {
            this.exceptionCallback = exceptionCallback;
            return this;
        }

        public Builder progressMessage(String progressMessage) {
            this.progressMessage = progressMessage;
            return this;
        }

        /**
         * Builds a fresh handler and sends it in one step, so every call sends a separate request.
         */
        public void request() {
            create().request();
        }

        public Builder requestMethod(int method) {
            requestMethodIsSet = true;
            this.requestMethod = method;
            return this;
        }

        public Builder successCallback(RequestUtil.FJRequestSuccessCallback successCallback) {
            this.successCallback = successCallback;
            return this;
        }
    }
}
