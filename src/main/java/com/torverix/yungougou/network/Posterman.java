/*
 * OkHttp helper for multipart POST, GET with a query string, and file download. Each method
 * creates an Android Handler on the calling thread, runs the request elsewhere, and posts a
 * Message whose what code selects the listener method. POST and download use OkHttp's enqueue; GET
 * uses the shared four-thread pool. Because the no-argument Handler constructor needs a Looper,
 * callers must be on a Looper thread, normally the main thread, and that is where listener
 * callbacks then run.
 */
package com.torverix.yungougou.network;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class Posterman {
    /**
     * Shared by all GET calls: at most four blocking GETs run at once and any more wait in the
     * pool's queue.
     */
    static final ExecutorService executorService = Executors.newFixedThreadPool(4);

    public static void BeginPost(String url, Map<String, Object> parmas, final PostermanListener _listener) {
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // POST uses code 1 for success and 2 for failure, which differs from BeginGet's 0
                // and 1.
                if (msg.what == 1) {
                    //请求成功
                    _listener.onSucceed(msg.obj.toString());
                } else if (msg.what == 2) {
                    //请求失败
                    _listener.onFailed(msg.obj.toString());
                }
            }
        };

        OkHttpClient mOkHttpClient = new OkHttpClient();
        MultipartBody.Builder requestBody = new MultipartBody.Builder();
        requestBody.setType(MultipartBody.FORM);

        if (parmas != null && parmas.size() > 0) {
            for (Map.Entry<String, Object> item : parmas.entrySet()) {
                // Non-File values are sent as text through toString, so every value must be
                // non-null. A File becomes a file part named after the file, with no media type.
                if (!(item.getValue() instanceof File)) {
                    requestBody.addFormDataPart(item.getKey(), item.getValue().toString());
                } else {
                    File file = (File) item.getValue();
                    requestBody.addFormDataPart(item.getKey(), file.getName(), RequestBody.create(null, file));
                }
            }
        }
        RequestBody body = requestBody.build();
        Request request = new Request.Builder().url(url).post(body).build();
        // The derived client keeps the base client's settings and raises the write timeout to 50
        // seconds for the request body.
        final OkHttpClient client = mOkHttpClient.newBuilder().writeTimeout(50, TimeUnit.SECONDS).build();
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = new Message();
                msg.what = 2;
                msg.obj = e.getMessage();
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message msg = new Message();
                msg.what = 1;
                // Any HTTP status counts as success here, and the body text is passed on
                // unchanged.
                msg.obj = response.body().string();
                handler.sendMessage(msg);
            }
        });
    }

    public static void BeginGet(String _url, @Nullable Map<String, Object> parmas, final PostermanListener _listener) {
        OkHttpClient mOkHttpClient = new OkHttpClient();
        StringBuilder url = new StringBuilder();

        // Pairs are appended as key=value joined by &, in the map's own iteration order and
        // without encoding, so {a=1, b=2} gives url?a=1&b=2. A null or empty map leaves the URL
        // unchanged.
        if (parmas != null && parmas.size() > 0) {
            url.append(_url);
            url.append("?");
            //拼接参数
            Iterator<Map.Entry<String, Object>> iterator = parmas.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Object> next = iterator.next();
                url.append(next.getKey());
                url.append("=");
                url.append(next.getValue());
                // 不是最后一个参数添加&
                if (iterator.hasNext()) {
                    url.append("&");
                }
            }
        } else {
            url.append(_url);
        }
        final Request request = new Request.Builder().url(url.toString()).build();
        // A null listener means the result is dropped; code 0 is success and 1 is failure.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                switch (msg.what) {
                    case 0:
                        if (_listener != null)
                            _listener.onSucceed(msg.obj.toString());
                        break;
                    case 1:
                        if (_listener != null)
                            _listener.onFailed(msg.obj.toString());
                        break;
                }
            }
        };
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // execute() blocks the pool thread until the response arrives. The body is
                    // then read fully into a string before the Handler is given the result; the
                    // status is not checked.
                    Response response = mOkHttpClient.newCall(request).execute();
                    String data = response.body().string();
                    handler.sendMessage(handler.obtainMessage(0, data));
                } catch (IOException e) {
                    handler.sendMessage(handler.obtainMessage(1,  e.getMessage()));
                }
            }
        });
    }

    /**
     * savePath is opened as the target file itself, and any existing file is overwritten.
     */
    public static void BeginDownload(String url, String savePath, final PostermanDownloadListener _listener) {
        OkHttpClient mOkHttpClient = new OkHttpClient();
        final Request request = new Request.Builder().url(url).build();
        // Code 0 means done, 1 carries an int percent, and 2 carries an error message.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                switch (msg.what) {
                    case 0:
                        _listener.onSucceed();
                        break;
                    case 1:
                        _listener.onProgress((int) msg.obj);
                        break;
                    case 2:
                        _listener.onFailed(msg.obj.toString());
                        break;
                }
            }
        };
        mOkHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendMessage(handler.obtainMessage(2, e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                try {
                    is = response.body().byteStream();
                    // An HTTP error status (its error page) is a failure, and no file is written.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // Progress is sent once per buffer read. With total 4096 and 2048-byte reads,
                    // the values are 50 and then 100.
                    long total = response.body().contentLength();
                    File file = new File(savePath);
                    // The file is opened only after the status check passes, so an error response
                    // never creates or truncates it.
                    fos = new FileOutputStream(file);
                    long sum = 0;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        int progress = (int) (sum * 1.0f / total * 100);
                        handler.sendMessage(handler.obtainMessage(1, progress));
                    }
                    fos.flush();
                    // Completion is posted only after every byte is copied and flushed.
                    handler.sendMessage(handler.obtainMessage(0));
                } catch (Exception e) {
                    // Any exception, including the HTTP status error and file open errors, becomes
                    // code 2 with its message.
                    handler.sendMessage(handler.obtainMessage(2, e.getMessage()));
                } finally {
                    // Each stream is closed in its own try, so an error closing the input still
                    // lets the output be closed.
                    try {
                        if (is != null)
                            is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        if (fos != null)
                            fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
