/*
 * Describes one tool by name, slug and level, each a plain String.
 */
package com.dalbenia.mobile.domain.model

data class CvTool(
    val name: String,
    val slug: String,
    val level: String
)
