/*
 * Sends HTTP requests described by InputBase objects, either asynchronously through the request
 * queue held by HttpUtils or as blocking calls, and caches parsed responses on disk. Cached
 * entities are stored as files named by the MD5 of the request string, with APP_TIME stripped.
 * Successful asynchronous responses are written to that cache. With needFirstPageCache, the cached
 * copy is read back and handed to SuccessListener.onCacheResponse. The refer sent with each
 * request is read from a per-thread slot, so setRefer must run on the same thread that issues the
 * request. Volley failures are turned into APIError with an ErrorCode, both in the blocking path
 * and in ErrorListener.
 */
package com.talmeria.venues.common.net;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;

import com.android.volley.GsonRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ResponseContentError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.talmeria.venues.base.Callback;
import com.talmeria.venues.base.DirectoryManager;
import com.talmeria.venues.common.log.CommonLog;
import com.talmeria.venues.common.net.core.HttpUtils;
import com.talmeria.venues.common.utils.FileUtils;
import com.talmeria.venues.common.utils.NetUtil;
import com.talmeria.venues.common.utils.TextUtil;
import com.talmeria.venues.model.v4.InputBase;

import java.io.File;
import java.util.concurrent.ExecutionException;

public class API {
    //记录上一个页面传递过来的来源。
    public static final ThreadLocal<String> sRefers = new ThreadLocal<String>();

    private static final CommonLog log = CommonLog.getLog("API");

    /**
     * Only stored and returned by setSessionId and getSessionId.
     */
    private static String sSessionId = null;

    /**
     * 将InputBase中的APP_TIME内容去除,避免由于请求时间不同关联的历史缓存无法再次使用
     */
    private static String createEntityKey(String inputBase) {
        // Only digit values are removed, so "a=1&APP_TIME=1234&b=2" and "a=1&APP_TIME=99&b=2" both
        // become "a=1&&b=2" and hash to the same key.
        return TextUtil.md5(inputBase.replaceAll("APP_TIME=\\d+", ""));
    }

    /**
     * Runs the file work on an AsyncTask and reports the Boolean result to the callback in
     * onPostExecute. A null entity deletes the cached file for this input instead of writing one.
     */
    public static void saveEntity(final InputBase input, final Object entity, final Callback<Boolean> callback) {
        new AsyncTask<Object, Object, Boolean>() {

            @Override
            protected Boolean doInBackground(Object... params) {
                String name = createEntityKey(input.toString());
                String path = new File(DirectoryManager.getDirectory(DirectoryManager.DIR.ENTITY), name).getAbsolutePath();

                return entity != null ? FileUtils.writeEntity(entity, path) : FileUtils.delFile(path);
            }

            @Override
            protected void onPostExecute(Boolean o) {
                if (callback != null) {
                    callback.callback(o);
                }
            }
        }.execute();
    }

    /**
     * Reads the cached entity for this input off the main thread and delivers whatever
     * FileUtils.readEntity returns to the callback in onPostExecute.
     */
    public static <T> void readEntity(final InputBase input, final Class<T> clazz, final Callback<T> callback) {
        new AsyncTask<Object, Object, T>() {

            @Override
            protected T doInBackground(Object... params) {
                String name = createEntityKey(input.toString());
                String path = new File(DirectoryManager.getDirectory(DirectoryManager.DIR.ENTITY), name).getAbsolutePath();
                return FileUtils.readEntity(path, clazz);
            }

            @Override
            protected void onPostExecute(T o) {
                if (callback != null) {
                    callback.callback(o);
                }
            }
        }.execute();
    }

    /**
     * Does the same file read as readEntity, but on the caller's thread.
     */
    public static <T> T readEntitySync(final InputBase input, final Class<T> clazz) {
        String name = createEntityKey(input.toString());
        String path = new File(DirectoryManager.getDirectory(DirectoryManager.DIR.ENTITY), name).getAbsolutePath();
        return FileUtils.readEntity(path, clazz);
    }


    public static Request<File> download(String url, Response.Listener<File> listener, Response.ErrorListener errorListener) {
        return HttpUtils.download(url, listener, errorListener);
    }

    /**
     * The HTTP method comes from input.method(), not from this method's name, so getSync and the
     * two-argument postSync make the same call.
     */
    public static <T> T getSync(InputBase input, Class<T> clazz) throws APIError {
        return requestSync(input, clazz, null, null);
    }

