// Stand-in backend (see StubServer.kt): the events API (camelCase bodies, no envelope, flat errors),
// served under /events-api/: the event, its companion data with generated images, attendee access,
// check-in at the entrance, and networking.
package com.dalbenia.stubs

import io.ktor.http.ContentType
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respondBytes
import io.ktor.server.routing.Route
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.put
import io.ktor.server.routing.route
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.awt.BasicStroke
import java.awt.Color
import java.awt.Font
import java.awt.RenderingHints
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.time.Instant
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import javax.imageio.ImageIO
import kotlin.math.roundToInt
import kotlin.math.sqrt

class Events(private val stub: StubServer) {
    class Attendee {
        val answers = ConcurrentHashMap<String, List<String>>()
        @Volatile var profile: Body? = null
        val checkins = ConcurrentHashMap<String, Instant>() // by day
    }

    private val ev = stub.seed["event"]!!.jsonObject
    val tenant = ev.s("tenant")
    val slug = ev.s("slug")
    private val net = ev["networking"]!!.jsonObject
    private val attendees = ConcurrentHashMap<String, Attendee>()
    private val passes = ConcurrentHashMap<String, String>() // QR pass → user id
    private val enrolled = ConcurrentHashMap<String, MutableSet<String>>() // networking session → user ids

    fun of(u: User): Attendee = attendees.getOrPut(u.id) { Attendee() }
    fun pass(u: User): String = passes.entries.firstOrNull { it.value == u.id }?.key ?: ("DLB-" + secret(12)).also { passes[it] = u.id }

    private fun checkEvent(call: ApplicationCall) {
        if (call.parameters["tenant"] != tenant || call.parameters["slug"] != slug) fail(404, "EVENT_NOT_FOUND", "No existe ese evento")
    }

    /** The attendee of an events call: `Authorization: Bearer <summit/event-token>` for this event; else 401. */
    private fun attendee(call: ApplicationCall): User {
        checkEvent(call)
        val claims = call.request.headers["Authorization"]?.removePrefix("Bearer ")?.trim()?.let(stub.attendeeTokens::verify)
            ?.takeIf { it.s("tenant") == tenant && it.s("slug") == slug } ?: fail(401, "UNAUTHORIZED", "Token de asistente inválido o vencido")
        return stub.accounts.byId(claims.s("sub")) ?: fail(401, "UNAUTHORIZED", "Token de asistente inválido")
    }

    private fun media(call: ApplicationCall, kind: String, id: String) =
        "http://${call.request.headers["Host"]}${StubServer.EVENTS_PREFIX}/media/$kind/${fold(id).replace(Regex("[^a-z0-9]+"), "-")}.png"

    private fun today() = LocalDate.now()
    private fun dayLabel(day: String) = ev["days"].arr().firstOrNull { it.s("day") == day }?.s("label")
        ?: LocalDate.parse(day).format(DateTimeFormatter.ofPattern("EEEE d 'de' MMMM", Locale("es")))
    private fun moderator(u: User) = u.email in ev.list("moderators")
    private fun tag(u: User) = when { moderator(u) -> "Staff"; stub.learning.isVip(u) -> "VIP"; else -> "General" }

    private fun companion(call: ApplicationCall): JsonObject {
        val people = ev["people"].arr().map { p ->
            p + obj("photoUrl" to media(call, "person", p.s("name")), "organizationLogoUrl" to media(call, "org", p.s("organization")),
                "organizationLogoUrlResolved" to media(call, "org", p.s("organization")))
        }
        val zones = ev["venues"].arr().flatMap { it["zones"].arr() }
        val now = OffsetDateTime.now()
        return obj(
            "modules" to ev["modules"], "tracks" to ev["tracks"], "personGroups" to ev["personGroups"],
            "speakers" to people.filter { it.s("kind") == "speaker" }, "people" to people,
            "sessions" to ev["sessions"].arr().map { s ->
                s + obj("locationLabel" to zones.firstOrNull { it.s("id") == s.s("zoneId") }?.s("label"),
                    "isLive" to (now.isAfter(OffsetDateTime.parse(s.s("startsAt"))) && now.isBefore(OffsetDateTime.parse(s.s("endsAt")))),
                    "orgLogoUrl" to s.s("orgName").takeIf { it.isNotEmpty() }?.let { media(call, "org", it) },
                    "orgLogoUrlResolved" to s.s("orgName").takeIf { it.isNotEmpty() }?.let { media(call, "org", it) })
            },
            "venues" to ev["venues"].arr().map { it + obj("mapImageUrl" to media(call, "floorplan", it.s("id"))) },
            "sponsorTiers" to ev["sponsorTiers"],
            "sponsors" to ev["sponsors"].arr().map { it + obj("logoUrl" to media(call, "org", it.s("name"))) },
            "coverUrl" to media(call, "cover", slug), "logoUrl" to media(call, "org", ev.s("name")),
        )
    }

