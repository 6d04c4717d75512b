/*
 * Sends a Volley request and turns the reply into the caller's type: decoded text, a file saved
 * under the data directory, or the JSON "data" field deserialized with Gson. The URL passes
 * through setUrl, which for POST moves the query string into either a raw form body or, when a
 * file is given, a multipart entity, and keeps the bare address for getUrl. getBody and
 * getBodyContentType read that state, so setUrl must have run before Volley sends. Replies whose
 * "error" field is not 0 become a ResponseContentError carrying the server's ErrorCode.
 */
package com.android.volley;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.toolbox.HttpHeaderParser;
import com.talmeria.venues.base.DirectoryManager;
import com.talmeria.venues.common.net.ErrorCode;
import com.talmeria.venues.common.utils.AppUtil;
import com.talmeria.venues.common.utils.FileUtils;
import com.talmeria.venues.common.utils.GsonUtil;
import com.talmeria.venues.common.utils.NetUtil;
import com.talmeria.venues.common.utils.TextUtil;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基于Gson库的Request(请求)，这是一个通用的类，它可以通过构造函数指定你所期望得到的java对象的类型。
 * @param <T>
 *            所期望的响应类型
 */
public class GsonRequest<T> extends Request<T> {
    /** 判断返回数据中 error 是否为 0 的正则表达式 */
    private static final String ERROR_NO_0_EXPRESSION = "[\\S\\s]*\"error\"\\s*:\\s*0[\\s\\S]*";
    /** 请求时所要附加的参数 */
    private String params;
    /** post请求的实体 */
    private MultipartEntity entity;
    /** 请求的来源（即写入Referer所需要的Url），如果不需要则为null */
    private final String mReferer;
    /** 上传的文件的文件名 */
    private final String mFileName;
    /** 上传的文件对象 */
    private final File mFile;
    /** 监听请求返回 */
    private final Response.Listener<T> mListener;
    /** 反序列化本类中传入的 type 的java对象 */
    private final Type mClazz;
    /** 处理后的请求地址 */
    private String mUrl;

