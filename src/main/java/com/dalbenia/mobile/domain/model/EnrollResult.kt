/*
 * Pairs an Int registered count with a Boolean changed flag.
 */
package com.dalbenia.mobile.domain.model

data class EnrollResult(val registered: Int, val changed: Boolean)
