/*
 * Static helpers for local files. They read a whole file as bytes or as UTF-8 text, write bytes or
 * text after creating any parent folders, and check a file's age by its last-modified time. Read
 * failures return null, and write failures are printed and swallowed, so callers never see an
 * exception. HttpEngine stores its response cache through writebytes.
 */
package mitaza.engine;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 本地文件读写
 */
public class FileEngine {

	// 读文本文件(UTF-8)，不存在或出错时为 null
	public static String read(String path) {
		byte[] data = readtobytes(path);
		if (data == null) {
			return null;
		}
		try {
			return new String(data, "UTF-8");
		} catch (IOException e) {
			return null;
		}
	}

	public static byte[] readtobytes(String path) {
		File file = new File(path);
		// Missing paths and directories both give null, as does any read error in the loop.
		if (!file.isFile()) {
			return null;
		}
		try {
			InputStream in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len;
			// Copies in 1024-byte chunks until read returns -1, so files of any size are read
			// whole.
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			in.close();
			return out.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static void write(String path, String content, boolean append) {
		try {
			save(path, content.getBytes("UTF-8"), append);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void writebytes(String path, byte[] data) {
		try {
			save(path, data, false);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static void save(String path, byte[] data, boolean append) throws IOException {
		File file = new File(path);
		File parent = file.getParentFile();
		// Creating the parent folders lets a path under a new folder be written; a bare file name
		// has no parent, so this step is skipped for it.
		if (parent != null) {
			parent.mkdirs();
		}
		FileOutputStream out = new FileOutputStream(file, append);
		out.write(data);
		out.close();
	}

	public static boolean isExist(String path) {
		return new File(path).exists();
	}

	public static void createFolder(String path) {
		new File(path).mkdirs();
	}

	/**
	 * 文件不存在或已超过 hours 小时未更新时为 true
	 */
	public static boolean isOutDate(String path, int hours) {
		File file = new File(path);
		if (!file.exists()) {
			return true;
		}
		// The long constant makes the multiplication long, so large hour counts do not overflow an
		// int; for example, 24 hours is 86,400,000 ms.
		return System.currentTimeMillis() - file.lastModified() > hours * 3600000L;
	}
}
