/*
 * Wraps Volley in a process-wide singleton that queues form-parameter JSON requests, Gson-typed
 * requests, image requests and cached image loading. Each public wrapper builds a Request, picks
 * its parameters, parsing and error handling, and then hands it to addToRequestQueue.
 * addToRequestQueue uses the single RequestQueue that getRequestQueue creates lazily from the
 * first Context passed to getInstance. The ImageLoader and the cache-maintenance methods share one
 * in-memory LruBitmap, so bitmaps it stores can be looked up or evicted by the key getBitmapHash
 * builds.
 */
package cn.garretix.sightplus.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.widget.ImageView;

import cn.garretix.sightplus.util.ArLog;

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
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单例模式
 */
public class VolleyManager {
    /**
     * Log tag taken from the runtime class name; the charset and caller-error wrappers log under
     * it.
     */
    final String TAG = getClass().getSimpleName();
    private static VolleyManager mInstance;
    /**
     * Static and set only by the first constructor call; getRequestQueue reads its application
     * context, so it must be assigned before any queue is created.
     */
    private static Context mCtx;
    private RequestQueue requestQueue;
    private final ImageLoader mImageLoader;
    /**
     * LruCache's default sizeOf counts each entry as 1, so despite the parameter name this holds
     * up to 100 bitmaps whatever their byte size.
     */
    private final LruBitmap mCache = new LruBitmap(100);

    /**
     * Filled lazily by getRequestQueue; every request in this class goes through this queue.
     */
    private RequestQueue mRequestQueue;

    private VolleyManager(Context context) {
        // Must precede getRequestQueue, which dereferences mCtx when the queue does not exist yet.
        mCtx = context;
        mRequestQueue = getRequestQueue();
        // The loader shares mCache, so images it fetches land in the cache that clearCache,
        // clearImageCache and getBitmapFromHash work on.
        mImageLoader = new ImageLoader(mRequestQueue, mCache);
    }

