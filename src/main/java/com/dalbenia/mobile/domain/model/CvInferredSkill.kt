/*
 * A skill name with a nullable slug, a confidence value and a reason.
 */
package com.dalbenia.mobile.domain.model

data class CvInferredSkill(
    val name: String,
    val slug: String?,
    val confidence: Double,
    val reason: String
)
