package com.obnenex.view.selectpicture;

/**
 * The picture picker's limit.
 */
public class BitmapBucket {

  /**
   * Most pictures the picker (ImageGridActivity) lets the user choose; callers set it before
   * opening it.
   */
  public static int max = 9;
}
