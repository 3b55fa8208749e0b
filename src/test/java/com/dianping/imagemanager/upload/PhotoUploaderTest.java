/*
 * Tests PhotoUploader.uploadPhoto against the mini-program's local server. setUp writes a 300 x
 * 200 JPEG whose EXIF marks a quarter-turn rotation and a camera make. Each upload runs on its own
 * worker thread. The listener records every progress report and outcome in shared lists, which the
 * tests read afterwards. One test checks the uploaded copy's size, its rotation, the EXIF tags it
 * kept and its original-size comment. The other checks that an upload is refused before anything
 * is sent.
 */
package com.dianping.imagemanager.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;

import com.dianping.imagemanager.download.ImageDownloader;
import com.dianping.lite.MiniProgram;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import localserver.LocalApiServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoUploaderTest {
    private LocalApiServer server;
    private File photo;
    private final List<long[]> progress = new ArrayList<>();
    private final List<String> outcomes = new ArrayList<>();
    private final UploadListener listener = new UploadListener() {
        @Override
        public void onSuccess(String key) {
            outcomes.add("success " + key);
        }

        @Override
        public void onError(int errorCode, String errorMsg) {
            outcomes.add("error " + errorCode);
        }

        @Override
        public void onProgress(long total, long current) {
            progress.add(new long[]{total, current});
        }
    };

    @Before
    public void setUp() throws Exception {
        server = MiniProgram.serve();
        Application app = RuntimeEnvironment.getApplication();
        new ImageDownloader(app).init();
        // A 300 x 200 camera photo, turned a quarter clockwise by its EXIF orientation.
        photo = new File(app.getFilesDir(), "photo.jpg");
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(photo.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.setAttribute(ExifInterface.TAG_MAKE, "Phone");
        exif.saveAttributes();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private UploadResult upload(String token) throws InterruptedException {
        AtomicReference<UploadResult> result = new AtomicReference<>();
        // The upload runs off the main thread, and the second test shows that a call made on the
        // main thread throws.
        Thread worker = new Thread(() -> result.set(PhotoUploader.uploadPhoto(photo.getAbsolutePath(), "ugc", listener, "dpqrcode", "dpqrcode", token, "photo.jpg")));
        worker.start();
        // Waits at most 20 seconds. If the worker has not finished by then, the result is null and
        // the caller's field access fails.
        worker.join(20000);
        return result.get();
    }

    @Test
    public void aPhotoIsShrunkTurnedUprightAndUploadedWithItsProgressAndAddress() throws Exception {
        UploadResult result = upload("key");

        // The key returned for the upload is the file's URL on the local server.
        assertEquals(result.url, result.photoKey);
        assertEquals("success " + result.photoKey, outcomes.get(0));
        long[] last = progress.get(progress.size() - 1);
        assertEquals(last[0], last[1]);
        assertEquals("photo.jpg", server.uploadName(result.url));
        // Width and height are swapped from the 300 x 200 original: applying the quarter turn
        // makes the image 200 wide and 300 high.
        assertEquals(200, result.width);
        assertEquals(300, result.height);
        File copy = new File(RuntimeEnvironment.getApplication().getFilesDir(), "uploaded.jpg");
        try (InputStream in = new URL(result.url).openStream()) {
            Files.copy(in, copy.toPath());
        }
        assertEquals(200, BitmapFactory.decodeFile(copy.getAbsolutePath()).getWidth());
        ExifInterface exif = new ExifInterface(copy.getAbsolutePath());
        // The rotation is now in the pixels, so the orientation tag reads normal, while other tags
        // such as the make are kept.
        assertEquals(ExifInterface.ORIENTATION_NORMAL, exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));
        assertEquals("Phone", exif.getAttribute(ExifInterface.TAG_MAKE));
        // The user comment holds JSON with the size before rotation, 300 x 200.
        JSONObject comment = new JSONObject(exif.getAttribute(ExifInterface.TAG_USER_COMMENT));
        assertEquals(300, comment.getInt("orgWidth"));
        assertEquals(200, comment.getInt("orgHeight"));
    }

    @Test
    public void anUploadWithoutTokenOrOnTheMainThreadIsRefusedBeforeSending() throws Exception {
        // An empty token gives error -6000 and no progress reports at all, so the refusal comes
        // before sending.
        assertNull(upload("").photoKey);
        assertEquals("error -6000", outcomes.get(0));
        assertTrue(progress.isEmpty());
        try {
            // Called on the test's main thread, the upload must throw without reaching the
            // listener again, which leaves outcomes at the single entry from the empty-token
            // upload.
            PhotoUploader.uploadPhoto(photo.getAbsolutePath(), "ugc", listener, "dpqrcode", "dpqrcode", "key", "photo.jpg");
            throw new AssertionError("an upload on the main thread ran");
        } catch (RuntimeException expected) {
            assertEquals(1, outcomes.size());
        }
    }
}
