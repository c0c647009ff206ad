// Stand-in backend (see StubServer.kt): XP and coins, computed from each account's ledger.
package com.dalbenia.stubs

import io.ktor.server.routing.Route
import java.time.Instant
import java.util.concurrent.CopyOnWriteArrayList

class Rewards(private val stub: StubServer) {
    class Entry(val id: String, val userId: String, val eventType: String, val xp: Int, val coins: Int, val reference: String, val at: Instant)

    val ledger = CopyOnWriteArrayList<Entry>()

    /** Books the reward rule of [eventType] (seed `reward_rules`) once per user and reference. */
    fun grant(u: User, eventType: String, reference: String = eventType): Entry? {
        val rule = stub.seed["reward_rules"].arr().firstOrNull { it.s("event_type") == eventType && it.s("active") != "false" } ?: return null
        if (ledger.any { it.userId == u.id && it.eventType == eventType && it.reference == reference }) return null
        return Entry(newId(), u.id, eventType, rule.n("xp").toInt(), rule.n("coins").toInt(), reference, Instant.now()).also { ledger += it }
    }

    fun routes(r: Route) = Unit
}
