/*
 * Immutable lesson content under one module: text, key points, materials and videos, with the
 * duration held in seconds.
 */
package com.dalbenia.mobile.domain.model

/**
 * When omitted, videoUrl defaults to null and locked defaults to false.
 */
data class LessonDetail(
    val id: String,
    val moduleId: String,
    val title: String,
    val mediaLabel: String,
    val durationSeconds: Int,
    val summary: String,
    val keyPoints: List<String>,
    val materials: List<LessonMaterial>,
    val videos: List<LessonVideo>,
    val videoUrl: String? = null,
    val locked: Boolean = false
)
