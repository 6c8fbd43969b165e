/*
 * Holds one lazily created HttpUtils, one BitmapUtils and one BitmapDisplayConfig for the whole
 * process, shared by the network helpers and LoadNetImageView. Each getter is synchronized on the
 * class, so concurrent first calls build a single instance. Settings are applied only when an
 * object is created, so changing them here affects only later app starts. The bitmap getters read
 * the application context from AppcationUtils, which must be ready before their first call.
 */
package com.solsano.cpprhgj.httptools;

import android.graphics.Bitmap;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.cache.MD5FileNameGenerator;
import com.solsano.cpprhgj.Utils.AppcationUtils;

public class SingleInstanceUtils
{

private static HttpUtils httpUtils;

private static BitmapUtils bitmapUtils;

private static BitmapDisplayConfig bitmapDisplayConfig;

/**
* 单例
* */
private SingleInstanceUtils()
{
}

public static synchronized HttpUtils getHttpUtilsInstance()
{
if (httpUtils == null)
{
httpUtils = new HttpUtils();
// Allows up to 10 concurrent requests across all callers sharing this instance.
httpUtils.configRequestThreadPoolSize(10);
httpUtils.configResponseTextCharset("utf-8");
}
return httpUtils;
}

public static synchronized BitmapUtils getBitmapUtilsInstance()
{
if (bitmapUtils == null)
{
// The 80 MB limit works out as 80 * 1024 * 1024 = 83,886,080 bytes.
bitmapUtils = new BitmapUtils(AppcationUtils.getInstance().getContext(),SDCardUtils.IMAGE_DIR,0,80 * 1024 * 1024);/* max 80M*/
// 4 * 1000 gives a 4,000 ms read timeout.
bitmapUtils.configDefaultReadTimeout(4*1000);
bitmapUtils.configDiskCacheEnabled(true);
// 360*24*60*60 = 31,104,000 fits in an int, and the long 1000l then lifts the product to
// 31,104,000,000 ms. That is above Integer.MAX_VALUE (2,147,483,647), so an int-only product would
// overflow.
bitmapUtils.configDefaultCacheExpiry(360*24 * 60 * 60 * 1000l);/*360天*/
bitmapUtils.configDiskCacheFileNameGenerator(new MD5FileNameGenerator());
}
return bitmapUtils;
}

public static synchronized BitmapDisplayConfig getBitmapDisplayConfigInstance()
{
if (bitmapDisplayConfig == null)
{
bitmapDisplayConfig = new BitmapDisplayConfig();
// RGB_565 uses 2 bytes per pixel instead of 4, and drops alpha.
bitmapDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
// Decoded bitmaps are scaled down so they are no larger than the device screen.
bitmapDisplayConfig.setBitmapMaxSize(BitmapCommonUtils.getScreenSize(AppcationUtils.getInstance().getContext()));
}
return bitmapDisplayConfig;
}

}
