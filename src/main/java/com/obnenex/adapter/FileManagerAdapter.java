/*
 * Lists files as rows showing name, size, last-modified time and an icon chosen from the file
 * extension. Two parallel lists are supplied: items drives the count and getItem, while path
 * supplies the file that each row actually displays. Image-type files get a thumbnail through
 * UtilsTool, APK-type files get their embedded app icon through apkInfo, and all others get a
 * resource icon.
 */
package com.obnenex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnenex.R;
import com.obnenex.utils.DateUtils;
import com.obnenex.utils.ImageTools;
import com.obnenex.utils.UtilsTool;

import java.io.File;
import java.util.List;

@SuppressLint("DefaultLocale")
public class FileManagerAdapter extends BaseAdapter {
    /**
     * Expected to be the same length as path. getCount uses items, while getView indexes path at
     * the same position.
     */
    private List<String> items = null;
    private List<String> path = null;
    private Context context;

    public FileManagerAdapter(Context context, List<String> items,
                              List<String> path) {
        this.context = context;
        this.items = items;
        this.path = path;
    }

    public int getCount() {
        return items.size() == 0 ? 0 : items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("SimpleDateFormat")
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_filemanager_list, null);
            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        File f = new File(path.get(position).toString());
        // The extension is the text after the last dot, lowercased, for example "Report.PDF" gives
        // "pdf". With no dot, lastIndexOf returns -1, so the whole lowercased name is used, for
        // example "README" gives "readme".
        String end = f.getName().substring(f.getName().lastIndexOf(".") + 1, f.getName().length()).toLowerCase();
        holder.tv_fileName.setText(f.getName().toString());
        // The default icon is set first so a recycled row does not keep the previous file's icon
        // before the new one is applied.
        holder.iv_fileImage.setImageResource(R.drawable.filemanager_default);
        holder.tv_fileSize.setText(UtilsTool.prettyBytes(f.length()));
        // The last-modified time in milliseconds is formatted by DateUtils.getGapDate with this
        // pattern.
        holder.tv_fileStyle.setText(DateUtils.getGapDate(f.lastModified(), "yyyy-MM-dd HH:mm"));

        // getDrawable returns 1 when the row should load a thumbnail from the file path, and
        // R.drawable.ic_launcher when the APK icon should be extracted. Any other value is used
        // directly as the icon resource.
        int i = UtilsTool.getDrawable(end);
        if (i == 1) {
           UtilsTool.imageloadlittle(context,holder.iv_fileImage, path.get(position));
        }else if (i == R.drawable.ic_launcher) {
            holder.iv_fileImage.setImageBitmap(apkInfo(f.getPath()));
        } else {
            holder.iv_fileImage.setImageResource(i);
        }

        return convertView;
    }


    class ViewHolder {
        TextView tv_fileName;
        TextView tv_fileSize;
        TextView tv_fileStyle;
        ImageView iv_fileImage;

        public ViewHolder(View view) {
            tv_fileName = (TextView) view.findViewById(R.id.tv_fileName);
            tv_fileSize = (TextView) view.findViewById(R.id.tv_fileSize);
            tv_fileStyle = (TextView) view.findViewById(R.id.tv_fileStyle);
            iv_fileImage = (ImageView) view.findViewById(R.id.iv_fileImage);
            // The holder tags itself onto the row, which is what lets getView's recycled branch
            // retrieve it with getTag.
            view.setTag(this);
        }
    }

    @SuppressLint("NewApi")
    public Bitmap apkInfo(String absPath) {
        PackageManager pm = context.getPackageManager();
        PackageInfo pkgInfo = pm.getPackageArchiveInfo(absPath, PackageManager.GET_ACTIVITIES);
        Bitmap bitmap;
        if (pkgInfo != null) {
            ApplicationInfo appInfo = pkgInfo.applicationInfo;
            /* 必须加这两句 */
            appInfo.sourceDir = absPath;
            appInfo.publicSourceDir = absPath;
            Drawable icon1 = pm.getApplicationIcon(appInfo);// 得到图标信息
            bitmap = ImageTools.drawableToBitmap(icon1);
        } else {
            bitmap = ImageTools.drawableToBitmap(context.getResources().getDrawable(R.drawable.ic_launcher));
        }
        return bitmap;
    }
}
