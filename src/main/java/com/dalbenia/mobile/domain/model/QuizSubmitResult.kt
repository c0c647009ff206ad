package com.dalbenia.mobile.domain.model

/** Progreso del curso tras enviar un quiz. */
data class QuizSubmitResult(
    val blockId: String,
    val progress: Int,
    val completedModules: Int,
    val totalModules: Int,
)
