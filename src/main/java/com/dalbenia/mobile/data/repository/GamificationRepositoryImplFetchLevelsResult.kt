/*
 * Fetches the level definitions and converts each into a LevelDef, keeping response order.
 */
package com.dalbenia.mobile.data.repository

import com.dalbenia.mobile.domain.model.LevelDef

suspend fun GamificationRepositoryImpl.fetchLevelsResult(): List<LevelDef> =
    api.levels().data.map { it.toDomain() }