    /** A PNG drawn here: a venue's floor plan from its zones, else a solid badge with initials. */
    fun image(kind: String, id: String): ByteArray {
        System.setProperty("java.awt.headless", "true")
        val venue = ev["venues"].arr().firstOrNull { it.s("id") == id }
        val (w, h) = when { kind == "floorplan" -> 900 to 560; kind == "cover" -> 1200 to 600; else -> 256 to 256 }
        val img = BufferedImage(w, h, BufferedImage.TYPE_INT_RGB)
        val g = img.createGraphics()
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
        if (kind == "floorplan" && venue != null) {
            g.color = Color.WHITE; g.fillRect(0, 0, w, h)
            for (z in venue["zones"].arr()) {
                val p = z["position"]!!.jsonObject
                val (x, y, zw, zh) = listOf(p.n("x") * w, p.n("y") * h, p.n("w") * w, p.n("h") * h).map { it.roundToInt() }
                val c = Color.decode(z.s("color"))
                g.color = Color(c.red, c.green, c.blue, 70); g.fillRect(x, y, zw, zh)
                g.color = c; g.stroke = BasicStroke(4f); g.drawRect(x, y, zw, zh)
                g.color = Color(30, 30, 30); g.font = Font(Font.SANS_SERIF, Font.BOLD, 22); g.drawString(z.s("label"), x + 14, y + 34)
            }
        } else {
            val hue = (id.hashCode() and 0xffff) / 65535f
            g.color = Color.getHSBColor(hue, 0.55f, 0.55f); g.fillRect(0, 0, w, h)
            val initials = if (kind == "cover") id.uppercase() else id.split(Regex("[\\s-]+")).filter { it.isNotEmpty() }.take(2).joinToString("") { it.take(1).uppercase() }
            g.color = Color.WHITE; g.font = Font(Font.SANS_SERIF, Font.BOLD, if (kind == "cover") 72 else 96)
            val m = g.fontMetrics
            g.drawString(initials, (w - m.stringWidth(initials)) / 2, (h + m.ascent - m.descent) / 2)
        }
        g.dispose()
        return ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
    }

    /** Registered for the event: the seed's attendees and the moderators; others are denied access. */
    private fun registered(u: User) = moderator(u) || u.email in ev.list("attendees")

    private fun myAccess(u: User) = if (!registered(u)) obj("allowed" to false) else obj(
        "allowed" to true, "role" to if (moderator(u)) "moderator" else "attendee", "tier" to if (stub.learning.isVip(u)) "vip" else "libre",
        "tag" to tag(u), "pass" to pass(u),
        "entitlements" to obj("courseAccess" to (u.onboardingCompleted || stub.learning.isVip(u)), "summitQr" to true,
            "summitCertificate" to of(u).checkins.isNotEmpty(),
            "courseCertificate" to stub.learning.blocks.all { b -> b["modules"].arr().all { stub.learning.of(u).answers.containsKey(it.s("id")) } }),
        "attendances" to of(u).checkins.entries.sortedBy { it.key }.map { (day, at) -> obj("day" to day, "dayLabel" to dayLabel(day), "checkedInAt" to at.toString()) },
    )

    private fun checkin(staff: User, qr: String): JsonObject {
        if (!moderator(staff)) fail(403, "FORBIDDEN", "Solo el personal del evento registra ingresos")
        val day = today().toString()
        val u = passes[qr.trim()]?.let(stub.accounts::byId)
            ?: return obj("result" to "denied", "reason" to "QR no reconocido", "day" to day, "dayLabel" to dayLabel(day))
        val first = of(u).checkins.putIfAbsent(day, Instant.now())
        if (first == null) stub.rewards.grant(u, "event.checkin", day)
        return obj("result" to if (first == null) "admitted" else "already", "name" to u.fullName, "tag" to tag(u),
            "checkedInAt" to (first ?: of(u).checkins.getValue(day)).toString(), "day" to day, "dayLabel" to dayLabel(day))
    }

    // ---- networking ----

    private val questions = net["questions"].arr()
    private fun options(q: JsonObject) = q["options"].arr()

