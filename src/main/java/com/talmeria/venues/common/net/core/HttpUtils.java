/*
 * Wraps a Volley RequestQueue behind static methods for GET, POST and multipart POST, either
 * queued with listeners or blocking through a RequestFuture, plus file downloads, cache reads and
 * cancellation. init builds the queue in newRequestQueue, which picks an HTTP stack whose proxy
 * can change later and a disk cache that follows SD card status changes. ImageViewUtils then wraps
 * the same queue in a DrawableLoader. The queue, the stack and the SD card listener are shared
 * static state, so init must run before any request, cache or proxy method, and destroy releases
 * them again.
 */
package com.talmeria.venues.common.net.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.util.Log;

import com.android.volley.Cache;
import com.android.volley.Cache.Entry;
import com.android.volley.GsonRequest;
import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.DrawableLoader;
import com.android.volley.toolbox.FileRequest;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLruCache;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.RetryPolicyFactory;
import com.android.volley.toolbox.RetryPolicyFactory.RETRY_POLICY;
import com.talmeria.venues.base.DirectoryManager;
import com.talmeria.venues.base.DirectoryManager.DIR;
import com.talmeria.venues.common.utils.FileUtils;
import com.talmeria.venues.common.utils.GsonUtil;
import com.talmeria.venues.common.utils.NetUtil;
import com.talmeria.venues.common.utils.TextUtil;
import com.talmeria.venues.model.v4.InputBase;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONObject;

/**
 * http请求工具类,包装了volley 支持异步方式和同步方式 get post 和多部件请求         <br />
 * 请在调用前使用init(context)进行初始化,请在合适的时候进行destroy() 销毁后相关资源会被回收 <br />
 * 
 */
public class HttpUtils {
    /**
     * Name of the cache subdirectory under the CACHE directory; newRequestQueue and its SD card
     * listener both build the path from it, so a switch always targets the same relative folder.
     */
    public static final String DEFAULT_CACHE_DIR = "volley";

    /**
     * Set by init and cleared by destroy; every request, cache and cancel method dereferences it,
     * so they need init to have run first.
     */
    private static RequestQueue requestQueue;

    /**
     * Created in newRequestQueue as whichever ProxyStack fits the SDK level, and kept so setProxy
     * can change the proxy of the live network layer.
     */
    private static ProxyStack stack;

    /**
     * Created on the first init only and kept across later init calls.
     */
    private static AtomicInteger requestTag;

    /** 当前缓存的sd卡监听，重建或销毁队列时移除 */
    private static DirectoryManager.SdcardStatusListener sdcardListener;

    /**
     * 判断是否有error字段并且为0
     */
    private static final String ERROR_NO_0_EXPRESSION = "[\\S\\s]*\"error\"\\s*:\\s*0[\\s\\S]*";

    /** 调用此方法后才能使用HttpUtils */
    public static synchronized void init(Context context) {
        // The previous queue is stopped before it is replaced so its dispatcher threads end;
        // calling init twice leaves one running queue.
        if (requestQueue != null) {
            requestQueue.stop();
        }

        // If the package lookup fails, newRequestQueue returns null and requestQueue stays null.
        requestQueue = newRequestQueue(context);
        requestTag = requestTag == null ? new AtomicInteger() : requestTag;
        // Must come after the queue is assigned, because the DrawableLoader is built from
        // getRequestQueue().
        ImageViewUtils.init();
    }

    public static DrawableLoader.ImageCache getImageCache() {
        return ImageViewUtils.getImageCache();
    }

    public static DrawableLoader getDrawableLoader() {
        return ImageViewUtils.getDrawableLoader();
    }

    /** 销毁相关 */
    public static synchronized void destroy() {
        // Stopping and then nulling the queue means any later request call needs a new init.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        // Unregisters the listener made in newRequestQueue so SD card changes no longer reach the
        // dropped cache.
        DirectoryManager.removeSdCardListener(sdcardListener);

        // ImageViewUtils.destroy evicts through memoryCache, so it expects init to have run since
        // the last destroy.
        ImageViewUtils.destroy();
    }

