/*
 * Static helpers for files and paths: existence checks, deletion that skips directories, UTF-8
 * reading and writing of whole files, renaming that throws on failure, path joining and directory
 * creation. When the caller supplies no buffer, a read sizes one to the file's length, then drains
 * the stream through it into memory.
 */
package app.util;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

public abstract class FileUtils {
    public static boolean exists(String path) {
        return new File(path).exists();
    }

    public static boolean delete(String path) {
        if (path == null) {
            return false;
        }

        File f = new File(path);
        // Returns false for directories and missing paths without touching them, so deleteAll
        // passes over such entries.
        if (!f.exists() || !f.isFile()) {
            return false;
        }

        return f.delete();
    }

    public static void deleteAll(String ... items) {
        for (String item: items) {
            delete(item);
        }
    }

    public static String read(String path) throws IOException {
        return read(path, (byte[])null);
    }

    public static String read(String path, byte[] buf) throws IOException {
        File file = new File(path);
        try (FileInputStream fis = new FileInputStream(file)) {
            if (buf == null) {
                // No buffer - create one.
                int sz = (int) fis.getChannel().size();
                // An empty file is reported as an IOException rather than an empty string, so
                // CacheInfo.readFromFile treats it like an unreadable file.
                if (sz == 0) {
                    throw new IOException("Zero size file: " + file.getAbsolutePath());
                }

                buf = new byte[sz];
            }

            return read(fis, buf);
        }
    }

    public static String read(InputStream is, byte[] buf) throws IOException {
        byte[] bytes = readAllBytes(is, buf);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public static byte[] readAllBytes(InputStream aInput, byte[] buf) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        int bytesRead;
        // The buffer only sets the chunk size; the loop keeps reading until end of stream, so a
        // small caller buffer still yields all bytes.
        while ((bytesRead = aInput.read(buf, 0, buf.length)) != -1) {
            output.write(buf, 0, bytesRead);
        }
        output.flush();
        return output.toByteArray();
    }

    public static void write(String path, String content) throws IOException {
        // Replaces any existing contents; try-with-resources closes the writer, which flushes the
        // buffered text.
        try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(path), StandardCharsets.UTF_8))) {
            writer.write(content);
        }
    }

    public static void rename(File from, File to) throws IOException {
        if (!from.renameTo(to)) {
            throw new IOException(
                    "Rename: " +
                    from.getAbsolutePath() +
                    " to: " + to.getAbsolutePath() + " failed.");
        }
    }

    public static String joinPath(String path, String child) {
        StringBuilder sb = new StringBuilder(path);
        String slash = File.separator;
        if (!path.endsWith(slash)) {
            sb.append(slash);
        }

        // Exactly one separator ends up between the parts: with "/" as the separator,
        // joinPath("a", "/b") and joinPath("a/", "b") both give "a/b". Only a single leading
        // separator of child is dropped.
        sb.append(child.startsWith(slash) ? child.substring(1) : child);
        return sb.toString();
    }

    public static boolean mkdir(String path, boolean includingParents) {
        File f = new File(path);
        if (includingParents) {
            // Both mkdirs and mkdir return false when the directory already exists.
            return f.mkdirs();
        } else {
            return f.mkdir();
        }
    }
}
