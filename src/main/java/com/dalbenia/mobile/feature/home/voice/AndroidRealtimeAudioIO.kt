/*
 * Streams microphone audio out and queued speech audio in for a live voice session. start() saves
 * the current audio mode, switches to communication mode with speaker routing, opens a 16 kHz
 * recorder and a 24 kHz streaming track, and launches two IO coroutines. The capture loop pushes
 * copies of each read into a bounded frame channel and updates the input level. The playback loop
 * drains the chunk queue that play() fills into the track. flush() empties that queue and resets
 * the track, while stop() cancels both loops, releases every audio object and restores the routing
 * and the mode that start() saved.
 */
package com.dalbenia.mobile.feature.home.voice

import android.annotation.SuppressLint
import android.content.Context
import android.media.AudioAttributes
import android.media.AudioDeviceInfo
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioRecord
import android.media.AudioTrack
import android.media.MediaRecorder
import android.media.audiofx.AcousticEchoCanceler
import android.media.audiofx.NoiseSuppressor
import android.os.Build
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlin.math.sqrt

/**
 * Continuous (streaming) audio I/O for the realtime voice session.
 *
 * - **Full‑duplex** in communication mode (MODE_IN_COMMUNICATION):
 *   capture uses [MediaRecorder.AudioSource.VOICE_COMMUNICATION] with the
 *   platform echo canceller and noise suppressor enabled when available, so
 *   the assistant's own playback is kept out of the mic and the user can
 *   interrupt it.
 * - Continuous capture emitted as PCM16 16 kHz mono frames.
 * - Streaming playback with a queue the player drains, so audio begins as soon
 *   as the first chunk arrives; [flush] drops everything queued.
 * - Reports a smoothed output amplitude.
 *
 * Output is 16‑bit mono PCM @ 24 kHz.
 */
internal class AndroidRealtimeAudioIO(private val context: Context) : RealtimeAudioIO {

    private var record: AudioRecord? = null
    private var track: AudioTrack? = null
    private var aec: AcousticEchoCanceler? = null
    private var ns: NoiseSuppressor? = null
    /**
     * Captured by start() and written back on the failure path or in stop().
     */
    private var prevMode = AudioManager.MODE_NORMAL

