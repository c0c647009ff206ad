/*
 * Links a ProfessionalRole to lists of skill ids and cluster ids.
 */
package com.dalbenia.mobile.domain.repository

import com.dalbenia.mobile.domain.model.ProfessionalRole

data class RoleTargets(
    val role: ProfessionalRole,
    val skillIds: List<String>,
    val clusterIds: List<String>,
)