    /**
     * 构造
     * 
     * @param method
     *            请求方法
     * @param url
     *            地址
     * @param referer
     *            来源地址
     * @param clazz
     *            目标java对象的类型
     * @param fileName
     *            要上传的文件的文件名
     * @param file
     *            要上传的文件
     * @param listener
     *            成功返回监听
     * @param errorListener
     *            错误返回监听
     */
    public GsonRequest(int method, String url, String referer, Class<T> clazz, String fileName, File file,
            Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, method == Method.GET ? url : url.indexOf('?') == -1 ? url : url.substring(0, url.indexOf('?')),
                errorListener);
        // The fields are set before setUrl because processUrlChange reads mFile to choose between
        // multipart and plain form body.
        mFile = file;
        mReferer = referer;
        mFileName = fileName;
        mClazz = clazz;
        mListener = listener;
        setUrl(url);
    }
    
    /**
     * 处理url的变化
     * 
     * @param url
     *            要处理的url
     * @return 处理好的url
     */
    private String processUrlChange(String url) {
        if (getMethod() == Method.POST) {
            int questionMarkPos = url.indexOf('?');
            if (mFile != null) {
                entity = new MultipartEntity();
                try {
                    // Runs on the full URL, before the query is cut below, because the multipart
                    // text parts come from that query.
                    buildMultipartEntity(url, mFile, mFileName);
                } catch (Exception e) {
                    
                }
            } else if (questionMarkPos != -1) {
                // The raw query becomes the form body, e.g. "a=1&b=2" from ".../p?a=1&b=2".
                this.params = url.substring(questionMarkPos + 1);
            }
            if (questionMarkPos != -1) {
                url = url.substring(0, questionMarkPos);
            }
        }
        if (!NetUtil.isWifiConnected()) {
            if (NetUtil.checkNetworkType(AppUtil.getApplication()).equals("other")) {

            }
        }
        return url;
    }

    public void setUrl(String url) throws IllegalStateException {
        Log.d("testnet", "POST " + url);
        // The processed URL replaces the previous one; for POST the body state (params or entity)
        // is rebuilt from this same URL.
        mUrl = processUrlChange(url);
    }

    /** Stock Volley's URL is fixed at construction; this request keeps the one setUrl last processed. */
    @Override
    public String getUrl() {
        return mUrl;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        HashMap<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("X-Wap-Proxy-Cookie", "none");
        if (mReferer != null) {
            // This placeholder is sent only if UTF-8 encoding of the referer throws.
            String encodedRefer = "/error";
            try {
                encodedRefer = URLEncoder.encode(mReferer, "UTF-8");
            } catch (UnsupportedEncodingException e) {
            }
            headerMap.put("Referer", encodedRefer);
        }
        // The cookie header with the common parameters is added only on Wi-Fi or when the network
        // type reads "other".
        if (NetUtil.isWifiConnected() || NetUtil.checkNetworkType(AppUtil.getApplication()).equals("other")) {
            headerMap.put("Cookie", getCookie());
        }
        return headerMap;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The body is decoded with the charset from the response headers, UTF-8 when they name
            // none, even for File results, whose bytes are then written unchanged.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            // A String result is the decoded body as is, without checking its error field.
            if (mClazz == String.class) {
                return (Response<T>) Response.success(json, HttpHeaderParser.parseCacheHeaders(response));
            }
            if (mClazz == File.class) {
                String url = getUrl();
                // The cached file is named by the MD5 of the URL, plus an extension matched
                // case-insensitively, e.g. ".../a.PNG" gives md5 + ".png"; other URLs get no
                // extension.
                String fileName = TextUtil.md5(url);
                if (url.toLowerCase().endsWith(".png")) {
                    fileName += ".png";
                }
                if (url.toLowerCase().endsWith(".gif")) {
                    fileName += ".gif";
                }
                if (url.toLowerCase().endsWith(".jpg")) {
                    fileName += ".jpg";
                }
                File outFile = new File(DirectoryManager.getDirectory(DirectoryManager.DIR.DATA), fileName);
                FileUtils.writeFile(outFile.getAbsolutePath(), response.data);
                return (Response<T>) Response.success(outFile, HttpHeaderParser.parseCacheHeaders(response));
            }
            // The pattern matches when the body anywhere holds "error", optional spaces, a colon,
            // optional spaces and 0; any other body is handled as a failure.
            if (!json.matches(ERROR_NO_0_EXPRESSION)) {
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.has("error")) {
                    int errno = jsonObject.getInt("error");
                    ErrorCode errorcode;
                    // This one code takes its message from the reply's "errstr" field; all others
                    // are looked up by number.
                    if (errno == ErrorCode.SERVER_CONTROL_ERROR.getErrorNo()) {
                        errorcode = ErrorCode.SERVER_CONTROL_ERROR;
                        errorcode.setInfo(jsonObject.getString("errstr"));
                    } else {
                        errorcode = ErrorCode.valueOf(errno);
                    }
                    Log.e("testnet", "error=>" + errorcode.getErrorNo() + " " + errorcode.getErrorInfo());
                    return Response.error(new ResponseContentError(errorcode));
                }
                // A reply with no "error" field at all is reported as a parse failure.
                return Response.error(new ParseError());
            }
            JSONObject joData = new JSONObject(json);
            // The payload sits under "data"; getString yields it as JSON text, which Gson then
            // maps onto mClazz.
            json = joData.getString("data");
            Log.d("testnet", json);
            Gson gson = GsonUtil.createBuilder();

            T result = gson.fromJson(json, mClazz);
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        } catch (OutOfMemoryError e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        // With no listener the parsed result is dropped.
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }

    /**
     * 创建上传文件请求的实体
     * 
     * @param url
     *            请求对象的地址
     * @param file
     *            上传对象
     * @param fileName
     *            文件名
     * @throws Exception
     */
    private void buildMultipartEntity(String url, File file, String fileName) throws Exception {
        // The file goes in as a part named by fileName.
        entity.addPart(fileName, new FileBody(file));

        // Every query pair becomes a UTF-8 text part; an empty or missing value is sent as "".
        List<NameValuePair> params = URLEncodedUtils.parse(URI.create(url), "UTF-8");
        for (NameValuePair keyValue : params) {
            String value = keyValue.getValue();
            if (TextUtils.isEmpty(value)) {
                value = "";
            }
            entity.addPart(keyValue.getName(), new StringBody(value, Charset.forName("UTF-8")));
        }
    }

    @Override
    public Priority getPriority() {
        // Volley dispatches IMMEDIATE requests ahead of queued requests of lower priority.
        return Priority.IMMEDIATE;
    }

    @Override
    public String getBodyContentType() {
        // For uploads the type comes from the multipart entity and includes its boundary; the
        // entity exists only when mFile was non-null in processUrlChange.
        return mFile == null ? super.getBodyContentType() : entity.getContentType().getValue();
    }

    /**
     * 获得请求内容内容
     */
    @Override
    public byte[] getBody() throws AuthFailureError {
        if (mFile == null) {
            try {
                // Without a query string the POST has no body; otherwise the query text is encoded
                // with the request's parameter encoding.
                return params == null ? null : params.getBytes(getParamsEncoding());
            } catch (UnsupportedEncodingException uee) {
            }
            return null;
        } else {
            // 文件请求的时候使用这种方式
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try {
                // On I/O or memory failure the error is only logged and whatever bytes were
                // written are sent.
                entity.writeTo(bos);
                bos.close();
            } catch (IOException e) {
                VolleyLog.e("IOException writing to ByteArrayOutputStream");
            } catch (OutOfMemoryError oom) {
                VolleyLog.e("Exception writing to OutOfMemoryError");
            }
            return bos.toByteArray();
        }
    }

    private String getCookie() {
        // The cookie reuses the common parameters with ";" between them, so the value begins with
        // ";".
        return buildCommonParams(";");
    }

    private String appendCommonParams(String url) {
        String commonParams = buildCommonParams("&");
        if (url.contains("?")) {
            // The common parameters start with the delimiter, so appending yields
            // "...&&APP_VERSION=..." or "...?&APP_VERSION=...".
            url += "&" + commonParams;
        } else {
            url += "?" + commonParams;
        }
        return url;
    }

    private String buildCommonParams(String delimiter) {
        String bduss = "";
        StringBuilder cookieBuffer = new StringBuilder();
        // Each parameter is prefixed by the delimiter, giving
        // "<d>APP_VERSION=android_<name><d>BDUSS=<d>APP_TIME=<millis>".
        cookieBuffer.append(delimiter).append("APP_VERSION=").append("android_").append(AppUtil.getVersionName());
        cookieBuffer.append(delimiter).append("BDUSS=").append(bduss);
        cookieBuffer.append(delimiter).append("APP_TIME=").append(System.currentTimeMillis());
        return cookieBuffer.toString();
    }
}
