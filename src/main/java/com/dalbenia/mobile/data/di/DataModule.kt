/*
 * Registers the data layer's Koin definitions: token storage, AuthManager and every repository
 * implementation, each as a single instance exposed under its domain interface. Callers ask for
 * the interfaces, and Koin builds each instance on first request, filling constructor parameters
 * from the graph. One AuthManager instance is shared between its own type and SessionInvalidator.
 */
package com.dalbenia.mobile.data.di

import com.dalbenia.mobile.data.auth.AuthManager
import com.dalbenia.mobile.data.auth.TokenStorageImpl
import com.dalbenia.mobile.data.repository.AssistantRepositoryImpl
import com.dalbenia.mobile.data.repository.AuthRepositoryImpl
import com.dalbenia.mobile.data.repository.CatalogRepositoryImpl
import com.dalbenia.mobile.data.repository.EventsRepositoryImpl
import com.dalbenia.mobile.data.repository.GamePreferencesImpl
import com.dalbenia.mobile.data.repository.GamificationRepositoryImpl
import com.dalbenia.mobile.data.repository.NetworkingRepositoryImpl
import com.dalbenia.mobile.data.repository.OnboardingRepositoryImpl
import com.dalbenia.mobile.data.repository.SummitRepositoryImpl
import com.dalbenia.mobile.domain.auth.SessionInvalidator
import com.dalbenia.mobile.domain.repository.AssistantRepository
import com.dalbenia.mobile.domain.repository.AuthRepository
import com.dalbenia.mobile.domain.repository.CatalogRepository
import com.dalbenia.mobile.domain.repository.EventsRepository
import com.dalbenia.mobile.domain.repository.GamePreferences
import com.dalbenia.mobile.domain.repository.GamificationRepository
import com.dalbenia.mobile.domain.repository.NetworkingRepository
import com.dalbenia.mobile.domain.repository.OnboardingRepository
import com.dalbenia.mobile.domain.repository.SummitRepository
import com.dalbenia.mobile.domain.repository.TokenStorage
import com.dalbenia.mobile.network.api.AttendeeTokenProvider
import com.dalbenia.mobile.network.plugin.BearerCacheCleaner
import org.koin.core.module.dsl.bind
import org.koin.core.module.dsl.singleOf
import org.koin.dsl.module

/**
 * Declaration order inside this block does not matter, since dependencies are resolved only when
 * an instance is first requested. A constructor parameter added to any Impl needs a matching
 * definition in the loaded modules, or resolution fails on first use.
 */
val dataModule = module {
    // TokenStorageImpl is registered under its own type and also bound to TokenStorage.
    singleOf(::TokenStorageImpl) { bind<TokenStorage>() }

    // BearerCacheCleaner is optional and may be absent from the graph.
    single { AuthManager(get<TokenStorage>(), get<AttendeeTokenProvider>(), getOrNull<BearerCacheCleaner>()) }
    // Exposes the AuthManager singleton as the SessionInvalidator.
    single<SessionInvalidator> { get<AuthManager>() }

    // Each bind adds the domain interface as a second type of the same single, so
    // get<AuthRepository>() and get<AuthRepositoryImpl>() return one object.
    singleOf(::AuthRepositoryImpl) { bind<AuthRepository>() }

    singleOf(::CatalogRepositoryImpl) { bind<CatalogRepository>() }

    singleOf(::OnboardingRepositoryImpl) { bind<OnboardingRepository>() }

    singleOf(::GamificationRepositoryImpl) { bind<GamificationRepository>() }

    singleOf(::GamePreferencesImpl) { bind<GamePreferences>() }

    singleOf(::EventsRepositoryImpl) { bind<EventsRepository>() }

    singleOf(::SummitRepositoryImpl) { bind<SummitRepository>() }

    singleOf(::AssistantRepositoryImpl) { bind<AssistantRepository>() }

    // Further repositories follow the same pattern: singleOf on the Impl constructor, bound to its
    // domain interface.
    singleOf(::NetworkingRepositoryImpl) { bind<NetworkingRepository>() }
}
