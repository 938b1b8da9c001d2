package com.obnenex.view.selectpicture;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A folder of pictures on the device (a MediaStore image bucket) for the picture picker, and the
 * picker's limit.
 */
public class BitmapBucket {

  /**
   * Most pictures the picker (ImageGridActivity) lets the user choose; callers set it before
   * opening it.
   */
  public static int max = 9;

  private String bucketId;
  private String bucketName;
  private List<String> imageList = new ArrayList<String>();

  public BitmapBucket(String bucketId, String bucketName) {
    this.bucketId = bucketId;
    this.bucketName = bucketName;
  }

  public String getBucketId() {
    return bucketId;
  }

  public String getBucketName() {
    return bucketName;
  }

  /**
   * Paths of the folder's pictures, newest first.
   */
  public List<String> getImageList() {
    return imageList;
  }

  public int getCount() {
    return imageList.size();
  }

  /**
   * Every picture in MediaStore, grouped by folder; folders in the order of their newest picture.
   */
  public static List<BitmapBucket> getBuckets(ContentResolver resolver) {
    Map<String, BitmapBucket> buckets = new LinkedHashMap<String, BitmapBucket>();
    String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_ID,
        MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
    Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null,
        null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
    if (cursor == null) {
      return new ArrayList<BitmapBucket>();
    }
    try {
      int dataIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
      int idIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID);
      int nameIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
      while (cursor.moveToNext()) {
        String path = cursor.getString(dataIndex);
        String id = cursor.getString(idIndex);
        BitmapBucket bucket = buckets.get(id);
        if (bucket == null) {
          bucket = new BitmapBucket(id, cursor.getString(nameIndex));
          buckets.put(id, bucket);
        }
        bucket.imageList.add(path);
      }
    } finally {
      cursor.close();
    }
    return new ArrayList<BitmapBucket>(buckets.values());
  }
}
