/*
 * Gives scan feedback: a short tone plus a vibration, with the tone played only when the ringer is
 * in normal mode. updatePrefs must run before playBeepSoundAndVibrate, because it sets playBeep
 * and lazily creates the ToneGenerator; until then each call only vibrates. Every method is
 * synchronized on the instance and shares the toneGenerator field. close only silences a tone,
 * while release frees the generator and clears the field so the next updatePrefs builds a new one.
 */
package com.velnorel.priradex.utils.scan;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;

/**
 * Desc: 扫描成功时响一声并震动(静音、震动模式下不响)
 */
public class BeepManager {

    /**
     * Tone length in milliseconds passed to startTone; the vibration below runs for a separate 200
     * ms.
     */
    private static final int BEEP_DURATION_MS = 150;
    private static final long VIBRATE_DURATION_MS = 200L;

    private final Activity activity;
    private ToneGenerator toneGenerator;
    private boolean playBeep;

    public BeepManager(Activity activity) {
        this.activity = activity;
        // 按音量键调的是媒体音量
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /**
     * 根据当前铃声模式决定是否出声
     */
    public synchronized void updatePrefs() {
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // A null AudioManager counts as normal mode, so the beep stays on; silent and vibrate
        // modes both turn it off.
        playBeep = audioManager == null || audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
        if (playBeep && toneGenerator == null) {
            try {
                // Created once and kept on later calls even if playBeep turns false, so a
                // generator can exist while beeping is off; playBeepSoundAndVibrate checks both.
                // The volume is half of ToneGenerator.MAX_VOLUME.
                toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME / 2);
            } catch (RuntimeException e) {
                // 取不到音频资源时只震动
                toneGenerator = null;
            }
        }
    }

    public synchronized void playBeepSoundAndVibrate() {
        if (playBeep && toneGenerator != null) {
            toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, BEEP_DURATION_MS);
        }
        // The vibration depends on neither playBeep nor the ringer mode, so it fires on every call
        // when the vibrator service is available.
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(VIBRATE_DURATION_MS);
        }
    }

    /**
     * 界面暂停时停止声音
     */
    public synchronized void close() {
        // Only stops a tone in progress; the generator stays allocated and is reused by later
        // beeps.
        if (toneGenerator != null) {
            toneGenerator.stopTone();
        }
    }

    /**
     * 界面销毁时释放音频资源
     */
    public synchronized void release() {
        if (toneGenerator != null) {
            toneGenerator.release();
            // Clearing the field makes the next updatePrefs create a fresh generator instead of
            // reusing the released one.
            toneGenerator = null;
        }
    }
}