    /**
     * 删除请求对应的缓存
     * 
     * @param requestParams 请求的参数对象,根据method()及toString()确定缓存key<br />
     * @param viewModel 返回类型
     */
    public static <T> void removeCacheFile(InputBase requestParams, Class<T> viewModel) {
        Cache cache = requestQueue.getCache();
        // The request is built only to get the cache key a real request with these parameters
        // would use; it has no listeners and is never queued.
        final Request<T> request = new GsonRequest<T>(requestParams.method(), requestParams.toString(), "", viewModel, null, null, null,
                null);
        // Only the entry under that key is removed; other cached responses stay.
        cache.remove(request.getCacheKey());
    }

    /**
     * 读取请求对应的缓存内容
     * 
     * @param requestParams 请求的参数对象,根据method()及toString()确定缓存key<br />
     * @param viewModel 返回类型 <br />
     *            <li> 当viewModel为String.class时候会获取缓存的完整内容 <br />
     *            <li> 当viewModel为File.class时候会将缓存内容写入data目录下的文件并返回该文件 <br />
     *            <li> 其他的viewModel在errNo为0时将data字段解析为该类型 <br />
     * @return 缓存内容,没有缓存或解析失败时返回null
     */
    @SuppressWarnings("unchecked")
    public static <T> T getCacheFile(InputBase requestParams, Class<T> viewModel) {
        Cache cache = requestQueue.getCache();
        final Request<T> request = new GsonRequest<T>(requestParams.method(), requestParams.toString(), "", viewModel, null, null, null,
                null);
        // Null when nothing is cached under the key, in which case result stays null.
        Entry entry = cache.get(request.getCacheKey());
        T result = null;
        try {
            if (entry != null) {
                // The bytes are decoded as UTF-8 for the String and JSON branches, while the File
                // branch writes the raw bytes.
                String data = new String(entry.data, "UTF-8");
                if (viewModel == String.class) {
                    result = (T) data;
                } else if (viewModel == File.class) {
                    // The file name is the MD5 of the parameter string, so the same parameters
                    // always overwrite the same file in the DATA directory.
                    String fileName = TextUtil.md5(requestParams.toString());
                    File file = new File(DirectoryManager.getDirectory(DIR.DATA), fileName);
                    FileUtils.writeFile(file.getAbsolutePath(), entry.data);
                    result = (T) file;
                } else {
                    // An empty array under data is rewritten to an empty object so Gson can read
                    // it into a non-list viewModel, e.g. {"error":0,"data":[]} becomes
                    // {"error":0,"data":{}}.
                    if (data.contains("\"data\":[]")) {
                        data = data.replace("\"data\":[]", "\"data\":{}");
                    }
                    String dataSring;
                    // Only bodies with an error field of 0 are parsed: {"error": 0, "data":{...}}
                    // matches, while {"error":1} leaves result null.
                    if (data.matches(ERROR_NO_0_EXPRESSION)) {
                        JSONObject json = new JSONObject(data);
                        // getString returns the data value as text, which Gson then parses into
                        // viewModel.
                        dataSring = json.getString("data");
                        Gson mGson = GsonUtil.createBuilder();
                        result = mGson.fromJson(dataSring, viewModel);
                    }
                }
            }
        } catch (Exception e) {

        }
        // Any exception in decoding, writing or parsing is dropped, so callers get null just as
        // for a missing entry.
        return result;
    }

    public static <T> T getSync(String url, String refer, Class<T> resultType) throws ExecutionException, InterruptedException {
        return requestSync(Method.GET, url, refer, null, null, resultType);
    }

    public static <T> T postSync(String url, String refer, Class<T> resultType) throws ExecutionException, InterruptedException {
        return postSync(url, refer, null, null, resultType);
    }

    public static <T> T postSync(String url, String refer, String fieldName, File fieldValue, Class<T> resultType)
            throws ExecutionException, InterruptedException {
        return requestSync(Method.POST, url, refer, fieldName, fieldValue, resultType);
    }

    /**
     * @param url 请求路径
     * @param listener 成功回调
     * @param errorListener 错误回调
     * @return 返回的request参数可以用于后续的请求定制
     */
    public static Request<File> download(String url, Listener<File> listener, ErrorListener errorListener) {
        // FileRequest hands the downloaded File to listener; the DOWNLOAD retry policy is set
        // before the request is queued, and it is queued at once.
        Request<File> request = new FileRequest(Method.GET, url, listener, errorListener);
        request.setRetryPolicy(RetryPolicyFactory.getRetryPolicy(RETRY_POLICY.DOWNLOAD));
        requestQueue.add(request);
        return request;
    }

