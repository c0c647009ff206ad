/*
 * Plays audio bytes from a temporary cache file through one MediaPlayer at a time, suspending the
 * caller until the clip completes, errors, fails to start or is cancelled. Each play begins with
 * stop, so a new clip tears down the previous player and its position ticker, and every exit
 * resets the three state flows to false and zero.
 */
package com.dalbenia.mobile.feature.home.voice

import android.content.Context
import android.media.MediaPlayer
import java.io.File
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

/** Android: MediaPlayer playback of TTS bytes. Writes the bytes to a cache
 *  file, then plays it.
 *
 *  Exposes the real position to drive the waveform and read along with the voice:
 *  a coroutine polls `mp.currentPosition/duration` every 33 ms: the
 *  0..1 fraction [positionFraction] for the graph and the absolute second
 *  [positionSeconds] for word-by-word sync. */
class AndroidAudioPlayer(private val context: Context) : AudioPlayer {

    private var mp: MediaPlayer? = null
    private val _playing = MutableStateFlow(false)
    override val playing: StateFlow<Boolean> = _playing

    private val _pos = MutableStateFlow(0f)                  // 0..1 fraction
    override val positionFraction: StateFlow<Float> = _pos

    private val _sec = MutableStateFlow(0f)                  // absolute second
    override val positionSeconds: StateFlow<Float> = _sec

    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    private var tick: Job? = null

    override suspend fun play(bytes: ByteArray, mime: String) = suspendCancellableCoroutine { cont ->
        stop()
        val file = File.createTempFile("tts", ".mp3", context.cacheDir)
        file.writeBytes(bytes)

        // Shared end path for completion, error and start failure: it resumes only while the
        // continuation is still active, so a cancelled call is never resumed a second time.
        fun done() {
            tick?.cancel()
            _playing.value = false; _pos.value = 0f; _sec.value = 0f
            file.delete()
            if (cont.isActive) cont.resume(Unit)
        }

        val player = MediaPlayer()
        mp = player
        player.setOnCompletionListener { done() }
        player.setOnErrorListener { _, _, _ -> done(); true }
        cont.invokeOnCancellation { stop(); file.delete() }

        // Any exception from setDataSource, prepare or start is routed to done, so play returns
        // normally instead of throwing.
        runCatching {
            player.setDataSource(file.absolutePath)
            player.prepare()
            player.start()
            _playing.value = true
            // Reads mp afresh on each pass, so once stop nulls it the loop only sleeps until it is
            // cancelled. Example: a position of 1500 ms in a 6000 ms clip gives 1.5 seconds and a
            // fraction of 0.25, while a duration of zero leaves the fraction unchanged.
            tick = scope.launch {
                while (isActive) {
                    val p = mp
                    val dur = p?.duration ?: 0
                    if (p != null) {
                        _sec.value = (p.currentPosition / 1000f).coerceAtLeast(0f)
                        if (dur > 0) _pos.value = (p.currentPosition.toFloat() / dur).coerceIn(0f, 1f)
                    }
                    delay(33)
                }
            }
        }.onFailure { done() }
    }

    override fun stop() {
        tick?.cancel(); tick = null
        // MediaPlayer.stop throws in some player states, so it is wrapped and release still runs.
        mp?.run { runCatching { stop() }; release() }
        mp = null
        _playing.value = false; _pos.value = 0f; _sec.value = 0f
    }

    override fun release() {
        stop()
        scope.cancel()
    }
}
