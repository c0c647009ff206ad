/*
 * Fills a box with a multi-layer conic-gradient orb drawn by an AGSL runtime shader, and on
 * devices below API 33 leaves the box empty. OrbBodyShaderBox checks the SDK level and hands off
 * to the API 33 composable, and runtimeShaderSupported repeats the same check for callers. The API
 * 33 composable keeps one shader and brush for the composition's lifetime. Before each fill it
 * writes the current size, angle, contrast and colors into that shader's uniforms. The shader
 * stacks six conic layers with fixed centers in 0..1 coordinates, each turning at a multiple of
 * iAngle, then applies a contrast pass in premultiplied space.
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ShaderBrush

@Composable
internal fun OrbBodyShaderBox(
    angle: Float,
    color1: Color,
    color2: Color,
    color3: Color,
    color4: Color,
    color5: Color,
    contrast: Float,
    modifier: Modifier,
) {
    // RuntimeShader needs API 33; older devices get an empty box.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
        // The caller's modifier still applies here, so layout is the same as on newer devices and
        // only the drawing is missing.
        Box(modifier = modifier)
        return
    }
    OrbBodyShaderBoxApi33(angle, color1, color2, color3, color4, color5, contrast, modifier)
}

/**
 * Uses the same threshold as OrbBodyShaderBox, so a false result means that composable would draw
 * nothing.
 */
internal fun runtimeShaderSupported(): Boolean =
    Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU

@RequiresApi(Build.VERSION_CODES.TIRAMISU)
@Composable
private fun OrbBodyShaderBoxApi33(
    angle: Float,
    color1: Color,
    color2: Color,
    color3: Color,
    color4: Color,
    color5: Color,
    contrast: Float,
    modifier: Modifier,
) {
    // Remembered without keys, so the AGSL source is compiled once per composition and the same
    // shader object is mutated on every draw.
    val shader = remember { RuntimeShader(ORB_BODY_AGSL) }
    // Keyed on the shader, so the brush is only rebuilt if a new shader instance appears.
    val brush = remember(shader) { ShaderBrush(shader) }
    Box(
        modifier = modifier
            .fillMaxSize()
            .drawBehind {
                // The shader divides fragCoord by this to get uv, so for a 200×100 box the pixel
                // (100, 50) becomes (0.5, 0.5). Because size is read at draw time, a resize is
                // picked up with no new shader.
                shader.setFloatUniform("iResolution", size.width, size.height)
                // Each layer scales this by its own factor and divides by TAU before fract. With
                // angle = π/2, the ×1 layer shifts t by 0.25, and the ×-3 layer shifts it by
                // -0.75, which fract wraps to 0.25.
                shader.setFloatUniform("iAngle", angle)
                // With 1.7, kBias is 0.35. An opaque channel at 0.5 stays at 0.5, and one at 0.8
                // gives 1.01, which is clamped to alpha 1.0.
                shader.setFloatUniform("iContrast", contrast)
                // Only red, green and blue are sent, as floats in 0..1, so the color's own alpha
                // is ignored and the layer alpha comes from the gradient gap alone.
                shader.setFloatUniform("iColor1", color1.red, color1.green, color1.blue)
                shader.setFloatUniform("iColor2", color2.red, color2.green, color2.blue)
                shader.setFloatUniform("iColor3", color3.red, color3.green, color3.blue)
                shader.setFloatUniform("iColor4", color4.red, color4.green, color4.blue)
                shader.setFloatUniform("iColor5", color5.red, color5.green, color5.blue)
                // Runs after all uniforms are set, so this frame's fill samples the shader with
                // this pass's values.
                drawRect(brush)
            },
    )
}

