package com.dianping.update.d;

import android.content.pm.Signature;

import java.io.IOException;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * The signing certificates of an APK, read as a signed jar.
 */
public class SignatureUtils {

    /**
     * The certificates that sign the APK's manifest, or null when the file is no signed APK. With
     * allEntries, every other entry must be signed by the same ones too.
     */
    public static Signature[] getApkSignatures(String apkPath, boolean allEntries) {
        try (JarFile jar = new JarFile(apkPath, true)) {
            Certificate[] certs = certificates(jar, jar.getJarEntry("AndroidManifest.xml"));
            if (certs == null || certs.length == 0) {
                return null;
            }
            if (allEntries) {
                for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements(); ) {
                    JarEntry entry = entries.nextElement();
                    if (!entry.isDirectory() && !entry.getName().startsWith("META-INF/")
                            && !Arrays.equals(certs, certificates(jar, entry))) {
                        return null;
                    }
                }
            }
            Signature[] signatures = new Signature[certs.length];
            for (int i = 0; i < certs.length; i++) {
                signatures[i] = new Signature(certs[i].getEncoded());
            }
            return signatures;
        } catch (IOException | CertificateEncodingException | SecurityException e) {
            return null;
        }
    }

    /**
     * Certificates are known only once the entry has been read to its end.
     */
    private static Certificate[] certificates(JarFile jar, JarEntry entry) throws IOException {
        if (entry == null) {
            return null;
        }
        byte[] buffer = new byte[8192];
        try (InputStream in = jar.getInputStream(entry)) {
            while (in.read(buffer) > 0) {
                // reading is what checks the entry's signature
            }
        }
        return entry.getCertificates();
    }

    /**
     * True when both hold the same certificates, in any order; false when either is missing.
     */
    public static boolean isSameSignatures(Signature[] a, Signature[] b) {
        if (a == null || b == null) {
            return false;
        }
        return new HashSet<>(Arrays.asList(a)).equals(new HashSet<>(Arrays.asList(b)));
    }
}
