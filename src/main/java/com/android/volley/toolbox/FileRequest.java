/*
 * Volley request that saves the raw response body as a file in the DATA directory and delivers
 * that File to the listener. The file name is the md5 of the url plus the url's image suffix, so
 * the same url always maps to the same file and each download overwrites it.
 */
package com.android.volley.toolbox;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.talmeria.venues.base.DirectoryManager;
import com.talmeria.venues.common.utils.FileUtils;
import com.talmeria.venues.common.utils.TextUtil;

import java.io.File;

/**
 * 下载文件的请求：响应内容原样写入 DATA 目录，文件名与 GsonRequest 的文件结果相同（url 的 md5，
 * 保留 .png/.gif/.jpg 后缀），结果为该文件。不走 Volley 缓存。
 */
public class FileRequest extends Request<File> {
    private final Response.Listener<File> mListener;

    public FileRequest(int method, String url, Response.Listener<File> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
        // Response caching is off; the file on disk is the result.
        setShouldCache(false);
    }

    @Override
    protected Response<File> parseNetworkResponse(NetworkResponse response) {
        String url = getUrl();
        String fileName = TextUtil.md5(url);
        // The suffix check ignores case, but the suffix added is lower case: a url ending in
        // ".PNG" gives md5(url) + ".png". A url without one of these suffixes gets no extension.
        for (String suffix : new String[] { ".png", ".gif", ".jpg" }) {
            if (url.toLowerCase().endsWith(suffix)) {
                fileName += suffix;
            }
        }
        File outFile = new File(DirectoryManager.getDirectory(DirectoryManager.DIR.DATA), fileName);
        // This runs on Volley's network thread, so the disk write stays off the main thread.
        FileUtils.writeFile(outFile.getAbsolutePath(), response.data);
        return Response.success(outFile, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(File response) {
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }
}
