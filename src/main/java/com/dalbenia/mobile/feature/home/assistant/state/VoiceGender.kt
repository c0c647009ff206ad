package com.dalbenia.mobile.feature.home.assistant.state

/** Voz de OpenAI asociada a cada género. */
enum class VoiceGender(val openAiVoice: String) {
    /**
     * Each value must match an OpenAI voice name exactly; renaming the entry leaves the voice
     * unchanged.
     */
    Female("nova"),
    Male("onyx"),
}
