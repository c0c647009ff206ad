package com.dalbenia.mobile.feature.home.assistant.state

import com.dalbenia.mobile.domain.repository.VoiceStatus

/** Estado en vivo de la sesión de voz. */
data class VoiceSessionUi(
    val open: Boolean = false,
    val status: VoiceStatus = VoiceStatus.Idle,
    /** Perfil de voz usado para esta conversación (ver [VoiceProfile]). */
    val profile: VoiceProfile = VoiceProfile.Calida,
    val userTranscript: String = "",
    val aiTranscript: String = "",
    val amplitude: Float = 0f,
    val outputLevel: Float = 0f,
    val micMuted: Boolean = false,
    /** Nombre de la voz en uso. */
    val voiceName: String = "Sulafat",
    /** Idioma detectado; "auto" hasta detectar. */
    val langCode: String = "auto",
    /** Si el panel de información está abierto. */
    val infoOpen: Boolean = false,
    /** true cuando se acabó el tiempo del tier. */
    val infoExpired: Boolean = false,
    /** Segundos de voz restantes. */
    val remainingSecs: Int = 0,
    /** Segundos de voz del tier. */
    val budgetSecs: Int = 0,
    /** Nivel del tier; "libre" por defecto. */
    val tier: String = "libre",
    val error: String? = null,
)
