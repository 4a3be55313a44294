/*
 * Sends one request to the JSON endpoint and handles its reply. The Builder collects the URL, HTTP
 * method, form data, callbacks and an optional progress message, then create() copies them into a
 * new handler. request() shows a dialog if a message was set and passes the call to
 * VolleyManager.FJRequestWrapper. On reply, an "errorCode" other than "0" goes to the error
 * callback; "0" hands "result" to the success callback. JSON and network failures go to the
 * exception callback, and when a callback is absent a toast is shown instead.
 */
package cn.garretix.sightplus.general.net;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;

import cn.garretix.sightplus.R;
import cn.garretix.sightplus.general.utils.ArLog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class  FJRequestHandler {
    private String requestUrl;
    private int requestMethod;
    private String progressMessage;
    private RequestUtil.FJRequestSuccessCallback successCallback;
    private RequestUtil.FJRequestErrorCallback errorCallback;
    private RequestUtil.FJRequestExceptionCallback exceptionCallback;
    private Map<String, ?> data;
    /**
     * Created only inside request() when progressMessage is non-null, and read by both listeners
     * so the dialog closes whether the server answers or Volley fails.
     */
    private ProgressDialog progressDialog;
    private Context applicationContext;
    /**
     * Used only to build the ProgressDialog, which needs an activity window; toasts and the queue
     * use applicationContext instead.
     */
    private Context activityContext;

    private FJRequestHandler(){}
    public static class Builder{
        /**
         * Needed because Volley's Request.Method.GET is 0, the default int, so without this flag
         * an explicit GET could not be told from an unset method.
         */
        private boolean requestMethodIsSet = false;
        private String requestUrl;
        private int requestMethod;
        private String progressMessage;
        private RequestUtil.FJRequestSuccessCallback successCallback;
        private RequestUtil.FJRequestErrorCallback errorCallback;
        private RequestUtil.FJRequestExceptionCallback exceptionCallback;
        private Map<String, ?> data;
        private Context applicationContext;
        private Context activityContext;

        /*
        applicationContext - the origin context
        activityContext - in which activity the request initiates. only used if progressMessage is not null
        requestUrl - the url the request sends
         */
        public Builder(Application applicationContext,Activity activityContext,String requestUrl){
            // Keeps the Application's own context, so the handler holds no reference to the
            // activity beyond activityContext.
            this.applicationContext = applicationContext.getApplicationContext();
            this.activityContext = activityContext;
            this.requestUrl = requestUrl;
        }
        public Builder successCallback(RequestUtil.FJRequestSuccessCallback callback){
            this.successCallback = callback;
            return this;
        }
        public Builder errorCallback(RequestUtil.FJRequestErrorCallback callback){
            this.errorCallback = callback;
            return this;
        }
        public Builder exceptionCallback(RequestUtil.FJRequestExceptionCallback callback){
            this.exceptionCallback = callback;
            return this;
        }
        public Builder progressMessage(String message){
            this.progressMessage = message;
            return this;
        }
        public Builder requestMethod(int requestMethod){
            requestMethodIsSet = true;
            this.requestMethod = requestMethod;
            return this;
        }
        public Builder data(Map<String,?> data){
            this.data = data;
            return this;
        }

        public FJRequestHandler create(){
            FJRequestHandler requestHandler = new FJRequestHandler();
            requestHandler.applicationContext = this.applicationContext;
            requestHandler.activityContext = this.activityContext;
            requestHandler.requestUrl = this.requestUrl;
            requestHandler.successCallback = this.successCallback;
            requestHandler.errorCallback = this.errorCallback;
            requestHandler.exceptionCallback = this.exceptionCallback;
            requestHandler.progressMessage = this.progressMessage;
            if (requestMethodIsSet){
                requestHandler.requestMethod = this.requestMethod;
            } else {
                // With no explicit method, the data decides: no map gives GET; any map, even an
                // empty one, gives POST and is sent as form fields.
                requestHandler.requestMethod = this.data == null ? Request.Method.GET : Request.Method.POST;
            }
            requestHandler.data = this.data;
            return requestHandler;
        }
        /**
         * Builds a fresh handler on each call, so calling this twice sends two separate requests,
         * each with its own dialog.
         */
        public void request(){
            create().request();
        }
    }

    /**
     * When progressMessage is set this must run on the main thread, because it creates and shows a
     * dialog.
     */
    public void request(){
        if (progressMessage != null){
            progressDialog = new ProgressDialog(activityContext);
            progressDialog.setMessage(progressMessage);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
        // Volley delivers both listeners on the main thread, which is why they can dismiss the
        // dialog and show toasts directly.
        VolleyManager.getInstance(applicationContext).FJRequestWrapper(requestMethod, requestUrl, data, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (progressDialog != null){
                    progressDialog.dismiss();
                }
                ArLog.d("volley", "response" + response.toString());
                try {
                    // Android's getString coerces a numeric errorCode 0 to "0"; a missing key
                    // throws JSONException and takes the exception path below.
                    String errorCode = response.getString("errorCode");
                    if (!errorCode.equals("0")){
                        if (errorCallback != null){
                            errorCallback.onError(errorCode, RequestWrapper.getErrorMessage(errorCode));
                        } else {
                            ToastWrapper.getInstance(applicationContext).show(RequestWrapper.getErrorMessage(errorCode));
                        }
                    } else {
                        if (successCallback != null){
                            // get throws if "result" is absent; a result that is an array, string
                            // or number reaches onSuccess as null.
                            Object result = response.get("result");
                            successCallback.onSuccess(result instanceof JSONObject ? (JSONObject)result : null);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (exceptionCallback != null){
                        exceptionCallback.onException(e);
                    } else {
                        ToastWrapper.getInstance(applicationContext).show(applicationContext.getString(R.string.msg_request_error_parse));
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
                if (exceptionCallback != null){
                    exceptionCallback.onException(error);
                } else {
                    // Every VolleyError lands here, including the ParseError that FJRequest raises
                    // when the body is not a JSON object, so all such failures show the timeout
                    // message.
                    ToastWrapper.getInstance(applicationContext).show(applicationContext.getString(R.string.msg_request_error_timeout));
                }
            }
        });
    }
}
