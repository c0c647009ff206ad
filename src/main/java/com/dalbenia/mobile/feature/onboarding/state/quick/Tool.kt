/*
 * Tool record of slug and name; the custom flag defaults to false.
 */
package com.dalbenia.mobile.feature.onboarding.state.quick

data class Tool(
    val slug: String,
    val name: String,
    val custom: Boolean = false,
)
