package net.valdelio.doyou.android.utility;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads images from the net or from cache files, and shapes them: round corners, a width limit, an
 * overlay in the bottom right corner. Downloads block, so they belong on worker threads. Every
 * loader returns null when the image cannot be had or decoded.
 */
public class ImageUtils {

	private static final int CONNECT_TIMEOUT = 20 * 1000;
	private static final int READ_TIMEOUT = 60 * 1000;

	/**
	 * Downloads the image and stores the downloaded bytes at cacheFilePath.
	 */
	public static Drawable loadDrawableFromUrl(String url, String cacheFilePath) {
		Bitmap bitmap = downloadBitmap(url, cacheFilePath);
		return bitmap != null ? toDrawable(Resources.getSystem(), bitmap) : null;
	}

	/**
	 * Downloads the image, stores the downloaded bytes at cacheFilePath, and gives the image the
	 * shape of loadRoundCornerDrawableFromFile.
	 */
	public static Drawable loadRoundCornerDrawableFromUrl(String url, int cornerRadiusPixels, int widthPixels,
			String cacheFilePath) {
		Bitmap bitmap = downloadBitmap(url, cacheFilePath);
		return bitmap != null ? toRoundCornerDrawable(bitmap, cornerRadiusPixels, widthPixels) : null;
	}

	public static Drawable loadDrawableFromFile(String path) {
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		return bitmap != null ? toDrawable(Resources.getSystem(), bitmap) : null;
	}

	/**
	 * @param cornerRadiusPixels
	 *            the radius of the corners; a radius beyond half the shorter side gives round ends,
	 *            so Integer.MAX_VALUE makes a square image a circle.
	 * @param widthPixels
	 *            the width the image is scaled to, keeping its proportions; 0 keeps its own size.
	 */
	public static Drawable loadRoundCornerDrawableFromFile(String path, int cornerRadiusPixels, int widthPixels) {
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		return bitmap != null ? toRoundCornerDrawable(bitmap, cornerRadiusPixels, widthPixels) : null;
	}

	/**
	 * Loads the image at most widthPixels wide, keeping its proportions. A wider image is scaled
	 * down (and decoded at a reduced size first, to save memory).
	 * 
	 * @param fitWidth
	 *            true to also scale a narrower image up, so that it is exactly widthPixels wide.
	 */
	public static Drawable loadConstrainWidthDrawableFromFile(Context context, String path, int widthPixels,
			boolean fitWidth) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sampleSize = 1;
		while (options.outWidth / (sampleSize * 2) >= widthPixels) {
			sampleSize *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return null;
		}
		if (bitmap.getWidth() > widthPixels || (fitWidth && bitmap.getWidth() < widthPixels)) {
			bitmap = scaleToWidth(bitmap, widthPixels);
		}
		return toDrawable(context.getResources(), bitmap);
	}

	/**
	 * The drawable with the overlay drawn over its bottom right corner.
	 */
	public static Drawable getRightBottomOverlayDrawable(Drawable drawable, Bitmap overlay) {
		Bitmap base = drawable2Bitmap(drawable);
		if (base == null) {
			return drawable;
		}
		Bitmap result = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(base, 0, 0, null);
		canvas.drawBitmap(overlay, base.getWidth() - overlay.getWidth(), base.getHeight() - overlay.getHeight(), null);
		return toDrawable(Resources.getSystem(), result);
	}

	/**
	 * Downloads the bytes at the URL, e.g. an image to upload. Null on any failure.
	 * 
	 * @param cacheFilePath
	 *            where the bytes are also stored; null stores them nowhere.
	 */
	public static byte[] getBytesFromURL(String url, String cacheFilePath) {
		byte[] data = download(url);
		if (data != null && cacheFilePath != null) {
			saveBytes(data, cacheFilePath);
		}
		return data;
	}

	/**
	 * The drawable's bitmap, or the drawable drawn on a new bitmap of its own size. Null for a
	 * drawable without a size (e.g. a plain colour).
	 */
	public static Bitmap drawable2Bitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		if (width <= 0 || height <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * The bitmap as PNG file bytes; null if it cannot be encoded.
	 */
	public static byte[] pngBitmap2Bytes(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
			return null;
		}
		return out.toByteArray();
	}

	/**
	 * Downloads and decodes the image. The bytes are stored only when they decode, so the cache
	 * file never holds something that is not an image.
	 */
	private static Bitmap downloadBitmap(String url, String cacheFilePath) {
		byte[] data = download(url);
		if (data == null) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		if (bitmap != null && cacheFilePath != null) {
			saveBytes(data, cacheFilePath);
		}
		return bitmap;
	}

	/**
	 * The body of a 200 answer to a GET of the URL; null for any other answer or a failure.
	 */
	private static byte[] download(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				L.e("image download failed", url);
				return null;
			}
			InputStream in = connection.getInputStream();
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				int count;
				while ((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
				}
				return out.toByteArray();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			SystemUtil.handleException(e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * A file that could not be written completely is deleted.
	 */
	private static void saveBytes(byte[] data, String filePath) {
		FileOutputStream out = null;
		boolean saved = false;
		try {
			out = new FileOutputStream(filePath);
			out.write(data);
			out.flush();
			saved = true;
		} catch (Exception e) {
			SystemUtil.handleException(e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					SystemUtil.handleException(e);
					saved = false;
				}
			}
			if (!saved) {
				FileUtils.deleteFile(filePath);
			}
		}
	}

	private static Drawable toRoundCornerDrawable(Bitmap bitmap, int cornerRadiusPixels, int widthPixels) {
		if (widthPixels > 0 && bitmap.getWidth() != widthPixels) {
			bitmap = scaleToWidth(bitmap, widthPixels);
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float radius = Math.min(cornerRadiusPixels, Math.min(width, height) / 2f);
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
		// SRC_IN keeps the image only where the rounded rectangle was drawn.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return toDrawable(Resources.getSystem(), result);
	}

	private static Bitmap scaleToWidth(Bitmap bitmap, int widthPixels) {
		int height = Math.max(1, Math.round((float) bitmap.getHeight() * widthPixels / bitmap.getWidth()));
		return Bitmap.createScaledBitmap(bitmap, widthPixels, height, true);
	}

	/**
	 * A drawable as large in pixels as the bitmap.
	 */
	private static Drawable toDrawable(Resources resources, Bitmap bitmap) {
		return new BitmapDrawable(resources, bitmap);
	}
}
