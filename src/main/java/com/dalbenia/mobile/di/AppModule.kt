/*
 * Registers the app-wide Koin singletons: dispatchers, logging, clock, no-op crash and analytics
 * reporters, platform details, network monitoring, build-config string values and three HTTP
 * clients from HttpClientFactory. The main client is built from the NetworkConfig singleton, token
 * storage and PlatformInfo. The bearer cache cleaner and the session invalidator look up Koin only
 * when they are invoked. Base URLs go through resolveBaseUrl, which rewrites loopback hosts on
 * Android emulators and adds a trailing slash. sharedModules groups this module with the data,
 * database, network and feature modules.
 */
package com.dalbenia.mobile.di

import com.dalbenia.mobile.DalbeniaBuildConfig
import com.dalbenia.mobile.common.AnalyticsTracker
import com.dalbenia.mobile.common.AppClock
import com.dalbenia.mobile.common.AppDispatchers
import com.dalbenia.mobile.common.CrashReporter
import com.dalbenia.mobile.common.DefaultAppDispatchers
import com.dalbenia.mobile.common.KermitKmpLogger
import com.dalbenia.mobile.common.KmpLogger
import com.dalbenia.mobile.common.NetworkMonitor
import com.dalbenia.mobile.common.NoOpAnalyticsTracker
import com.dalbenia.mobile.common.NoOpCrashReporter
import com.dalbenia.mobile.common.PlatformAccessibility
import com.dalbenia.mobile.common.PlatformInfo
import com.dalbenia.mobile.common.PlatformNetworkMonitor
import com.dalbenia.mobile.common.SystemAppClock
import com.dalbenia.mobile.data.di.dataModule
import com.dalbenia.mobile.database.di.databaseModule
import com.dalbenia.mobile.domain.auth.SessionInvalidator
import com.dalbenia.mobile.domain.repository.TokenStorage
import com.dalbenia.mobile.feature.auth.di.authFeatureModule
import com.dalbenia.mobile.feature.home.di.homeFeatureModule
import com.dalbenia.mobile.feature.onboarding.di.onboardingFeatureModule
import com.dalbenia.mobile.network.EventsConfig
import com.dalbenia.mobile.network.HttpClientFactory
import com.dalbenia.mobile.network.NetworkConfig
import com.dalbenia.mobile.network.di.networkModule
import com.dalbenia.mobile.network.plugin.BearerCacheCleaner
import com.dalbenia.mobile.network.plugin.clearBearerTokenCache
import com.dalbenia.mobile.splash.SplashController
import io.ktor.client.HttpClient
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * Root Koin module for app-wide concerns.
 *
 * Provides dispatchers, clock, platform info, network configs,
 * logging, HTTP clients, network monitoring, and the app version
 * qualifier.
 */
val appModule =
    module {
        single<AppDispatchers> { DefaultAppDispatchers() }

        single<KmpLogger> { KermitKmpLogger() }

        single<AppClock> { SystemAppClock() }

        // NoOpCrashReporter and NoOpAnalyticsTracker are referenced as objects, so every injection
        // shares the one instance.
        single<CrashReporter> { NoOpCrashReporter }

        single<AnalyticsTracker> { NoOpAnalyticsTracker }

        single { PlatformInfo() }

        single<NetworkMonitor> { PlatformNetworkMonitor() }

        // These String bindings differ only by qualifier, so consumers must ask for them with the
        // same name.
        single(named("appVersion")) { DalbeniaBuildConfig.APP_VERSION }

        single(named("googleWebClientId")) { DalbeniaBuildConfig.GOOGLE_WEB_CLIENT_ID }

        single(named("maptilerKey")) { DalbeniaBuildConfig.MAPTILER_KEY }

        single {
            // The bare get() resolves PlatformInfo, the only type resolveBaseUrl accepts. The main
            // client's base URL therefore comes from this call.
            NetworkConfig(
                baseUrl = resolveBaseUrl(DalbeniaBuildConfig.API_BASE_URL, get()),
                enableLogging = DalbeniaBuildConfig.ENABLE_NETWORK_LOGGING,
            )
        }

        // Resolves the HttpClient from the root Koin scope only when the
        // bearer cache is cleared, not when the cleaner is created.
        single {
            // Each call to the cleaner clears the bearer cache on whichever HttpClient Koin holds
            // at that moment.
            BearerCacheCleaner {
                getKoin().get<HttpClient>().clearBearerTokenCache()
            }
        }

        single {
            // config = get() picks up the NetworkConfig singleton above. That singleton already
            // has the emulator rewrite and trailing slash applied.
            HttpClientFactory.create(
                engineFactory = get(),
                config = get(),
                tokenStorage = get<TokenStorage>(),
                platformInfo = get<PlatformInfo>(),
                logger = get<KmpLogger>(),
                // Lazy: resolve at session-expiry time rather than at
                // construction of the HttpClient.
                sessionInvalidator = { getKoin().get<SessionInvalidator>() },
            )
        }
        single {
            EventsConfig(
                tenant = DalbeniaBuildConfig.EVENTS_TENANT,
                slug = DalbeniaBuildConfig.EVENTS_SLUG,
            )
        }
        // A separate public client for the events API, without token storage.
        single(named("eventsClient")) {
            // Builds its own NetworkConfig inline rather than reusing the singleton, so this
            // client targets EVENTS_API_BASE_URL and decodes with eventsJson.
            HttpClientFactory.createPublic(
                engineFactory = get(),
                config =
                    NetworkConfig(
                        baseUrl =
                            resolveBaseUrl(
                                DalbeniaBuildConfig.EVENTS_API_BASE_URL,
                                get<PlatformInfo>(),
                            ),
                        enableLogging = DalbeniaBuildConfig.ENABLE_NETWORK_LOGGING,
                    ),
                json = HttpClientFactory.eventsJson,
                platformInfo = get<PlatformInfo>(),
                logger = get<KmpLogger>(),
            )
        }

        // Separate client for realtime connections.
        single(named("realtimeClient")) {
            // Only the engine factory is passed, so no NetworkConfig or resolveBaseUrl result
            // reaches this client.
            HttpClientFactory.createRealtime(engineFactory = get())
        }

        // Needs a PlatformAccessibility binding in the graph when the controller is first
        // requested.
        single {
            SplashController(
                appClock = get<AppClock>(),
                platformAccessibility = get<PlatformAccessibility>(),
            )
        }
    }

val sharedModules: List<Module> =
    listOf(
        appModule,
        networkModule,
        databaseModule,
        dataModule,
        authFeatureModule,
        onboardingFeatureModule,
        homeFeatureModule,
    )

private fun resolveBaseUrl(
    rawUrl: String,
    platformInfo: PlatformInfo,
): String {
    val adjusted =
        if (platformInfo.osName == "Android" && platformInfo.isEmulator()) {
            rawUrl
                .replace("//localhost", "//10.0.2.2")
                .replace("//127.0.0.1", "//10.0.2.2")
        } else {
            rawUrl
        }
    // A trailing slash makes relative request paths resolve under the base path instead of
    // replacing its last segment. An empty input becomes "/".
    return if (adjusted.endsWith("/")) adjusted else "$adjusted/"
}