    public static <T> Request<?> get(String url, String refer, Class<T> resultType, Listener<T> listener, ErrorListener errorListener,
            boolean sendImmediately) {
        return request(Method.GET, url, refer, null, null, resultType, listener, errorListener, sendImmediately);
    }

    public static <T> Request<?> post(String url, String refer, Class<T> resultType, Listener<T> listener, ErrorListener errorListener,
            boolean sendImmediately) {
        // Passing null file fields makes request build the plain request with the NORMAL retry
        // policy.
        return post(url, refer, null, null, resultType, listener, errorListener, sendImmediately);
    }

    /**
     * 执行post请求并附带一个文件对象 <br />
     * 
     * @param url 请求url
     * @param fieldName 文件类型域的key类型
     * @param fieldValue 该文件参数
     * @param resultType 返回类型
     * @param listener 成功回调
     * @param errorListener 错误回调
     * @param sendImmediately 指定是否立即提交请求,false是不提交进行自定义
     * @return 返回的request参数可以用于后续的请求定制
     */
    public static <T> Request<?> post(String url, String refer, String fieldName, File fieldValue, Class<T> resultType,
            Listener<T> listener, ErrorListener errorListener, boolean sendImmediately) {
        return request(Method.POST, url, refer, fieldName, fieldValue, resultType, listener, errorListener, sendImmediately);
    }

    /**
     * 同步请求
     * 
     * @param method 请求方法 Method.GET Method.POST
     * @param url 请求url
     * @param fieldName 文件类型域的key类型
     * @param fieldValue 该文件参数
     * @param resultType 返回类型
     */
    public static <T> T requestSync(int method, String url, String refer, String fieldName, File fieldValue,
            Class<T> resultType) throws ExecutionException, InterruptedException {

        // The future serves as both success and error listener, so get() returns the parsed result
        // or throws ExecutionException wrapping the request's error.
        RequestFuture<T> future = RequestFuture.newFuture();
        Request<T> requestFuture;
        // A null file selects the plain request with NORMAL retries; otherwise fieldName and
        // fieldValue become a file part with MULTIPART retries.
        if (fieldValue == null) {
            requestFuture = new GsonRequest<T>(method, url, refer, resultType, null, null, future, future);
            requestFuture.setRetryPolicy(RetryPolicyFactory.getRetryPolicy(RETRY_POLICY.NORMAL));
        } else {
            requestFuture = new GsonRequest<T>(method, url, refer, resultType, fieldName, fieldValue, future, future);
            requestFuture.setRetryPolicy(RetryPolicyFactory.getRetryPolicy(RETRY_POLICY.MULTIPART));
        }

        requestQueue.add(requestFuture);
        // Blocks the calling thread until the future receives a response or an error.
        return future.get();
    }

    /**
     * @param url 请求url
     * @param fieldName 文件类型域的key类型
     * @param fieldValue 该文件参数
     * @param resultType 返回类型
     * @param listener 成功回调
     * @param errorListener 错误回调
     * @param sendImmediately 指定是否立即提交请求,false是不提交进行自定义
     * @return 返回的request参数可以用于后续的请求定制
     */
    public static <T> Request request(int method, String url, String refer, String fieldName, File fieldValue, Class<T> resultType,
            Listener<T> listener, ErrorListener errorListener, boolean sendImmediately) {
        Request request;
        if (fieldValue == null) {
            request = new GsonRequest<T>(method, url, refer, resultType, null, null, listener, errorListener);
            request.setRetryPolicy(RetryPolicyFactory.getRetryPolicy(RETRY_POLICY.NORMAL));
        } else {
            request = new GsonRequest<T>(method, url, refer, resultType, fieldName, fieldValue, listener, errorListener);
            request.setRetryPolicy(RetryPolicyFactory.getRetryPolicy(RETRY_POLICY.MULTIPART));
        }
        // With sendImmediately false the request is returned unqueued, so the caller can adjust it
        // and must add it to getRequestQueue() itself.
        if (sendImmediately) {
            requestQueue.add(request);
        }
        return request;
    }

