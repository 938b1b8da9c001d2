/*
 * Downloads a list of files in the background and hands their local paths to an EmailWriteActivity
 * listener on the UI thread. execute takes one argument, a list of maps with "fileName" and
 * "filePath" keys. doInBackground passes each pair to down_file. down_file fetches the URL,
 * sending the stored session as a PHPSESSID cookie, and writes the body into Info.PHOTO_DIR.
 * onPostExecute then passes the whole result list to listener.down.
 */
package com.obnenex.utils;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.obnenex.activity.EmailWriteActivity;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DownloadTask extends AsyncTask<Object, Integer, List<String>> {
	EmailWriteActivity.loadListener listener;
	Activity context;
	List<String> rowItems;
	public DownloadTask(Activity context,EmailWriteActivity.loadListener listener){
		this.listener=listener;
		this.context = context;
	}

	@Override
	protected List<String> doInBackground(Object... params) {
		rowItems = new ArrayList<String>();
		@SuppressWarnings("unchecked")
		List<Map<String, String>> pathList = (List<Map<String, String>>) params[0];
		for (Map<String, String> map : pathList) {
			String fileName = map.get("fileName");
			String filePath = map.get("filePath");
			// One result per input map, in input order: a local path, or "err" when the download
			// is refused, fails, or the server reports no length.
			String pathString = down_file(filePath,Cfg.loadStr(context, "session", ""),fileName);
			rowItems.add(pathString);
		}
		
			
		return rowItems;
	}

	@Override
	protected void onPostExecute(List<String> result) {
		// Runs on the UI thread after doInBackground returns, so listener.down may touch views.
		listener.down(result);
		LogUtil.e("hpp", "hfjsahdfjhfj"+result.get(0).toString());
	}

	/**
	 * 下载文件
	 * 
	 * @param url
	 * @return 本地文件路径，失败时为"err"
	 */
	public String down_file(String url, String mSession, String filename) {

		File downloadfilePath = new File(Info.PHOTO_DIR.toString());
		//必须创建文件夹
		if (!downloadfilePath.exists())
		{
			// The FileOutputStream below needs this directory to exist before it can create the
			// file.
			downloadfilePath.mkdir();
		}
		// Built from the raw filename here and checked in canonical form before anything is
		// fetched.
		String path = downloadfilePath + "/" + filename;
		HttpURLConnection conn = null;
		InputStream is = null;
		FileOutputStream fos = null;
        try {  
            String basePath = downloadfilePath.getCanonicalPath() + File.separator;
            // A filename such as "../a.jpg" resolves outside the directory, so its canonical path
            // lacks the basePath prefix. In that case "err" is returned before any connection
            // opens.
            if (!new File(path).getCanonicalPath().startsWith(basePath)) {
                return "err";
            }
            URL myURL = new URL(url);  
            conn = (HttpURLConnection) myURL  
                    .openConnection();  
            // The session read through Cfg, which defaults to an empty string, goes out as the
            // PHPSESSID cookie.
            conn.setRequestProperty("Cookie", "PHPSESSID=" + mSession);
            conn.connect();  
            is = conn.getInputStream();  
            int fileSize = conn.getContentLength();// 根据响应获取文件大小  
            // A reported length of -1 (no Content-Length, e.g. a chunked response) or 0 gives
            // "err", and nothing is written.
            if (fileSize <= 0){
            
                 path = "err"; } 
            else if (is == null){ path = "err"; 
            } else {
            // Opened without append, so an existing file with the same name is overwritten.
            fos = new FileOutputStream(path);  
            byte[] buf = new byte[1024];  
            int numread = 0;  
            while ((numread = is.read(buf)) != -1) { fos.write(buf, 0, numread);
            }
            // These streams are closed again in finally; closing a closed stream has no effect.
            is.close();  
            fos.close(); 
            }
        } catch (Exception e) {  
			 	Log.e("err", e.toString());  
			 	path = "err";
        } finally {
            closeQuietly(is);
            closeQuietly(fos);
            if (conn != null) {
                conn.disconnect();
            }
        }  
        // If an exception is thrown, "err" is returned.
        return path;  
    }

	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				Log.e("err", e.toString());
			}
		}
	}
}
