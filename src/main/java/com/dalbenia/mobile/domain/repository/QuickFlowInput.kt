/*
 * Groups experience level, objective, specialty, identity, project types, tools and learning style
 * into one value.
 */
package com.dalbenia.mobile.domain.repository

data class QuickFlowInput(
    val experienceLevel: String,
    val objective: String,
    val specialty: String,
    val identity: String,
    val projectTypes: List<String>,
    val tools: List<String>,
    val learningStyle: String,
)
