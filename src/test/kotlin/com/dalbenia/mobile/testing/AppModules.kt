package com.dalbenia.mobile.testing

import com.dalbenia.mobile.di.androidPlatformModule
import com.dalbenia.mobile.di.sharedModules
import com.dalbenia.mobile.network.EventsConfig
import com.dalbenia.mobile.network.HttpClientFactory
import com.dalbenia.mobile.network.NetworkConfig
import com.dalbenia.stubs.StubServer
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * The modules `DalbeniaApplication` starts, with the two base URLs pointed at [stub]: the app reads them
 * once a JVM from `DalbeniaBuildConfig`, and a test class here may run its own stand-in.
 */
fun appModulesAt(stub: StubServer, vararg extra: Module): List<Module> =
    listOf(androidPlatformModule) + sharedModules + module {
        single { NetworkConfig(baseUrl = stub.baseUrl) }
        single { EventsConfig(tenant = stub.events.tenant, slug = stub.events.slug) }
        single(named("eventsClient")) {
            HttpClientFactory.createPublic(get(), NetworkConfig(baseUrl = stub.eventsBaseUrl), HttpClientFactory.eventsJson, get(), get())
        }
    } + extra
