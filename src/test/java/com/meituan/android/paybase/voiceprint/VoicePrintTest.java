/*
 * Records a spoken sentence on the voiceprint page with the microphone replaced by a shadow source
 * that produces a loud square wave, against a local API server that refuses the voiceprint. The
 * record area is held for 300 ms of real time, longer than the link's min_time of 100, and then
 * released. The page must then show the not-verified message and keep the record area enabled for
 * another try.
 */
package com.meituan.android.paybase.voiceprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dianping.lite.MainThread;
import com.dianping.lite.MiniProgram;
import com.meituan.android.paybase.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import localserver.LocalApiServer;

/** The voiceprint page: a sentence read into the microphone, sent, and answered not verified. */
@RunWith(RobolectricTestRunner.class)
public class VoicePrintTest {
    private LocalApiServer server;

    @Before
    public void setUp() throws Exception {
        server = MiniProgram.serve();
        // Granted before the page is built, so recording starts without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The microphone: a loud tone, in real time.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                // Sleeping 5 ms on each read keeps the reading thread from spinning and makes
                // recorded audio follow wall time.
                SystemClock.sleep(5);
                // Writes only the high byte of each 16-bit little-endian sample, alternating 0x40
                // and 0xC0 (16384 and -16384 when the low byte is 0); from offset 0 byte 1 gets
                // 0x40 and byte 3 gets 0xC0, and a trailing odd byte is left alone.
                for (int i = offsetInBytes; i + 1 < offsetInBytes + sizeInBytes; i += 2) {
                    audioData[i + 1] = (byte) ((i / 2) % 2 == 0 ? 0x40 : 0xC0);
                }
                // Always reports the whole requested size as read.
                return sizeInBytes;
            }
        });
    }

    @After
    public void tearDown() {
        server.stop();
        // Clearing the source keeps the tone from reaching other tests that record.
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void aSentenceIsRecordedSentAndAnsweredNotVerified() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VoicePrintVerifyActivity.class)
                .setData(Uri.parse("meituanpayment://voiceprint?pagetype=1&merchant_no=M1&scene=3&partner_id=9&readtext=3827&min_time=100"));
        VoicePrintVerifyActivity page = Robolectric.buildActivity(VoicePrintVerifyActivity.class, intent).setup().get();
        // The record views live in the fragment held in the content container, not in the
        // activity's own layout.
        View root = page.getSupportFragmentManager().findFragmentById(R.id.content).getView();
        assertEquals("3827", ((TextView) root.findViewById(R.id.txt_record_num)).getText().toString());
        View touch = root.findViewById(R.id.recording_view_touch);
        // Down at event time 0 and up at 300, with a real 300 ms sleep in between so the recorder
        // thread actually captures audio.
        touch.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Thread.sleep(300);
        touch.dispatchTouchEvent(MotionEvent.obtain(0, 300, MotionEvent.ACTION_UP, 0, 0, 0));
        TextView desc = root.findViewById(R.id.txt_record_desc);
        MainThread.until(() -> "声纹验证未通过，请重试".equals(desc.getText().toString()));
        assertEquals("声纹验证未通过，请重试", desc.getText().toString());
        // An enabled record area means the page accepts a new recording after the refusal.
        assertTrue("the page takes another recording", touch.isEnabled());
    }
}
