/*
 * Connectivity states emitted by NetworkMonitor.state, including Losing and Lost.
 */
package com.dalbenia.mobile.common

enum class NetworkState { Available, Unavailable, Losing, Lost }
