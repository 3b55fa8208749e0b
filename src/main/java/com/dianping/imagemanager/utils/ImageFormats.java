package com.dianping.imagemanager.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Tells an image file's format from its first bytes.
 */
public class ImageFormats {

    public enum Format {
        JPEG, UNKNOWN
    }

    /**
     * JPEG when the file starts with the SOI marker FF D8; UNKNOWN otherwise or when it can't be read.
     */
    public static Format detectFormat(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            return in.read() == 0xFF && in.read() == 0xD8 ? Format.JPEG : Format.UNKNOWN;
        } catch (IOException e) {
            return Format.UNKNOWN;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