    /** Tag weights of a set of answers: the sum of the chosen options' weights. */
    private fun weights(answers: Map<String, List<String>>): Map<String, Double> = questions.flatMap { q ->
        options(q).filter { it.s("id") in answers[q.s("id")].orEmpty() }.flatMap { o -> o["weights"]!!.jsonObject.entries.map { it.key to it.value.jsonPrimitive.content.toDouble() } }
    }.groupBy({ it.first }, { it.second }).mapValues { it.value.sum() }

    private fun tags(u: User) = weights(of(u).answers).entries.filter { it.value > 0 }.sortedByDescending { it.value }.take(3).map { it.key }
    private fun discoverable(u: User) = of(u).profile?.bool("discoverable") != false

    private fun profile(u: User): JsonObject {
        val p = of(u).profile
        return obj("attendeeId" to u.id, "headline" to p?.str("headline").orEmpty(), "phoneCountryCode" to p?.str("phoneCountryCode").orEmpty(),
            "phoneNational" to p?.str("phoneNational").orEmpty(), "linkedinUrl" to p?.str("linkedinUrl").orEmpty(), "tags" to tags(u), "discoverable" to discoverable(u))
    }

    private fun submitTest(u: User, b: Body): JsonObject {
        val given = b.obj("answers").o.mapValues { (_, v) -> runCatching { v.jsonArray.map { it.jsonPrimitive.content } }.getOrElse { fail(422, "INVALID_ANSWERS", "Respuestas mal formadas") } }
        for ((qid, chosen) in given) {
            val q = questions.firstOrNull { it.s("id") == qid } ?: fail(422, "UNKNOWN_QUESTION", "No existe la pregunta $qid")
            val cfg = q["config"]!!.jsonObject
            if (chosen.any { id -> options(q).none { it.s("id") == id } }) fail(422, "UNKNOWN_OPTION", "Opción no válida en «${q.s("prompt")}»")
            val max = cfg.n("max").toInt().takeIf { it > 0 } ?: if (cfg.s("selectType") == "single") 1 else Int.MAX_VALUE
            if (chosen.size < cfg.n("min").toInt() || chosen.size > max) fail(422, "INVALID_SELECTION", "Revisa cuántas opciones eliges en «${q.s("prompt")}»")
        }
        questions.firstOrNull { it["config"]!!.jsonObject.n("min") > 0 && it.s("id") !in given }?.let { fail(422, "MISSING_ANSWER", "Responde «${it.s("prompt")}»") }
        of(u).answers.clear(); of(u).answers.putAll(given)
        return obj("tags" to tags(u))
    }

    private fun matches(call: ApplicationCall, u: User): List<JsonObject> {
        val mine = weights(of(u).answers)
        val myGoals = of(u).answers[net.s("goalQuestion")].orEmpty().toSet()
        val mySessions = enrolled.filterValues { u.id in it }.keys
        val label = { key: String -> net["tags"].arr().firstOrNull { it.s("key") == key }?.s("label") ?: key }
        return attendees.keys.filter { it != u.id }.mapNotNull(stub.accounts::byId)
            .filter { of(it).answers.isNotEmpty() && discoverable(it) }.map { o ->
                val theirs = weights(of(o).answers)
                val dot = mine.keys.sumOf { (mine[it] ?: 0.0) * (theirs[it] ?: 0.0) }
                val norm = sqrt(mine.values.sumOf { it * it }) * sqrt(theirs.values.sumOf { it * it })
                val interests = if (norm == 0.0) 0 else (70 * dot / norm).roundToInt()
                val goals = 10 * myGoals.intersect(of(o).answers[net.s("goalQuestion")].orEmpty().toSet()).size.coerceAtMost(2)
                val sessions = enrolled.filterValues { o.id in it }.keys.intersect(mySessions)
                val shared = tags(u).intersect(tags(o).toSet()).toList()
                val score = interests + goals + 10 * sessions.size.coerceAtMost(1)
                val reason = listOfNotNull(shared.takeIf { it.isNotEmpty() }?.joinToString(" y ", "Comparten interés en ") { label(it) },
                    sessions.size.takeIf { it > 0 }?.let { "van a $it ${if (it == 1) "sesión" else "sesiones"} en común" }).joinToString("; ")
                obj("attendeeId" to o.id, "name" to o.fullName, "avatarUrl" to media(call, "person", o.fullName), "headline" to of(o).profile?.str("headline"),
                    "phoneCountryCode" to of(o).profile?.str("phoneCountryCode"), "phoneNational" to of(o).profile?.str("phoneNational"),
                    "linkedinUrl" to of(o).profile?.str("linkedinUrl"), "tags" to tags(o), "sharedTags" to shared, "sharedInterests" to shared.map(label),
                    "sharedSessions" to sessions.size, "score" to score, "matchPercent" to score.coerceAtMost(100),
                    "breakdown" to obj("interests" to interests, "goals" to goals, "sessions" to 10 * sessions.size.coerceAtMost(1)), "reason" to reason)
            }.filter { it.n("score") > 0 }.sortedByDescending { it.n("score") }
    }

