package com.dalbenia.mobile.designsystem.components.orb.internal

import androidx.compose.ui.graphics.Color

/**
 * Parámetros que recibe el shader `VOICE_ORB_SHADER`.
 *
 * [lightMode]: 1 = light (base clara + tinta de color) · 0 = dark (luz aditiva sobre negro).
 * [energy]: 0..1, cuánto habla el modelo (en light sube el color al hablar).
 */
internal data class VoiceOrbParams(
    val color1: Color,
    val color2: Color,
    val color3: Color,
    // --- Ondulación ---
    val strandCount: Float,
    val speed: Float,
    val amplitude: Float,
    val waviness: Float,
    // --- Forma / morfología de hebra ---
    val thickness: Float,
    val glow: Float,
    val taper: Float,
    val spread: Float,
    // --- Cuerpo / color ---
    val hueShift: Float,
    val intensity: Float,
    val opacity: Float,
    val scale: Float,
    // --- Saturación / efecto vidrio ---
    val saturation: Float,
    val refraction: Float,
    val dispersion: Float,
    // --- Forma y toggle ---
    val radius: Float,
    val lightMode: Float = 0f,
    val energy: Float = 0f,
)
