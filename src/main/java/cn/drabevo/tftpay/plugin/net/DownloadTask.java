/*
 * Downloads a file over HTTP GET into the app cache as tftpay.apk while updating a ProgressDialog,
 * then reports the outcome to a Handler. execute must receive the URL string and the
 * ProgressDialog, in that order. download runs on the background thread and sets the shared
 * success flag. publishProgress routes byte counts through onProgressUpdate to updateProgress on
 * the UI thread, and onPostExecute hands the returned URL to notifyResult, which reads that flag.
 */
package cn.drabevo.tftpay.plugin.net;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import cn.drabevo.tftpay.plugin.TFT_Application;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownloadTask extends AsyncTask {

    private ProgressDialog progressDialog;
    private Context context;
    private String url;
    private boolean success = true;
    private boolean cancelled = false;
    private Handler handler;

    public DownloadTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    protected String download(Object params[]) {
        url = (String) params[0];
        progressDialog = (ProgressDialog) params[1];
        HttpGet httpGet = new HttpGet(url);
        HttpClient defaultHttpClient = new DefaultHttpClient();
        InputStream inputStream = null;
        OutputStream out = null;
        try {
            HttpResponse httpResponse = defaultHttpClient.execute(httpGet);
            // A non-200 status ends the task early, before any file is created, with success false
            // so the handler gets message 5.
            if (httpResponse.getStatusLine().getStatusCode() != 200) {
                success = false;
                return url;
            }
            HttpEntity httpEntity = httpResponse.getEntity();
            long length = httpEntity.getContentLength();
            progressDialog.setMax((int) length);
            Log.e("length--", "length---" + length);
            inputStream = httpEntity.getContent();
            byte[] buffer = new byte[1024];
            int count;
            int total = 0;
            // The fixed path means each download replaces the previous file: createNewFile leaves
            // an existing file in place, and FileOutputStream truncates it.
            String path = context.getCacheDir().getAbsolutePath()
                    + "/tftpay.apk";
            File file = new File(path);
            file.createNewFile();
            out = new FileOutputStream(file);
            while ((count = inputStream.read(buffer)) != -1) {
                //End the download task
                cancelled =
                        TFT_Application.getInstance().isLoading();
                if (cancelled) {
                    TFT_Application.getInstance().setLoading(false);
                    success = false;
                    break;
                }
                out.write(buffer, 0, count);
                total += count;
                // The cumulative byte count is sent, matching the dialog maximum set from the
                // content length; for example, after chunks of 1024 and 512 bytes the dialog shows
                // 1536.
                this.publishProgress(new Integer[]{total});
            }
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        } finally {
            if (inputStream != null)
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            if (out != null)
                try {
                    out.close();
                } catch (IOException ignored) {
                }
        }
        return url;
    }

    protected void notifyResult(String url) {
        // message 4: download finished, message 5: download failed
        if (url.equals(this.url) && success) {
            handler.obtainMessage(4).sendToTarget();
        } else {
            handler.obtainMessage(5).sendToTarget();
        }
        super.onPostExecute(url);
    }

    protected void updateProgress(Integer[] values) {
        progressDialog.setProgress(values[0]);
        super.onProgressUpdate(values);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return download(params);
    }

    @Override
    protected void onPostExecute(Object result) {
        notifyResult((String) result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        updateProgress((Integer[]) values);
    }
}
