/*
 * Exposes the HttpClientFactory object as a property for callers to reach.
 */
package com.dalbenia.mobile.network.di

import com.dalbenia.mobile.network.HttpClientFactory

object NetworkBootstrap {
    val factory: HttpClientFactory = HttpClientFactory
}
