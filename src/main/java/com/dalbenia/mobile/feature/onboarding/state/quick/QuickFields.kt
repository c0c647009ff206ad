/*
 * Seven string key constants, one for each quick-flow answer. As const val, each is inlined
 * wherever it is used.
 */
package com.dalbenia.mobile.feature.onboarding.state.quick

object QuickFields {
    const val IDENTITY = "identity"
    const val SPECIALTY = "specialty"
    const val TOOLS = "tools"
    const val OBJECTIVE = "objective"
    const val LEARNING_STYLE = "learningStyle"
    const val EXPERIENCE_LEVEL = "experienceLevel"
    const val PROJECT_TYPES = "projectTypes"
}
