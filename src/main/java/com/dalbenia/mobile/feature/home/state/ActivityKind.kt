/*
 * The three categories an activity entry can belong to.
 */
package com.dalbenia.mobile.feature.home.state

enum class ActivityKind { Skill, Event, Capsule }