    public static <T> T postSync(InputBase input, Class<T> clazz) throws APIError {
        return postSync(input, clazz, null, null);
    }

    public static <T> T getCacheByInput(InputBase input, Class<T> clazz) {
        return HttpUtils.getCacheFile(input, clazz);
    }

    public static <T> void removeCacheByInput(InputBase input, Class<T> clazz) {
        HttpUtils.removeCacheFile(input, clazz);
    }

    public static <T> T postSync(InputBase input, Class<T> clazz, String fileFieldName, File file) throws APIError {
        return requestSync(input, clazz, fileFieldName, file);
    }

    private static <T> T requestSync(InputBase inputBase, Class<T> clazz, String fileFieldName, File file) throws APIError {
        // Percent signs are doubled because log.d also takes format strings (see the "thread:%s"
        // calls), so a '%' from URL encoding would otherwise be read as a format specifier.
        log.d("API.requestSync inputBase = [" + inputBase.toString().replaceAll("%", "%%") + "], clazz = [" + clazz + "], fileFieldName = [" + fileFieldName + "], file = [" + file + "]");

        // Blocking calls are rejected on the main thread with IllegalStateException, before any
        // network check.
        if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
            throw new IllegalStateException("不能在UI线程中进行http同步请求");
        }

        // Fails fast with NET_EXCEPTION when no network is connected, without building a request.
        if (!NetUtil.isNetworkConnected()) {
            throw new APIError(ErrorCode.NET_EXCEPTION, new Exception());
        }

        String url = inputBase.toString();
        // Inputs that ask for it have their URL passed through antiSpamEncode before sending.
        if (inputBase.antiSpam()) {
            url = antiSpamEncode(url);
        }

