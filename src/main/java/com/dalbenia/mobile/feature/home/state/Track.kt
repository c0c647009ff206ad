/*
 * Fixed set of three track kinds, ordered as declared.
 */
package com.dalbenia.mobile.feature.home.state

enum class Track { Keynote, Taller, Panel }
