/*
 * Lists the four states an access check can report to the screen.
 */
package com.dalbenia.mobile.feature.home

enum class AccessState {
    LOADING,
    GRANTED,
    DENIED,
    ERROR,
}
