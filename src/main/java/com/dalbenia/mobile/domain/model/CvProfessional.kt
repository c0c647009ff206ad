/*
 * Immutable value holding role, fractional experience years, seniority and sector as one record.
 */
package com.dalbenia.mobile.domain.model

data class CvProfessional(
    val currentRole: String,
    val yearsOfExperience: Double,
    val seniorityLevel: String,
    val sector: String
)
