/*
 * Stand-in for the audio plugin's JNI binding of the native LAME MP3 encoder (liblame), which is
 * not in the tree: the same four calls over jump3r, the Java port of LAME. init takes the
 * recorder's rate and channel count (16-bit PCM, 32 kbit/s CBR, voice quality, which fits the
 * recorder's MP3 buffer of one byte a sample); buffer encodes `samples`
 * interleaved 16-bit samples of `left` (the recorder passes one interleaved buffer as both
 * channels) and returns the MP3 bytes written to `mp3`; flush writes the last frames; close frees.
 * Negative results are errors, as LAME's.
 */
package com.galdarix.uhome.uplus.plugin.upaudioplugin.impl;

import de.sciss.jump3r.lowlevel.LameEncoder;

import javax.sound.sampled.AudioFormat;

public class LameNativeDelegate {
    private LameEncoder encoder;

    public int init(int sampleRate, int channels) {
        try {
            AudioFormat pcm = new AudioFormat(sampleRate, 16, channels, true, false);
            encoder = new LameEncoder(pcm, 32, channels == 1 ? LameEncoder.CHANNEL_MODE_MONO
                    : LameEncoder.CHANNEL_MODE_JOINT_STEREO, LameEncoder.QUALITY_MIDDLE, false);
            return 0;
        } catch (RuntimeException e) {
            encoder = null;
            return -1;
        }
    }

    public int buffer(short[] left, short[] right, int samples, byte[] mp3) {
        if (encoder == null) {
            return -1;
        }
        byte[] pcm = new byte[samples * 2];
        for (int i = 0; i < samples; i++) {
            pcm[2 * i] = (byte) left[i];
            pcm[2 * i + 1] = (byte) (left[i] >> 8);
        }
        byte[] out = new byte[Math.max(encoder.getMP3BufferSize(), samples * 2 + 7200)];
        int written = 0;
        int step = encoder.getPCMBufferSize();
        for (int offset = 0; offset < pcm.length; offset += step) {
            int length = Math.min(step, pcm.length - offset);
            int encoded = encoder.encodeBuffer(pcm, offset, length, out);
            if (encoded < 0) {
                return encoded;
            }
            if (written + encoded > mp3.length) {
                return -1;
            }
            System.arraycopy(out, 0, mp3, written, encoded);
            written += encoded;
        }
        return written;
    }

    public int flush(byte[] mp3) {
        if (encoder == null) {
            return -1;
        }
        byte[] out = new byte[Math.max(encoder.getMP3BufferSize(), 7200)];
        int encoded = encoder.encodeFinish(out);
        if (encoded > mp3.length) {
            return -1;
        }
        if (encoded > 0) {
            System.arraycopy(out, 0, mp3, 0, encoded);
        }
        return encoded;
    }

    public int close() {
        if (encoder != null) {
            encoder.close();
            encoder = null;
        }
        return 0;
    }
}
