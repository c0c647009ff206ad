/*
 * Holds a single list of inferred skill entries as one value.
 */
package com.dalbenia.mobile.domain.model

data class CvSkills(
    val inferred: List<CvInferredSkill>
)
