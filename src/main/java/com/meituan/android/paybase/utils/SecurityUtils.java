package com.meituan.android.paybase.utils;

import android.util.Base64;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Encoding of what the payment screens send.
 */
public final class SecurityUtils {
    private SecurityUtils() {
    }

    /** A file's bytes, Base64-encoded on one line, as the photo uploads carry them. */
    public static String readFile(String path) throws IOException {
        return Base64.encodeToString(Files.readAllBytes(new File(path).toPath()), Base64.NO_WRAP);
    }
}
