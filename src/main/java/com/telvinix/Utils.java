/*
 * Static helpers: a smallest-width tablet check, a directory listing by name or path, and a URL
 * download that writes to a sibling .part file first, so the target file changes only after the
 * whole stream was read.
 */
package com.telvinix;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class Utils {

	public static boolean isHdDevice(Context context) {
		// Devices whose smallest width is 600dp or more count as HD; the tests use the sw600dp
		// qualifier to get this case.
		return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
	}

	public static List<String> getFilesInDirectory(File dir, boolean fullPath) {
		List<String> files = new ArrayList<String>();
		// listFiles gives null for a missing path or a non-directory, and the method then returns
		// an empty list.
		File[] list = dir.listFiles();
		if (list != null) {
			for (File file : list) {
				files.add(fullPath ? file.getPath() : file.getName());
			}
		}
		return files;
	}

	/**
	 * Copies url into file, replacing it only once the whole copy is read.
	 */
	public static void copyUrlToFile(String url, File file) throws IOException {
		File part = new File(file.getPath() + ".part");
		try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(part)) {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
		} catch (IOException e) {
			part.delete();
			throw e;
		}
		// If the rename fails, the .part file is deleted too, so no partial download stays beside
		// the target.
		if (!part.renameTo(file)) {
			part.delete();
			throw new IOException("can't write " + file);
		}
	}
}
