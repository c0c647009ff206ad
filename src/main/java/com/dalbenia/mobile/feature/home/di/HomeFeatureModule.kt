/*
 * Koin module that registers thirteen Home view models. viewModelOf takes each constructor
 * reference and builds the view model with its arguments resolved from the Koin graph, so every
 * parameter type needs a definition in a loaded module. koinViewModel() calls look view models up
 * from these registrations; one example is the default argument of PeopleRowContent.
 */
package com.dalbenia.mobile.feature.home.di

import com.dalbenia.mobile.feature.home.ConversationHistoryViewModel
import com.dalbenia.mobile.feature.home.EventosViewModel
import com.dalbenia.mobile.feature.home.HistoryViewModel
import com.dalbenia.mobile.feature.home.HomeViewModel
import com.dalbenia.mobile.feature.home.KnowledgeGraphViewModel
import com.dalbenia.mobile.feature.home.ProfileViewModel
import com.dalbenia.mobile.feature.home.RutaViewModel
import com.dalbenia.mobile.feature.home.assistant.AssistantViewModel
import com.dalbenia.mobile.feature.home.checkin.CheckinViewModel
import com.dalbenia.mobile.feature.home.networking.NetworkingAgendaViewModel
import com.dalbenia.mobile.feature.home.networking.NetworkingMatchViewModel
import com.dalbenia.mobile.feature.home.networking.NetworkingProfileViewModel
import com.dalbenia.mobile.feature.home.networking.NetworkingTestViewModel
import org.koin.core.module.dsl.viewModelOf
import org.koin.dsl.module

/** The Home tab view models; each later Home feature registers its own here. */
val homeFeatureModule = module {
    viewModelOf(::HomeViewModel)
    viewModelOf(::RutaViewModel)
    viewModelOf(::EventosViewModel)
    viewModelOf(::CheckinViewModel)
    viewModelOf(::AssistantViewModel)
    viewModelOf(::ConversationHistoryViewModel)
    viewModelOf(::KnowledgeGraphViewModel)
    viewModelOf(::ProfileViewModel)
    viewModelOf(::HistoryViewModel)
    viewModelOf(::NetworkingProfileViewModel)
    viewModelOf(::NetworkingTestViewModel)
    viewModelOf(::NetworkingMatchViewModel)
    viewModelOf(::NetworkingAgendaViewModel)
}