    /**
     * Synchronized so two threads cannot build two instances; the context passed on later calls is
     * ignored once the instance exists.
     */
    public static synchronized VolleyManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new VolleyManager(context);
        }
        return mInstance;
    }

    /**
     * 发送表单参数请求，返回值解析为JSONObject
     **/
    public void FJRequestWrapper(int method, String url, Map<String, ?> params, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // Method, parameters and listeners go unchanged into FJRequest, which stringifies the
        // parameters and parses the body as a JSONObject.
        addToRequestQueue(new FJRequest(method, url, params, listener, errorListener));
    }

    /**
     * 将请求内容装配成带类型的json GsonRequestWrapper
     * <p/>
     * 第一个参数：类型：可以是get或者post
     * 第二个参数：泛型的封装类型（适用于需要泛型拆分的情况，比如在BaseEntry中下面有子类 data 对应多个value 的情况）
     * 第三个参数：请求的具体的url
     * 第四个参数：返回值的处理逻辑
     * 第五个参数：Map请求参数
     */
    public <T> void GsonRequestWrapper(int method, final Type type, final String url, Response.Listener<T> listener, final HashMap<String, String> params) {
        // Failures are only logged with the URL; the caller's listener is never told that the
        // request failed.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ArLog.d("Volley", "request error " + volleyError + "\n url: " + url);
            }
        };
        GsonRequest<T> request;
        // Only the POST subclass overrides getParams, so for GET or any other method the params
        // map is not sent.
        if (method == Request.Method.POST) {
            request = new GsonRequest<T>(method, url, type, listener, errorListener) {
                @Override
                protected Map<String, String> getParams() {
                    return params;
                }
            };
        } else {
            request = new GsonRequest<T>(method, url, type, listener, errorListener) {
            };
        }
        addToRequestQueue(request);
    }

    /**
     * 将请求内容装配成带类型的json GsonRequestWrapper
     * <p/>
     * 第一个参数：类型：可以是get或者post
     * 第二个参数：泛型的封装类型（适用于需要泛型拆分的情况，比如在BaseEntry中下面有子类 data 对应多个value 的情况）
     * 第三个参数：请求的具体的url
     * 第四个参数：返回值的处理逻辑
     * 第五个参数：Map请求参数
     * 第六个参数：解析返回内容所用的字符集
     */
    public <T> void GsonRequestWrapperWithCharset(int method, final Type type, final String url, Response.Listener<T> listener, final HashMap<String, String> params, final String charset) {
        // Same log-only failure handling as GsonRequestWrapper.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ArLog.d("Volley", "request error " + volleyError + "\n url: " + url);
            }
        };
        GsonRequest<T> request;
        if (method == Request.Method.POST) {
            request = new GsonRequest<T>(method, url, type, listener, errorListener) {
                @Override
                protected Map<String, String> getParams() {
                    return params;
                }

                @Override
                protected Response<T> parseNetworkResponse(NetworkResponse response) {
                    try {
                        // Decodes with the caller's charset instead of the Content-Type header; an
                        // unknown charset name throws UnsupportedEncodingException, which becomes
                        // a ParseError for the error listener.
                        String json = new String(response.data, charset);
                        ArLog.d(VolleyManager.this.TAG, " json: " + json);
                        // Gson builds the target from the runtime Type, so generic wrappers such
                        // as an entry holding a typed data list keep their type argument; cache
                        // headers from the response set the cache entry.
                        return Response.success(new Gson().fromJson(json, type), HttpHeaderParser.parseCacheHeaders(response));
                    } catch (UnsupportedEncodingException e) {
                        return Response.error(new ParseError(e));
                    } catch (JsonSyntaxException e) {
                        // Malformed JSON or JSON that does not match the type ends up here and is
                        // delivered as a ParseError rather than thrown.
                        return Response.error(new ParseError(e));
                    }
                }
            };
        } else {
            request = new GsonRequest<T>(method, url, type, listener, errorListener) {
                @Override
                protected Response<T> parseNetworkResponse(NetworkResponse response) {
                    // GET branch also prints the raw NetworkResponse to standard output before
                    // parsing the same way as the POST branch.
                    System.out.println(response);
                    try {
                        String json = new String(response.data, charset);
                        ArLog.d(VolleyManager.this.TAG, " json: " + json);
                        return Response.success(new Gson().fromJson(json, type), HttpHeaderParser.parseCacheHeaders(response));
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
     * 将请求内容装配成带类型的json GsonRequestWrapper
     * <p/>
     * 第一个参数：类型：可以是get或者post
     * 第二个参数：泛型的封装类型（适用于需要泛型拆分的情况，比如在BaseEntry中下面有子类 data 对应多个value 的情况）
     * 第三个参数：请求的具体的url
     * 第四个参数：返回值的处理逻辑
     * 第五个参数：Map请求参数
     */
    public <T> void GsonRequestWrapperWithTag(int method, final Type type, final String url, Response.Listener<T> listener, final HashMap<String, String> params, String tag) {
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ArLog.d("Volley", "request error " + volleyError + "\n url: " + url);
            }
        };
        GsonRequest<T> request;
        if (method == Request.Method.POST) {
            request = new GsonRequest<T>(method, url, type, listener, errorListener) {
                @Override
                protected Map<String, String> getParams() {
                    return params;
                }
            };
            // The tag lets RequestQueue.cancelAll(tag) find this request, for example when a
            // screen that issued it goes away.
            request.setTag(tag);
        } else {
            request = new GsonRequest<T>(method, url, type, listener, errorListener) {
            };
        }
        addToRequestQueue(request);
        // Sets the tag again after queuing; this is the only place the non-POST branch gets a tag.
        request.setTag(tag);
    }

    /**
     * 将请求内容装配成带类型的json GsonRequestWrapper
     * <p/>
     * 第一个参数：类型：可以是get或者post
     * 第二个参数：泛型的封装类型（适用于需要泛型拆分的情况，比如在BaseEntry中下面有子类 data 对应多个value 的情况）
     * 第三个参数：请求的具体的url
     * 第四个参数：返回值的处理逻辑
     * 第五个参数：Map请求参数
     * 当发生网络error时采取用户自己的处理方法
     */
    public <T> void GsonRequestWrapperWithTagNetError(int method, final Type type, final String url, Response.Listener<T> listener, final HashMap<String, String> params, String tag, Response.ErrorListener errorListener) {
        // A null listener is only logged; the request is still built and queued with it.
        if (errorListener == null) {
            ArLog.e(TAG, "volley use errorlistener while listen is null");
        }
        GsonRequest<T> request;
        if (method == Request.Method.POST) {
            request = new GsonRequest<T>(method, url, type, listener, errorListener) {
                @Override
                protected Map<String, String> getParams() {
                    return params;
                }
            };
            // Tagging works as in GsonRequestWrapperWithTag, but network and parse errors go to
            // the caller's listener instead of a log line.
            request.setTag(tag);
        } else {
            request = new GsonRequest<T>(method, url, type, listener, errorListener) {
            };
        }
        addToRequestQueue(request);
        request.setTag(tag);
    }

    public void ImageRequestWrapper(String url, Response.Listener<Bitmap> listener, Response.ErrorListener errorListener) {
        // Max width and height of 0 ask Volley for the full-size image; RGB_565 stores 2 bytes per
        // pixel, so a 100x100 image takes 20,000 bytes. The request skips the ImageLoader, so the
        // result is not put in mCache.
        addToRequestQueue(new ImageRequest(url, listener, 0, 0, ImageView.ScaleType.CENTER, Bitmap.Config.RGB_565, errorListener));
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }

    public void clearCache() {
        // Drops every bitmap in the in-memory cache at once, including ones that ImageLoader is
        // still using.
        mCache.getCache().evictAll();
    }

    public void clearImageCache(String url) {
        String hash = getBitmapHash(url);
        // Removes only the entry whose key matches getBitmapHash(url); an image cached under other
        // dimensions or another scale type stays.
        mCache.getCache().remove(hash);
    }

    public Bitmap getBitmapFromHash(String hash) {
        return mCache.getCache().get(hash);
    }

    public String getBitmapHash(String url) {
        int width = 0;
        int height = 0;
        ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_INSIDE;

        // Builds the same key shape ImageLoader uses, width and height 0 with the CENTER_INSIDE
        // ordinal: for "img.png" the key is "#W0#H0#S" plus that ordinal plus "img.png". The extra
        // 12 characters of capacity cover this prefix.
        return new StringBuilder(url.length() + 12).append("#W").append(width).append("#H").append(height).append("#S").append(scaleType.ordinal()).append(url)
                .toString();
    }

    public int getCacheSize() {
        // size() here is the entry count, so this is an estimate at 100 KB per bitmap: 3 cached
        // bitmaps give 3 * 100 * 1024 = 307,200.
        return mCache.getCache().size() * 100 * 1024;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            // Uses the application context so the queue does not hold on to an Activity passed to
            // getInstance.
            mRequestQueue = Volley.newRequestQueue(mCtx.getApplicationContext());
        }
        return mRequestQueue;
    }

    public ImageLoader getmImageLoader() {
        return mImageLoader;
    }

    /**
     * FJRequest 自定义请求 定义自己的一些 参数解析方式
     */
    class FJRequest extends Request<JSONObject> {
        private Map<String, ?> requestParams;
        private Response.Listener<JSONObject> successListener;

        public FJRequest(int method, String url, Map requestParams, Response.Listener successListener, Response.ErrorListener errorListener) {
            super(method, url, errorListener);
            this.requestParams = requestParams;
            this.successListener = successListener;
        }

        @Override
        protected void deliverResponse(JSONObject response) {
            // Volley calls this on the main thread after a successful parse, passing the
            // JSONObject made in parseNetworkResponse.
            successListener.onResponse(response);
        }


        @Override
        protected Map<String, String> getParams() {
            // Volley form-encodes this map as the body for methods that send a body; each value
            // becomes its toString(), and null becomes an empty string, so {"page": 2, "q": null}
            // is sent as page=2 and an empty q.
            Map<String, String> params = new HashMap<String, String>();
            for (Map.Entry<String, ?> entry : requestParams.entrySet()) {
                Object object = entry.getValue();
                params.put(entry.getKey(), object == null ? "" : object.toString());
            }
            return params;
        }

        @Override
        protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
            try {
                // Uses the charset from the Content-Type header, or UTF-8 (JSON's) when the
                // header has none.
                String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException | JSONException e) {
                e.printStackTrace();
                return Response.error(new ParseError(e));
            }
        }
    }

    /**
     * Adapter that lets ImageLoader read and write the LruCache by the key strings ImageLoader
     * builds.
     */
    public class LruBitmap implements ImageLoader.ImageCache {
        public final LruCache<String, Bitmap> cache;

        public LruBitmap(int maxSizeInBytes) {
            cache = new LruCache<String, Bitmap>(maxSizeInBytes);
        }

        @Override
        public Bitmap getBitmap(String url) {
            // A miss returns null, which makes ImageLoader fetch the image over the network.
            return cache.get(url);
        }

        public LruCache<String, Bitmap> getCache() {
            return cache;
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            // Adding past capacity evicts the least recently used bitmap.
            cache.put(url, bitmap);
        }
    }
}