    /**
     * Volatile because setMuted runs on the caller's thread while the capture coroutine reads it
     * on an IO thread.
     */
    @Volatile private var muted = false
    /**
     * SupervisorJob keeps a failure in one loop from cancelling the other.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    private var captureJob: Job? = null
    private var playJob: Job? = null

    private val _amp = MutableStateFlow(0f)
    override val amplitude: StateFlow<Float> = _amp

    private val _outputAmp = MutableStateFlow(0f)
    override val outputAmplitude: StateFlow<Float> = _outputAmp

    /**
     * With DROP_OLDEST, trySend never fails. If the collector falls more than 32 frames behind,
     * the oldest frames are discarded.
     */
    private val framesCh = Channel<ByteArray>(32, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    override val frames: Flow<ByteArray> = framesCh.receiveAsFlow()

    /**
     * Unbounded, so trySend in play() always succeeds without suspending. The queue grows until
     * the playback loop drains it or flush() or stop() empties it.
     */
    private val playCh = Channel<ByteArray>(Channel.UNLIMITED)

    @SuppressLint("MissingPermission")
    override suspend fun start(): Boolean {
        val am = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        prevMode = am.mode
        am.mode = AudioManager.MODE_IN_COMMUNICATION
        routeToSpeaker(am, true)

        // The 3200-byte floor is 1600 samples, which is 100 ms of 16 kHz mono PCM16. This size is
        // also each read's length, so a frame never exceeds it.
        val recBuf = maxOf(
            AudioRecord.getMinBufferSize(
                16000,
                AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT,
            ),
            3200,
        )
        val rec = AudioRecord(
            MediaRecorder.AudioSource.VOICE_COMMUNICATION,
            16000,
            AudioFormat.CHANNEL_IN_MONO,
            AudioFormat.ENCODING_PCM_16BIT,
            recBuf,
        )
        // The effects and track are not created yet, so only the recorder, routing and mode are
        // undone.
        if (rec.state != AudioRecord.STATE_INITIALIZED) {
            rec.release()
            runCatching { routeToSpeaker(am, false) }
            runCatching { am.mode = prevMode }
            return false
        }
        record = rec
        if (AcousticEchoCanceler.isAvailable()) aec = AcousticEchoCanceler.create(rec.audioSessionId)?.apply { enabled = true }
        if (NoiseSuppressor.isAvailable()) ns = NoiseSuppressor.create(rec.audioSessionId)?.apply { enabled = true }

        val outMinBuf = AudioTrack.getMinBufferSize(
            24000,
            AudioFormat.CHANNEL_OUT_MONO,
            AudioFormat.ENCODING_PCM_16BIT,
        )
        // The 24000-byte floor is 12000 samples, which is 0.5 s at 24 kHz mono PCM16.
        val outBuf = maxOf(outMinBuf, 24000)
        track = AudioTrack(
            AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .build(),
            AudioFormat.Builder()
                .setSampleRate(24000)
                .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                .build(),
            outBuf,
            AudioTrack.MODE_STREAM,
            AudioManager.AUDIO_SESSION_ID_GENERATE,
        )
        track?.play()
        rec.startRecording()

        captureJob = scope.launch {
            val buf = ByteArray(recBuf)
            while (isActive) {
                // A blocking read: zero or a negative error code skips the frame.
                val n = rec.read(buf, 0, buf.size)
                // While muted, reads continue so the recorder stays drained, but the data is
                // discarded.
                if (n > 0 && !muted) {
                    // The frame is copied because buf is overwritten on the next read.
                    framesCh.trySend(buf.copyOf(n))
                    _amp.value = rms(buf, n)
                } else if (muted) {
                    _amp.value = 0f
                }
            }
        }
        playJob = scope.launch {
            for (chunk in playCh) {
                var offset = 0
                // If there is no track, the chunk is dropped.
                val t = track ?: continue
                while (offset < chunk.size) {
                    if (!isActive) break
                    val w = t.write(chunk, offset, chunk.size - offset)
                    // A zero or error result abandons the rest of this chunk.
                    if (w <= 0) break
                    offset += w
                }
            }
        }
        return true
    }

    override fun play(chunk: ByteArray) {
        val r = rms(chunk, chunk.size)
        // The level rises at once and decays gradually: from 0.5 with r = 0.1, it becomes 0.5*0.6
        // + 0.1*0.4 = 0.34.
        _outputAmp.value = if (r > _outputAmp.value) r else _outputAmp.value * 0.6f + r * 0.4f
        playCh.trySend(chunk)
    }

    override fun flush() {
        while (playCh.tryReceive().isSuccess) { /* drop queued audio */ }
        // Pause, flush and play discard audio already buffered inside the track. runCatching keeps
        // a state error from escaping.
        track?.runCatching { pause(); flush(); play() }
        _outputAmp.value = 0f
    }

    override fun setMuted(m: Boolean) {
        muted = m
        if (m) _amp.value = 0f
    }

    override fun stop() {
        captureJob?.cancel(); captureJob = null
        playJob?.cancel(); playJob = null
        // The channel is emptied but not closed, so a later start() can reuse it.
        while (playCh.tryReceive().isSuccess) { }

        aec?.release(); aec = null
        ns?.release(); ns = null
        // runCatching lets release() run even if stop() throws.
        record?.runCatching { stop() }; record?.release(); record = null
        track?.runCatching { stop() }; track?.release(); track = null
        _amp.value = 0f
        _outputAmp.value = 0f
        runCatching {
            val am = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            routeToSpeaker(am, false)
            am.mode = prevMode
        }
    }

    /** Route call audio to the loud speaker (on) or revert (off). */
    @SuppressLint("MissingPermission")
    private fun routeToSpeaker(am: AudioManager, on: Boolean) {
        // API 31 and later use the communication-device API, while older versions toggle the
        // speakerphone flag.
        if (Build.VERSION.SDK_INT >= 31) {
            if (on) {
                am.availableCommunicationDevices
                    .firstOrNull { it.type == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER }
                    ?.let { runCatching { am.setCommunicationDevice(it) } }
            } else {
                runCatching { am.clearCommunicationDevice() }
            }
        } else {
            @Suppress("DEPRECATION")
            am.isSpeakerphoneOn = on
        }
    }

    /** RMS of little‑endian 16‑bit PCM → 0..1 level. */
    private fun rms(buf: ByteArray, len: Int): Float {
        var sum = 0.0
        var count = 0
        var i = 0
        // Bytes are consumed in pairs, so an odd trailing byte is ignored.
        while (i + 1 < len) {
            val lo = buf[i].toInt() and 0xFF
            val hi = buf[i + 1].toInt()
            // For example, bytes 0x00 then 0x80 give 0x8000, which is -32768 as a Short.
            val s = ((hi shl 8) or lo).toShort().toDouble()
            sum += s * s
            count++
            i += 2
        }
        if (count == 0) return 0f
        // A constant sample of -32768 gives sqrt(32768²)/32768 = 1.0, and the coerce caps the
        // result at that range.
        val r = sqrt(sum / count) / 32768.0
        return r.toFloat().coerceIn(0f, 1f)
    }
}
