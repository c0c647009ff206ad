/*
 * The four states a cluster can be in, from Done to Locked.
 */
package com.dalbenia.mobile.feature.home.state

enum class ClusterStatus { Done, Active, Available, Locked }
