/*
 * Process-wide singleton that owns one Volley RequestQueue and an ImageLoader backed by an LRU
 * bitmap cache. It also builds the requests the app sends: Gson-typed requests, with variants for
 * POST form fields, a fixed charset, tags and a caller-supplied error listener; plain image
 * requests; and FJRequest, which sends a map as form fields and parses a JSONObject. Every request
 * passes through addToRequestQueue, which uses getRequestQueue to create the queue lazily from the
 * application context.
 */
package cn.garretix.sightplus.general.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.widget.ImageView;

import cn.garretix.sightplus.general.utils.ArLog;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VolleyManager {

    /**
     * Android's LruCache counts entries by default, so this holds at most 100 bitmaps and evicts
     * the least recently used one.
     */
    private final LruBitmap mCache = new LruBitmap(100);
    private static VolleyManager mInstance;
    private RequestQueue mRequestQueue;
    private final ImageLoader mImageLoader;
    /**
     * Static and set by the constructor, so it is the context of the first getInstance caller.
     */
    private static Context mCtx;
    private final String TAG = this.getClass().getSimpleName();

    private RequestQueue requestQueue;

    /**
     * Cache for mImageLoader, keyed by ImageLoader's key strings, whose layout getBitmapHash
     * reproduces.
     */
    public class LruBitmap implements ImageLoader.ImageCache {
        public final LruCache<String, Bitmap> cache;

        public LruBitmap(int maxSize) {
            cache = new LruCache<String, Bitmap>(maxSize);
        }

        public LruCache<String, Bitmap> getCache() {
            return cache;
        }

        @Override
        public Bitmap getBitmap(String url) {
            return cache.get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            cache.put(url, bitmap);
        }
    }

    public int getCacheSize() {
        // Based only on the entry count, not on bitmap bytes: 3 cached bitmaps give 3 * 100 * 1024
        // = 307200.
        return mCache.getCache().size() * 100 * 1024;
    }

    public void clearCache() {
        // After this, ImageLoader fetches every image from the network again.
        mCache.getCache().evictAll();
    }

    private VolleyManager(Context context) {
        // Must be set before getRequestQueue, which reads mCtx; the queue must in turn exist
        // before the ImageLoader is built on it.
        mCtx = context;
        mRequestQueue = getRequestQueue();
        mImageLoader = new ImageLoader(mRequestQueue, mCache);
    }

    /**
     * Synchronized so concurrent first calls create only one instance; later calls ignore their
     * context argument.
     */
    public static synchronized VolleyManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new VolleyManager(context);
        }
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            // Uses the application context so the queue does not hold an activity; the constructor
            // fills mRequestQueue, so this branch runs once.
            mRequestQueue = Volley.newRequestQueue(mCtx
                    .getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }

    public ImageLoader getmImageLoader() {
        return mImageLoader;
    }

    /**
     * Removes only the entry ImageLoader stores for unbounded size and CENTER_INSIDE; the same
     * image loaded at other sizes stays cached.
     */
    public void clearImageCache(String uri) {
        String key = getBitmapHash(uri);
        mCache.getCache().remove(key);
    }

    // Same key layout as ImageLoader's cache key for max size 0x0 and CENTER_INSIDE
    public String getBitmapHash(String uri) {
        // The length plus 12 is only an initial capacity; the builder grows if the key is longer.
        final StringBuilder key = new StringBuilder(uri.length() + 12);
        key.append("#W").append(0).append("#H").append(0).append("#S")
                .append(ImageView.ScaleType.CENTER_INSIDE.ordinal()).append(uri);
        return key.toString();
    }

    /**
     * Takes a key from getBitmapHash and returns null if that image was never cached or has been
     * evicted.
     */
    public Bitmap getBitmapFromHash(String hash) {
        return mCache.getCache().get(hash);
    }

    /**
     * On POST the params map is sent as form parameters; other methods ignore
     * it. Failures are only logged, so successListener never learns of them.
     */
    public <T> void GsonRequestWrapper(int method, final Type type, final String url,
                                       Response.Listener<T> successListener,
                                       final HashMap<String, String> params) {
        Response.ErrorListener errorlistener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ArLog.d("Volley", "request error " + volleyError + "\n url: " + url );
            }
        };
        Request<T> request = null;
        if (method == Request.Method.POST) {
            request = new GsonRequest<T>(method, url, type, successListener,
                    errorlistener) {
                @Override
                protected Map<String, String> getParams()
                        throws AuthFailureError {

                    return params;
                }

            };
        }else{
            // An empty anonymous subclass behaves like a plain GsonRequest and sends no form
            // fields.
            request = new GsonRequest<T>(method, url, type, successListener,
                    errorlistener) {

            };
        }
        addToRequestQueue(request);
    }

    /**
     * Decodes every reply with the given charset, ignoring Content-Type, and uses a new Gson for
     * each parse. An unknown charset name becomes a ParseError, which is only logged.
     */
    public <T> void GsonRequestWrapperWithCharset(int method, final Type type, final String url,
                                                  Response.Listener<T> successListener,
                                                  final HashMap<String, String> params,final String charset ) {

        Response.ErrorListener errorlistener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ArLog.d("Volley", "request error " + volleyError + "\n url: " + url );
            }
        };
        Request<T> request = null;
        if (method == Request.Method.POST) {
            request = new GsonRequest<T>(method, url, type, successListener,
                    errorlistener) {
                @Override
                protected Map<String, String> getParams()
                        throws AuthFailureError {
                    return params;
                }

                @Override
                protected Response<T> parseNetworkResponse(NetworkResponse response) {
                    try {
                        String json = new String(
                            response.data,
                            charset);
                    ArLog.d(TAG, " json: " + json);
                    return Response.success(
                        new Gson().fromJson(json,type),
                        HttpHeaderParser.parseCacheHeaders(response));
                    } catch (UnsupportedEncodingException e) {
                        return Response.error(new ParseError(e));
                    } catch (JsonSyntaxException e) {
                        return Response.error(new ParseError(e));
                    }
                }

            };
        }else{
            request = new GsonRequest<T>(method, url, type, successListener,
                    errorlistener) {

                @Override
                protected Response<T> parseNetworkResponse(NetworkResponse response) {
                    // Only the non-POST path prints the raw NetworkResponse to standard output
                    // before decoding.
                    System.out.println(response);
                    try {
                        String json = new String(
                                response.data,
                                charset);
                        ArLog.d(TAG, " json: " + json);
                        return Response.success(
                                new Gson().fromJson(json,type),
                                HttpHeaderParser.parseCacheHeaders(response));
                    } catch (UnsupportedEncodingException e) {
                        return Response.error(new ParseError(e));
                    } catch (JsonSyntaxException e) {
                        return Response.error(new ParseError(e));
                    }
                }

            };
        }
        addToRequestQueue(request);
    }

    /**
     * The tag lets callers cancel these requests as a group through RequestQueue.cancelAll(tag);
     * errors are only logged, as in GsonRequestWrapper.
     */
    public <T> void GsonRequestWrapperWithTag(int method, final Type type, final String url,
                                              Response.Listener<T> successListener,
                                              final HashMap<String, String> params, String tag) {
        Response.ErrorListener errorlistener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ArLog.d("Volley", "request error " + volleyError + "\n url: " + url );
            }
        };
        Request<T> webServiceRequest;
        if (method == Request.Method.POST) {
            webServiceRequest = new GsonRequest<T>(method, url, type, successListener,
                    errorlistener) {
                @Override
                protected Map<String, String> getParams()
                        throws AuthFailureError {
                    return params;
                }

            };
            webServiceRequest.setTag(tag);
        } else {
            webServiceRequest = new GsonRequest<T>(method, url, type, successListener,
                    errorlistener) {

            };
        }
        addToRequestQueue(webServiceRequest);
        webServiceRequest.setTag(tag);
    }
    /**
     * Like the tagged variant, but failures go to the caller's error listener instead of only
     * being logged.
     */
    public <T> void GsonRequestWrapperWithTagNetError(int method, final Type type, final String url,
                                                      Response.Listener<T> successListener,
                                                      final HashMap<String, String> params, String tag,Response.ErrorListener errorlistener ) {
        Request<T> request ;
        // A null listener is only logged; the request is still built and queued.
        if(errorlistener == null)
            ArLog.e(TAG, "volley use errorlistener while listen is null");
        if (method == Request.Method.POST) {
            request = new GsonRequest<T>(method, url, type, successListener,
                    errorlistener) {
                @Override
                protected Map<String, String> getParams()
                        throws AuthFailureError {
                    return params;
                }

            };
            request.setTag(tag);
        }else{
            request = new GsonRequest<T>(method, url, type, successListener,
                    errorlistener) {

            };
        }
        addToRequestQueue(request);
        request.setTag(tag);

    }

    public void ImageRequestWrapper( String url,
                                     Response.Listener<Bitmap> listener,
                                     Response.ErrorListener errorListener) {

        // Max width and height of 0 leave the image unscaled, and RGB_565 stores 2 bytes per
        // pixel. The request goes straight to the queue, bypassing mImageLoader and mCache.
        addToRequestQueue(new ImageRequest(url, listener, 0, 0,
                                        ImageView.ScaleType.CENTER, Bitmap.Config.RGB_565, errorListener));
    }

    public void FJRequestWrapper(int method, final String url, final Map<String, ?> data,
                                 Response.Listener<JSONObject> successListener,
                                 Response.ErrorListener errorlistener) {
        // The data map is sent as form fields when Volley builds a body for the given method.
        addToRequestQueue(new FJRequest(method, url, data, successListener, errorlistener));

    }


    /**
     * Non-static inner class, so each FJRequest keeps a reference to this VolleyManager. It
     * delivers the parsed JSONObject to successListener and builds form fields from requestParams.
     */
    class FJRequest extends Request<JSONObject> {

        private Map<String, ?> requestParams;
        private Response.Listener<JSONObject> successListener;
        public FJRequest(int method, String url, Map<String, ?> requestParams, Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener) {
            super(method, url, errorListener);
            this.requestParams = requestParams;
            this.successListener = successListener;
        }



        @Override
        protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
            try {
                // The charset comes from Content-Type, or UTF-8 if absent. A body that is not
                // a JSON object becomes a ParseError and reaches the error listener.
                String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException | JSONException e) {
                e.printStackTrace();
                return Response.error(new ParseError(e));
            }
        }

        @Override
        protected void deliverResponse(JSONObject response) {
            // Runs on Volley's delivery thread with the object built in parseNetworkResponse.
            successListener.onResponse(response);
        }

        // Null values are sent as empty strings
        @Override
        protected Map<String, String> getParams() throws AuthFailureError {
            // requestParams must be non-null here. For example, {"id": 5, "name": null} becomes
            // {"id": "5", "name": ""}; each value is sent through its toString form.
            Map<String, String> params = new HashMap<>();
            Iterator<? extends Map.Entry<String, ?>> iterator = requestParams.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, ?> entry = iterator.next();
                Object value = entry.getValue();
                params.put(entry.getKey(), value == null ? "" : value.toString());
            }
            return params;
        }

    }
}
