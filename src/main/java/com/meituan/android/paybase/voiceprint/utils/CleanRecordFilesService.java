package com.meituan.android.paybase.voiceprint.utils;

import com.meituan.android.paybase.idcard.CleanOcrCacheService;

import java.io.File;

/**
 * Deletes the voiceprint page's recordings, which AudioRecorder writes into the cache's
 * "voice_record" folder, once the page closes.
 */
public class CleanRecordFilesService extends CleanOcrCacheService {

    @Override
    protected File folder() {
        return new File(getCacheDir(), "voice_record");
    }
}
