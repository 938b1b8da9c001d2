package com.obnenex.utils;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Small file cache: each key is one file under the app's cache dir ("ACache"). Strings are stored
 * as UTF-8 text, other values as serialized objects.
 */
public class ACache {
	private static final String TAG = "ACache";
	private static final String CACHE_DIR = "ACache";
	private static Map<String, ACache> instanceMap = new HashMap<String, ACache>();

	private final File cacheDir;

	private ACache(File cacheDir) {
		this.cacheDir = cacheDir;
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
	}

	public static ACache get(Context ctx) {
		File dir = new File(ctx.getCacheDir(), CACHE_DIR);
		synchronized (instanceMap) {
			ACache cache = instanceMap.get(dir.getAbsolutePath());
			if (cache == null) {
				cache = new ACache(dir);
				instanceMap.put(dir.getAbsolutePath(), cache);
			}
			return cache;
		}
	}

	// One file per key; the hash keeps any key a valid file name.
	private File newFile(String key) {
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		return new File(cacheDir, String.valueOf(key.hashCode()));
	}

	/**
	 * 保存 String数据 到 缓存中
	 */
	public synchronized void put(String key, String value) {
		write(newFile(key), value.getBytes(java.nio.charset.Charset.forName("UTF-8")));
	}

	/**
	 * 读取 String数据, or null when nothing is stored under the key.
	 */
	public synchronized String getAsString(String key) {
		byte[] data = read(newFile(key));
		if (data == null) {
			return null;
		}
		return new String(data, java.nio.charset.Charset.forName("UTF-8"));
	}

	/**
	 * 保存 Serializable数据 到 缓存中
	 */
	public synchronized void put(String key, Serializable value) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(value);
			oos.close();
			write(newFile(key), baos.toByteArray());
		} catch (IOException e) {
			Log.e(TAG, "put " + key, e);
		}
	}

	/**
	 * 读取 Serializable数据, or null when nothing (or nothing readable) is stored under the key.
	 */
	public synchronized Object getAsObject(String key) {
		File file = newFile(key);
		if (!file.exists()) {
			return null;
		}
		ObjectInputStream ois = null;
		try {
			ois = new ObjectInputStream(new FileInputStream(file));
			return ois.readObject();
		} catch (Exception e) {
			Log.e(TAG, "getAsObject " + key, e);
			return null;
		} finally {
			if (ois != null) {
				try {
					ois.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 清除所有数据
	 */
	public synchronized void clear() {
		File[] files = cacheDir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}

	private static void write(File file, byte[] data) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(data);
			out.flush();
		} catch (IOException e) {
			Log.e(TAG, "write " + file, e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private static byte[] read(File file) {
		if (!file.exists()) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				baos.write(buf, 0, len);
			}
			return baos.toByteArray();
		} catch (IOException e) {
			Log.e(TAG, "read " + file, e);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
