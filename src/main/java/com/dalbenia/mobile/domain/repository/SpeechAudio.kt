package com.dalbenia.mobile.domain.repository

/**
 * Sortie audio de la voix : [audio] = bytes audio ; [words] = timings
 * mot-a-mot.
 */
data class SpeechAudio(
    @Suppress("ArrayInDataClass")
    val audio: ByteArray,
    val words: List<WordMark>,
) {
    // Egalite par identite ; le hash ne porte que sur le contenu de l'audio.
    override fun equals(other: Any?): Boolean = this === other

    /**
     * Two instances with identical audio bytes share a hash but never compare equal.
     */
    override fun hashCode(): Int = audio.contentHashCode()
}
