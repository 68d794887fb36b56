package com.velvilia.utils.others;

import com.velvilia.constants.LoggerConstants;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.lang.invoke.MethodHandles;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reading and writing of local files. Text is read and written as UTF-8.
 */
public final class FileUtils {

	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	private FileUtils() {
	}

	public static String loadTextFromFile(File file) throws IOException {
		return new String(readBytes(file), StandardCharsets.UTF_8);
	}

	/**
	 * @return the text of the file, or null if it does not exist or cannot be read
	 */
	public static String loadTextOrNullFromFile(File file) {
		try {
			return loadTextFromFile(file);
		} catch (IOException e) {
			logger.warn("Cannot read {}: {}", file, e.toString());
			return null;
		}
	}

	/**
	 * Writes the text, replacing the file's content. Missing parent folders are created. A null
	 * text gives an empty file.
	 */
	public static void saveTextToFile(File file, String text) throws IOException {
		saveBytes(file, text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8));
	}

	public static byte[] readBytes(File file) throws IOException {
		return Files.readAllBytes(file.toPath());
	}

	/**
	 * Writes the bytes, replacing the file's content. Missing parent folders are created. The bytes
	 * are written beside the file and then moved over it, so a reader at the same time (the tree
	 * decorators read and fetch configs in their own thread) never sees a half-written file.
	 */
	public static void saveBytes(File file, byte[] bytes) throws IOException {
		File parent = file.getAbsoluteFile().getParentFile();
		Files.createDirectories(parent.toPath());
		Path written = Files.createTempFile(parent.toPath(), "." + file.getName(), ".tmp");
		try {
			Files.write(written, bytes);
			Files.move(written, file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
		} finally {
			Files.deleteIfExists(written);
		}
	}

	/**
	 * Deletes the file or the folder with everything in it. Files that cannot be deleted are
	 * logged and left.
	 */
	public static void deleteDir(File dir) {
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteDir(child);
			}
		}
		try {
			Files.deleteIfExists(dir.toPath());
		} catch (IOException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		}
	}

	/**
	 * @return the text after the last '.', e.g. "png" for "logo.png"; "" if there is none
	 */
	public static String getExtension(String fileName) {
		int dot = fileName.lastIndexOf('.');
		return dot < 0 ? "" : fileName.substring(dot + 1);
	}

	/**
	 * @return the name without the last extension, e.g. "configs" for "configs.zip"; the name
	 *         itself if it has no '.'
	 */
	public static String removeExtension(String fileName) {
		int dot = fileName.lastIndexOf('.');
		return dot < 0 ? fileName : fileName.substring(0, dot);
	}

	/**
	 * @return the file's name with its extension, e.g. "logo.png" for "/images/logo.png"
	 */
	public static String getFileName(File file) {
		return file.getName();
	}

	/**
	 * Packs a folder into a zip file. The entry names are relative to the folder.
	 *
	 * @param sourcePath the folder (or a single file) to pack
	 * @param zipPath the zip file to write
	 * @param recursive whether the content of sub folders is packed too
	 */
	public static void zipFile(String sourcePath, String zipPath, boolean recursive) throws IOException {
		Path source = new File(sourcePath).toPath();
		Path base = Files.isDirectory(source) ? source : source.getParent();
		List<Path> files;
		try (Stream<Path> paths = Files.walk(source, recursive ? Integer.MAX_VALUE : 1)) {
			files = paths.filter(Files::isRegularFile).collect(Collectors.toList());
		}

		try (OutputStream out = Files.newOutputStream(new File(zipPath).toPath());
				ZipOutputStream zip = new ZipOutputStream(out)) {
			for (Path file : files) {
				zip.putNextEntry(new ZipEntry(base.relativize(file).toString().replace(File.separatorChar, '/')));
				Files.copy(file, zip);
				zip.closeEntry();
			}
		}
	}

	/**
	 * Unpacks a zip file into a folder, which is created if needed.
	 *
	 * @throws UncheckedIOException if the zip file cannot be read or a file cannot be written
	 */
	public static void unZipFolder(String zipPath, String destinationPath) {
		Path destination = new File(destinationPath).toPath().toAbsolutePath().normalize();
		try (ZipFile zipFile = new ZipFile(zipPath)) {
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				Path target = destination.resolve(entry.getName()).normalize();
				if (!target.startsWith(destination)) {
					throw new IOException("Zip entry outside of the target folder: " + entry.getName());
				}
				if (entry.isDirectory()) {
					Files.createDirectories(target);
				} else {
					Files.createDirectories(target.getParent());
					try (InputStream in = zipFile.getInputStream(entry)) {
						Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
					}
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
