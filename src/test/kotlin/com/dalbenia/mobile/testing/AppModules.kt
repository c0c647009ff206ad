package com.dalbenia.mobile.testing

import com.dalbenia.mobile.common.AppResult
import com.dalbenia.mobile.di.androidPlatformModule
import com.dalbenia.mobile.di.sharedModules
import com.dalbenia.mobile.network.EventsConfig
import com.dalbenia.mobile.network.HttpClientFactory
import com.dalbenia.mobile.network.NetworkConfig
import com.dalbenia.mobile.domain.repository.AuthRepository
import com.dalbenia.mobile.domain.repository.AuthSession
import com.dalbenia.mobile.domain.repository.RegisterInput
import com.dalbenia.stubs.StubServer
import kotlinx.coroutines.runBlocking
import org.koin.core.Koin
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

/** Signs [email] up through the app's own auth (the code from [stub]'s outbox): the app is then signed in as them. */
fun Koin.signUp(stub: StubServer, email: String, first: String = "Ana", last: String = "Quispe"): AuthSession = runBlocking {
    val auth = get<AuthRepository>()
    val registered = auth.register(RegisterInput(email, "clave-segura-1", first, last)) as AppResult.Success
    (auth.verifyEmail(registered.data.verificationId!!, stub.outbox.lastCodeFor(email)!!) as AppResult.Success).data
}
