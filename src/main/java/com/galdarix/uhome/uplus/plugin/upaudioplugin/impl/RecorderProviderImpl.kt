/*
 * Records microphone audio as 16-bit PCM through AudioRecord, encodes it with the LAME delegate
 * and writes the encoded bytes to a file. initAudioRecoder opens the file and builds the recorder
 * and encoder. startAudioRecoder then blocks its thread in a read, encode and write loop until the
 * recorder is stopped, and afterwards flushes the encoder and closes the file. The recorder,
 * stream and file live in mutable fields shared by these calls. So init has to come before start,
 * and stopAudioRecoder has to be called from another thread while start is looping.
 */
package com.galdarix.uhome.uplus.plugin.upaudioplugin.impl

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder

import com.galdarix.uhome.uplus.plugin.upaudioplugin.log.UpAudioPluginLog
import com.galdarix.uhome.uplus.plugin.upaudioplugin.provider.RecorderProvider

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.RandomAccessFile

class RecorderProviderImpl : RecorderProvider {

    companion object {
        private const val TAG = "RecorderProviderImpl"
    }

    /**
     * Created once with the provider and reused across recordings; releaseAudioRecoder closes it
     * but keeps the same instance.
     */
    private val mLame: LameNativeDelegate = LameNativeDelegate()
    private var mAudioRecord: AudioRecord? = null
    private var mFileOutputStream: FileOutputStream? = null
    private var mRandomAccessFile: RandomAccessFile? = null
    override var isRecording: Boolean = false

    override fun initAudioRecoder(audioFile: File?, samplingRate: Int, bitRate: Int, track: Int): Int {

        // Mode "rws" makes every write update content and metadata synchronously. The output
        // stream wraps this same descriptor, so both must be closed through closeAudioFile.
        mRandomAccessFile = RandomAccessFile(audioFile, "rws")
        mFileOutputStream = FileOutputStream(mRandomAccessFile!!.fd)

        //音轨
        val channelConfig: Int = if (track == 2) {
            // Only track == 2 gives stereo; any other value, including 0 or a negative number,
            // records mono.
            AudioFormat.CHANNEL_IN_STEREO
        } else {
            AudioFormat.CHANNEL_IN_MONO
        }
        //编码
        val audioFormat = AudioFormat.ENCODING_PCM_16BIT
        //最小缓冲区
        val minBufferSize = AudioRecord.getMinBufferSize(samplingRate, channelConfig, audioFormat)

        try {
            // The builder gets twice the platform minimum buffer size; for example, a minimum of
            // 3584 bytes gives 7168.
            mAudioRecord = AudioRecord.Builder()
                .setAudioSource(MediaRecorder.AudioSource.VOICE_COMMUNICATION)
                .setAudioFormat(
                    AudioFormat.Builder()
                        .setEncoding(audioFormat)
                        .setSampleRate(samplingRate)
                        .setChannelMask(channelConfig)
                        .build()
                )
                .setBufferSizeInBytes(minBufferSize * 2)
                .build()
        } catch (e: Exception) {
            // The file is closed before rethrowing so its descriptor is not left open, and the
            // caller still sees the original exception.
            closeAudioFile()
            throw e
        }

        // The encoder is set up with the rate and channel count read back from the built recorder;
        // its init result is returned to the caller; on a failure no recording closes the file.
        val result = mLame.init(mAudioRecord!!.sampleRate, mAudioRecord!!.channelCount)
        if (result != 0) closeAudioFile()
        return result
    }

    override fun startAudioRecoder() {

        // Each buffer holds one second of interleaved samples, sampleRate × channelCount; for
        // example, 44100 × 2 = 88200 shorts for stereo, and the same count of bytes for encoded
        // output.
        val audioBuffer = ShortArray(mAudioRecord!!.sampleRate * mAudioRecord!!.channelCount)
        val mp3Buffer = ByteArray(mAudioRecord!!.sampleRate * mAudioRecord!!.channelCount)

        mAudioRecord!!.startRecording()

        // The loop ends only when the state leaves RECORDING, that is after stopAudioRecoder or
        // the write-failure branch calls stop().
        while (mAudioRecord!!.recordingState == AudioRecord.RECORDSTATE_RECORDING) {

            // read returns the number of shorts filled or a negative error code. Only positive
            // counts are encoded, so errors and empty reads simply loop again.
            val sampleSize = mAudioRecord!!.read(audioBuffer, 0, audioBuffer.size)
            UpAudioPluginLog.logger().info("RecorderProviderImpl AudioRecord sample size: $sampleSize")
            if (sampleSize > 0) {
                // sampleSize limits encoding to the filled part of audioBuffer, and a positive
                // result is used as the count of bytes in mp3Buffer to write.
                val encodeSize = mLame.buffer(audioBuffer, audioBuffer, sampleSize, mp3Buffer)
                UpAudioPluginLog.logger().info("RecorderProviderImpl Lame sample size: $encodeSize")
                if (encodeSize > 0) {
                    try {
                        mFileOutputStream!!.write(mp3Buffer, 0, encodeSize)
                    } catch (e: IOException) {
                        UpAudioPluginLog.logger().error("RecorderProviderImplLame audio stream write failure.", e)
                        // Stopping the recorder ends the loop at its next check, so the flush and
                        // close below still run after a failed write.
                        mAudioRecord!!.stop()
                    }
                }
            }
        }

        // Called once after the loop, reusing mp3Buffer; its output is written the same way as
        // each chunk in the loop.
        val flushSize = mLame.flush(mp3Buffer)
        UpAudioPluginLog.logger().info("RecorderProviderImpl Lame flush size: $flushSize")
        if (flushSize > 0) {
            try {
                mFileOutputStream!!.write(mp3Buffer, 0, flushSize)
            } catch (e: IOException) {
                UpAudioPluginLog.logger().error("RecorderProviderImplLame audio stream write failure.", e)
            }
        }

        try {
            mFileOutputStream!!.flush()
        } catch (e: IOException) {
            UpAudioPluginLog.logger().error("RecorderProviderImpl Lame audio stream flush failure.", e)
        }

        // initAudioRecoder must run again before another startAudioRecoder.
        closeAudioFile()
    }

    /**
     * Does nothing when no recorder is built; the loop in startAudioRecoder sees the state change
     * and finishes and closes the file.
     */
    override fun stopAudioRecoder() {
        mAudioRecord?.stop()
    }

    /**
     * The fields are nulled only on a successful close.
     */
    private fun closeAudioFile() {
        // The stream is closed before the file, and each close has its own try, so a failure in
        // the first still lets the second run.
        try {
            mFileOutputStream?.close()
            mFileOutputStream = null
        } catch (e: IOException) {
            UpAudioPluginLog.logger().error("RecorderProviderImpl Lame audio stream close failure.", e)
        }

        try {
            mRandomAccessFile?.close()
            mRandomAccessFile = null
        } catch (e: IOException) {
            UpAudioPluginLog.logger().error("RecorderProviderImpl Audio 'RandomAccessFile' close failure.", e)
        }
    }

    override fun releaseAudioRecoder() {
        try {
            // Recorder release and encoder close share one try, so if release() throws, the
            // encoder close is skipped. closeAudioFile runs after the try in either case.
            mAudioRecord?.release()
            mAudioRecord = null

            val res = mLame.close()
            UpAudioPluginLog.logger().info("RecorderProviderImpl releaseAudioRecoder Lame close result: $res")
        } catch (e: Exception) {
            UpAudioPluginLog.logger().error("RecorderProviderImplreleaseAudioRecoder error = $e")
        }
        closeAudioFile()


    }
}
