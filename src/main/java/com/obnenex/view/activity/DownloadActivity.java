/*
 * Downloads one file from a URL given in the launching intent into a subfolder of Info.PATH and
 * shows its progress. onCreate reads the intent extras, picks the subfolder and session, then
 * starts a background thread that runs down_file. That thread changes no views itself: it reports
 * through sendmsg, and the handler turns each integer code into a UI change on the main thread.
 * Pressing back sends -1, which disconnects the shared connection so the read loop ends early and
 * the partial file is deleted.
 */
package com.obnenex.view.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obnenex.R;
import com.obnenex.utils.Cfg;
import com.obnenex.utils.Info;
import com.obnenex.utils.MIME;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadActivity extends Activity {

    private String ALBUM_PATH = Info.PATH;
    /* 存储文件夹 */
    private static String SecondFolder;
    private ProgressBar mProgressBar;
    /* 下载进度文字 */
    private TextView mTextView;

    /**
     * Shared between the download thread, which opens it, and the handler, which disconnects it on
     * cancel.
     */
    private HttpURLConnection conn;

    /**
     * Built in onCreate as ALBUM_PATH + SecondFolder + separator; down_file relies on it being set
     * before the thread starts.
     */
    private String Second_PATH;

    /* 下载文件大小 */
    private int fileSize;
    /**
     * Bytes written so far; the handler reads it for the percentage and the catch block compares
     * it with fileSize to decide whether to delete the file.
     */
    private int downLoadFileSize;
    private String url;
    private String filepath;
    private String filename;
    private String location_folder;
    /**
     * Session value loaded from Cfg under "session"; it is sent as the PHPSESSID cookie with the
     * request.
     */
    private String mSession;
    private String mime;
    private Thread downloadthread;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (!Thread.currentThread().isInterrupted()) {
                // Codes: 0 starts progress, 1 updates it, -1 cancels, 2 opens the file, 3 reports
                // success, 4 reports an error.
                switch (msg.what) {
                    // There is no break here, so the first message also sets the progress and text
                    // to 0%.
                    case 0:
                        mProgressBar.setMax(fileSize);
                        // 继续刷新进度
                    case 1:
                        // The percentage uses integer division: with 1024 of 2048 bytes done, 1024
                        // * 100 / 2048 = 50, shown as "50%".
                        mProgressBar.setProgress(downLoadFileSize);

                        //在这里直接显示进度
                        int current = downLoadFileSize * 100 / fileSize;

                        //赋值
                        mTextView.setText(getString(R.string.loading_has_beencompleted) + current + "%");
                        break;
                    // Returns result code 0 with an empty filepath; disconnecting ends the read
                    // that down_file is blocked on.
                    case -1:
                        Intent intenterr = new Intent();
                        intenterr.putExtra("filepath", "");
                        setResult(0, intenterr);
                        conn.disconnect();
                        finish();
                        break;
                    // Only "reader" downloads reach this case; the file opens in a viewer chosen
                    // by ACTION_VIEW and the type from getMIMEType.
                    case 2:
                        File file = new File(filepath);

                        Intent intent = new Intent();
                        intent.setAction(android.content.Intent.ACTION_VIEW);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setDataAndType(Uri.fromFile(file), getMIMEType());
                        startActivity(intent);
                        finish();
                        break;
                    case 3:
                        Toast.makeText(DownloadActivity.this, getString(R.string.file_down), Toast.LENGTH_SHORT).show();
                        finish();
                        break;
                    case 4:
                        Toast.makeText(DownloadActivity.this, R.string.down_error, Toast.LENGTH_SHORT).show();
                        finish();
                        break;
                }
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置点击窗口外部时窗口不消失
        this.setFinishOnTouchOutside(false);

        setContentView(R.layout.dialog_download_progress);

        // 接收传输参数
        Intent intentcheck = getIntent();
        url = intentcheck.getStringExtra("url");
        location_folder = intentcheck.getStringExtra("location_folder");
        filename = intentcheck.getStringExtra("filename");
        mime = intentcheck.getStringExtra("mime");

        // The folder value decides both the subfolder ("CaChe" or "download") and, at the end of
        // the download, whether the file is opened or only announced.
        if (location_folder.equals("reader")) {
            SecondFolder = "CaChe";
        } else {
            SecondFolder = "download";
        }
        // 保存的路径
        Second_PATH = ALBUM_PATH + SecondFolder + File.separator;

        mSession = Cfg.loadStr(getApplicationContext(), "session", "");
        mProgressBar = (ProgressBar) findViewById(R.id.down_pb);

        mTextView = (TextView) findViewById(R.id.tv);
        downloadthread = new Thread() {
            public void run() {
                down_file(url);
            }

        };
        // Started after the views are bound, because the first handler message uses mProgressBar
        // and mTextView.
        downloadthread.start();

    }

    /**
     * 下载函数
     */
    public void down_file(String url) {
        // mkdir creates a single level, so the root is created before the subfolder inside it.
        File root = new File(ALBUM_PATH);
        if (!root.exists()) {
            root.mkdir();
        }
        File downloadfilePath = new File(Second_PATH);
        if (!downloadfilePath.exists()) {
            downloadfilePath.mkdir();
        }
        // 保存文件名字filename
        filepath = downloadfilePath + "/" + filename;
        try {
            // The filename comes from the intent, so the resolved path must stay inside the
            // download folder; a name such as "../x" resolves outside it and fails with code 4.
            if (!isInFolder(downloadfilePath, new File(filepath))) {
                sendmsg(4);
                return;
            }
            URL myURL = new URL(url);
            conn = (HttpURLConnection) myURL.openConnection();

            conn.setRequestProperty("Cookie", "PHPSESSID=" + mSession);

            conn.connect();
            // 文件大小
            InputStream is = conn.getInputStream();
            // getContentLength returns -1 when the length is unknown, so such responses take the
            // error branch below.
            fileSize = conn.getContentLength();
            if (fileSize <= 0) {
                Toast.makeText(DownloadActivity.this, R.string.down_error,
                        Toast.LENGTH_SHORT).show();
                finish();
            }
            // 如果输入流不等于空，则保存文件
            else if (is != null) {
                FileOutputStream fos = new FileOutputStream(filepath);
                byte[] buf = new byte[1024];
                int numread;
                // 第一次发送信息
                downLoadFileSize = 0;
                sendmsg(0);
                while ((numread = is.read(buf)) != -1) {
                    fos.write(buf, 0, numread);
                    downLoadFileSize = downLoadFileSize + numread;
                    // 发送信息
                    sendmsg(1);
                }
                // 取消后连接断开，流可能提前结束：文件不完整即为下载失败
                if (downLoadFileSize < fileSize) {
                    throw new IOException("download cut short");
                }
                // Same folder test as in onCreate: "reader" opens the file (2), any other folder
                // only shows a toast (3).
                if (location_folder.equals("reader")) {
                    sendmsg(2);
                } else {
                    sendmsg(3);
                }
                is.close();
                fos.close();

            } else {
                Toast.makeText(DownloadActivity.this, R.string.down_error,
                        Toast.LENGTH_SHORT).show();
                finish();
            }
        } catch (Exception e) {
            // 下载中断时删除不完整的文件，以免之后被当作已下载的文件打开
            if (downLoadFileSize < fileSize) {
                // A failure that happens after every byte has arrived keeps the file; only short
                // files are removed.
                new File(filepath).delete();
            }
            sendmsg(4);
        }

    }

    /**
     * Compares canonical paths so "." and ".." segments are resolved first; the added separator
     * stops a sibling folder such as "download2" from counting as inside "download".
     */
    private static boolean isInFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * 发送信息
     */
    private void sendmsg(int i) {
        // Every progress and result update goes through here, so the handler runs the UI change on
        // the main thread.
        Message message = new Message();
        message.what = i;
        handler.sendMessage(message);
    }

    /**
     * 根据传入的后缀名获取MimeType
     */
    private String getMIMEType() {
        String type = "*/*";
        String fName = mime;

        if (fName != "") {
            /* 取得扩展名 */
            String end = fName;

            /* 依扩展名的类型决定MimeType */
            for (int i = 0; i < MIME.MIME_MapTable.length; i++) {
                if (end.equalsIgnoreCase(MIME.MIME_MapTable[i][0])) {
                    type = MIME.MIME_MapTable[i][1];
                }
            }
        }
        return type;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 升级下载时不响应返回键
            if (location_folder.equals("updata")) {
                return false;
            } else {
                handler.obtainMessage(-1).sendToTarget();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

}
