// Stand-in backend (see StubServer.kt): XP and coins, computed from each account's ledger.
package com.dalbenia.stubs

import io.ktor.server.application.ApplicationCall
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import java.time.Instant
import java.time.LocalDate
import java.time.YearMonth
import java.time.ZoneOffset
import java.time.format.TextStyle
import java.util.Locale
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

    private fun of(u: User) = ledger.filter { it.userId == u.id }
    private fun month(e: Entry) = YearMonth.from(e.at.atZone(ZoneOffset.UTC))
    fun totalXp(u: User) = of(u).sumOf { it.xp }.toLong()
    private fun seasonXp(u: User) = of(u).filter { month(it) == YearMonth.now(ZoneOffset.UTC) }.sumOf { it.xp }.toLong()
    private val levels = stub.seed["levels"].arr().sortedBy { it.n("xp_required") }
    fun levelOf(u: User) = levels.last { it.n("xp_required") <= totalXp(u) }
    private fun league(seasonXp: Long) = stub.seed["leagues"].arr().last { it.n("season_xp") <= seasonXp }.s("league")

    /** Days in a row with activity, ending today (current) and the longest such run. */
    private fun streaks(u: User): Pair<Int, Int> {
        val days = of(u).map { it.at.atZone(ZoneOffset.UTC).toLocalDate() }.toSortedSet()
        var longest = 0; var run = 0; var prev: LocalDate? = null
        for (d in days) { run = if (prev?.plusDays(1) == d) run + 1 else 1; longest = maxOf(longest, run); prev = d }
        val today = LocalDate.now(ZoneOffset.UTC)
        return (if (prev == today || prev == today.minusDays(1)) run else 0) to longest
    }

    private fun page(call: ApplicationCall, list: List<Any>): List<Any> {
        val limit = call.request.queryParameters["limit"]?.toIntOrNull()?.coerceIn(1, 100) ?: 20
        return list.drop(call.request.queryParameters["offset"]?.toIntOrNull()?.coerceAtLeast(0) ?: 0).take(limit)
    }

    private fun players() = stub.accounts.users.values.filter { it.verified }
    private fun name(u: User) = u.username ?: u.fullName

    fun routes(r: Route) = with(r) {
        val user = { call: ApplicationCall -> stub.accounts.user(call) }
        get("/gamification/me") {
            val u = user(call)
            val xp = totalXp(u)
            val level = levelOf(u)
            val next = levels.firstOrNull { it.n("xp_required") > xp }
            val span = (next?.n("xp_required") ?: level.n("xp_required")) - level.n("xp_required")
            val (current, longest) = streaks(u)
            call.ok(obj("level" to level.n("level").toInt(), "level_title" to level.s("title"), "next_level_title" to next?.s("title").orEmpty(),
                "total_xp" to xp, "xp_into_level" to xp - level.n("xp_required").toLong(), "xp_to_next_level" to ((next?.n("xp_required") ?: 0.0) - xp).toLong().coerceAtLeast(0),
                "level_progress" to if (span <= 0) 1.0 else (xp - level.n("xp_required")) / span, "prestige" to 0,
                "current_streak" to current, "longest_streak" to longest, "season_xp" to seasonXp(u), "league" to league(seasonXp(u))))
        }
        get("/gamification/rewards") { user(call); call.ok(stub.seed["reward_rules"]) }
        get("/gamification/levels") {
            user(call)
            call.ok(levels.mapIndexed { i, l ->
                obj("level" to l.n("level").toInt(), "xp_required" to l.n("xp_required").toLong(), "title" to l.s("title"),
                    "xp_to_next" to ((levels.getOrNull(i + 1)?.n("xp_required") ?: l.n("xp_required")) - l.n("xp_required")).toLong())
            })
        }
        get("/gamification/leaderboard") {
            user(call)
            call.ok(page(call, players().sortedByDescending(::totalXp).mapIndexed { i, p ->
                obj("rank" to i + 1, "user_id" to p.id, "display_name" to name(p), "level" to levelOf(p).n("level").toInt(), "prestige" to 0,
                    "total_xp" to totalXp(p), "league" to league(seasonXp(p)), "current_streak" to streaks(p).first)
            }))
        }
        get("/gamification/ledger") {
            val u = user(call)
            call.ok(page(call, of(u).reversed().map {
                obj("id" to it.id, "event_type" to it.eventType, "xp_delta" to it.xp, "multiplier" to 1.0, "created_at" to it.at.toString())
            }))
        }
        get("/gamification/seasons/current") {
            user(call)
            val m = YearMonth.now(ZoneOffset.UTC)
            call.ok(obj("id" to m.toString(), "name" to "Temporada " + m.month.getDisplayName(TextStyle.FULL, Locale("es")) + " ${m.year}",
                "ends_at" to m.plusMonths(1).atDay(1).atStartOfDay().toInstant(ZoneOffset.UTC).toString(), "active" to true))
        }
        get("/gamification/seasons/leaderboard") {
            user(call)
            call.ok(page(call, players().sortedByDescending(::seasonXp).mapIndexed { i, p ->
                obj("rank" to i + 1, "user_id" to p.id, "display_name" to name(p), "season_xp" to seasonXp(p), "league" to league(seasonXp(p)))
            }))
        }
        get("/wallet/me") { call.ok(obj("coin_balance" to of(user(call)).sumOf { it.coins }.toLong())) }
        get("/wallet/statement") {
            val u = user(call)
            call.ok(page(call, of(u).filter { it.coins != 0 }.reversed().map {
                obj("id" to it.id, "direction" to if (it.coins > 0) "credit" else "debit", "amount" to kotlin.math.abs(it.coins),
                    "type" to "reward", "reference" to it.eventType, "created_at" to it.at.toString())
            }))
        }
    }
}
