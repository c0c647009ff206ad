/*
 * Draws the animated voice orb, choosing a renderer by OS level. Below Android 13, a GL texture
 * view is hosted through AndroidView; from 13 on, an AGSL runtime shader paints the box. Both
 * paths take the same time, reveal and params values, so callers animate the orb by recomposing
 * with a new timeSeconds.
 */
package com.dalbenia.mobile.designsystem.components.orb.internal

import android.graphics.RuntimeShader
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.ShaderBrush
import androidx.compose.ui.viewinterop.AndroidView

@Composable
internal fun VoiceOrbShaderBox(
    timeSeconds: Float,
    reveal: Float,
    params: VoiceOrbParams,
    modifier: Modifier,
) {
    // RuntimeShader exists only from API 33 (TIRAMISU), so older devices must take the GL path.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
        // The factory builds the view once, and update runs after each recomposition to push the
        // latest time, reveal and params into it.
        AndroidView(
            factory = { VoiceOrbGlTextureView(it) },
            modifier = modifier.fillMaxSize(),
            update = { it.update(timeSeconds, reveal, params) },
        )
    } else {
        VoiceOrbShaderBoxApi33(timeSeconds, reveal, params, modifier)
    }
}

@RequiresApi(Build.VERSION_CODES.TIRAMISU)
@Composable
private fun VoiceOrbShaderBoxApi33(
    timeSeconds: Float,
    reveal: Float,
    params: VoiceOrbParams,
    modifier: Modifier,
) {
    // Remembered so the shader source is compiled once, not on every recomposition or frame.
    val shader = remember { RuntimeShader(VOICE_ORB_SHADER) }
    // Keyed on shader so the brush always wraps the same instance whose uniforms are set below.
    val brush = remember(shader) { ShaderBrush(shader) }

    Box(
        modifier = modifier.fillMaxSize().drawBehind {
            // Uniform names match those declared in VOICE_ORB_SHADER.
            shader.setFloatUniform("iResolution", size.width, size.height)
            // Uniforms are set on every draw, and each recomposition supplies a fresh lambda
            // carrying the new timeSeconds and params.
            shader.setFloatUniform("iTime", timeSeconds)
            shader.setFloatUniform("uReveal", reveal)
            shader.setFloatUniform("uAmplitude", params.amplitude)
            // Only the RGB channels are sent and each color's alpha is dropped, so transparency
            // comes solely from uOpacity.
            shader.setFloatUniform("uColor1", params.color1.red, params.color1.green, params.color1.blue)
            shader.setFloatUniform("uColor2", params.color2.red, params.color2.green, params.color2.blue)
            shader.setFloatUniform("uColor3", params.color3.red, params.color3.green, params.color3.blue)
            shader.setFloatUniform("uStrandCount", params.strandCount)
            shader.setFloatUniform("uSpeed", params.speed)
            shader.setFloatUniform("uWaviness", params.waviness)
            shader.setFloatUniform("uThickness", params.thickness)
            shader.setFloatUniform("uGlow", params.glow)
            shader.setFloatUniform("uTaper", params.taper)
            shader.setFloatUniform("uSpread", params.spread)
            shader.setFloatUniform("uHueShift", params.hueShift)
            shader.setFloatUniform("uIntensity", params.intensity)
            shader.setFloatUniform("uOpacity", params.opacity)
            shader.setFloatUniform("uScale", params.scale)
            shader.setFloatUniform("uSaturation", params.saturation)
            shader.setFloatUniform("uRefraction", params.refraction)
            shader.setFloatUniform("uDispersion", params.dispersion)
            shader.setFloatUniform("uRadius", params.radius)
            shader.setFloatUniform("uLightMode", params.lightMode)
            shader.setFloatUniform("uEnergy", params.energy)
            // Fills the whole box with the shader, and only after every uniform for this frame has
            // been set.
            drawRect(brush = brush)
        },
    )
}
