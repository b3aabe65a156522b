/*
 * Base for loaders that cache server-described pages with images on disk. Subclasses give the
 * folder and the config file name, and this class derives paths from them. It also decides whether
 * a page is inside its display window now and downloads missing images on a background thread.
 */
package net.valdelio.doyou.android.component.utility;

import android.content.Context;

import net.valdelio.doyou.android.data.auto.AlternativePage;
import net.valdelio.doyou.android.utility.FileUtils;
import net.valdelio.doyou.android.utility.NumberUtils;
import net.valdelio.doyou.android.utility.StrUtils;
import net.valdelio.doyou.android.utility.safe.SafeRunnable;

public abstract class AlternativePagesLoader {
	protected Context context;

	public AlternativePagesLoader(Context context) {
		this.context = context;
	}

	protected abstract String getCacheFolderPath();

	protected abstract String getCacheConfigFileName();

	public String getCacheImagePath(String imageUrl) {
		String folderPath = getCacheFolderPath();
		String imagePath;
		if (folderPath != null && imageUrl != null) {
			String linkMd5 = StrUtils.getMd5(imageUrl);
			// No separator is inserted, so the folder path must end with one; the file name is the
			// MD5 of the URL, so the same URL always maps to the same file.
			imagePath = new StringBuilder(folderPath).append(linkMd5).toString();
		} else {
			imagePath = null;
		}
		return imagePath;
	}

	public String getCacheConfigFilePath() {
		String path;
		String folderPath = getCacheFolderPath();
		String fileName = getCacheConfigFileName();
		if (folderPath != null && fileName != null) {
			path = new StringBuilder(folderPath).append(fileName).toString();
		} else {
			path = null;
		}
		return path;
	}

	public <T extends AlternativePage> boolean isPageShown(T page) {
		boolean result = false;
		if (page != null) {
			long startDate = NumberUtils.valueOf(page.startDate);
			long endDate = page.endDate != null ? page.endDate : Long.MAX_VALUE;
			long correctTime = TimeUtils.getCorrectTimeMillis();
			// Both the date and time checks are exclusive, so a time exactly at a bound counts as
			// outside.
			if (correctTime > startDate && correctTime < endDate) {
				/* world date validated, then compare the day time. */
				long startTime = NumberUtils.valueOf(page.startTime);
				long millsInDayStart = TimeUtils.getMillisInDay(startTime);
				long millisInDayEnd;
				if (page.endTime == null) {
					// last millisecond of the day
					millisInDayEnd = 86399999L;
				} else {
					millisInDayEnd = TimeUtils.getMillisInDay(page.endTime);
				}
				long millisInDayNow = TimeUtils.getMillisInDay(correctTime);
				// The start must be earlier in the day than the end; a window that runs past
				// midnight never matches.
				result = (millisInDayNow > millsInDayStart) && (millisInDayNow < millisInDayEnd);
			}
		}
		return result;
	}

	public void downloadPage(final String imageUrl) {
		final String imageSavePath = getCacheImagePath(imageUrl);
		// An image already on disk is not fetched again; otherwise the download runs off the
		// calling thread.
		if (imageSavePath != null && !FileUtils.isFileExists(imageSavePath)) {
			/* download the image */
			new Thread(new SafeRunnable() {
				@Override
				public void runUnsafe() {
					NetworkUtils.download(context, imageUrl, imageSavePath, null);
				}
			}).start();
		}
	}
}
