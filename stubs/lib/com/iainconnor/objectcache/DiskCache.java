/* Stand-in for the ObjectCache library's DiskCache (com.iainconnor.objectcache, not served here):
 * a directory holding one file per key, with the app version and a size limit. */
package com.iainconnor.objectcache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;

public class DiskCache {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String SUFFIX = ".json";

    private final File directory;
    private final int appVersion;
    private final int maxSize;

    public DiskCache(File directory, int appVersion, int maxSize) throws IOException {
        this.directory = directory;
        this.appVersion = appVersion;
        this.maxSize = maxSize;
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("Cannot create cache directory " + directory);
        }
    }

    int getAppVersion() {
        return appVersion;
    }

    /** Returns the stored text for the key, or null when there is none. */
    String read(String key) throws IOException {
        File file = fileFor(key);
        if (!file.isFile()) {
            return null;
        }
        InputStream in = new FileInputStream(file);
        try {
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(data, 0, read, UTF8);
        } finally {
            in.close();
        }
    }

    void write(String key, String text) throws IOException {
        // The directory may have been removed since construction (e.g. the cache dir was cleared).
        directory.mkdirs();
        OutputStream out = new FileOutputStream(fileFor(key));
        try {
            out.write(text.getBytes(UTF8));
        } finally {
            out.close();
        }
        trimToSize();
    }

    void remove(String key) {
        fileFor(key).delete();
    }

    void clear() throws IOException {
        for (File file : entryFiles()) {
            if (!file.delete()) {
                throw new IOException("Cannot delete " + file);
            }
        }
    }

    /** Deletes the least recently written entries until the total size fits in maxSize. */
    private void trimToSize() {
        File[] files = entryFiles();
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        if (total <= maxSize) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (int i = 0; i < files.length && total > maxSize; i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }

    private File[] entryFiles() {
        File[] files = directory.listFiles();
        if (files == null) {
            return new File[0];
        }
        int count = 0;
        for (File file : files) {
            if (file.getName().endsWith(SUFFIX)) {
                files[count++] = file;
            }
        }
        return Arrays.copyOf(files, count);
    }

    /** The key is hashed with SHA-256 so that any string gives a safe file name. */
    private File fileFor(String key) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(UTF8));
            return new File(directory, String.format("%064x", new BigInteger(1, hash)) + SUFFIX);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
