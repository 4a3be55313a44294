/*
 * Sends the share flow's network calls through the app's shared Volley queue and reports each
 * outcome to one ShareView. Token requests go by GET with the type in the query, and a flag
 * captured by the listeners chooses the file or photo callbacks. Publishing builds one form map
 * for both the user and guest paths, which differ only in their path and the added session token.
 * Gson parses every reply into a ReturnResponse, and a missing payload (getM null) counts as a
 * failure, as does any Volley error, which reports null.
 */
package unnamed;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calletix.kendal.commonframe.base.BaseModel;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import cn.garretix.sightplus.ResponseModel.ReturnResponse;
import cn.garretix.sightplus.ResponseModel.Token;
import cn.garretix.sightplus.ResponseModel.addActivity;
import cn.garretix.sightplus.SightPlusApplication;
import cn.garretix.sightplus.general.net.GsonRequest;
import cn.garretix.sightplus.general.net.VolleyManager;

/**
 * Upload tokens from the storage service and publishing of an uploaded photo or clip as an
 * activity (a user's, or a guest's).
 */
public class SharePresenter {
    /**
     * The type is appended as it is, so callers pass only the fixed words video or image.
     */
    private static final String TOKEN_URL = "https://storage.app-host.example/storageApi/getUploadTokenByType?type=";
    private static final String ACTIVITY_URL = "https://mobile-appv3.app-host.example/activity/";
    /**
     * Every outcome of every request goes to this one view, and nothing tracks which call is in
     * flight, so overlapping requests of one kind report in the order their replies arrive.
     */
    private final ShareContract.ShareView view;

    public SharePresenter(ShareContract.ShareView view) {
        this.view = view;
    }

    public void requestVideoToken() {
        requestToken("video", true);
    }

    public void requestPhotoToken() {
        requestToken("image", false);
    }

    /**
     * Both anonymous listeners capture the flag, so one method serves both token kinds: true
     * routes to the file callbacks, false to the photo ones. Example: requestPhotoToken sends type
     * image, and a network error then calls onPhotoTokenFailure(null).
     */
    private void requestToken(String type, final boolean video) {
        // GET passes null params because the type travels in the query string instead.
        send(Request.Method.GET, TOKEN_URL + type, new TypeToken<ReturnResponse<Token>>() {}.getType(), null,
                new Response.Listener<ReturnResponse<Token>>() {
                    @Override
                    public void onResponse(ReturnResponse<Token> response) {
                        // A reply without its payload is also a failure; the reply, which may be
                        // null, is passed so the view can read its fields.
                        if (response == null || response.getM() == null) {
                            onFailure(response);
                        } else if (video) {
                            view.onFileTokenSuccess(response);
                        } else {
                            view.onPhotoTokenSuccess(response);
                        }
                    }

                    // This is a plain helper of the anonymous listener and is called only from
                    // onResponse.
                    void onFailure(BaseModel model) {
                        if (video) {
                            view.onFileTokenFailure(model);
                        } else {
                            view.onPhotoTokenFailure(model);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (video) {
                            view.onFileTokenFailure(null);
                        } else {
                            view.onPhotoTokenFailure(null);
                        }
                    }
                });
    }

    /** Publishes for the signed-in user, whose session token identifies the owner. */
    public void addActivity(String uid, String photo, String video, String title, String ieId, String meta,
                            String desc, String isPrivate, String dev, String system) {
        Map<String, String> params = activityParams(photo, video, title, ieId, meta, desc, isPrivate, dev, system);
        // The signed-in user's token is added after the shared fields; it is the one field the
        // guest path leaves out.
        params.put("token", SightPlusApplication.getApplication().user().getToken());
        publish("add-activity", params);
    }

    public void addGuestActivity(String uid, String photo, String video, String title, String ieId, String meta,
                                 String desc, String isPrivate, String dev, String system) {
        publish("add-guest-activity", activityParams(photo, video, title, ieId, meta, desc, isPrivate, dev, system));
    }

    private Map<String, String> activityParams(String photo, String video, String title, String ieId, String meta,
                                               String desc, String isPrivate, String dev, String system) {
        Map<String, String> params = new HashMap<>();
        params.put("photo", photo);
        // The video key is left out entirely, rather than sent empty, when video is null.
        if (video != null) {
            params.put("video", video);
        }
        params.put("title", title);
        params.put("ieId", ieId);
        params.put("meta", meta);
        params.put("desc", desc);
        // A missing privacy value defaults to 0; the other fields are put as given, even when
        // null.
        params.put("isPrivate", isPrivate == null ? "0" : isPrivate);
        params.put("dev", dev);
        params.put("system", system);
        return params;
    }

    private void publish(String path, Map<String, String> params) {
        // Both publish paths share this listener, so the view's callbacks cannot tell a user
        // publish from a guest one.
        send(Request.Method.POST, ACTIVITY_URL + path, new TypeToken<ReturnResponse<addActivity>>() {}.getType(), params,
                new Response.Listener<ReturnResponse<addActivity>>() {
                    @Override
                    public void onResponse(ReturnResponse<addActivity> response) {
                        if (response == null || response.getM() == null) {
                            view.onAddActivityFailure(response);
                        } else {
                            view.onAddActivitySuccess(response);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        view.onAddActivityFailure(null);
                    }
                });
    }

    /**
     * Wraps any request in a GsonRequest whose getParams returns the captured map, which Volley
     * sends as the form body of a POST. The Type argument lets Gson build a generic
     * ReturnResponse<T>, which a Class object could not express.
     */
    private <T> void send(int method, String url, Type type, final Map<String, String> params,
                          Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // The application context is used, so the queue holds no activity reference.
        VolleyManager.getInstance(SightPlusApplication.getContext()).addToRequestQueue(
                new GsonRequest<T>(method, url, type, listener, errorListener) {
                    @Override
                    protected Map<String, String> getParams() {
                        return params;
                    }
                });
    }
}
