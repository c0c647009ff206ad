package com.dalbenia.mobile.feature.home.assistant.state

/** Perfil de personalidad de voz, cada uno con su voz de Gemini. */
enum class VoiceProfile(
    val label: String,
    /** Nombre de voz en Gemini. */
    val geminiVoice: String,
) {
    /**
     * Default profile; VoiceSessionUi.voiceName also defaults to "Sulafat", so keep both in step.
     */
    Calida("Cálida", "Sulafat"),

    Amable("Amable", "Aoede"),

    Profesional("Profesional", "Charon"),

    Firme("Firme", "Orus"),
}