// AGSL source for the orb body: six conic-gradient layers composited source-over
// (origin top-left, gradients start at 3 o'clock and go clockwise), followed by a
// contrast pass driven by the `iContrast` uniform.
private const val ORB_BODY_AGSL = """uniform float2 iResolution;
uniform float iAngle;
uniform float iContrast;
uniform float3 iColor1;
uniform float3 iColor2;
uniform float3 iColor3;
uniform float3 iColor4;
uniform float3 iColor5;

const float PI = 3.14159265358979323846;
const float TAU = 6.28318530717958647692;

// One conic-gradient layer with a transparent gap. Returns premultiplied (rgb*a, a).
// CSS `conic-gradient(c, transparent X% Y%, c)` interpolates LINEARLY between stops.
// Using linear interpolation here (no smoothstep/pow softening) so the colors stay
// dense enough for `contrast(1.7)` below to push them into the vivid neon range that
// matches the web's appearance.
half4 conicLayer(float2 uv, float2 c, float startAngle, float3 color, float gs, float ge) {
    float2 dir = uv - c;
    // atan2 returns -π..π; map to 0..1 starting at 3 o'clock and going clockwise.
    float t = fract((atan(dir.y, dir.x) / TAU + 0.5) + startAngle / TAU);
    float a;
    if (t < gs) {
        a = 1.0 - (t / gs);
    } else if (t > ge) {
        a = (t - ge) / (1.0 - ge);
    } else {
        a = 0.0;
    }
    return half4(half3(color * a), half(a));
}

// Source-over compositing: src on top of dst.
half4 overComposite(half4 src, half4 dst) {
    float oneMinusA = 1.0 - src.a;
    return half4(
        src.rgb + dst.rgb * oneMinusA,
        src.a + dst.a * oneMinusA
    );
}

half4 main(float2 fragCoord) {
    float2 uv = fragCoord / iResolution;

    // CSS background-image stacks the FIRST image on top, so we render the LAST
    // layer first (bottommost) and composite upward.
    half4 acc = half4(0.0);

    // Layer 6 (bottommost on CSS = rendered first here): c3 at (0.85, 0.10), angle*-2
    acc = overComposite(conicLayer(uv, float2(0.85, 0.10), iAngle * -2.0, iColor3, 0.20, 0.80), acc);
    // Layer 5: c1 at (0.20, 0.80), angle*1
    acc = overComposite(conicLayer(uv, float2(0.20, 0.80), iAngle * 1.0, iColor1, 0.10, 0.90), acc);
    // Layer 4: c2 at (0.15, 0.05), angle*2
    acc = overComposite(conicLayer(uv, float2(0.15, 0.05), iAngle * 2.0, iColor2, 0.10, 0.90), acc);
    // Layer 3: c1 at (0.80, 0.20), angle*-3
    acc = overComposite(conicLayer(uv, float2(0.80, 0.20), iAngle * -3.0, iColor1, 0.40, 0.60), acc);
    // Layer 2: c2 at (0.45, 0.75), angle*2
    acc = overComposite(conicLayer(uv, float2(0.45, 0.75), iAngle * 2.0, iColor2, 0.30, 0.60), acc);
    // Layer 1 (topmost on CSS = rendered last here): c3 at (0.25, 0.70), angle*2
    acc = overComposite(conicLayer(uv, float2(0.25, 0.70), iAngle * 2.0, iColor3, 0.20, 0.80), acc);

    // ── CSS `filter: contrast(c)` — applied in premultiplied alpha space.
    // For unpremul colors, `out = (in − 0.5) × c + 0.5`. For premul colors that
    // simplifies to `outRGB = c × inRGB − ((c − 1) / 2) × inA`, alpha unchanged.
    // The contrast is uniform-driven so the base pass can use 1.7 (matches CSS
    // `.siri-orb::before`) and the overlay pass can use 3.4 (matches `::after`'s
    // `backdrop-filter contrast(var(--contrast-amount) * 2)`).
    float kBias = (iContrast - 1.0) * 0.5;
    acc.rgb = clamp(iContrast * acc.rgb - kBias * acc.a, half3(0.0), half3(acc.a));

    return acc;
}"""
