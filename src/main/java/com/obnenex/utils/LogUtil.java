/*
 * Wraps android.util.Log so that every call prints only while MyApplication's isDebug flag is set.
 * It also adds a debug-only dump to a file. The flag is read on each call, so changing it takes
 * effect at once.
 */
package com.obnenex.utils;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.util.Log;

import com.obnenex.MyApplication;

import java.io.File;
import java.io.FileOutputStream;

public class LogUtil {
	// 根据是否调试状态来输出，超长信息分段输出
	public static void d(String tag, String msg) {
		if (MyApplication.getInstance().isDebug) {
			// Messages over 4000 characters are split into pieces. For example, 9000 characters
			// log under tag0, tag4000 and tag8000, and the last piece holds 1000 characters. A
			// message of exactly 4000 goes out whole. Every path here logs at info level, not
			// debug.
			if (msg.length() > 4000) {
				for (int i = 0; i < msg.length(); i += 4000) {
					if (i + 4000 < msg.length()) {
						Log.i(tag + i, msg.substring(i, i + 4000));
					} else {
						Log.i(tag + i, msg.substring(i, msg.length()));
					}
				}
			} else {
				Log.i(tag, msg);
			}
		}
	}

	public static void d(String tag, String msg, Throwable tr) {
		if (MyApplication.getInstance().isDebug) {
			Log.d(tag, msg, tr);
		}
	}

	public static void i(String tag, String msg) {
		if (MyApplication.getInstance().isDebug) {
			Log.i(tag, msg);
		}
	}

	public static void i(String tag, String msg, Throwable tr) {
		if (MyApplication.getInstance().isDebug) {
			Log.i(tag, msg, tr);
		}
	}

	public static void w(String tag, String msg) {
		if (MyApplication.getInstance().isDebug) {
			Log.w(tag, msg);
		}
	}

	public static void w(String tag, String msg, Throwable tr) {
		if (MyApplication.getInstance().isDebug) {
			Log.w(tag, msg, tr);
		}
	}

	public static void e(String tag, String msg) {
		if (MyApplication.getInstance().isDebug) {
			Log.e(tag, msg);
		}
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (MyApplication.getInstance().isDebug) {
			Log.e(tag, msg, tr);
		}
	}

	public static void z(String msg) {
		if (MyApplication.getInstance().isDebug) {
			// Logs at error level under one fixed tag, with ":" prefixed to the message.
			Log.e("快速测试", ":" + msg);
		}
	}

	
	@SuppressLint("SimpleDateFormat")
	public static void write(String content) {
        if (MyApplication.getInstance().isDebug) {
            StringBuilder sb = new StringBuilder();
            sb.append(content);

            try {
                String fileName = "LOG.txt";

                String path = Info.PATH ;

                // Writes only when external storage is mounted; otherwise the call does nothing.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    File dirs = new File(path);
                    if (!dirs.exists())
                        dirs.mkdirs();

                    File file = new File(path + fileName);
                    if (!file.exists())
                        file.createNewFile();

                    // Opened without append, so each call replaces the whole file with content.
                    FileOutputStream fos = new FileOutputStream(file);
                    try {
                        // getBytes encodes with the platform default charset.
                        fos.write(sb.toString().getBytes());
                    } finally {
                        fos.close();
                    }
                }
            } catch (Exception e) {
                // Failures are logged straight through Log and are not rethrown.
                Log.e("write", "an error occured while writing file...", e);
            }
        }
    }
}
