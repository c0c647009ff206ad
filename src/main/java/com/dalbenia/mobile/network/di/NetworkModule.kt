/*
 * Registers the network-layer clients as Koin singletons, each built on first request. Most APIs
 * take one dependency resolved by type, while the voice session and the events-side APIs ask for
 * the named HTTP clients "realtimeClient" and "eventsClient". EventsAccessApi and NetworkingApi
 * get token and reset callbacks that look up the shared AttendeeTokenProvider at call time.
 */
package com.dalbenia.mobile.network.di

import com.dalbenia.mobile.domain.repository.RealtimeVoiceClient
import com.dalbenia.mobile.network.GeminiLiveSession
import com.dalbenia.mobile.network.api.AssistantApi
import com.dalbenia.mobile.network.api.AttendeeTokenProvider
import com.dalbenia.mobile.network.api.AuthApi
import com.dalbenia.mobile.network.api.CatalogApi
import com.dalbenia.mobile.network.api.CvEngineApi
import com.dalbenia.mobile.network.api.EventsAccessApi
import com.dalbenia.mobile.network.api.EventsApi
import com.dalbenia.mobile.network.api.GamificationApi
import com.dalbenia.mobile.network.api.NetworkingApi
import com.dalbenia.mobile.network.api.OnboardingApi
import com.dalbenia.mobile.network.api.SummitApi
import com.dalbenia.mobile.network.api.WalletApi

import org.koin.core.qualifier.named
import org.koin.dsl.module

val networkModule = module {
    single { AuthApi(get()) }
    single { CatalogApi(get()) }
    single { CvEngineApi(get()) }
    single { OnboardingApi(get()) }
    single { GamificationApi(get()) }
    single { WalletApi(get()) }
    single { SummitApi(get()) }
    single { AssistantApi(get()) }
    // Bound under the RealtimeVoiceClient interface, so consumers must request that type rather
    // than GeminiLiveSession.
    single<RealtimeVoiceClient> {
        GeminiLiveSession(
            client = get(named("realtimeClient")),
            networkConfig = get(),
            logger = get(),
        )
    }
    single { AttendeeTokenProvider(summit = get(), clock = get(), logger = get()) }
    single {
        // Uses the same named "eventsClient" as the two APIs below, but is given no token
        // callbacks.
        EventsApi(client = get(named("eventsClient")), cfg = get())
    }
    // The token provider is resolved on each call rather than captured at creation.
    single {
        // Both callbacks reach the same provider singleton, so a reset here also affects
        // NetworkingApi's token.
        EventsAccessApi(
            client = get(named("eventsClient")),
            cfg = get(),
            tokenProvider = { get<AttendeeTokenProvider>().token() },
            resetToken = { get<AttendeeTokenProvider>().reset() },
        )
    }
    single {
        NetworkingApi(
            client = get(named("eventsClient")),
            cfg = get(),
            tokenProvider = { get<AttendeeTokenProvider>().token() },
            resetToken = { get<AttendeeTokenProvider>().reset() },
        )
    }
}
