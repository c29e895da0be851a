/*
 * Applies one reverb effect at a time to a single audio session. setReverbType releases whatever
 * effect is attached, then builds and enables either an EnvironmentalReverb tuned per room type or
 * the platform's plate PresetReverb. The two effect fields are the only shared state, and at most
 * one of them is non-null after a successful call.
 */
package com.zy.audio.aa;

import android.media.audiofx.AudioEffect;
import android.media.audiofx.EnvironmentalReverb;
import android.media.audiofx.PresetReverb;
import android.util.Log;

public class ReverbManager {
    private static final String TAG = "ReverbManager";

    // 混响类型枚举
    public enum ReverbType {
        NONE,           // 无效果 
        SMALL_ROOM,     // 小房间 
        MEDIUM_ROOM,    // 中等房间
        LARGE_ROOM,     // 大房间
        MEDIUM_HALL,    // 中等大厅
        LARGE_HALL,     // 大厅
        PLATE           // 金属板
    }

    /**
     * Session the effects attach to; it is set only in the constructor.
     */
    private int mAudioSessionId;
    private EnvironmentalReverb mEnvironmentalReverb;
    private PresetReverb mPresetReverb;

    public ReverbManager(int audioSessionId) {
        this.mAudioSessionId = audioSessionId;
    }

    /**
     * Releasing first keeps two reverbs from stacking on the session. Any exception from creating
     * or configuring the effect is logged and swallowed, so the caller gets no signal that the
     * sound stayed dry.
     */
    public void setReverbType(ReverbType type) {
        // 释放之前的所有效果
        releaseEffects();

        try {
            switch (type) {
                case NONE:
                    // 已经释放所有效果，使用原始音频
                    break;
                case SMALL_ROOM:
                case MEDIUM_ROOM:
                case LARGE_ROOM:
                case MEDIUM_HALL:
                case LARGE_HALL:
                    setupEnvironmentalReverb(type);
                    break;
                case PLATE:
                    setupPresetReverb();
                    break;
            }
        } catch (Exception e) {
            Log.e(TAG, "Error setting reverb: " + e.getMessage());
        }
    }

    private void setupEnvironmentalReverb(ReverbType type) {
        mEnvironmentalReverb = new EnvironmentalReverb(0, mAudioSessionId);

        // Queries every effect the device offers only to log its name and implementor; the result
        // does not change any setting.
        AudioEffect.Descriptor[] effects =
                AudioEffect.queryEffects();
        for (AudioEffect.Descriptor effect : effects) {
            Log.i("AudioEffect", "Supported effect: " + effect.name + "/" + effect.implementor);
        }

        // These shared settings are in millibels (the HF decay ratio in per mille); each room type
        // below overrides level, decay (ms) and diffusion (per mille, 0–1000).
        mEnvironmentalReverb.setRoomHFLevel((short)-1000); // 最小化高频 
        mEnvironmentalReverb.setDecayHFRatio((short)100);    // 最小化衰减 
        mEnvironmentalReverb.setReflectionsLevel((short)-600);
        mEnvironmentalReverb.setReverbLevel((short)-600);

        // Larger spaces get a louder room level, a longer decay and a higher diffusion. For
        // example, SMALL_ROOM uses -1000 mB, 300 ms and 300, while LARGE_HALL uses 0 mB, 8000 ms
        // and 1000.
        switch (type) {
            case SMALL_ROOM:
                mEnvironmentalReverb.setRoomLevel((short)-1000);
                mEnvironmentalReverb.setDecayTime(300);
                mEnvironmentalReverb.setDiffusion((short)300);
                break;
            case MEDIUM_ROOM:
                mEnvironmentalReverb.setRoomLevel((short)-500);
                mEnvironmentalReverb.setDecayTime(1500);
                mEnvironmentalReverb.setDiffusion((short)500);
                break;
            case LARGE_ROOM:
                mEnvironmentalReverb.setRoomLevel((short)-500);
                mEnvironmentalReverb.setDecayTime(2500);
                mEnvironmentalReverb.setDiffusion((short)700);
                break;
            case MEDIUM_HALL:
                mEnvironmentalReverb.setRoomLevel((short)-100);
                mEnvironmentalReverb.setDecayTime(4000);
                mEnvironmentalReverb.setDiffusion((short)800);
                break;
            case LARGE_HALL:
                mEnvironmentalReverb.setRoomLevel((short)0);
                // Only the large hall raises the reverb level, from the shared -600 mB to 0.
                mEnvironmentalReverb.setReverbLevel((short)0);
                mEnvironmentalReverb.setDecayTime(8000);
                mEnvironmentalReverb.setDiffusion((short)1000);
                break;
        }

        // Enabling comes last, after every parameter is set.
        mEnvironmentalReverb.setEnabled(true);
    }

    private void setupPresetReverb() {
        mPresetReverb = new PresetReverb(0, mAudioSessionId);
        // PLATE uses the platform preset instead of hand-tuned parameters.
        mPresetReverb.setPreset(PresetReverb.PRESET_PLATE);
        mPresetReverb.setEnabled(true);
    }

    /**
     * Each effect is released and its field cleared, so a later call never touches a freed effect.
     * Calling this twice is harmless.
     */
    private void releaseEffects() {
        if (mEnvironmentalReverb != null) {
            mEnvironmentalReverb.release();
            mEnvironmentalReverb = null;
        }
        if (mPresetReverb != null) {
            mPresetReverb.release();
            mPresetReverb = null;
        }
    }

}
