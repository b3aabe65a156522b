/*
 * File-system helpers that work on paths or File objects: deleting files in a folder (flat or
 * recursive), creating files and folders, reading and writing text, saving bitmaps as PNG, reading
 * raw bytes, and finding MIME types from extensions. In most methods a null path gives a false,
 * null or zero result instead of an exception. Errors are caught and passed to
 * SystemUtil.handleException or printed. The text writers call createFolder for a missing parent
 * before creating the file.
 */
package net.valdelio.doyou.android.utility;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.webkit.MimeTypeMap;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class FileUtils {
	/**
	 * Deletes only the plain files directly inside the folder and leaves subfolders alone. It
	 * returns the total size in bytes of the files it tried to delete; since size is added before
	 * deleting, a failed delete still counts. Returns 0 for a null, missing or non-directory path.
	 */
	public static long deleteFolderFiles(String filePath) {
		long fileSize = 0;
		if (filePath != null) {
			File directory = new File(filePath);
			if (!directory.exists() || !directory.isDirectory()) {
				return 0;
			}

			File[] files = directory.listFiles();
			int fileCount = files.length;
			if (fileCount > 0) {
				File file = null;
				for (int i = 0; i < fileCount; i++) {
					file = files[i];
					if (file.isFile()) {
						fileSize += file.length();
						file.delete();
					}
				}
			}
		}
		return fileSize;
	}

	/**
	 * Deletes every plain file in the folder tree by recursing into subfolders, while the folders
	 * themselves remain.
	 */
	public static void deleteAllFolderFiles(String filePath) {
		if (filePath != null) {
			File directory = new File(filePath);
			if (!directory.exists() || !directory.isDirectory()) {
				return;
			}

			File[] files = directory.listFiles();
			int fileCount = files.length;
			if (fileCount > 0) {
				File file = null;
				for (int i = 0; i < fileCount; i++) {
					file = files[i];
					if (file.isFile()) {
						file.delete();
					} else {
						deleteAllFolderFiles(file.getAbsolutePath());
					}
				}
			}
		}
	}

	/**
	 * Creates an empty file only when nothing exists at the path. The parent folder must already
	 * exist, and failures go to SystemUtil.handleException.
	 */
	public static void createFileIfNotExists(String filePath) {
		if (filePath != null) {
			File file = new File(filePath);
			if (!file.exists()) {
				try {
					file.createNewFile();
				} catch (Throwable e) {
					SystemUtil.handleException(e);
				}
			}
		}
	}

	/**
	 * Returns true when nothing is left at the path, including when it never existed. Returns
	 * false for a null path or a failed delete.
	 */
	public static boolean deleteFile(String filePath) {
		boolean deleteSuccessfully = false;
		if (filePath != null) {
			File file = new File(filePath);
			if (file.exists()) {
				deleteSuccessfully = file.delete();
			} else {
				deleteSuccessfully = true;
			}
		}

		return deleteSuccessfully;
	}

	/**
	 * Unlike the String overload, a missing file gives false because File.delete fails on it.
	 */
	public static boolean deleteFile(File file) {
		boolean deleteSuccessfully = false;

		if (file != null) {
			deleteSuccessfully = file.delete();
		}

		return deleteSuccessfully;
	}

	/**
	 * Creates the folder and any missing parents. Returns true if something already exists at the
	 * path, and false for null or when mkdirs fails.
	 */
	public static boolean createFolder(String filePath) {
		boolean result = false;
		if (filePath != null) {
			File file = new File(filePath);
			if (!file.exists()) {
				result = file.mkdirs();
			} else {
				result = true;
			}
		}
		return result;
	}

	public static boolean isFileExists(String filePath) {
		boolean isExists = false;
		if (filePath != null) {
			File file = new File(filePath);
			isExists = file.exists();
		}
		return isExists;
	}

	public static String getFileMimeType(File file) {
		String mimeType = null;
		if (file != null) {
			String extension = FileUtils.getFileNameExtension(file.getName());
			if (extension != null) {
				MimeTypeMap mtMap = MimeTypeMap.getSingleton();
				mimeType = mtMap.getMimeTypeFromExtension(extension);
			}
			if (mimeType == null) {
				mimeType = "*/*";
			}

		}
		return mimeType;
	}

	/**
	 * Returns the lower-cased text after the last dot: "Photo.JPG" gives "jpg", "archive." gives
	 * "", and a name with no dot gives null.
	 */
	public static String getFileNameExtension(String fileName) {
		String extension = null;
		if (fileName != null) {
			int index = fileName.lastIndexOf(".");
			if (index != -1) {
				extension = fileName
						.substring(index + 1, fileName.length()).toLowerCase();
			}
		}

		return extension;
	}

	/**
	 * Replaces the file's contents, creating missing parent folders and the file first. Returns
	 * false for null arguments or an IOException.
	 */
	public static boolean outputStringToFile(String fileName, String contents) {
		if (fileName != null && contents != null) {
			File file = new File(fileName);
			try {
				if (!file.exists()) {
					FileUtils.createFolder(file.getParent());
					file.createNewFile();
				}

				BufferedWriter bw = new BufferedWriter(new FileWriter(file),
						8192);
				try {
					bw.write(contents);
					bw.flush();
				} finally {
					bw.close();
				}
				return true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Appends the contents plus a line separator, so repeated calls store one entry per line.
	 */
	public static boolean appendStringToFile(String fileName, String contents) {
		if (fileName != null && contents != null) {
			File file = new File(fileName);
			try {
				if (!file.exists()) {
					FileUtils.createFolder(file.getParent());
					file.createNewFile();
				}

				BufferedWriter bw = new BufferedWriter(new FileWriter(file, true),
						8192);
				try {
					bw.write(contents);
					bw.newLine();
					bw.flush();
				} finally {
					bw.close();
				}
				return true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Reads line by line and joins the lines with their breaks removed, so "a\nb" comes back as
	 * "ab". Returns null for a null path, a missing file or a read failure.
	 */
	public static String getStringFromFile(String fileName) {
		if (fileName != null) {
			File file = new File(fileName);
			if (file.exists()) {
				try {
					BufferedReader br = new BufferedReader(new FileReader(file),
							8192);
					StringBuilder sb = new StringBuilder();
					String line = null;
					try {
						while ((line = br.readLine()) != null) {
							sb.append(line);
						}
					} finally {
						br.close();
					}
					return sb.toString();
				} catch (Throwable e) {
					SystemUtil.handleException(e);
				}
			}
		}
		return null;
	}

	/**
	 * Logs through L.d, then renames. Returns false when the old file is absent or renameTo fails.
	 */
	public static boolean renameFile(String oldFilePath, String newFilePath) {
		boolean result = false;
		File oldFile = new File(oldFilePath);
		if (oldFile.exists()) {
			L.d(
					"rename file",
					new StringBuilder("oldFilePath:").append(oldFilePath)
							.append(" newFilePath:").append(newFilePath));
			result = oldFile.renameTo(new File(newFilePath));
		}
		return result;
	}

	/**
	 * Converts through ImageUtils.drawable2Bitmap and returns false when that yields no bitmap.
	 */
	public static boolean outputDrawableToFile(Drawable drawable, String filePath) {
		Bitmap bitmap = ImageUtils.drawable2Bitmap(drawable);
		if (bitmap != null) {
			return outputBitmapToFile(bitmap, filePath);
		} else {
			return false;
		}
	}

	/**
	 * Writes the PNG bytes from ImageUtils.pngBitmap2Bytes. If encoding yields null or any step
	 * throws, the finally block deletes the file so no empty or partial file is left, and false is
	 * returned.
	 */
	public static boolean outputBitmapToFile(Bitmap bitmap, String filePath) {
		if (bitmap != null && filePath != null) {
			FileOutputStream os = null;
			boolean saved = false;
			// Save to file
			File file = new File(filePath);
			try {
				if (!file.exists()) {
					file.createNewFile();
				}
				if (bitmap != null) {
					byte[] bytes = ImageUtils
							.pngBitmap2Bytes(bitmap);
					if (bytes != null) {
						os = new FileOutputStream(filePath);
						os.write(bytes);
						os.flush();
						saved = true;
					}
				}

			} catch (Exception e) {
				SystemUtil.handleException(e);
			} finally {
				if (os != null) {
					try {
						os.close();
						os = null;
					} catch (Exception e) {
						SystemUtil.handleException(e);
					}
				}

				if (!saved) {
					FileUtils.deleteFile(file);
				}
			}
			return saved;
		}

		return false;
	}

	/**
	 * Copies the whole file into memory in 8192-byte chunks. Returns null when the path is not an
	 * existing regular file or reading fails.
	 */
	public static byte[] getDataFromFile(String filePath) {
		byte[] buffer = null;

		File file = new File(filePath);
		if (file != null && file.exists() && file.isFile()) {
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream(8192);
				FileInputStream fis = new FileInputStream(file);
				byte[] data = new byte[8192];
				int length = -1;
				try {
					while ((length = fis.read(data)) != -1) {
						baos.write(data, 0, length);
					}
				} finally {
					fis.close();
				}

				buffer = baos.toByteArray();
				baos.close();
			} catch (Exception ex) {
				SystemUtil.handleException(ex);
			}
		}

		return buffer;
	}
}