    /**
     * 取消所有request
     */
    public static void cancelAll() {
        // The filter accepts every request, so all requests in this queue are cancelled whatever
        // their tag.
        requestQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
    }

    /**
     * 如果提交request的时候指定了request.setTag(new WeakReference<Context>)将会使用弱引用来取消网络请求
     * 
     * @param context 取消tag中弱引用指向该context的网络请求
     */
    public static void cancelByContextRef(final Context context) {
        getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                boolean flag = false;
                // Only requests tagged with a WeakReference take part; requests with other tags or
                // none are never cancelled here.
                if (request.getTag() instanceof WeakReference<?>) {
                    try {
                        @SuppressWarnings("unchecked")
                        WeakReference<Context> ref = (WeakReference<Context>) request.getTag();
                        // Compared by identity with the referent; once the context has been
                        // collected the reference returns null and matches only a null argument.
                        if (ref.get() == context)
                            flag = true;
                    } catch (ClassCastException ex) {
                        Log.e("Request %s is not tags with context", request.getUrl());
                    }
                }
                return flag;
            }
        });
    }

    /**
     * 设置代理
     * 
     * @param proxy 代理
     */
    public static void setProxy(Proxy proxy) {
        // stack is set in newRequestQueue, so this needs init to have run; the new proxy applies
        // to connections opened afterwards.
        stack.setProxy(proxy);
    }

    public static RequestQueue getRequestQueue() {
        return requestQueue;
    }

    private static RequestQueue newRequestQueue(Context context) {
        // The proxy is read once here; later changes go through setProxy.
        Proxy proxy = NetUtil.getProxy();
        final File cacheDir = new File(DirectoryManager.getDirectory(DIR.CACHE), DEFAULT_CACHE_DIR);
        RequestQueue newQueue = null;
        String userAgent;
        try {
            String packageName = context.getPackageName();
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            // The user agent is the package name and version code, e.g. versionCode 42 gives
            // packageName/42; it is set on the client in the pre-Gingerbread branch.
            userAgent = packageName + "/" + info.versionCode;
        } catch (NameNotFoundException e) {
            // Without package info no stack, cache or listener is created and null is returned.
            return newQueue;
        }

        // HurlStack is used from Gingerbread on. Older releases use HttpClient, with the
        // proxy set as a route parameter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            stack = new ProxyHurlStack(proxy);
        } else {
            DefaultHttpClient client = new DefaultHttpClient();
            HttpProtocolParams.setUserAgent(client.getParams(), userAgent);
            if (proxy != null) {
                // Without a proxy the parameter is left unset and the client connects directly.
                client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
            }
            stack = new ProxyHttpClientStack(client);
        }

        Network network = new BasicNetwork(stack);
        // The cache is not initialized here; the queue's cache dispatcher calls initialize() once
        // the queue is started.
        final SwitchableCache diskCache = new SwitchableCache(cacheDir);
        // sd卡状态变化时切换缓存目录
        DirectoryManager.removeSdCardListener(sdcardListener);
        sdcardListener = new DirectoryManager.SdcardStatusListener() {
            @Override
            public void onChange(DirectoryManager.SdcardStatusListener.SDCARD_STATUS status) {
                // The switch runs on a new thread because building and initializing a
                // DiskBasedCache reads the directory from disk.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The path is recomputed at each change; switchCache ignores it when it
                        // equals the current directory.
                        diskCache.switchCache(new File(DirectoryManager.getDirectory(DIR.CACHE), DEFAULT_CACHE_DIR));
                    }
                }).start();
            }
        };
        DirectoryManager.addSdCardListener(sdcardListener);

        newQueue = new RequestQueue(diskCache, network);
        // start() launches the dispatcher threads that take requests from this queue.
        newQueue.start();
        return newQueue;
    }

    /** 用于适配ImageView相关类 */
    private static class ImageViewUtils {
        /**
         * Both live from init to destroy; the getters return null outside that span.
         */
        private static DrawableLoader.ImageCache memoryCache;
        private static DrawableLoader drawableLoader;

        public static DrawableLoader getDrawableLoader() {
            return drawableLoader;
        }

        public static DrawableLoader.ImageCache getImageCache() {
            return memoryCache;
        }

        public static void init() {
            memoryCache = new ImageLruCache();

            // Shares HttpUtils' queue, so requestQueue must be assigned before this runs.
            drawableLoader = new DrawableLoader(HttpUtils.getRequestQueue(), memoryCache);
        }

        public static void destroy() {
            // The loader is dropped and the memory cache emptied before it is released, so its
            // images can be freed at once.
            drawableLoader = null;
            ((ImageLruCache)memoryCache).evictAll();
            memoryCache = null;
        }
    }

    /** 可切换代理的 HttpStack（Volley 自带的 HttpStack 没有 setProxy） */
    private interface ProxyStack extends HttpStack {
        /**
         * Applies to connections opened after the call; null means a direct connection in both
         * implementations.
         */
        void setProxy(Proxy proxy);
    }

    /** HurlStack 加上代理：proxy 为 null 时直连 */
    private static class ProxyHurlStack extends HurlStack implements ProxyStack {
        /**
         * Volatile so a proxy set from any thread is seen by the network dispatcher threads.
         */
        private volatile Proxy proxy;

        ProxyHurlStack(Proxy proxy) {
            this.proxy = proxy;
        }

        @Override
        public void setProxy(Proxy proxy) {
            this.proxy = proxy;
        }

        @Override
        protected HttpURLConnection createConnection(URL url) throws IOException {
            // Read once into a local so the null check and the connection use the same value even
            // if setProxy runs meanwhile.
            Proxy p = proxy;
            // With no proxy HurlStack opens the connection itself; otherwise the URL is opened
            // through the given proxy.
            return p == null ? super.createConnection(url) : (HttpURLConnection) url.openConnection(p);
        }
    }

    /** HttpClientStack 加上代理：写入或去掉路由参数 DEFAULT_PROXY */
    private static class ProxyHttpClientStack extends HttpClientStack implements ProxyStack {
        ProxyHttpClientStack(HttpClient client) {
            super(client);
        }

        @Override
        public void setProxy(Proxy proxy) {
            // A DIRECT proxy is treated like null: the route parameter is removed so the client
            // connects without one.
            if (proxy == null || proxy.type() == Proxy.Type.DIRECT) {
                mClient.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
            } else {
                // Assumes the proxy address is an InetSocketAddress; its host name and port become
                // the HttpHost, e.g. port 8080 gives HttpHost(hostName, 8080).
                InetSocketAddress address = (InetSocketAddress) proxy.address();
                mClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
                        new HttpHost(address.getHostName(), address.getPort()));
            }
        }
    }

    /** 可切换目录的磁盘缓存（Volley 的 DiskBasedCache 目录在构造时固定）：切换时换成新目录上的缓存 */
    private static class SwitchableCache implements Cache {
        /**
         * Volatile so dispatcher threads calling get and put see the cache swapped in by
         * switchCache without taking a lock.
         */
        private volatile DiskBasedCache cache;
        /**
         * Used only to tell whether a switch names the directory already in use.
         */
        private File directory;

        SwitchableCache(File directory) {
            this.directory = directory;
            // Not initialized here; the request queue calls initialize() through this wrapper.
            this.cache = new DiskBasedCache(directory);
        }

        synchronized void switchCache(File newDirectory) {
            // An equal directory is a no-op, so SD card events that leave the path unchanged keep
            // the current cache and its entries.
            if (!newDirectory.equals(directory)) {
                DiskBasedCache newCache = new DiskBasedCache(newDirectory);
                // Initialized before it is published so callers never reach an unloaded cache;
                // entries in the old directory are not carried over.
                newCache.initialize();
                directory = newDirectory;
                cache = newCache;
            }
        }

        @Override
        public Entry get(String key) {
            return cache.get(key);
        }

        @Override
        public void put(String key, Entry entry) {
            cache.put(key, entry);
        }

        @Override
        public void initialize() {
            cache.initialize();
        }

        @Override
        public void invalidate(String key, boolean fullExpire) {
            cache.invalidate(key, fullExpire);
        }

        @Override
        public void remove(String key) {
            cache.remove(key);
        }

        @Override
        public void clear() {
            cache.clear();
        }
    }
}
