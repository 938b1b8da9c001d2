/*
 * Lists the files of one directory and works in one of two modes, chosen by whether the
 * "filecontent" extra is present. Without it the list is a picker rooted at external storage:
 * tapping a folder opens it, and tapping a file returns its path (plus col_id) as the result. With
 * it the list shows the app's download folder and offers to view or delete each file. getFileDir
 * rebuilds the parallel items/paths lists and the adapter on every navigation, and onListItemClick
 * reads paths by list position.
 */
package com.obnenex.view.activity;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnenex.R;
import com.obnenex.adapter.FileConterAdapter;
import com.obnenex.adapter.FileManagerAdapter;
import com.obnenex.utils.Info;
import com.obnenex.utils.MIME;
import com.obnenex.utils.MyDialogTool;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Description: 文件选择器和文件管理器
 */
public class FileManagerActivity extends ListActivity {

    /**
     * items and paths are parallel, one entry per list row; both are replaced on each getFileDir
     * call, so a position is only valid for the list currently shown.
     */
    private List<String> items = null;
    private List<String> paths = null;
    /**
     * Set once in onCreate for the chosen mode; getFileDir compares against it to decide whether
     * to add the two navigation entries.
     */
    private String rootPath = "";
    private String curPath = "/";
    private TextView mPath;
    private LinearLayout layout;
    private Button buttonCancle;
    private LinearLayout mEmptyView;
    private RelativeLayout relativeLayout;
    private TextView toptext;
    private ImageView mBack;
    private FileConterAdapter conterAdapter;
    /**
     * Null selects picker mode, and any value selects manager mode; the content of the value is
     * not read.
     */
    private String filecontent;
    /**
     * Passed back unchanged in the result bundle when the intent carried it.
     */
    private String col_id;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_filemanager);
        filecontent = getIntent().getStringExtra("filecontent");
        if (getIntent().hasExtra("col_id")) {
            col_id = getIntent().getStringExtra("col_id");
        }

        toptext = (TextView) findViewById(R.id.textTitleName);

        mBack = (ImageView) findViewById(R.id.imageTitleBack);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mPath = (TextView) findViewById(R.id.mPath);
        layout = (LinearLayout) findViewById(R.id.layout1);
        buttonCancle = (Button) findViewById(R.id.buttonCancle);
        buttonCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        relativeLayout = (RelativeLayout) findViewById(R.id.rl_manager);
        mEmptyView = (LinearLayout) findViewById(R.id.rl_empty);

        // Picker mode starts at external storage; manager mode starts at Info.PATH/download, hides
        // the path bar, and creates both folders one level at a time.
        if (filecontent == null) {
            File sdPath = Environment.getExternalStorageDirectory();
            toptext.setText(getString(R.string.filemanager_native));
            rootPath = sdPath.toString();
        } else {
            toptext.setText(getString(R.string.filemanager_mobile));
            rootPath = Info.PATH + "download" + File.separator;
            mPath.setVisibility(View.GONE);
            layout.setVisibility(View.GONE);

            File root = new File(Info.PATH);
            if (!root.exists()) {
                root.mkdir();
            }
            File f = new File(rootPath);
            if (!f.exists()) {
                f.mkdir();
            }

        }
        getFileDir(rootPath);
    }

    private void getFileDir(String filePath) {

        // Stops with a dialog and leaves the list unchanged unless storage is mounted and not
        // read-only.
        if (!isSdCardAvailable() || isSdCardReadOnly()) {
            MyDialogTool.showSigleDialog(this, getString(R.string.insert_attachfailed), getString(R.string.text_right), false);
            return;
        }

        mPath.setText(filePath);
        items = new ArrayList<String>();
        paths = new ArrayList<String>();
        File f = new File(filePath);
        File[] files = f.listFiles();
        // 目录不可读时按空目录处理
        if (files == null) {
            files = new File[0];
        }

        // Sorted before the entries are added, so folders come first and then names in
        // case-insensitive order.
        sortFiles(files);

        // Below the root, two entries named "b1" and "b2" are placed first, pointing to the root
        // and to the parent, so file entries start at position 2.
        if (!filePath.equals(rootPath)) {
            items.add("b1");
            paths.add(rootPath);
            items.add("b2");
            paths.add(f.getParent());
        }
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            items.add(file.getName());
            paths.add(file.getPath());
        }

        // Picker mode uses FileConterAdapter and manager mode uses FileManagerAdapter; both
        // receive the same lists.
        if (filecontent == null) {

            conterAdapter = new FileConterAdapter(this, items, paths);
            setListAdapter(conterAdapter);
        } else {

            setListAdapter(new FileManagerAdapter(this, items, paths));

            // In manager mode the list is only ever built at the root, where no navigation entries
            // are added, so an empty list means the download folder has no files.
            if (items.size() == 0) {
                mEmptyView.setVisibility(View.VISIBLE);
                relativeLayout.setVisibility(View.GONE);
            }
        }

    }

    @Override
    protected void onListItemClick(ListView l, View v, final int position, long id) {
        // The entry's path also covers the "b1"/"b2" rows, which are folders, so tapping them
        // navigates.
        File file = new File(paths.get(position));
        if (filecontent == null) {
            if (file.isDirectory()) {
                curPath = paths.get(position);
                getFileDir(paths.get(position));

            } else {
                curPath = paths.get(position);
                File selectfile = new File(curPath);
                // Files over 2,000,000 bytes need confirmation: confirming returns the same result
                // as a small file, and cancelling closes without setting a result, so the caller
                // gets RESULT_CANCELED.
                if (selectfile.length() > 2000000) {
                    MyDialogTool.showCustomDialog(this, getString(R.string.file_err), new MyDialogTool.DialogCallBack() {
                        @Override
                        public void setOnConfrimListener() {
                            Intent data = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putString("file", curPath);
                            if (getIntent().hasExtra("col_id")) {
                                bundle.putString("col_id", col_id);
                            }
                            data.putExtras(bundle);
                            setResult(Activity.RESULT_OK, data);
                            finish();
                        }

                        @Override
                        public void setOnCancelListener() {
                            finish();
                        }
                    });
                } else {
                    Intent data = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("file", curPath);
                    if (getIntent().hasExtra("col_id")) {
                        bundle.putString("col_id", col_id);
                    }
                    data.putExtras(bundle);
                    setResult(Activity.RESULT_OK, data);
                    finish();
                }
            }
        } else {
            // The option order matters, because the listener maps index 0 to view and index 1 to
            // delete.
            String[] photosStyle = new String[]{getString(R.string.dialog_str_query_look),
                    getString(R.string.dialog_str_query_delete)};
            MyDialogTool.showCustomDialog(this, getString(R.string.dialog_str_query), photosStyle,
                    new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int which,
                                                long id) {

                            switch (which) {
                                case 0:
                                    File file = new File(paths.get(position));

                                    Intent intent = new Intent();
                                    intent.setAction(android.content.Intent.ACTION_VIEW);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.setDataAndType(Uri.fromFile(file), getMIMEType(paths.get(position)));
                                    startActivity(intent);
                                    break;
                                case 1:
                                    File deletefile = new File(paths.get(position));
                                    deletefile.delete();
                                    // The list is rebuilt from the root so the deleted file no
                                    // longer appears and positions match the new lists.
                                    getFileDir(rootPath);
                                    break;
                                default:
                                    break;
                            }

                        }
                    });
        }
    }

    /**
     * 根据文件后缀名获取MimeType
     */
    private String getMIMEType(String fName) {
        String type = "*/*";
        String end = "";
        String str = fName;
        int dotIndex = str.lastIndexOf(".");
        if (dotIndex != -1) {
            end = str.substring(dotIndex + 1, fName.length());
        }

        if (end != "") {

            /* 依扩展名的类型决定MimeType */
            for (int i = 0; i < MIME.MIME_MapTable.length; i++) {
                if (end.equalsIgnoreCase(MIME.MIME_MapTable[i][0])) {
                    type = MIME.MIME_MapTable[i][1];
                }
            }
        }
        return type;
    }

    /**
     * Sorts the array in place: folders before files, each group by name ignoring case.
     */
    private void sortFiles(File[] files) {

        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                if (f1 != null && f2 != null) {
                    if (f1.isDirectory() && f2.isDirectory()) {
                        return f1.getName().compareToIgnoreCase(f2.getName());
                    } else if (f1.isDirectory()) {
                        return -1;
                    } else if (f2.isDirectory()) {
                        return 1;
                    } else {
                        return f1.getName().compareToIgnoreCase(f2.getName());
                    }
                } else if (f1 != null) {
                    return 1;
                } else {
                    return -1;
                }
            }
        });

    }

    /**
     * Orders files the same way as sortFiles, as a reusable static instance.
     */
    static Comparator<File> comparator = new Comparator<File>() {
        @Override
        public int compare(File f1, File f2) {
            if (f1 != null && f2 != null) {
                if (f1.isDirectory() && f2.isDirectory()) {
                    return f1.getName().compareToIgnoreCase(f2.getName());
                } else if (f1.isDirectory()) {
                    return -1;
                } else if (f2.isDirectory()) {
                    return 1;
                } else {
                    return f1.getName().compareToIgnoreCase(f2.getName());
                }
            } else if (f1 != null) {
                return 1;
            } else {
                return -1;
            }
        }
    };

    /**
     * True only in the MEDIA_MOUNTED state, which excludes MEDIA_MOUNTED_READ_ONLY.
     */
    public static boolean isSdCardAvailable() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 检查sdcard是否为只读
     *
     * @return true if sdcard read only
     */
    public static boolean isSdCardReadOnly() {
        // Checks a separate storage state from isSdCardAvailable, so getFileDir tests both.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED_READ_ONLY);
    }
}
