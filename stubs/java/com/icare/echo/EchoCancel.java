// Stand-in for the native echo-cancel / audio library: real AudioTrack and AudioRecord objects,
// speaker routing, no echo processing (process/ns copy the input), and the sound-wave encoder
// used for Wi-Fi set-up (the fake devices of stub.device hear it). init refuses the placeholder
// licence, so echo cancelling stays off.
package com.icare.echo;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.util.Log;

import java.nio.charset.StandardCharsets;

public class EchoCancel {
    private static final String TAG = "EchoCancel";
    private static final String PLACEHOLDER_LICENCE = "YOUR_ECHO_CANCEL_LICENSE";

    /** A streaming track of at least the platform's minimum buffer; null when it cannot be made. */
    public static AudioTrack createAudioTrack(int sampleRate, int channelConfig, int format, int bufferSize) {
        try {
            int min = AudioTrack.getMinBufferSize(sampleRate, channelConfig, format);
            AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig, format,
                    Math.max(bufferSize, min), AudioTrack.MODE_STREAM);
            if (track.getState() != AudioTrack.STATE_INITIALIZED) {
                track.release();
                return null;
            }
            return track;
        } catch (Exception e) {
            Log.i(TAG, "createAudioTrack: " + e);
            return null;
        }
    }

    public static void setplayertospeaker(Context context) {
        if (context == null) {
            return;
        }
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (am != null) {
            am.setSpeakerphoneOn(true);
        }
    }

    /** Voice activity in one block: always 0 (no echo path is built). */
    public static int vad(byte[] pcm, int length) {
        return 0;
    }

    public static void capture(byte[] pcm, int length) {
    }

    /** -1 for the placeholder (or a missing) licence; echo cancelling is then not configured. */
    public static int init(Context context, String licence, String config, int sampleRate) {
        if (licence == null || licence.isEmpty() || PLACEHOLDER_LICENCE.equals(licence)) {
            return -1;
        }
        return 0;
    }

    public static void setConfig(int config) {
    }

    /**
     * A voice-communication recorder; null when it cannot be made (e.g. no microphone permission).
     * Its reads deliver no faster than real time, as a microphone does, also on a host without
     * audio hardware whose recorder returns at once.
     */
    public static AudioRecord createAudioRecorder(int sampleRate, int channelConfig, int format, int bufferSize) {
        try {
            int min = AudioRecord.getMinBufferSize(sampleRate, channelConfig, format);
            AudioRecord rec = new PacedRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, sampleRate,
                    channelConfig, format, Math.max(bufferSize, min));
            if (rec.getState() != AudioRecord.STATE_INITIALIZED) {
                rec.release();
                return null;
            }
            return rec;
        } catch (Exception e) {
            Log.i(TAG, "createAudioRecorder: " + e);
            return null;
        }
    }

    /** An AudioRecord whose byte reads are paced to the sample rate. */
    private static final class PacedRecord extends AudioRecord {
        private final long bytesPerSecond;
        private long startNanos = -1;
        private long delivered;

        PacedRecord(int source, int sampleRate, int channelConfig, int format, int bufferSize) {
            super(source, sampleRate, channelConfig, format, bufferSize);
            int channels = Math.max(1, Integer.bitCount(channelConfig));
            int sampleBytes = format == android.media.AudioFormat.ENCODING_PCM_8BIT ? 1 : 2;
            bytesPerSecond = (long) sampleRate * channels * sampleBytes;
        }

        @Override
        public int read(byte[] data, int offset, int size) {
            int n = super.read(data, offset, size);
            if (n > 0 && bytesPerSecond > 0) {
                long now = System.nanoTime();
                if (startNanos < 0) {
                    startNanos = now;
                }
                delivered += n;
                long wait = startNanos + delivered * 1000000000L / bytesPerSecond - now;
                if (wait > 0) {
                    try {
                        Thread.sleep(wait / 1000000L, (int) (wait % 1000000L));
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
            return n;
        }
    }

    public static void process(byte[] in, int length, byte[] out) {
        System.arraycopy(in, 0, out, 0, Math.min(length, Math.min(in.length, out.length)));
    }

    public static void ns(byte[] in, int length, byte[] out, int level) {
        System.arraycopy(in, 0, out, 0, Math.min(length, Math.min(in.length, out.length)));
    }

    public static void clearRecorder() {
    }

    public static int destroy() {
        return 0;
    }

    /**
     * The first length characters of text as sound: 16 kHz mono 16-bit PCM, a 2 kHz start tone,
     * then two 40 ms tones per UTF-8 byte (high and low nibble, 1000 + 150 * nibble Hz) with 10 ms
     * of silence after each, then the start tone again.
     */
    public static byte[] voiceEncode(String text, int length) {
        if (text == null) {
            return null;
        }
        String part = text.substring(0, Math.max(0, Math.min(length, text.length())));
        // A device waiting for set-up hears the tone the app is about to play.
        stub.device.LanPeer.soundWaveHeard(part);
        byte[] data = part.getBytes(StandardCharsets.UTF_8);
        int rate = 16000;
        int tone = rate * 40 / 1000;
        int gap = rate * 10 / 1000;
        int samples = 2 * (tone * 2 + gap) + data.length * 2 * (tone + gap);
        byte[] pcm = new byte[samples * 2];
        int pos = tone(pcm, 0, 2000, tone * 2, rate);
        pos += gap * 2;
        for (byte b : data) {
            pos = tone(pcm, pos, 1000 + 150 * ((b >> 4) & 0x0f), tone, rate) + gap * 2;
            pos = tone(pcm, pos, 1000 + 150 * (b & 0x0f), tone, rate) + gap * 2;
        }
        tone(pcm, pos, 2000, tone * 2, rate);
        return pcm;
    }

    private static int tone(byte[] pcm, int pos, int hz, int count, int rate) {
        for (int i = 0; i < count && pos + 1 < pcm.length; i++) {
            short s = (short) (Math.sin(2 * Math.PI * hz * i / rate) * 12000);
            pcm[pos++] = (byte) s;
            pcm[pos++] = (byte) (s >> 8);
        }
        return pos;
    }
}