        try {
            final String refer = sRefers.get();
            log.d("thread:%s, refer:%s", Thread.currentThread().getName(), refer);
            // HttpUtils.requestSync blocks for the result; its failures arrive wrapped in
            // ExecutionException and are unwrapped below.
            return HttpUtils.requestSync(inputBase.method(), url, refer, fileFieldName, file, clazz);
        } catch (ExecutionException e) {
            // Same mapping as ErrorListener: TimeoutError gives TIMEOUT_EXCEPTION,
            // ResponseContentError keeps its own code, and anything else gives NET_EXCEPTION.
            if (e.getCause() instanceof TimeoutError) {
                throw new APIError(ErrorCode.TIMEOUT_EXCEPTION, e.getCause());
            } else if (e.getCause() instanceof ResponseContentError) {
                throw new APIError(((ResponseContentError) e.getCause()).getErrorCode(), e.getCause());
            } else {
                throw new APIError(ErrorCode.NET_EXCEPTION, e.getCause());
            }

        } catch (InterruptedException e) {
            // An interrupted wait is also reported as NET_EXCEPTION.
            throw new APIError(ErrorCode.NET_EXCEPTION, e);
        }
    }

    public static <T> Request<?> get(final InputBase input, Class<T> clazz, SuccessListener<T> success, ErrorListener error) {
        return get(input, clazz, success, error, false);
    }

    /**
     * In the cache branch, the request is added to the queue here, and only once the cache read
     * has returned. On the main thread, onCacheResponse therefore fires before the network
     * response. The other branch passes true, hands over success directly, does not save the
     * entity and does not add the request here.
     */
    public static <T> Request<?> get(final InputBase input, Class<T> clazz, final SuccessListener<T> success, ErrorListener error, boolean needFirstPageCache) {
        String newUrl = input.toString();
        Request<?> request;
        final String refer = sRefers.get();
        log.d("thread:%s, refer:%s", Thread.currentThread().getName(), refer);
        if(needFirstPageCache) {
            request = HttpUtils.get(newUrl, refer, clazz, new Response.Listener<T>() {
                @Override
                public void onResponse(T response) {
                    // The network result replaces the cached entity so that the next call can show
                    // it first.
                    API.saveEntity(input, response, null);
                    if (success != null) {
                        success.onResponse(response);
                    }
                }
            }, error, false);
            final Request<?> finalRequest = request;
            readEntity(input, clazz, new Callback<T>() {
                @Override
                public void callback(T result) {
                    // A cached value is not delivered if the caller cancelled the request while
                    // the cache was being read.
                    if (success != null && result != null && !finalRequest.isCanceled()) {
                        success.onCacheResponse(result);
                    }
                    HttpUtils.getRequestQueue().add(finalRequest);
                }
            });
        } else {
            request = HttpUtils.get(newUrl, refer, clazz, success, error, true);

        }

        return request;
    }

    //如果没有其他特殊需求，请使用下面的方法
    public static <T> Request<?> post(InputBase input, Class<T> clazz, SuccessListener<T> success, ErrorListener error) {
        return post(input, clazz, null, null, success, error, false);
    }

    public static <T> Request<?> post(InputBase input, Class<T> clazz, SuccessListener<T> success, ErrorListener error, boolean needFirstPageCache) {
        return post(input, clazz, null, null, success, error, needFirstPageCache);
    }

    public static <T> Request<?> post(InputBase input, Class<T> clazz, String fileFieldName, File file, SuccessListener<T> success, ErrorListener error) {
        return post(input, clazz, fileFieldName, file, success, error, false);
    }

    public static <T> Request<?> post(final InputBase input, Class<T> clazz, String fileFieldName, File file, final SuccessListener<T> success, ErrorListener error, boolean needFirstPageCache) {
        log.d("API.post input = [" + input.getClass().getSimpleName() + "], clazz = [" + clazz + "], fileFieldName = [" + fileFieldName + "], file = [" + file + "]");


        // Every successful post is written to the entity cache, whether or not needFirstPageCache
        // is set.
        Response.Listener<T> successListener = new Response.Listener<T>() {
            @Override
            public void onResponse(final T response) {
                log.d("API.post response :", response.toString());
                API.saveEntity(input, response, null);
                if (success != null) {
                    success.onResponse(response);
                }
            }
        };
        final String refer = sRefers.get();
        log.d("thread:%s, refer:%s", Thread.currentThread().getName(), refer);
        // The request is built here but added to the queue below, so that an anti-spam URL can be
        // swapped in first.
        final Request<?> finalRequest = HttpUtils.post(input.toString(), refer, fileFieldName, file, clazz, successListener, error, false);
        if (input.antiSpam()) {
            // Encodes the URL on a background thread, then replaces the request's URL and adds it
            // to the queue on the main thread. The cast assumes HttpUtils.post returns a
            // GsonRequest.
            new AsyncTask<InputBase, Void, String>() {
                @Override
                protected String doInBackground(InputBase... params) {
                    return antiSpamEncode(params[0].toString());
                }

                @Override
                protected void onPostExecute(String s) {
                    ((GsonRequest<?>) finalRequest).setUrl(s);
                    HttpUtils.getRequestQueue().add(finalRequest);
                }
            }.execute(input);
        } else {
            HttpUtils.getRequestQueue().add(finalRequest);
        }
        // Unlike get, the cache read runs alongside the request that is already queued, so
        // onCacheResponse may arrive after onResponse.
        if (needFirstPageCache) {
            readEntity(input, clazz, new Callback<T>() {
                @Override
                public void callback(T result) {
                    if (success != null && result != null && !finalRequest.isCanceled()) {
                        success.onCacheResponse(result);
                    }
                }
            });
        }
        return finalRequest;
    }

    public static void setSessionId(String sessionId) {
        sSessionId = sessionId;
    }


    public static void setRefer(String refer) {
        sRefers.set(refer);
    }

    public static String getSessionId() {
        return sSessionId;
    }

    public static void cancelAll(){
        HttpUtils.cancelAll();
    }

    public static void init(Context context) {
        HttpUtils.init(context);
    }

    public static void destroy() {
        HttpUtils.destroy();
    }

    private static String antiSpamEncode(String url) {
        return url;
    }

    /**
     * onCacheResponse does nothing by default; override it to receive the cached value when
     * needFirstPageCache is used.
     */
    public static abstract class SuccessListener<T>
            implements Response.Listener<T> {
        public void onCacheResponse(T response) {

        }

        @Override
        public abstract void onResponse(T response);
    }

    public static abstract class ErrorListener
            implements Response.ErrorListener {
        @Override
        public final void onErrorResponse(VolleyError error) {
            if (error != null) {
                if (error instanceof TimeoutError) {
                    onErrorResponse(new APIError(ErrorCode.TIMEOUT_EXCEPTION, error));
                } else if (error instanceof ResponseContentError) {
                    onErrorResponse(new APIError(((ResponseContentError) error).getErrorCode(), error));
                } else {
                    onErrorResponse(new APIError(ErrorCode.NET_EXCEPTION, error));
                }
            }
        }

        public abstract void onErrorResponse(APIError error);
    }
}
