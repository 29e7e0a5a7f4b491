/*
 * Configures the shared Universal Image Loader once, on first use of the class, and offers thin
 * display and load helpers over it. The static block picks a disc cache directory, sizes the
 * memory cache from the heap, and sets default display options, which the placeholder overload
 * copies. Every call goes through the one ImageLoader instance.
 */
package com.jalralor.lib.ui.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.TotalSizeLimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.jalralor.lib.app.PinApplication;

import java.io.File;

public class ImageLoaderUtils {

  private static DisplayImageOptions sDefaultDisplayOptions;
  private static ImageLoader sInstance = ImageLoader.getInstance();

  static {
    // Runs on first access to the class, so PinApplication.getApp() must already return a context
    // by then. The disc cache sits in an images subdirectory with MD5-hashed file names and a cap
    // of 100 * 1024 * 1024 = 104,857,600 bytes.
    TotalSizeLimitedDiscCache discCache = new TotalSizeLimitedDiscCache(
        getCacheDirectory(PinApplication.getApp(), "images"),
        new Md5FileNameGenerator(), 100 * 1024 * 1024);
    // Power-of-two sampling decodes large images at 1/2, 1/4 and so on of full size to save
    // memory.
    sDefaultDisplayOptions = new DisplayImageOptions.Builder()
        .cacheInMemory(true)
        .cacheOnDisc(true)
        .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
        .build();
    // The memory cache gets 40% of the max heap, so a 64 MiB heap gives roughly 26.8 million
    // bytes; six threads load images in parallel.
    ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(
        PinApplication.getApp())
        .threadPoolSize(6)
        .memoryCacheSize(getMemorySizeByPercentage(40))
        .discCache(discCache)
        .defaultDisplayImageOptions(sDefaultDisplayOptions)
        .build();

    // init has to run before any display or load call, which the static block ensures.
    sInstance.init(configuration);
  }

  /**
   * Builds the app's cache path on external storage and creates it if missing; returns null when
   * mkdirs fails.
   */
  private static File getExternalDir(Context context, String type) {
    File dir = null;
    File fileDir = new File(String.format("%s/Android/data/%s/cache/%s",
        Environment.getExternalStorageDirectory(),
        context.getPackageName(), type));
    if (fileDir.exists()) {
      dir = fileDir;
    } else {
      if (fileDir.mkdirs()) {
        dir = fileDir;
      }
    }

    return dir;
  }

  /**
   * Prefers the external directory when storage is mounted, and falls back to the internal cache
   * dir otherwise or when that directory can't be made.
   */
  public static File getCacheDirectory(Context context, String type) {

    File appCacheDir = null;
    if (Environment.getExternalStorageState().equals(
        Environment.MEDIA_MOUNTED)) {
      appCacheDir = getExternalDir(context, type);
    }
    if (appCacheDir == null) {
      appCacheDir = context.getCacheDir();
    }

    return appCacheDir;
  }

  public static int getMemorySizeByPercentage(int percentage) {
    // Dividing by 100f keeps the fraction, since int division would make 40 / 100 equal 0.
    return (int) (Runtime.getRuntime().maxMemory() * (percentage / 100f));
  }

  public static void displayImage(String url, ImageView image,
      ImageLoadingListener listener) {
    sInstance.displayImage(url, image, listener);
  }

  public static void displayImage(String url, ImageView image) {
    sInstance.displayImage(url, image);
  }

  /**
   * Clones the defaults and shows drawableId while loading, on failure and for an empty URI; new
   * options are built on each call.
   */
  public static void displayImage(String imageUri, ImageView imageView,
      int drawableId) {
    DisplayImageOptions options = new DisplayImageOptions.Builder()
        .cloneFrom(sDefaultDisplayOptions)
        .showImageOnLoading(drawableId)
        .showImageOnFail(drawableId)
        .showImageForEmptyUri(drawableId)
        .build();
    sInstance.displayImage(imageUri, imageView, options);
  }

  /**
   * loadImageSync blocks the calling thread until the image is loaded and decoded, so call it off
   * the UI thread.
   */
  public static Bitmap getBitmap(String url) {
    return sInstance.loadImageSync(url);
  }
}
