/*
 * Runs a Volley request and turns its body into a typed result. parseNetworkResponse decodes the
 * bytes with the charset from the headers, walks rootKey into the JSON and hands the element to
 * parse. cacheEntry then decides how long Volley keeps the answer. Any exception on that path,
 * such as a segment that is not an object or a body that is not JSON, becomes a ParseError for the
 * error listener. setCacheMinutes and setLastModifiedHeader change Volley's shouldCache flag,
 * which Volley reads when the request is added to the queue, so call them before that.
 */
package com.garrano.api.utils;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Volley request whose answer Gson maps to T. rootKey is a slash path into the body ("Content",
 * "Content/List"); null or "" maps the whole body. T may also be String, JSONObject or JSONArray.
 * cacheMinutes > 0 keeps the answer that long in Volley's cache, -1 caches nothing, 0 follows the
 * server's cache headers.
 */
public class GsonRequest<T> extends Request<T> {

    /**
     * One Gson instance serves every request; Gson is thread-safe, so Volley's network threads can
     * share it.
     */
    private static final Gson sGson = new Gson();

    private final Class<T> mClazz;
    private final String mRootKey;
    private final Response.Listener<T> mListener;
    /**
     * Form parameters for the request body. Only the params constructor sets them; otherwise
     * getParams returns null and Volley sends no form body.
     */
    private Map<String, String> mParams;
    private int mCacheMinutes;
    private boolean mLastModifiedHeader;
    private Priority mPriority = Priority.NORMAL;

    public GsonRequest(int method, String url, Class<T> clazz, String rootKey,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // Cache minutes 0: Volley caches the answer and follows the server's cache headers.
        this(method, url, clazz, rootKey, 0, listener, errorListener);
    }

    public GsonRequest(int method, String url, Class<T> clazz, String rootKey, int cacheMinutes,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mClazz = clazz;
        mRootKey = rootKey;
        mListener = listener;
        // Goes through setCacheMinutes so that -1 also turns off shouldCache; -1 gives
        // setShouldCache(false), while 0 or 5 give true.
        setCacheMinutes(cacheMinutes);
    }

    public GsonRequest(int method, String url, Class<T> clazz, Map<String, String> params, String rootKey,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        this(method, url, clazz, rootKey, 0, listener, errorListener);
        // Set after the delegated constructor, which has no params argument.
        mParams = params;
    }

    public void setCacheMinutes(int cacheMinutes) {
        mCacheMinutes = cacheMinutes;
        setShouldCache(cacheMinutes >= 0);
    }

    /**
     * Keeps the server's Last-Modified with the cached answer, so the next load of the same url is
     * sent with If-Modified-Since.
     */
    public void setLastModifiedHeader() {
        mLastModifiedHeader = true;
        // Caching has to be on, or the Last-Modified kept by cacheEntry would never be stored;
        // this overrides an earlier setCacheMinutes(-1).
        setShouldCache(true);
    }

    public void setPriority(Priority priority) {
        mPriority = priority;
    }

    @Override
    public Priority getPriority() {
        return mPriority;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return mParams;
    }

    @Override
    protected void deliverResponse(T response) {
        // A null listener is allowed; the parsed answer is then dropped.
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // Charset from the Content-Type header, or UTF-8 when it names none.
            String body = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers, StandardCharsets.UTF_8.name()));
            JsonElement element = JsonParser.parseString(body);
            if (mRootKey != null && !mRootKey.isEmpty()) {
                // Each segment goes down one object level: for "Content/List", first the body's
                // Content object, then its List. A missing key followed by another segment throws
                // and ends in a ParseError. A missing last key leaves null.
                for (String key : mRootKey.split("/")) {
                    element = element.getAsJsonObject().get(key);
                }
            }
            return Response.success(parse(element), cacheEntry(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @SuppressWarnings("unchecked")
    private T parse(JsonElement element) throws Exception {
        // A missing element or JSON null gives a null result, delivered as a success rather than
        // an error.
        if (element == null || element.isJsonNull()) {
            return null;
        }
        if (mClazz == String.class) {
            // For String, a primitive gives its text without quotes, and anything else gives its
            // JSON text.
            return (T) (element.isJsonPrimitive() ? element.getAsString() : element.toString());
        }
        if (mClazz == JSONObject.class) {
            // The org.json types are rebuilt from the JSON text, because Gson does not build them.
            return (T) new JSONObject(element.toString());
        }
        if (mClazz == JSONArray.class) {
            return (T) new JSONArray(element.toString());
        }
        // Any other class is bound by Gson; a shape mismatch throws, and the catch in
        // parseNetworkResponse turns it into a ParseError.
        return sGson.fromJson(element, mClazz);
    }

    private Cache.Entry cacheEntry(NetworkResponse response) {
        // Volley's entry built from the Cache-Control and Expires headers; it is null when the
        // server sends no-cache or no-store.
        Cache.Entry entry = HttpHeaderParser.parseCacheHeaders(response);
        if (mCacheMinutes > 0) {
            // A fixed lifetime overrides the server. When the headers gave no entry, one is built
            // from the raw response so the answer can still be cached.
            if (entry == null) {
                entry = new Cache.Entry();
                entry.data = response.data;
                entry.responseHeaders = response.headers;
                entry.allResponseHeaders = response.allHeaders;
            }
            long now = System.currentTimeMillis();
            entry.serverDate = now;
            // Both TTLs end together, so the cached answer is served without revalidation until it
            // expires; 5 minutes gives now + 300000 ms. The long literal makes the multiplication
            // long.
            entry.softTtl = now + mCacheMinutes * 60000L;
            entry.ttl = entry.softTtl;
        } else if (mLastModifiedHeader && entry != null && entry.lastModified == 0) {
            // When the server sent no Last-Modified, its Date header takes that place, so
            // If-Modified-Since still gets a value.
            entry.lastModified = entry.serverDate;
        }
        return entry;
    }
}
