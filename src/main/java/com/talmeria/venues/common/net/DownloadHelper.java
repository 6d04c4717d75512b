/*
 * Downloads files into local storage over HTTP. downloadApk picks a file name and requires the APK
 * directory to lie outside internal storage. It then streams the file with a progress dialog and
 * installs it, opening the URL in a viewer if installing throws. If starting that download throws
 * IllegalArgumentException, it hands the job to the system DownloadManager instead. download
 * records each DownloadManager id with its DownloadType so callers can look it up later and remove
 * it. Both downloadFile overloads delete any existing target, stream on an AsyncTask with
 * DefaultHttpClient, and pass the file, or null on failure, to the callback on the main thread.
 */
package com.talmeria.venues.common.net;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.talmeria.venues.base.Callback;
import com.talmeria.venues.base.DirectoryManager;
import com.talmeria.venues.common.utils.AppUtil;
import com.talmeria.venues.common.utils.DialogUtil;
import com.talmeria.venues.common.utils.FileUtils;
import com.talmeria.venues.common.utils.NetUtil;
import com.talmeria.venues.common.utils.TextUtil;
import com.talmeria.venues.common.utils.WindowUtil;
import com.google.gson.internal.LinkedTreeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownloadHelper {
    private static DialogUtil dialogUtil = new DialogUtil();

    public static void downloadApk(final Context context, final String url, String fileName, String msg) {

        // An empty URL returns silently, with no toast.
        if (TextUtil.isEmpty(url)) {
            return;
        }

        if (!url.endsWith(".apk")) {
            Log.e("", "downloadApk just for download apk file, the other format file should use downloadFile");
            return;
        }

        if (TextUtil.isEmpty(fileName)) {
            int slash = url.lastIndexOf("/");
            if (slash > 0) {
                fileName = url.substring(slash + 1);
            } else {
                fileName = TextUtil.md5(url);
            }
        } else {
            // A name without an "apk" suffix gets ".apk" appended.
            if (!fileName.endsWith("apk")) {
                fileName = "/" + fileName + ".apk";
            }
        }

        final File path = DirectoryManager.getDirectory(DirectoryManager.DIR.APK);

        // When the APK directory lies inside the app's internal files directory, this is treated
        // as having no SD card, and the download is refused.
        if (path.getAbsolutePath().contains(context.getFilesDir().getAbsolutePath())) {
            DialogUtil.shortToast("SD卡不存在");
            return;
        }

        Log.d("testupdate", "path=" + path.exists());
        try {
            Log.d("testupdate", "path=" + new File(path, fileName).getAbsolutePath());
            // The callback also runs with null when the download fails. Any exception from
            // installing, including one caused by a null file, falls back to opening the URL in a
            // viewer.
            downloadFile(context, url, new File(path, fileName), msg, new Callback<File>() {
                @Override
                public void callback(File file) {
                    try {
                        WindowUtil.installApk(context, Uri.fromFile(file));
                    } catch (Exception e) {
                        Log.e("testupdate", e.getMessage(), e);
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        context.startActivity(intent);
                    }
                }
            });

        } catch (IllegalArgumentException e) {
            // Fallback when starting the in-app download throws IllegalArgumentException: the
            // system DownloadManager fetches the same URL to the same file, tagged as APK.
            download(url, new File(path, fileName), msg, DownloadType.APK);
        }
    }

    private static void download(String url, File file, String title, DownloadType type) {
        Context context = AppUtil.getApplication();
        // An existing file is removed first, so the download does not start from a stale copy.
        if (file != null && file.exists()) {
            file.delete();
        }

        // DownloadManager only exists from Gingerbread on, so older devices open the URL in a
        // viewer instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(intent);
        } else {
            try {
                DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                Uri uri = Uri.parse(url);
                DownloadManager.Request request = new DownloadManager.Request(uri);
                if (file != null) {
                    Log.e("DownloadManager.Request:path:%s", file.toString());
                    request.setDestinationUri(Uri.fromFile(file));
                }
                request.setTitle(title);
                request.setDescription("来自场管通的下载任务");
                long current = manager.enqueue(request);
                DialogUtil.shortToast("后台开始下载：" + title);
                // The enqueue id is kept so getDownloadType can later tell which kind of download
                // a given id was.
                currentDownloads.put(current, type);
            } catch (SecurityException e) {
                e.printStackTrace();
                DialogUtil.shortToast("无权限下载失败！");
            }
        }
    }

    public static void downloadFile(final Context context, final String url, File file, final String msg, final Callback<File> callback) {
        // With no network, the user sees a toast and the callback is never called.
        if (!NetUtil.isNetworkConnected()) {
            DialogUtil.shortToast("网络连接失败");
            return;
        }
        if (file != null && file.exists()) {
            file.delete();
        }

        // The dialog is indeterminate and cannot be cancelled, so the user waits until
        // onPostExecute dismisses it.
        ProgressDialog progressHUD = new ProgressDialog(context);
        progressHUD.setMessage(msg);

        progressHUD.setCancelable(false);
        progressHUD.setIndeterminate(true);
        progressHUD.show();

        new AsyncTask<String, Integer, File>() {
            @Override
            protected File doInBackground(String... input) {
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    HttpGet request = new HttpGet(url);
                    HttpResponse response = new DefaultHttpClient().execute(request);
                    is = response.getEntity().getContent();
                    // Stays 0 when no Content-Length header is present, which turns off the
                    // percentage below.
                    int totalSize = 0;
                    for (Header head : response.getAllHeaders()) {
                        if (head.getName().equalsIgnoreCase("Content-Length")) {
                            totalSize = Integer.parseInt(head.getValue());
                            break;
                        }
                    }
                    // Without a Content-Length (a chunked reply) the file is still read, only without progress.
                    if (is == null) {
                        return null;
                    }

                    fos = new FileOutputStream(file);

                    int currentSize = 0;
                    int byteCount;
                    byte[] buffer = new byte[1024];
                    while ((byteCount = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, byteCount);
                        currentSize += byteCount;
                        if (totalSize > 0) {
                            // The product is computed as a long so large files do not overflow:
                            // 500 bytes of 2000 gives 500*100/2000 = 25.
                            publishProgress((int) (currentSize * 100L / totalSize));
                        }
                    }
                    is.close();
                    fos.close();
                    return file;
                } catch (Exception e) {
                    Log.e("testupdate", e.getMessage(), e);
                    e.printStackTrace();
                    return null;
                } finally {
                    FileUtils.close(fos);
                    FileUtils.close(is);
                }
            }

            @Override
            protected void onProgressUpdate(Integer... progress) {
                if (progressHUD.isShowing() && progress != null && progress.length > 0) {
                    // Appends the percentage to the caller's message, e.g. msg "Downloading "
                    // becomes "Downloading 25%".
                    progressHUD.setMessage(msg + progress[0] + "%");
                }
            }

            @Override
            protected void onPostExecute(File file) {
                // The callback is not null-checked in this overload, so callers must pass one. It
                // runs before the dialog is dismissed.
                callback.callback(file);
                if (progressHUD.isShowing()) {
                    try {
                        progressHUD.dismiss();
                    } catch (IllegalArgumentException e) {
                        //ignore error
                    }
                }
            }
        }.execute();
    }

    /**
     * Quiet variant with no dialog. The callback may be null here.
     */
    public static void downloadFile(Context context, String url, File file, Callback<File> callback) {
        if (!NetUtil.isNetworkConnected()) {
            DialogUtil.shortToast("网络连接失败");
            return;
        }

        if (file != null && file.exists()) {
            file.delete();
        }

        new AsyncTask<String, Integer, File>() {
            @Override
            protected File doInBackground(String... input) {
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    HttpGet request = new HttpGet(url);
                    HttpResponse response = new DefaultHttpClient().execute(request);
                    is = response.getEntity().getContent();
                    int totalSize = 0;
                    for (Header head : response.getAllHeaders()) {
                        if (head.getName().equals("Content-Length")) {
                            totalSize = Integer.parseInt(head.getValue());
                            break;
                        }
                    }
                    // Without a Content-Length (a chunked reply) the file is still read, only without progress.
                    if (is == null) {
                        return null;
                    }

                    fos = new FileOutputStream(file);

                    int currentSize = 0;
                    int byteCount;
                    byte[] buffer = new byte[1024];
                    while ((byteCount = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, byteCount);
                        currentSize += byteCount;
                        if (totalSize > 0) {
                            publishProgress(currentSize * 100 / totalSize);
                        }
                    }
                    is.close();
                    fos.close();
                    return file;
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                } finally {
                    FileUtils.close(fos);
                    FileUtils.close(is);
                }
            }

            @Override
            protected void onProgressUpdate(Integer... progress) {
            }

            @Override
            protected void onPostExecute(File file) {
                if (callback != null) {
                    callback.callback(file);
                }
            }
        }.execute();

    }


    /**
     * Maps DownloadManager enqueue ids to the type of each download started by download. Entries
     * stay until removeDownloadTask is called.
     */
    private static Map<Long, DownloadType> currentDownloads = new LinkedTreeMap<Long, DownloadType>();

    public static DownloadType getDownloadType(long id) {
        // Returns null for ids that download never recorded.
        return currentDownloads.containsKey(id) ? currentDownloads.get(id) : null;
    }

    public static void removeDownloadTask(long id) {
        currentDownloads.remove(id);
    }

    public static enum DownloadType {
        APK, BOOK

    }
}
