/*
 * Packs files into ZIP archives and extracts ZIP and JAR archives into folders, all over
 * java.util.zip streams. The String-path and byte-array zip overloads write flat archives and let
 * IOException escape, while the File-based zip, unzip and unjar report success as a boolean and
 * swallow I/O errors. The File-based zip walks directories through the recursive doZip, which
 * shares one buffer and one open ZipOutputStream across all its calls. Extraction sends every
 * entry name through entryFile, which keeps output inside the target folder, and closeDataObject
 * closes streams quietly in the finally blocks.
 */
package com.cymevex.app.utils;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.io.Writer;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Zip文件解压缩和压缩功能
 */
public class ZipUtil {

	/**
	 * 1） 文件复制的Buffer大小
	 */
	public static final int CPY_BUFFER_SIZE = 4096;

	/**
	 * 2） 文件压缩的Buffer大小
	 */
	public static final int ZIP_BUFFER_SIZE = 4096;

	public static final String ZIP_FILE_EXT = ".zip";

	/**
	 * Chunk size for the String-path zip's reads and its BufferedInputStream; the File-based
	 * methods use ZIP_BUFFER_SIZE or their own 8192-byte buffers instead.
	 */
	private final static int BUFFER = 2048;

	/**
	 * Stores each path as a top-level entry named after the text following its last "/", so
	 * "/sdcard/log/a.txt" becomes "a.txt", and a path with no "/" keeps its whole name
	 * (lastIndexOf gives -1, plus 1 is 0); two paths with the same final name make putNextEntry
	 * throw a ZipException for the duplicate entry.
	 */
	public static void zip(String[] files, FileOutputStream dest)
			throws IOException {
		BufferedInputStream origin = null;
		ZipOutputStream out = null;
		try {
			// Closing this stream also closes dest, so the caller must not reuse the
			// FileOutputStream afterwards.
			out = new ZipOutputStream(new BufferedOutputStream(dest));
			byte data[] = new byte[BUFFER];

			for (int i = 0; i < files.length; i++) {
				Log.v("Compress", "Adding: " + files[i]);
				FileInputStream fi = new FileInputStream(files[i]);
				origin = new BufferedInputStream(fi, BUFFER);

				ZipEntry entry = new ZipEntry(files[i].substring(files[i]
						.lastIndexOf("/") + 1));
				out.putNextEntry(entry);
				int count;

				while ((count = origin.read(data, 0, BUFFER)) != -1) {
					out.write(data, 0, count);
				}
				origin.close();
			}

			// Closing finishes the archive by writing the central directory; without it the output
			// is not a readable ZIP.
			out.close();
		} catch (IOException e) {
			throw e;
		} finally {
			if (origin != null) {
				try {
					origin.close();
				} catch (IOException e) {
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * The stream opened here is closed by the delegate when it closes its ZipOutputStream.
	 */
	public static void zip(String[] files, String zipFile) throws IOException {
		FileOutputStream dest = new FileOutputStream(zipFile);
		zip(files, dest);
	}

	public static void zip(byte[] bytes, String zipFile, String fileName)
			throws IOException {
		FileOutputStream dest = new FileOutputStream(zipFile);
		zip(bytes, dest, fileName);
	}

	public static void zip(byte[] bytes, FileOutputStream dest, String fileName)
			throws IOException {
		ZipOutputStream out = null;
		try {

			out = new ZipOutputStream(new BufferedOutputStream(dest));

			// The entry name always gets ".log" appended, so fileName "crash" yields the entry
			// "crash.log" inside zipFile.
			ZipEntry entry = new ZipEntry(fileName + ".log");
			out.putNextEntry(entry);
			out.write(bytes, 0, bytes.length);
			out.close();
		} catch (IOException e) {
			throw e;
		} finally {
			if (out != null) {
				out.close();
			}
		}
	}

	/**
	 * 压缩文件
	 * 
	 * @param srcFiles
	 *            待压缩文件
	 * @param destJar
	 *            压缩后的文件对象
	 * @return true 压缩成功；false 压缩失败
	 */
	public static boolean zip(File[] srcFiles, File destJar) {
		boolean result = false;
		// Returns false before touching the file system, so destJar is neither created nor
		// truncated for null or empty input.
		if (srcFiles == null || srcFiles.length < 1 || null == destJar) {
			return result;
		}

		ZipOutputStream zos = null;
		try {
			byte[] buffer = new byte[ZIP_BUFFER_SIZE];
			// Passing false for append truncates any existing destJar.
			zos = new ZipOutputStream(new BufferedOutputStream(
					new FileOutputStream(destJar, false)));
			for (File src : srcFiles) {
				// A null parentName makes each source a top-level entry; directories are expanded
				// recursively by doZip, which reuses this one buffer.
				doZip(zos, src, null, buffer);
			}
			zos.flush();
			// doZip leaves the last file entry open, since each putNextEntry only closes the
			// previous one, so it is closed here.
			zos.closeEntry();
			result = true;

		} catch (IOException e) {
			result = false;
		} finally {
			closeDataObject(zos);
			zos = null;
		}

		return result;
	}

	/**
	 * 压缩文件
	 * 
	 * @param src
	 *            待压缩文件
	 * @param target
	 *            压缩后的文件对象
	 * @return true 压缩成功；false 压缩失败
	 */
	public static boolean zip(File src, File target) {
		File[] srcFiles = new File[1];
		srcFiles[0] = src;
		return zip(srcFiles, target);
	}

	/**
	 * 对zip文件进行解压
	 * 
	 * @param src
	 *            待解压的ZIP文件
	 * @param targetFolder
	 *            存放解压文件的目标文件夹对象
	 * @return true 解压成功；false 解压失败
	 */
	public static boolean unzip(File src, File targetFolder) {
		boolean result = false;
		// A missing source reports length 0, so it returns false here just like an empty or
		// unreadable one.
		if (null == src || src.length() < 1 || !src.canRead()) {
			return result;
		}
		if (!targetFolder.exists()) {
			targetFolder.mkdirs();
		}
		ZipInputStream zis = null;
		BufferedOutputStream bos = null;
		byte[] buffer = new byte[8192];
		try {
			zis = new ZipInputStream(new FileInputStream(src));
			ZipEntry entry = null;
			while ((entry = zis.getNextEntry()) != null) {
				System.out.println(entry.getName());
				if (entry.isDirectory()) {
					File path = entryFile(targetFolder, entry.getName());
					path.mkdirs();
				} else {
					File target = entryFile(targetFolder, entry.getName());

					// Parent folders are created for each file because an archive need not list
					// directory entries before the files inside them.
					target.getParentFile().mkdirs();
					bos = new BufferedOutputStream(new FileOutputStream(target));
					int readLen = 0;
					// read returns -1 at the end of the current entry, not of the whole archive,
					// so each loop copies exactly one entry.
					while ((readLen = zis.read(buffer, 0, buffer.length)) != -1) {
						bos.write(buffer, 0, readLen);
					}
					bos.flush();
					bos.close();
				}
			}
			zis.closeEntry();
			zis.close();
			result = true;
		} catch (IOException e) {
			result = false;
		} finally {
			closeDataObject(bos);
			closeDataObject(zis);
		}
		return result;
	}

	/**
	 * 执行文件压缩
	 */
	public static void doZip(ZipOutputStream zos, File src, String parentName,
			byte[] buffer) throws IOException {
		if (null == zos || null == src) {
			throw new IOException("I/O Object got NullPointerException");
		}

		if (!src.exists()) {
			throw new FileNotFoundException("Target File is missing");
		}

		BufferedInputStream bis = null;
		// Names nest by File.separator: zipping folder "logs" that holds "a.txt" gives "logs" at
		// the top call and the entry "logs/a.txt" for the child. Directories get no entry of their
		// own, so an empty folder adds nothing.
		String entryName = StrUtils.isTextEmpty(parentName) ? src.getName()
				: parentName + File.separator + src.getName();
		if (src.isFile()) {
			try {

				bis = new BufferedInputStream(new FileInputStream(src));
				// The entry is left open; the next putNextEntry or the caller's closeEntry ends
				// it.
				zos.putNextEntry(new ZipEntry(entryName));
				int readLen = 0;
				while ((readLen = bis.read(buffer, 0, buffer.length)) != -1) {
					zos.write(buffer, 0, readLen);
				}
				closeDataObject(bis);
				bis = null;
			} catch (IOException e) {
				closeDataObject(bis);
				bis = null;

				throw e;
			}

		} else if (src.isDirectory()) {
			for (File child : src.listFiles()) {
				doZip(zos, child, entryName, buffer);
			}
		}
	}

	/**
	 * 对jar文件进行解压
	 * 
	 * @param src
	 *            待解压的JAR文件
	 * @param targetFolder
	 *            存放解压文件的目标文件夹对象
	 * @return true 解压成功；false 解压失败
	 */
	public static boolean unjar(File src, File targetFolder) {
		boolean result = false;
		if (null == src || src.length() < 1 || !src.canRead()) {
			return result;
		}
		if (!targetFolder.exists()) {
			targetFolder.mkdirs();
		}
		JarInputStream zis = null;
		BufferedOutputStream bos = null;
		byte[] buffer = new byte[8192];
		try {
			// JarInputStream reads a leading manifest itself, so getNextJarEntry skips
			// META-INF/MANIFEST.MF and that file is not written to targetFolder; otherwise this
			// mirrors unzip.
			zis = new JarInputStream(new FileInputStream(src));
			JarEntry entry = null;
			while ((entry = zis.getNextJarEntry()) != null) {
				System.out.println(entry.getName());
				if (entry.isDirectory()) {
					File path = entryFile(targetFolder, entry.getName());
					path.mkdirs();
				} else {
					File target = entryFile(targetFolder, entry.getName());
					target.getParentFile().mkdirs();
					bos = new BufferedOutputStream(new FileOutputStream(target));
					int readLen = 0;
					while ((readLen = zis.read(buffer, 0, buffer.length)) != -1) {
						bos.write(buffer, 0, readLen);
					}
					bos.flush();
					bos.close();
				}
			}
			zis.closeEntry();
			zis.close();
			result = true;
		} catch (IOException e) {
			result = false;
		} finally {
			closeDataObject(bos);
			closeDataObject(zis);
		}
		return result;
	}

	/**
	 * 根据条目名称得到目标文件夹内的文件对象
	 */
	private static File entryFile(File targetFolder, String name)
			throws IOException {
		File base = targetFolder.getCanonicalFile();
		// Canonical paths resolve ".." and symbolic links before the check, so the comparison sees
		// where the file would really land.
		File target = new File(base, name).getCanonicalFile();
		String basePath = base.getPath();
		// The trailing separator stops sibling folders from passing: with base "/data/out", the
		// entry "../output/x" resolves to "/data/output/x", which starts with "/data/out" but not
		// with "/data/out/", so it is rejected.
		String prefix = basePath.endsWith(File.separator) ? basePath
				: basePath + File.separator;
		// An entry that resolves to the folder itself, such as "./", is allowed.
		if (!target.equals(base) && !target.getPath().startsWith(prefix)) {
			throw new IOException("Entry is outside of the target dir: "
					+ name);
		}
		return target;
	}

	/**
	 * 文件与文件输出流对象的关闭
	 */
	public static boolean closeDataObject(Object object) {
		// Returns true only when the object is one of the five listed types and its close did not
		// throw; null and any other type return false and nothing is closed.
		boolean result = false;
		if (null == object) {
			return result;
		}
		try {
			if (object instanceof InputStream) {
				((InputStream) object).close();
			} else if (object instanceof OutputStream) {
				((OutputStream) object).close();
			} else if (object instanceof Reader) {
				((Reader) object).close();
			} else if (object instanceof Writer) {
				((Writer) object).close();
			} else if (object instanceof RandomAccessFile) {
				((RandomAccessFile) object).close();
			} else {
				return result;
			}
			result = true;
		} catch (IOException e) {
			result = false;
		}
		return result;
	}
}
