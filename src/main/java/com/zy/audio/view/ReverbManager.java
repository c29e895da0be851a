/*
 * Attaches one reverb effect at a time to a given audio session, choosing its kind and settings
 * from a preset type. setReverbType first releases whatever effect is active, then builds an
 * EnvironmentalReverb tuned for the room or hall type, a PresetReverb for the plate type, or
 * nothing for NONE. The two effect fields share that rule, so after each call at most one of them
 * is set.
 */
package com.zy.audio.view;

import android.media.audiofx.AudioEffect;
import android.media.audiofx.EnvironmentalReverb;
import android.media.audiofx.PresetReverb;
import android.util.Log;

public class ReverbManager {
    private static final String TAG = "ReverbManager";
    /**
     * Session every effect is attached to; it is fixed at construction.
     */
    private int mAudioSessionId;
    private EnvironmentalReverb mEnvironmentalReverb;
    private PresetReverb mPresetReverb;

    // 混响预设类型
    public enum ReverbType {
        NONE,
        SMALL_ROOM,
        MEDIUM_ROOM,
        LARGE_ROOM,
        MEDIUM_HALL,
        LARGE_HALL,
        PLATE
    }

    public ReverbManager(int audioSessionId) {
        this.mAudioSessionId = audioSessionId;
    }

    /**
     * 设置混响类型
     */
    public void setReverbType(ReverbType type) {
        // Releasing first means switching types never stacks two reverbs on the session, and NONE
        // ends with no effect at all.
        releaseEffects();
        try {
            switch (type) {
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
                case NONE:
                default:
                    // 无混响时直接使用干声
                    break;
            }
        } catch (Exception e) {
            // Failures, such as an effect the device cannot create, are only logged, so the caller
            // gets no exception and the session may be left without reverb.
            Log.e(TAG, "Error setting reverb: " + e.getMessage());
        }
    }

    private void setupEnvironmentalReverb(ReverbType type) {
        // 使用 EnvironmentalReverb 实现更精细的混响控制
        mEnvironmentalReverb = new EnvironmentalReverb(0, mAudioSessionId);
        // Logs every audio effect the device reports, each time this setup runs.
        for (AudioEffect.Descriptor descriptor : AudioEffect.queryEffects()) {
            Log.i("AudioEffect", "Supported effect: " + descriptor.name + "/" + descriptor.implementor);
        }
        // 设置通用参数
        mEnvironmentalReverb.setRoomHFLevel((short)-1000); // 高频衰减
        // Decay HF ratio is in permille, so 100 makes high frequencies die away in a tenth of the
        // main decay time.
        mEnvironmentalReverb.setDecayHFRatio((short)100);    // 高频衰减率
        mEnvironmentalReverb.setReflectionsLevel((short)-600);
        mEnvironmentalReverb.setReverbLevel((short)-600);

        // 根据预设类型设置具体参数
        switch (type) {
            case SMALL_ROOM:
                // Levels are in millibels and diffusion in permille, so -1000 puts the room level
                // 10 dB below full.
                mEnvironmentalReverb.setRoomLevel((short)-1000);
                mEnvironmentalReverb.setDecayTime(300);    // 衰减时间(ms)
                mEnvironmentalReverb.setDiffusion((short)300); // 扩散度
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
                // Only the large hall raises the reverb level from the shared -600 to 0, together
                // with the longest, 8 second decay.
                mEnvironmentalReverb.setReverbLevel((short)0);
                mEnvironmentalReverb.setDecayTime(8000);
                mEnvironmentalReverb.setDiffusion((short)1000); // 最大扩散
                break;
        }

        // Enabled only after every parameter has been set.
        mEnvironmentalReverb.setEnabled(true);
    }

    private void setupPresetReverb() {
        // 使用 PresetReverb 实现预设混响
        mPresetReverb = new PresetReverb(0, mAudioSessionId);
        // Plate uses the platform preset, so none of its parameters are tuned here.
        mPresetReverb.setPreset(PresetReverb.PRESET_PLATE);
        mPresetReverb.setEnabled(true);
    }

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
