/*
 * Hosts a TextureView in Compose. When the view's surface texture becomes available, a MediaPlayer
 * is created on it to play the cached file, and player and surface are both released when the
 * texture is destroyed. Compose draws the multiply tint over the view's pixels.
 */
package com.dalbenia.mobile.designsystem.components.orb

import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.view.Surface
import android.view.TextureView
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.viewinterop.AndroidView
import java.io.File

/**
 * Android player for [OrbVideo]: plays [bytes] muted and looping on a TextureView, with each
 * frame multiplied by [multiplyColor] (white parts of the video take that colour).
 */
@Composable
internal fun OrbVideoSurface(bytes: ByteArray, multiplyColor: Color, modifier: Modifier) {
    AndroidView(
        factory = { context ->
            // MediaPlayer reads from a file, so the bytes are written to the cache once per view.
            val file = File(context.cacheDir, "orbe.mp4").apply { writeBytes(bytes) }
            TextureView(context).apply {
                surfaceTextureListener = object : TextureView.SurfaceTextureListener {
                    // Player and surface exist only between the texture's available and destroyed
                    // callbacks and are null outside that span.
                    private var player: MediaPlayer? = null
                    private var surface: Surface? = null

                    override fun onSurfaceTextureAvailable(texture: SurfaceTexture, width: Int, height: Int) {
                        player = MediaPlayer().apply {
                            setDataSource(file.path)
                            setSurface(Surface(texture).also { surface = it })
                            isLooping = true
                            setVolume(0f, 0f)
                            // Playback starts only once asynchronous preparation finishes, so
                            // reading the file does not hold up the main thread.
                            setOnPreparedListener { it.start() }
                            prepareAsync()
                        }
                    }

                    override fun onSurfaceTextureDestroyed(texture: SurfaceTexture): Boolean {
                        player?.release()
                        player = null
                        surface?.release()
                        surface = null
                        // Returning true lets the TextureView free the texture, since the player
                        // and surface using it were just released.
                        return true
                    }

                    override fun onSurfaceTextureSizeChanged(texture: SurfaceTexture, width: Int, height: Int) = Unit

                    override fun onSurfaceTextureUpdated(texture: SurfaceTexture) = Unit
                }
            }
        },
        modifier = modifier.drawWithContent {
            drawContent()
            // Multiply keeps dark pixels dark and tints light ones: under a red multiplyColor a
            // white pixel turns red and a black one stays black.
            drawRect(multiplyColor, blendMode = BlendMode.Multiply)
        },
    )
}
