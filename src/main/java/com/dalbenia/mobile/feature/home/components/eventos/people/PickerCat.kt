/*
 * An enum with two categories for a people picker, private to this file.
 */
package com.dalbenia.mobile.feature.home.components.eventos.people

private enum class PickerCat { COUNTRY, ORG }
