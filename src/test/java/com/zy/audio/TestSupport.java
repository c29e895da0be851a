package com.zy.audio;

import android.os.Environment;
import android.os.Looper;

import com.zy.audio.audio.AudioPlayerManager;
import com.zy.audio.bean.MusicFile;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Host side shared by the tests: audio files on the phone's storage and the player's lifetime. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Writes a silent 8 kHz mono 16-bit PCM WAV of the given length into external storage. */
    public static File writeWav(String dir, String name, int seconds) throws IOException {
        File folder = new File(Environment.getExternalStorageDirectory(), dir);
        folder.mkdirs();
        File file = new File(folder, name);
        // 8000 samples/s × 2 bytes × seconds. For example, 3 s gives 48000 data bytes and a
        // 48044-byte file.
        int rate = 8000, data = rate * 2 * seconds;
        ByteBuffer b = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        // This is the 44-byte little-endian RIFF header. The chunk size is 36 + data, then come a
        // 16-byte fmt chunk, format 1 (PCM), 1 channel, the rate, a byte rate of rate*2, block
        // align 2, 16 bits, and the data length.
        b.put("RIFF".getBytes()).putInt(36 + data).put("WAVE".getBytes()).put("fmt ".getBytes())
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(data);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(b.array());
            // All-zero samples are silence.
            out.write(new byte[data]);
        }
        return file;
    }

    /** A track as the scanner would describe it. */
    public static MusicFile track(File file, String title, String artist, String album, String genre, long durationMs) {
        MusicFile m = new MusicFile();
        m.setPath(file.getAbsolutePath());
        m.setTitle(title);
        m.setArtist(artist);
        m.setAlbum(album);
        m.setGenre(genre);
        m.setDuration(durationMs);
        return m;
    }

    /** Runs the main looper in small steps of fake time until the condition holds (at most 20 s). */
    public static boolean runUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 2000 steps of 10 ms give 20 s of fake time. The 2 ms sleep lets real time pass
        // for players timed by PhoneAudioTrack.
        for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(2);
        }
        // A timeout returns false instead of throwing, so callers wrap the call in assertTrue.
        return condition.getAsBoolean();
    }

    /** Releases the process-wide player so the next test starts with a fresh one. */
    public static void releasePlayer() throws Exception {
        // The singleton is reached by reflection through its private static "instance" field.
        Field f = AudioPlayerManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        AudioPlayerManager m = (AudioPlayerManager) f.get(null);
        if (m != null) {
            m.release();
        }
        // The field is cleared even when no player existed, so getInstance builds a new one.
        f.set(null, null);
    }

    /** The phone's audio output: written frames play in real time (Robolectric counts them as played at once). */
    @Implements(AudioTrack.class)
    public static class PhoneAudioTrack extends ShadowAudioTrack {
        @RealObject
        private AudioTrack track;
        private long playedNs, last = System.nanoTime();

        @Override
        @Implementation
        protected int getPlaybackHeadPosition() {
            // Time counts only while playing. Paused spans still move "last" forward, so they are
            // never counted later.
            long now = System.nanoTime();
            if (track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                playedNs += now - last;
            }
            last = now;
            // Frames played = ns × rate / 10^9, capped at the frames Robolectric counts. For
            // example, 0.5 s at 8000 Hz gives 4000 frames.
            return (int) Math.min(playedNs * track.getSampleRate() / 1_000_000_000L, super.getPlaybackHeadPosition());
        }

        @Override
        @Implementation
        protected void flush() {
            super.flush();
            // A flush restarts the head position from zero, as it does after a seek.
            playedNs = 0;
        }
    }
}