    private fun netSession(call: ApplicationCall) = net["sessions"].arr().firstOrNull { it.s("sessionId") == call.parameters["sessionId"] }
        ?: fail(404, "SESSION_NOT_FOUND", "No existe esa sesión")

    fun routes(r: Route) = with(r) {
        get("${StubServer.EVENTS_PREFIX}/media/{kind}/{id}.png") {
            call.respondBytes(image(call.parameters["kind"]!!, call.parameters["id"]!!), ContentType.Image.PNG)
        }
        route("${StubServer.EVENTS_PREFIX}/v1/public/{tenant}/events/{slug}") {
            get {
                checkEvent(call)
                call.bare(obj("event" to obj("name" to ev.s("name"), "eventDate" to ev.s("eventDate"), "eventLocation" to ev.s("eventLocation"), "socialMessage" to ev.s("socialMessage"))))
            }
            get("companion") { checkEvent(call); call.bare(companion(call)) }
            get("my-access") { call.bare(myAccess(attendee(call))) }
            post("checkin") { val staff = attendee(call); call.bare(checkin(staff, call.body().req("qrToken", "qrToken", "el QR"))) }
            get("networking/agenda") {
                val u = attendee(call)
                call.bare(obj("sessions" to net["sessions"].arr().map { s ->
                    val people = enrolled[s.s("sessionId")].orEmpty()
                    s + obj("registered" to people.size, "enrolled" to (u.id in people))
                }))
            }
            post("networking/sessions/{sessionId}/enroll") {
                val u = attendee(call)
                val s = netSession(call)
                val people = enrolled.getOrPut(s.s("sessionId")) { ConcurrentHashMap.newKeySet() }
                val changed = synchronized(people) {
                    if (u.id !in people && people.size >= s.n("capacity").toInt()) fail(409, "SESSION_FULL", "Sesión llena")
                    people.add(u.id)
                }
                call.bare(obj("registered" to people.size, "changed" to changed))
            }
            delete("networking/sessions/{sessionId}/enroll") {
                val u = attendee(call)
                val people = enrolled.getOrPut(netSession(call).s("sessionId")) { ConcurrentHashMap.newKeySet() }
                val changed = people.remove(u.id)
                call.bare(obj("registered" to people.size, "changed" to changed))
            }
            get("networking/profile") { call.bare(profile(attendee(call))) }
            put("networking/profile") {
                val u = attendee(call)
                val b = call.body()
                listOf("headline", "phoneCountryCode", "phoneNational", "linkedinUrl").forEach { if (b.str(it) == null) fail(422, "VALIDATION_ERROR", "Falta $it") }
                b.bool("discoverable") ?: fail(422, "VALIDATION_ERROR", "Falta discoverable")
                val url = b.str("linkedinUrl")!!.trim()
                if (url.isNotEmpty() && !Regex("https?://([a-z]+\\.)?linkedin\\.com/.+").matches(url)) fail(422, "INVALID_LINKEDIN", "El enlace de LinkedIn no es válido")
                if (!b.str("phoneNational")!!.all { it.isDigit() || it == ' ' }) fail(422, "INVALID_PHONE", "El teléfono solo lleva números")
                of(u).profile = b
                call.bare(profile(u))
            }
            get("networking/test") {
                val u = attendee(call)
                call.bare(obj("questions" to questions, "tags" to net["tags"], "answers" to of(u).answers.toMap()))
            }
            post("networking/test") { call.bare(submitTest(attendee(call), call.body())) }
            get("networking/match") { call.bare(obj("matches" to matches(call, attendee(call)))) }
            get("networking/ranking") {
                attendee(call)
                call.bare(obj("ranking" to net["sessions"].arr().map { s ->
                    obj("sessionId" to s.s("sessionId"), "title" to s.s("title"), "location" to s.s("location"), "registered" to enrolled[s.s("sessionId")].orEmpty().size)
                }.sortedByDescending { it.n("registered") }))
            }
        }
    }
}
