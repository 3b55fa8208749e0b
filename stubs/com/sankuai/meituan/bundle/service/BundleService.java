/*
 * Stand-in for the maker's bundle download SDK (outside code that no registry serves): downloads a
 * zip archive of a bundle (OkHttp), checks its MD5, keeps it under the name it is given in the
 * app's cache directory and hands back a fresh directory with its files unpacked. This stand-in
 * has no binary differ: a patch is reported failed.
 */
package com.sankuai.meituan.bundle.service;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class BundleService {
    private static final int ERROR_DOWNLOAD = 1;
    private static final int ERROR_HASH = 2;
    private static final int ERROR_UNPACK = 3;
    private static final int ERROR_PATCH = 4;

    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();

    public interface Callback {
        void onSuccess(File file);

        void onFailed(int errCode);
    }

    private BundleService() {
    }

    private static File store(int type) {
        return new File(System.getProperty("java.io.tmpdir"), "bundles/" + type);
    }

    public static boolean exists(int type, BundleFile file) {
        return file.url != null && new File(store(type), file.url).isFile();
    }

    /** Fetches source.url, keeps it as target.url and answers the unpacked directory. */
    public static void download(final int type, final BundleFile source, final BundleFile target, BundleOptions options, final Callback callback) {
        WORKER.execute(() -> {
            File archive = new File(store(type), target.url);
            try (Response response = CLIENT.newCall(new Request.Builder().url(source.url).build()).execute()) {
                if (!response.isSuccessful()) {
                    callback.onFailed(ERROR_DOWNLOAD);
                    return;
                }
                archive.getParentFile().mkdirs();
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(archive)) {
                    copy(in, out);
                }
            } catch (IOException | RuntimeException e) {
                callback.onFailed(ERROR_DOWNLOAD);
                return;
            }
            if (source.hash != null && !source.hash.equalsIgnoreCase(md5(archive))) {
                archive.delete();
                callback.onFailed(ERROR_HASH);
                return;
            }
            File unpacked;
            try {
                unpacked = unpack(archive);
            } catch (IOException e) {
                callback.onFailed(ERROR_UNPACK);
                return;
            }
            callback.onSuccess(unpacked);
        });
    }

    public static void patch(int type, BundleFile patch, BundleFile full, BundleFile old, BundleOptions options, final Callback callback) {
        WORKER.execute(() -> callback.onFailed(ERROR_PATCH));
    }

    private static File unpack(File archive) throws IOException {
        File dir = Files.createTempDirectory(archive.getParentFile().toPath(), "unpacked").toFile();
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(archive.toPath()))) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                File file = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    copy(zip, out);
                }
            }
        }
        return dir;
    }

    private static String md5(File file) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()))));
        } catch (Exception e) {
            return "";
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
    }
}
