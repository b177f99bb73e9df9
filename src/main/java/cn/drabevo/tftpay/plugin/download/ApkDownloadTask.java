package cn.drabevo.tftpay.plugin.download;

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

public class ApkDownloadTask  extends AsyncTask<Object, Integer, String> {

    private ProgressDialog progressDialog;

    private String url;

    private Context context;

    private Handler handler;

    private boolean success = true;

    private boolean cancelled = false;

    public ApkDownloadTask(Context context, Handler handler) {
        super();
        this.context  = context;
        this.handler = handler;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Object... params) {   
        url = (String) params[0];
        progressDialog = (ProgressDialog) params[1];
        return downloadFile( params);
    }

    private String downloadFile(Object... params) {
        HttpGet  get;
        HttpEntity httpEntity;
        InputStream in=null;
        OutputStream out = null;
        get = new HttpGet(url);
        HttpClient client = new DefaultHttpClient();
        HttpResponse httpResponse;
        try {
            httpResponse = client.execute(get);                    
            if (httpResponse.getStatusLine().getStatusCode() != 200) {
                success = false;
                return url;
            }
            httpEntity = httpResponse.getEntity();
            long length = httpEntity.getContentLength();
            progressDialog.setMax((int)length);
            Log.e("length--", "length---"+length);
            in = httpEntity.getContent();
            byte[] bytes = new byte[1024];    
            int len = -1,count=0;    
            String path = context.getCacheDir().getAbsolutePath() + "/tftpay.apk";             
            File file = new File(path);
            file.createNewFile();
            out = new FileOutputStream(file);
            while((len = in.read(bytes)) != -1){    
                // the application flag signals that the download should stop
                cancelled = TFT_Application.getInstance().isLoading();
                if(cancelled){
                    TFT_Application.getInstance().setLoading(false);
                    success = false;
                    break;                            
                }
                out.write(bytes, 0, len);    
                count+=len;
                publishProgress(count);
            }   
        }catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        finally{
            try {
                if(in!=null)
                    in.close();
                if(out!=null)
                    out.close();
            } catch (IOException e) {
            }
        }
        return url;
    }

    @Override
    protected void onPostExecute(String result) {   
        handleResult(result);        
    }

    private void handleResult(String result) {
        if(result.equals(url)&&success){
            this.handler.obtainMessage(4).sendToTarget();
        }            
        else{               
            this.handler.obtainMessage(5).sendToTarget();
        }

        super.onPostExecute(result);        
    }  

    @Override
    protected void onProgressUpdate(Integer... values) {   
        updateProgress(values);        
    }

    private void updateProgress(Integer... values) {        
        this.progressDialog.setProgress(values[0]);
        super.onProgressUpdate(values);        
    }  

}
