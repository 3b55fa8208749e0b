/*
 * Shares one audio focus request among many callers, each identified by an integer hash code. The
 * first requestFocus call, made while the set is empty, asks AudioManager for focus; later callers
 * only join the set. Focus is abandoned once abandonFocus has emptied the set.
 */
package com.dianping.videoview.util;

import android.content.Context;
import android.media.AudioManager;

import java.util.HashSet;
import java.util.Set;

public class AudioFocusManager {
    private static AudioFocusManager instance = new AudioFocusManager();
    private AudioManager audioManager;
    /**
     * Hash codes currently holding focus; a duplicate code counts once, so a single abandonFocus
     * call releases it.
     */
    private Set<Integer> focusRequesters;

    public static AudioFocusManager getInstance() {
        return instance;
    }

    public void requestFocus(Context context, int hashCode) {
        // The manager and set are created lazily from the application context on the first
        // request, so abandonFocus before any request does nothing.
        if (this.audioManager == null) {
            this.focusRequesters = new HashSet();
            this.audioManager = (AudioManager) context.getApplicationContext().getSystemService("audio");
        }
        if (this.focusRequesters.size() == 0) {
            this.audioManager.requestAudioFocus(null, 3, 2);
        }
        this.focusRequesters.add(Integer.valueOf(hashCode));
    }

    public void abandonFocus(int hashCode) {
        if (this.focusRequesters != null) {
            this.focusRequesters.remove(Integer.valueOf(hashCode));
            if (this.focusRequesters.size() == 0 && this.audioManager != null) {
                this.audioManager.abandonAudioFocus(null);
            }
        }
    }
}
