/*
 * Captures microphone audio as 16 kHz mono 16-bit PCM on an IO coroutine, collecting the raw
 * samples in memory and publishing the loudness of each chunk. A session runs from start to either
 * stopToWav, which returns the samples behind a 44-byte WAV header, or cancel, which discards
 * them. Release also cancels the scope for good.
 */
package com.dalbenia.mobile.feature.home.voice

import android.annotation.SuppressLint
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.sqrt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Android recorder - PCM 16 kHz mono via [AudioRecord] + real amplitude.
 * Requires the `RECORD_AUDIO` permission.
 *
 * Produces WAV 16 kHz mono 16-bit and reports amplitude (RMS) for the waveform.
 */
class AndroidAudioRecorder : AudioRecorder {

    private var record: AudioRecord? = null
    private val pcm = ByteArrayOutputStream()
    private val _amp = MutableStateFlow(0f)
    override val amplitude: StateFlow<Float> = _amp

    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    private var job: Job? = null

    override suspend fun start(): Boolean {
        val minBuf = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL, ENCODING)
        // getMinBufferSize returns a negative error code for unsupported settings, so any
        // non-positive value aborts before a recorder is created.
        if (minBuf <= 0) return false
        // The buffer is at least 16000 bytes, which is 8000 samples or half a second of audio per
        // read.
        val bufSize = maxOf(minBuf, SAMPLE_RATE)

        @SuppressLint("MissingPermission")
        val rec = AudioRecord(
            MediaRecorder.AudioSource.MIC, SAMPLE_RATE, CHANNEL, ENCODING, bufSize,
        )
        // An AudioRecord that failed to initialize is released here and start reports false,
        // leaving record and pcm as they were.
        if (rec.state != AudioRecord.STATE_INITIALIZED) {
            rec.release()
            return false
        }
        record = rec
        pcm.reset()
        rec.startRecording()

        job = scope.launch {
            val buf = ByteArray(bufSize)
            while (isActive) {
                // read blocks until data arrives, and a zero or negative result (an error code) is
                // skipped.
                val n = rec.read(buf, 0, buf.size)
                if (n > 0) {
                    pcm.write(buf, 0, n)
                    _amp.value = rms(buf, n)
                }
            }
        }
        return true
    }

    override suspend fun stopToWav(): ByteArray {
        job?.cancel(); job = null
        record?.run { runCatching { stop() }; release() }
        record = null
        _amp.value = 0f
        val data = pcm.toByteArray()
        // Example: one second of audio is 32000 data bytes, which gives a 32044-byte array.
        return wavHeader(data.size) + data
    }

    override fun cancel() {
        job?.cancel(); job = null
        record?.run { runCatching { stop() }; release() }
        record = null
        pcm.reset()
        _amp.value = 0f
    }

    override fun release() {
        cancel()
        scope.cancel()
    }

    /** RMS of int16 PCM mapped to 0..1. */
    private fun rms(buf: ByteArray, n: Int): Float {
        var sum = 0.0
        var count = 0
        var i = 0
        // Assembles little-endian samples: the low byte is masked and the high byte keeps its
        // sign. Bytes 0x00, 0x80 give -32768, so a full-scale square wave maps to 1.0. A trailing
        // odd byte is ignored.
        while (i + 1 < n) {
            val s = ((buf[i].toInt() and 0xFF) or (buf[i + 1].toInt() shl 8)).toShort().toInt()
            sum += s.toDouble() * s
            count++
            i += 2
        }
        if (count == 0) return 0f
        val mean = sqrt(sum / count)
        // Normalized against int16 full scale.
        return (mean / 32768.0).toFloat().coerceIn(0f, 1f)
    }

    private fun wavHeader(dataLen: Int): ByteArray {
        // The RIFF size counts everything after its own 8-byte preamble, which is the 36 remaining
        // header bytes plus the data.
        val totalLen = dataLen + 36
        val byteRate = SAMPLE_RATE * 2 // mono, 16-bit
        val b = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
        b.put("RIFF".toByteArray()); b.putInt(totalLen); b.put("WAVE".toByteArray())
        b.put("fmt ".toByteArray()); b.putInt(16); b.putShort(1) // PCM
        b.putShort(1) // mono
        b.putInt(SAMPLE_RATE); b.putInt(byteRate); b.putShort(2); b.putShort(16)
        b.put("data".toByteArray()); b.putInt(dataLen)
        return b.array()
    }

    companion object {
        private const val SAMPLE_RATE = 16000
        private const val CHANNEL = AudioFormat.CHANNEL_IN_MONO
        private const val ENCODING = AudioFormat.ENCODING_PCM_16BIT
    }
}
