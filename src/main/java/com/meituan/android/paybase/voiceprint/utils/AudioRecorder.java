/*
 * Records 16 kHz, 16-bit PCM audio into a file under a caller-given directory and judges the take
 * by length and loudness. One shared instance comes from getInstance; init or canRecord creates
 * the AudioRecord, and startRecord makes the voice_record folder and submits a RecordTask to the
 * shared thread pool. That task reads the buffer until stopRequested is set, writing each chunk to
 * a .pcm file and summing squared samples into a volume figure. stopRecord raises the flag, waits
 * for the task, then reports exactly one outcome to the RecordCallback: too short, too long, too
 * quiet or the file path.
 */
package com.meituan.android.paybase.voiceprint.utils;

import android.media.AudioRecord;

import com.sankuai.android.threadpool.ThreadPoolProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public final class AudioRecorder {
    /**
     * Computed once for the class; it sizes both the AudioRecord's internal buffer and the read
     * buffer, so one read returns at most this many bytes.
     */
    private static final int minBufferSize = AudioRecord.getMinBufferSize(16000, 1, 2);
    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * built instance.
     */
    private static volatile AudioRecorder instance;
    private String recordDir;
    private RecordCallback callback;
    private long duration;
    private boolean released;
    /**
     * Set on the caller's thread and read by the task loop on a pool thread; volatile makes the
     * write visible so the loop ends.
     */
    private volatile boolean stopRequested;
    private long startTime;
    private AudioRecord audioRecord;
    private byte[] buffer;
    private int minVolume;
    /**
     * Written by RecordTask when its loop ends and read by stopRecord only after waiting on the
     * task.
     */
    private int volume;
    private int minDuration;
    private int maxDuration;
    private RecordTask recordTask;
    private Future<?> recording;
    private RecordListener listener;

    /**
     * Passing -1 selects a default: 30 for minVolume, 2000 ms for minDuration, 10000 ms for
     * maxDuration; any other value, 0 included, is kept as given.
     */
    public void setRecordLimits(int minVolume, int minDuration, int maxDuration) {
        this.minVolume = minVolume;
        this.minDuration = minDuration;
        this.maxDuration = maxDuration;
        if (minVolume == -1) {
            this.minVolume = 30;
        }
        if (minDuration == -1) {
            this.minDuration = 2000;
        }
        if (maxDuration == -1) {
            this.maxDuration = 10000;
        }
    }

    public void setCallback(RecordCallback recordCallback) {
        this.callback = recordCallback;
    }

    public static AudioRecorder getInstance() {
        if (instance == null) {
            synchronized (AudioRecorder.class) {
                if (instance == null) {
                    instance = new AudioRecorder();
                }
            }
        }
        return instance;
    }

    public void init() {
        // Frees any earlier recorder first so only one AudioRecord is held at a time.
        release();
        this.audioRecord = new AudioRecord(1, 16000, 1, 2, minBufferSize);
    }

    /**
     * Requires audioRecord to exist from init or canRecord. The stop flag is cleared before the
     * task is submitted, because the task's do-while loop checks it after each read and a flag
     * left set by an earlier stop or release would end it after one pass.
     */
    public void startRecord(String str) {
        this.stopRequested = false;
        this.recordDir = str;
        File file = new File(this.recordDir, "voice_record");
        if (!file.exists()) {
            file.mkdir();
        }
        this.buffer = new byte[minBufferSize];
        this.startTime = System.currentTimeMillis();
        this.audioRecord.startRecording();
        // The same task object is reused across recordings; each run replaces its outputFile.
        if (this.recordTask == null) {
            this.recordTask = new RecordTask();
        }
        this.recording = ThreadPoolProvider.getExecutor().submit(this.recordTask);
    }

    public void stopRecord() {
        this.stopRequested = true;
        // Duration is taken before waiting on the task, so time spent in the wait is not counted.
        this.duration = System.currentTimeMillis() - this.startTime;
        stopAudioRecord();
        // The task measures the volume when its loop ends, so the checks wait for it.
        try {
            if (this.recording != null) {
                this.recording.get();
            }
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }
        RecordCallback recordCallback = this.callback;
        if (recordCallback != null) {
            // Duration is checked before volume. With the defaults, 1500 ms reports
            // wrongDuration(-1), 12000 ms reports wrongDuration(1), and 5000 ms at volume 25
            // reports noVoiceDetected.
            long j = this.duration;
            long j2 = (long) this.minDuration;
            if (j < j2) {
                recordCallback.wrongDuration(-1);
            } else if (j > ((long) this.maxDuration)) {
                recordCallback.wrongDuration(1);
            } else if (this.volume < this.minVolume) {
                this.callback.noVoiceDetected();
            } else {
                this.callback.avaliableRecord(this.recordTask.getFilePath());
            }
        }
    }

    /**
     * With no recorder it only sets the flags; otherwise it stops, frees and nulls the recorder,
     * so init or canRecord must build a new one.
     */
    public void release() {
        this.released = true;
        this.stopRequested = true;
        if (this.audioRecord != null) {
            stopAudioRecord();
            this.audioRecord.release();
            this.audioRecord = null;
        }
    }

    private void stopAudioRecord() {
        // 3 is AudioRecord.RECORDSTATE_RECORDING, so stop is called only while recording.
        if (this.audioRecord.getRecordingState() == 3) {
            this.audioRecord.stop();
        }
    }

    class RecordTask implements Runnable {
        File outputFile;

        RecordTask() {
        }

        public void run() {
            AudioRecorder.this.audioRecord.startRecording();
            // The file is named by the current millisecond, so each run writes a new .pcm file.
            this.outputFile = new File(AudioRecorder.this.recordDir, "voice_record/" + System.currentTimeMillis() + ".pcm");
            long currentTimeMillis = System.currentTimeMillis();
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(this.outputFile);
                double d = 0.0d;
                do {
                    // Only the bytes actually read are written and measured each pass.
                    int read = AudioRecorder.this.audioRecord.read(AudioRecorder.this.buffer, 0, AudioRecorder.this.buffer.length);
                    if (read > 0) {
                        fileOutputStream.write(AudioRecorder.this.buffer, 0, read);
                        for (short s : AudioRecorder.this.toShortArray(Arrays.copyOf(AudioRecorder.this.buffer, read))) {
                            d += (double) (s * s);
                        }
                    }
                } while (!AudioRecorder.this.stopRequested);
                // Expected sample count at 16000 per second of the task's own run time, floored at
                // 1 to avoid dividing by zero. For example, 2.5 s gives 40000; a sum d of 4e9 over
                // that gives a mean of 1e5 and a volume of 50. A silent take (d of 0) gives log10
                // of 0, negative infinity, which the int cast turns into Integer.MIN_VALUE.
                long currentTimeMillis2 = (long) ((((float) (System.currentTimeMillis() - currentTimeMillis)) / 1000.0f) * 16000.0f);
                if (currentTimeMillis2 <= 0) {
                    currentTimeMillis2 = 1;
                }
                // Mean signal energy per expected sample, in decibels
                AudioRecorder.this.volume = (int) (Math.log10(d / ((double) currentTimeMillis2)) * 10.0d);
            } catch (IOException e2) {
                // Lies below every minVolume except Integer.MIN_VALUE itself, so a take of valid
                // length reports noVoiceDetected.
                AudioRecorder.this.volume = Integer.MIN_VALUE;
                e2.printStackTrace();
            } finally {
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * Valid only after run has set outputFile.
         */
        public String getFilePath() {
            return this.outputFile.getAbsolutePath();
        }
    }

    public short[] toShortArray(byte[] bArr) {
        // Pairs bytes little-endian, low byte first; the high byte keeps its sign and the low byte
        // is masked to 0..255, so 0x34, 0x12 gives 0x1234. A trailing odd byte is dropped.
        short[] sArr = new short[(bArr.length >> 1)];
        for (int i = 0; i < sArr.length; i++) {
            sArr[i] = (short) ((bArr[(i * 2) + 1] << 8) | (bArr[i * 2] & 255));
        }
        return sArr;
    }

    /**
     * Probes microphone access by starting the recorder, creating it first when absent. It returns
     * true only if the state then reads recording and stops it again before returning; an
     * IllegalStateException is printed and the state check still decides.
     */
    public boolean canRecord() {
        try {
            if (this.audioRecord == null) {
                init();
            }
            this.audioRecord.startRecording();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        if (this.audioRecord.getRecordingState() != 3) {
            return false;
        }
        stopAudioRecord();
        return true;
    }

    public void clearListeners() {
        this.callback = null;
        this.listener = null;
    }

    /**
     * wrongDuration receives -1 when the take is too short and 1 when it is too long.
     */
    public interface RecordCallback {
        void avaliableRecord(String str);

        void noVoiceDetected();

        void wrongDuration(int i);
    }

    public interface RecordListener {
    }
}
