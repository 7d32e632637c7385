/*
 * Wraps the image loader library. initImageLoader must run first: it configures the library-wide
 * loader with memory and disk cache limits and stores it in the static imageLoader field, which
 * every display method dereferences. Each display method builds fresh DisplayImageOptions, stores
 * them in the shared displayOptions field and passes them, with the URI and ImageView, to the
 * loader. The methods differ in scaling, placeholders, memory caching and corner rounding. All of
 * them cache on disk, apply EXIF orientation and decode to RGB_565.
 */
package com.solverex.ai.util;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.solverex.ai.R;
import com.solverex.ai.app.AngApplication;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 图片异步加载类
 */

public class ImageLoaderHelper {

	private static ImageLoaderHelper instance;

	private ImageLoaderHelper() {
	}

	/**
	 * The instance holds no state; it exists so that initImageLoader, the only instance method,
	 * can be called.
	 */
	public static ImageLoaderHelper getInstance() {
		if (instance == null)
			instance = new ImageLoaderHelper();

		return instance;
	}

	public static void displayImage(String imageUri, ImageView imageView) {
		// Uses the fixed loading drawable for loading, empty URI and failure, and keeps no memory
		// cache; EXACTLY_STRETCHED scales the image to exactly the target size, enlarging it if
		// needed.
		displayOptions = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY_STRETCHED) // 拉伸
				.cacheInMemory(false)// 不在内存中缓存
				.cacheOnDisc(true)// 在硬盘卡中缓存
				.showImageOnLoading(R.drawable.general_pic_loading) // 加载图片时的图片
                .showImageForEmptyUri(R.drawable.general_pic_loading) // 没有图片资源时的图片
                .showImageOnFail(R.drawable.general_pic_loading)
				.considerExifParams(true) // 考虑JPEG图片的EXIF参数（旋转/翻转）
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		imageLoader.displayImage(imageUri, imageView, displayOptions);
	}

	/**
	 * 显示图片方法
	 * 
	 * @param imageUri
	 *            图片Uri
	 * @param imageView
	 *            ImageView
	 * @param defaultIcon
	 *            默认显示图片
	 */
	public static void displayImageWithPlaceholder(String imageUri, ImageView imageView, int defaultIcon) {
		// Same as displayImage, except that the caller's drawable id serves all three placeholder
		// states.
		displayOptions = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY_STRETCHED) // 拉伸
				.showImageOnLoading(defaultIcon) // 加载图片时的图片
                .showImageForEmptyUri(defaultIcon) // 没有图片资源时的图片
                .showImageOnFail(defaultIcon)
				.cacheInMemory(false)// 不在内存中缓存
				.cacheOnDisc(true)// 在硬盘卡中缓存
				.considerExifParams(true) // 考虑JPEG图片的EXIF参数（旋转/翻转）
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		imageLoader.displayImage(imageUri, imageView, displayOptions);
	}

	/**
	 * 加载图片IN_SAMPLE_INT
	 */
	public static void displayImageSampled(String imageUri, ImageView imageView, int defaultIcon, int width,
			boolean inMemoryCache) {
		// IN_SAMPLE_INT shrinks the decoded image by a whole-number sample factor and never
		// enlarges it, unlike the stretched variants.
		displayOptions = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.showImageOnLoading(defaultIcon).showImageForEmptyUri(defaultIcon)
				.showImageOnFail(defaultIcon)// 没有图片资源时的图片
				.cacheInMemory(inMemoryCache)// 在内存中缓存
				.cacheOnDisc(true)// 在硬盘卡中缓存
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		imageLoader.displayImage(imageUri, imageView, displayOptions);
	}

	/**
	 * 加在缓存图片
	 */
	public static void displayImageCached(String imageUri, ImageView imageView, boolean inMemoryCache) {
		// Like displayImage, but the caller chooses whether decoded bitmaps stay in the memory
		// cache.
		displayOptions = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY_STRETCHED) // 拉伸
				.cacheInMemory(inMemoryCache)// 在内存中缓存
				.cacheOnDisc(true)// 在硬盘卡中缓存
				.showImageOnLoading(R.drawable.general_pic_loading) // 加载图片时的图片
                .showImageForEmptyUri(R.drawable.general_pic_loading) // 没有图片资源时的图片
                .showImageOnFail(R.drawable.general_pic_loading)
				.considerExifParams(true) // 考虑JPEG图片的EXIF参数（旋转/翻转）
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		imageLoader.displayImage(imageUri, imageView, displayOptions);
	}

	public static void displayImageNoPlaceholder(String imageUri, ImageView imageView, boolean inMemoryCache) {
		// No placeholder drawables are set for loading, empty URI or failure.
		displayOptions = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY_STRETCHED) // 拉伸
				.cacheInMemory(inMemoryCache)// 在内存中缓存
				.cacheOnDisc(true)// 在硬盘卡中缓存
				.considerExifParams(true) // 考虑JPEG图片的EXIF参数（旋转/翻转）
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		imageLoader.displayImage(imageUri, imageView, displayOptions);
	}

	/**
	 * 加载圆角图片
	 */
	public static void displayRoundedImage(String imageUri, ImageView imageView, int defaultIcon, int borderRadius) {
		// The pixel radius is screenDensity() times borderRadius, truncated by the int cast, so a
		// product of 7.5 becomes 7.
		int radius = (int) (AngApplication.screenDensity() * borderRadius);
		displayOptions = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY_STRETCHED) // 拉伸
				.showImageOnLoading(defaultIcon) // 加载图片时的图片
                .showImageForEmptyUri(defaultIcon) // 没有图片资源时的图片
                .showImageOnFail(defaultIcon)
				.cacheInMemory(false)// 不在内存中缓存
				.cacheOnDisc(true)// 在硬盘卡中缓存
				.considerExifParams(true) // 考虑JPEG图片的EXIF参数（旋转/翻转）
				.bitmapConfig(Bitmap.Config.RGB_565).displayer(new RoundedBitmapDisplayer(radius))
				.build();
		imageLoader.displayImage(imageUri, imageView, displayOptions);
	}
	
	public static void displayImageWithDisplayer(String imageUri, int borderRadius, int minimalRadius , int defaultIcon , ImageView imageView) {
		// The two radius values go to SizedBitmapDisplayer exactly as given, without the
		// screenDensity() scaling that the rounded variants apply; note that the ImageView comes
		// last in this signature.
		displayOptions = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY_STRETCHED) // 拉伸
				.showImageOnLoading(defaultIcon) // 加载图片时的图片
                .showImageForEmptyUri(defaultIcon) // 没有图片资源时的图片
                .showImageOnFail(defaultIcon)
				.cacheInMemory(false)// 不在内存中缓存
				.cacheOnDisc(true)// 在硬盘卡中缓存
				.considerExifParams(true) // 考虑JPEG图片的EXIF参数（旋转/翻转）
				.bitmapConfig(Bitmap.Config.RGB_565)
				 .displayer(new SizedBitmapDisplayer(borderRadius, minimalRadius))
				.build();
		imageLoader.displayImage(imageUri, imageView, displayOptions);
	}

	/**
	 * 加载圆角图片
	 */
	public static void displayRoundedImageCached(String imageUri, ImageView imageView, int borderRadius, boolean inMemoryCache) {
		int radius = (int) (AngApplication.screenDensity() * borderRadius);
		// Rounded like displayRoundedImage, but with no placeholders and with memory caching
		// chosen by the caller.
		displayOptions = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY_STRETCHED) // 拉伸
				.cacheInMemory(inMemoryCache)// 在内存中缓存
				.cacheOnDisc(true)// 在硬盘卡中缓存
				.considerExifParams(true) // 考虑JPEG图片的EXIF参数（旋转/翻转）
				.bitmapConfig(Bitmap.Config.RGB_565).displayer(new RoundedBitmapDisplayer(radius))
				.build();
		imageLoader.displayImage(imageUri, imageView, displayOptions);
	}

	/**
	 * 加载圆角图片
	 */
	public static void displayRoundedImageNoPlaceholder(String imageUri, ImageView imageView, int defaultIcon, int borderRadius) {
		int radius = (int) (AngApplication.screenDensity() * borderRadius);
		// Sets the empty-URI and failure placeholders but no loading placeholder.
		displayOptions = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY_STRETCHED) // 拉伸
                .showImageForEmptyUri(defaultIcon) // 没有图片资源时的图片
                .showImageOnFail(defaultIcon)
				.cacheInMemory(false)// 不在内存中缓存
				.cacheOnDisc(true)// 在硬盘卡中缓存
				.considerExifParams(true) // 考虑JPEG图片的EXIF参数（旋转/翻转）
				.bitmapConfig(Bitmap.Config.RGB_565).displayer(new RoundedBitmapDisplayer(radius))
				.build();
		imageLoader.displayImage(imageUri, imageView, displayOptions);
	}

    /** 带监听器的异步加载图片 */
	public static void displayImageWithListener(String url, ImageView imageView, int defaultIcon, ImageLoadingListener listener) {
		displayOptions = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY_STRETCHED) // 拉伸
				.showImageOnLoading(defaultIcon) // 加载图片时的图片
                .showImageForEmptyUri(defaultIcon) // 没有图片资源时的图片
                .showImageOnFail(defaultIcon)
				.cacheInMemory(false)// 不在内存中缓存
				.cacheOnDisc(true)// 在硬盘卡中缓存
				.considerExifParams(true) // 考虑JPEG图片的EXIF参数（旋转/翻转）
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// The listener receives the loader's started, complete, failed and cancelled callbacks for
		// this one request.
		imageLoader.displayImage(url, imageView, displayOptions, listener);
	}

	/**
	 * Null until initImageLoader runs; it is public and static so that other code shares the same
	 * configured loader.
	 */
	public static ImageLoader imageLoader;
	/**
	 * Holds only the options from the most recent display call; each call passes its freshly built
	 * options straight on, so nothing relies on an earlier value.
	 */
	private static DisplayImageOptions displayOptions;

	public void initImageLoader(Context context) {

		// Memory budget in MB is one sixth of getAvailableMemory(), with a floor of 8. For
		// example, 64 free gives 10 by integer division, and 30 gives 5, which is raised to 8.
		int pixMemory = getAvailableMemory() / 6; // 使用1/6内存 单位兆
		if (pixMemory < 8) { // 小于8M 按8M处理
			pixMemory = 8;
		}
		AppLogger.logErrorTagged("initImageLoader", "pixMemory = " + pixMemory);
		// The disk cache is capped at 300 files and 50 MB, with files named by hash code. The
		// memory cache is an LRU of pixMemory MB and keeps only one size per URI. Loader threads
		// run at priority 3 (5 minus 2), and requests start in FIFO order.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory()
				.discCacheFileCount(300).discCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.FIFO).discCacheSize(50 * 1024 * 1024)
				.memoryCacheSize(pixMemory * 1024 * 1024)
				.memoryCache(new LruMemoryCache(pixMemory * 1024 * 1024)).build();// 内存+硬盘缓存
		// Configures the library-wide loader, so every later ImageLoader.getInstance() in the app
		// shares these limits.
		ImageLoader.getInstance().init(config);

		imageLoader = ImageLoader.getInstance();
	}

	/**
	 * Estimates free memory in MB as the app's memory class minus this process's private dirty
	 * memory, converted from KB and rounded. For example, a class of 128 with 40960 KB used gives
	 * 128 − 40 = 88. The result can be negative, and the floor of 8 in initImageLoader absorbs
	 * that.
	 */
	private static int getAvailableMemory() {
		ActivityManager am = (ActivityManager) AngApplication.getContext().getSystemService(Context.ACTIVITY_SERVICE);
		int pid = android.os.Process.myPid();
		android.os.Debug.MemoryInfo[] memInfo = am.getProcessMemoryInfo(new int[] { pid });
		// 本进程使用内存(KB)
		int memSize = memInfo[0].getTotalPrivateDirty();

		int mb = Math.round(memSize / 1024.0f);

		// 最大分配内存
		int memClass = am.getMemoryClass();
		// 剩余内存
		return memClass - mb;
	}

}
