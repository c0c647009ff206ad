/*
 * One home-feed activity entry with a kind and a new flag.
 */
package com.dalbenia.mobile.feature.home.state

data class ActivityItem(val id: String, val date: String, val title: String, val isNew: Boolean, val kind: ActivityKind)
