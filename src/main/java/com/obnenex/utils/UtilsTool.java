/*
 * Groups static Android helpers: loading images into views through xUtils BitmapUtils, clearing
 * its caches, changing margins, reading the app version and device strings, highlighting a
 * keyword, and turning file names into an extension, MIME type, icon or size text. The image
 * methods and clear share the one static bitmapUtils field. Each call replaces that field with a
 * fresh BitmapUtils built from the given context before configuring it, so no settings carry over
 * between calls. getFileEXT pulls the extension out of a name, and getMIMEType and getDrawable map
 * such an extension to a MIME type or an icon resource.
 */
package com.obnenex.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnenex.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.core.BitmapSize;

public class UtilsTool {
  /**
   * Shows the image at Url in view, with default_user as both the loading and the failure image.
   * RGB_565 decodes at two bytes per pixel with no alpha, half the memory of ARGB_8888.
   */
  public static void imageload(Context context, View view, String Url) {
    bitmapUtils = new BitmapUtils(context);
    bitmapUtils.configDefaultLoadingImage(R.drawable.default_user);// 加载中默认显示图片
    bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_user);// 加载失败后默认显示图片
    bitmapUtils.configDefaultBitmapConfig(android.graphics.Bitmap.Config.RGB_565);
    bitmapUtils.display(view, Url);
  }

  /**
   * The int argument's value is never read; passing it only selects this overload, which uses
   * avatardefault in place of default_user.
   */
  public static void imageload(Context context, View view, String Url, int meiyiyi) {
    bitmapUtils = new BitmapUtils(context);
    bitmapUtils.configDefaultLoadingImage(R.drawable.avatardefault);// 加载中默认显示图片
    bitmapUtils.configDefaultLoadFailedImage(R.drawable.avatardefault);// 加载失败后默认显示图片
    bitmapUtils.configDefaultBitmapConfig(android.graphics.Bitmap.Config.RGB_565);
    bitmapUtils.display(view, Url);
  }

  /**
   * Same setup as the three-argument form, but the given callback is passed to display along with
   * the view.
   */
  public static void imageload(Context context, View view, String Url, BitmapLoadCallBack bitmapLoadCallBack) {
    bitmapUtils = new BitmapUtils(context);
    bitmapUtils.configDefaultLoadingImage(R.drawable.default_user);// 加载中默认显示图片
    bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_user);// 加载失败后默认显示图片
    bitmapUtils.configDefaultBitmapConfig(android.graphics.Bitmap.Config.RGB_565);
    bitmapUtils.display(view, Url, bitmapLoadCallBack);
  }

  public static void imageloadlittle(Context context, View view, String Url) {
    bitmapUtils = new BitmapUtils(context);
    // Caps the decoded bitmap with a BitmapSize that BitmapCommonUtils derives from the view,
    // given 100 by 100, so a small view does not hold a full-size image.
    BitmapSize size = BitmapCommonUtils.optimizeMaxSizeByView(view, 100, 100);
    bitmapUtils.configDefaultBitmapMaxSize(size);
    bitmapUtils.configDefaultLoadingImage(R.drawable.default_user);// 加载中默认显示图片
    bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_user);// 加载失败后默认显示图片
    bitmapUtils.configDefaultBitmapConfig(android.graphics.Bitmap.Config.RGB_565);
    bitmapUtils.display(view, Url);
  }

  /**
   * Combines the size cap of imageloadlittle with the avatardefault placeholder; the int value is
   * again not read.
   */
  public static void imageloadlittle(Context context, View view, String Url, int meiyiyi) {
    bitmapUtils = new BitmapUtils(context);
    BitmapSize size = BitmapCommonUtils.optimizeMaxSizeByView(view, 100, 100);
    bitmapUtils.configDefaultBitmapMaxSize(size);
    bitmapUtils.configDefaultLoadingImage(R.drawable.avatardefault);// 加载中默认显示图片
    bitmapUtils.configDefaultLoadFailedImage(R.drawable.avatardefault);// 加载失败后默认显示图片
    bitmapUtils.configDefaultBitmapConfig(android.graphics.Bitmap.Config.RGB_565);
    bitmapUtils.display(view, Url);
  }

  /**
   * Only the bitmap config is set; no placeholder images and no size cap are configured.
   */
  public static void imageloadnormal(Context context, View view, String Url) {
    bitmapUtils = new BitmapUtils(context);
    bitmapUtils.configDefaultBitmapConfig(android.graphics.Bitmap.Config.RGB_565);
    bitmapUtils.display(view, Url);
  }

  public static void setMargins(View v, int l, int t, int r, int b) {
    // A view whose layout params hold no margins is left untouched. For the rest the margins are
    // changed in place, and requestLayout makes the parent measure and place the view again with
    // them.
    if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
      ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
      p.setMargins(l, t, r, b);
      v.requestLayout();
    }
  }

  /**
   * Works through a fresh BitmapUtils stored in the shared field and calls both clearCache and
   * clearDiskCache on it.
   */
  public static void clear(Context context) {
    bitmapUtils = new BitmapUtils(context);
    bitmapUtils.clearCache();
    bitmapUtils.clearDiskCache();
  }

  /**
   * Written by every image method and by clear; it only ever holds the instance most recently
   * created by one of them.
   */
  private static BitmapUtils bitmapUtils;

  public static String getVersionName(Context context)      //版本号获取
  {
    PackageManager packageManager = context.getPackageManager();
    PackageInfo packInfo = null;
    try {
      // Flag 0 requests no extra package details; only versionName is read below.
      packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    String version = packInfo.versionName;
    return version;
  }

  public static String getDevice()      //手机型号及安卓版本
  {
    // Joins release, brand and model, so release 12, brand X and model Y give "12_X Y".
    return Build.VERSION.RELEASE + "_" + Build.BRAND + " " + Build.MODEL;
  }

  public static String getDevice2()      //手机型号及安卓版本
  {
    // Same three fields in brand, model, release order with commas, so the values above give
    // "X,Y,12".
    return Build.BRAND + "," + Build.MODEL + "," + Build.VERSION.RELEASE;
  }

  /**
   * 关键字高亮显示
   */
  public static void showTextHighlight(TextView tv, String text, String key) {
    // Any null argument returns at once without touching tv.
    if (tv == null || text == null || key == null) {
      return;
    }
    // Only the first occurrence of key is highlighted. An empty key matches at index 0, so the
    // font tag wraps nothing.
    int startindex = text.indexOf(key);
    // When key is absent the plain text is set and no HTML parsing is done.
    if (startindex < 0) {
      tv.setText(text);
      return;
    }
    int len = key.length();
    String pre = text.substring(0, startindex);
    String highlight = text.substring(startindex, startindex + len);
    String suffix = text.substring(startindex + len, text.length());
    // For text "abcdef" and key "cd" this builds "ab", then "cd" inside the font tag, then "ef".
    // The whole string goes through Html.fromHtml, so any tags or entities already in text are
    // parsed as markup rather than shown.
    String str = pre + "<font color=#FF8C00 >" + highlight + "</font>" + suffix;
    Spanned stringer = Html.fromHtml(str);
    tv.setText(stringer);
  }

  public static String getMIMEType(String type) {
    // Returned when no row matches.
    String end = "*/*";
    if (type == "")
      return end;
    // Every row is scanned without breaking, so when several rows match, the last one wins. Column
    // 0 is compared ignoring case and column 1 is returned.
    for (int i = 0; i < MIME.MIME_MapTable.length; i++) {
      if (type.equalsIgnoreCase(MIME.MIME_MapTable[i][0])) {
        end = MIME.MIME_MapTable[i][1];
      }
    }
    return end;
  }

  /**
   * Maps an extension, compared ignoring case, to an icon drawable id; an unknown extension gets
   * filemanager_default, and end must not be null.
   */
  public static int getDrawable(String end) {
    int r = R.drawable.filemanager_default;
    // jpg, png, jpeg and bmp return the plain value 1 rather than a drawable id, so that result is
    // not a resource. gif has its own icon.
    if (end.equalsIgnoreCase("jpg")) {
      //图片
      r = 1;
    } else if (end.equalsIgnoreCase("txt") || end.equalsIgnoreCase("TXT")) {
      //文本
      r = R.drawable.filemanager_txt;
    } else if (end.equalsIgnoreCase("doc") || end.equalsIgnoreCase("docx")) {
      //word文档
      r = R.drawable.filemanager_word;
    } else if (end.equalsIgnoreCase("ppt") || end.equalsIgnoreCase("pptx")) {
      //PPT幻灯片
      r = R.drawable.filemanager_powerpoint;
    } else if (end.equalsIgnoreCase("xls") || end.equalsIgnoreCase("xlsx")) {
      //Excel文档
      r = R.drawable.filemanager_excel;
    } else if (end.equalsIgnoreCase("html") || end.equalsIgnoreCase("htmls") || end.equalsIgnoreCase("mail")) {
      //网页类型
      r = R.drawable.filemanager_html;
    } else if (end.equalsIgnoreCase("png")) {
      //图片
      r = 1;
    } else if (end.equalsIgnoreCase("jpeg")) {
      //图片
      r = 1;
    } else if (end.equalsIgnoreCase("bmp")) {
      //图片
      r = 1;
    } else if (end.equalsIgnoreCase("pdf")) {
      //PDF文件
      r = R.drawable.filemanager_pdf;
    } else if (end.equalsIgnoreCase("rar")) {
      //RAR文件
      r = R.drawable.filemanager_rar;
    } else if (end.equalsIgnoreCase("zip")) {
      //ZIP文件
      r = R.drawable.filemanager_zip;
    } else if (end.equalsIgnoreCase("apk")) {
      //APK文件
      r = R.drawable.ic_launcher;
    } else if (end.equalsIgnoreCase("exe")) {
      //EXE文件
      r = R.drawable.filemanager_exe;
    } else if (end.equalsIgnoreCase("mov")) {
      //MOV文件
      r = R.drawable.filemanager_mov;
    } else if (end.equalsIgnoreCase("mp4")) {
      //MP4文件
      r = R.drawable.filemanager_mp4;
    } else if (end.equalsIgnoreCase("mp3")) {
      //MP3文件
      r = R.drawable.filemanager_mp3;
    } else if (end.equalsIgnoreCase("ini")) {
      //   INI文件
      r = R.drawable.filemanager_ini;
    } else if (end.equalsIgnoreCase("mmm")) {
      //MMM文件
      r = R.drawable.filemanager_mmm;
    } else if (end.equalsIgnoreCase("vob")) {
      //VOB文件
      r = R.drawable.filemanager_vob;
    } else if (end.equalsIgnoreCase("mpeg")) {
      //MPEG文件
      r = R.drawable.filemanager_mpeg;
    } else if (end.equalsIgnoreCase("wav")) {
      //WAV文件
      r = R.drawable.filemanager_wav;
    } else if (end.equalsIgnoreCase("wma")) {
      //WMA文件
      r = R.drawable.filemanager_wma;
    } else if (end.equalsIgnoreCase("wmv")) {
      //WMV文件
      r = R.drawable.filemanager_wmv;
    } else if (end.equalsIgnoreCase("xml")) {
      //xml文件
      r = R.drawable.filemanager_xml;
    } else if (end.equalsIgnoreCase("xsl")) {
      //XSL文件
      r = R.drawable.filemanager_xsl;
    } else if (end.equalsIgnoreCase("xmind")) {
      //XMIND文件
      r = R.drawable.filemanager_xmind;
    } else if (end.equalsIgnoreCase("ai")) {
      //AI文件
      r = R.drawable.filemanager_ai;
    } else if (end.equalsIgnoreCase("aiff")) {
      //AIFF文件
      r = R.drawable.filemanager_aiff;
    } else if (end.equalsIgnoreCase("ani")) {
      //ANI文件
      r = R.drawable.filemanager_ani;
    } else if (end.equalsIgnoreCase("asf")) {
      //ASF文件
      r = R.drawable.filemanager_asf;
    } else if (end.equalsIgnoreCase("au")) {
      //AU文件
      r = R.drawable.filemanager_au;
    } else if (end.equalsIgnoreCase("avi")) {
      //AVI文件
      r = R.drawable.filemanager_avi;
    } else if (end.equalsIgnoreCase("bat")) {
      //BAT文件
      r = R.drawable.filemanager_bat;
    } else if (end.equalsIgnoreCase("bin")) {
      //BIN文件
      r = R.drawable.filemanager_bin;
    } else if (end.equalsIgnoreCase("gif")) {
      //GIF文件
      r = R.drawable.filemanager_gif;
    }
    return r;
  }

  /**
   * Formats a byte count in binary units, each 1024 times the one before, with more decimals for
   * larger units.
   */
  public static String prettyBytes(long bytes) {
    String text;
    String[] prefix = {
        "B", "KB", "MB", "GB", "TB"
    };
    int i;
    StringBuilder sb = new StringBuilder();

    // Under 1024 the count is printed as a whole number with "B". A negative count also lands
    // here, so -5 gives "-5 B".
    if (bytes < 1024L) {
      sb.append(String.valueOf(bytes));
      i = 0;
    } else if (bytes < 1048576L) {
      // For example, 1536 bytes gives 1536 / 1024 = 1.5, shown as "1.5 KB". String.format uses the
      // default locale, so the decimal separator may be a comma.
      sb.append(String.format("%.1f", bytes / 1024d));
      i = 1;
    } else if (bytes < 1073741824L) {
      sb.append(String.format("%.2f", bytes / 1048576d));
      i = 2;
    } else if (bytes < 1099511627776L) {
      sb.append(String.format("%.3f", bytes / 1073741824d));
      i = 3;
    } else {
      // Everything from 1024 GB up stays in TB, so 2^50 bytes gives "1024.0000 TB".
      sb.append(String.format("%.4f", bytes / 1099511627776d));
      i = 4;
    }
    sb.append(' ');
    sb.append(prefix[i]);

    text = sb.toString();
    return text;
  }

  /**
   * Returns the text after the last dot: "a.tar.gz" gives "gz", while "name." and a name with no
   * dot both give "". end must not be null.
   */
  public static String getFileEXT(String end) {
    String e = "";
    if (end.contains(".")) {
      int index = end.lastIndexOf(".");
      e = end.substring(index + 1);
    }
    return e;
  }
}
