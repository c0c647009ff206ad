/*
 * Holds primary and secondary CvTool lists, plus mentioned tools as bare strings.
 */
package com.dalbenia.mobile.domain.model

data class CvTools(
    val primary: List<CvTool>,
    val secondary: List<CvTool>,
    val mentioned: List<String>
)
