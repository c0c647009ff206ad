/*
 * Builds the event screen's data from the network and serves it through the EventsRepository
 * interface, while also exposing the access and check-in calls. fetchEvent runs under a mutex,
 * returns a cached EventDetail while it is younger than 60 seconds, and otherwise fetches the
 * companion payload plus event metadata and maps them with map. map turns the DTOs into domain
 * days, tabs, speakers, person groups, sponsor tiers and venues, using small string and date
 * helpers for keys, labels and Spanish month and weekday names. fetchMyAccess and checkin skip the
 * cache. Each public call turns exceptions into AppResult.Failure, except cancellation, which is
 * rethrown.
 */
package com.dalbenia.mobile.data.repository

import com.dalbenia.mobile.common.AppClock
import com.dalbenia.mobile.common.AppResult
import com.dalbenia.mobile.domain.error.AppError
import com.dalbenia.mobile.domain.model.Attendance
import com.dalbenia.mobile.domain.model.CheckinOutcome
import com.dalbenia.mobile.domain.model.CheckinResult
import com.dalbenia.mobile.domain.model.Entitlements
import com.dalbenia.mobile.domain.model.EventAccess
import com.dalbenia.mobile.domain.model.EventDay
import com.dalbenia.mobile.domain.model.EventDetail
import com.dalbenia.mobile.domain.model.EventPersonGroup
import com.dalbenia.mobile.domain.model.EventSession
import com.dalbenia.mobile.domain.model.EventSpeaker
import com.dalbenia.mobile.domain.model.EventSpeakerRef
import com.dalbenia.mobile.domain.model.EventSponsor
import com.dalbenia.mobile.domain.model.EventSponsorGroup
import com.dalbenia.mobile.domain.model.EventTab
import com.dalbenia.mobile.domain.model.EventVenue
import com.dalbenia.mobile.domain.model.EventZone
import com.dalbenia.mobile.domain.model.PersonLink
import com.dalbenia.mobile.domain.repository.EventsRepository
import com.dalbenia.mobile.network.NetworkException
import com.dalbenia.mobile.network.api.EventsAccessApi
import com.dalbenia.mobile.network.api.EventsApi
import com.dalbenia.mobile.network.dto.CompanionDto
import com.dalbenia.mobile.network.dto.PersonGroupDto
import com.dalbenia.mobile.network.dto.SessionDto
import com.dalbenia.mobile.network.dto.SpeakerDto
import com.dalbenia.mobile.network.dto.TrackDto
import java.util.concurrent.CancellationException
import kotlin.time.DurationUnit
import kotlin.time.Instant
import kotlin.time.toDuration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.datetime.DatePeriod
import kotlinx.datetime.DayOfWeek
import kotlinx.datetime.LocalDate
import kotlinx.datetime.Month
import kotlinx.datetime.TimeZone
import kotlinx.datetime.daysUntil
import kotlinx.datetime.plus
import kotlinx.datetime.toLocalDateTime

/**
 * Implementación del EventsRepository: cachea [EventDetail] con TTL de 60 s.
 */
class EventsRepositoryImpl(
    private val api: EventsApi,
    private val accessApi: EventsAccessApi,
    private val clock: AppClock,
) : EventsRepository {

    /**
     * Serializes fetchEvent so concurrent callers never fetch at the same time; a caller that
     * waits behind a successful fetch then gets the cache hit.
     */
    private val eventMutex = Mutex()
    /**
     * Holds only the last successful result; failures never overwrite it.
     */
    private var cachedEvent: EventDetail? = null
    /**
     * Set together with cachedEvent; the cache counts as valid only when both are non-null.
     */
    private var eventCachedAt: Instant? = null
    private val eventTtl = 60.toDuration(DurationUnit.SECONDS)

    /**
     * Returns the cache while fresh, otherwise fetches and maps the event. Only success refreshes
     * the cache, so a failed call is retried on the next call.
     */
    override suspend fun fetchEvent(): AppResult<EventDetail, AppError> =
        eventMutex.withLock {
            val now = clock.now()
            // Strict less-than check: an entry stamped at t is served at t+59s but refetched at
            // t+60s.
            val cached = cachedEvent?.takeIf { eventCachedAt?.let { t -> now - t < eventTtl } == true }
            if (cached != null) return@withLock AppResult.Success(cached)
            val appResult: AppResult<EventDetail, AppError> = try {
                withContext(Dispatchers.Default) {
                    // A failure here aborts the fetch and falls into the catch blocks below.
                    val companion = api.getCompanion()
                    // Metadata is optional: any failure here is swallowed and title and date text
                    // become empty strings, while the companion data still loads.
                    val meta = runCatching { api.getEvent().event }.getOrNull()
                    map(companion, meta?.name.orEmpty(), meta?.eventDate.orEmpty())
                }.let { AppResult.Success(it) }
            } catch (e: NetworkException) {
                // NetworkException already carries a domain error, so it is passed through as is.
                AppResult.Failure(e.error)
            } catch (e: CancellationException) {
                // Cancellation must propagate so coroutine cancellation keeps working; the
                // Throwable catch below would otherwise swallow it.
                throw e
            } catch (e: Throwable) {
                // Falls back to the class name when there is no message, so the error always
                // carries some text.
                val msg = e.message ?: e::class.simpleName ?: "Unknown error"
                val cls = e::class.simpleName
                // Sorts other exceptions by name and message text. For example, a
                // SocketTimeoutException counts as Network through "Socket" even when its message
                // lacks "timeout". The "IO" match is case-sensitive.
                val isNetwork = msg.contains("timeout", ignoreCase = true) ||
                    msg.contains("network", ignoreCase = true) ||
                    msg.contains("connect", ignoreCase = true) ||
                    cls?.contains("Network", ignoreCase = true) == true ||
                    cls?.contains("Socket", ignoreCase = true) == true ||
                    cls?.contains("IO") == true
                if (isNetwork) AppResult.Failure(AppError.Network(msg, e))
                else AppResult.Failure(AppError.Unknown(msg, e))
            }
            // The timestamp is the time taken before the fetch, so the TTL runs from when the
            // request started.
            if (appResult is AppResult.Success) {
                cachedEvent = appResult.data
                eventCachedAt = now
            }
            appResult
        }

    // --- Acceso y check-in (no se cachean) ---

    override suspend fun fetchMyAccess(): AppResult<EventAccess, AppError> = try {
        // Maps the access DTO field by field into EventAccess, including the nested entitlements
        // and one Attendance per attendance entry.
        withContext(Dispatchers.Default) {
            val a = accessApi.myAccess()
            EventAccess(
                allowed = a.allowed,
                role = a.role,
                tier = a.tier,
                tag = a.tag,
                pass = a.pass,
                entitlements = Entitlements(
                    courseAccess = a.entitlements.courseAccess,
                    summitQr = a.entitlements.summitQr,
                    summitCertificate = a.entitlements.summitCertificate,
                    courseCertificate = a.entitlements.courseCertificate,
                ),
                attendances = a.attendances.map { d ->
                    Attendance(day = d.day, dayLabel = d.dayLabel, checkedInAt = d.checkedInAt)
                },
            )
        }.let { AppResult.Success(it) }
    } catch (e: NetworkException) {
        // Same error mapping as fetchEvent: domain errors pass through, cancellation is rethrown,
        // and other exceptions are sorted by name and message.
        AppResult.Failure(e.error)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        val msg = e.message ?: e::class.simpleName ?: "Unknown error"
        val cls = e::class.simpleName
        val isNetwork = msg.contains("timeout", ignoreCase = true) ||
            msg.contains("network", ignoreCase = true) ||
            msg.contains("connect", ignoreCase = true) ||
            cls?.contains("Network", ignoreCase = true) == true ||
            cls?.contains("Socket", ignoreCase = true) == true ||
            cls?.contains("IO") == true
        if (isNetwork) AppResult.Failure(AppError.Network(msg, e))
        else AppResult.Failure(AppError.Unknown(msg, e))
    }

    /**
     * Sends the scanned token and maps the reply. Only "admitted" and "already" are recognised;
     * any other result value, unknown ones included, becomes DENIED.
     */
    override suspend fun checkin(qrToken: String): AppResult<CheckinResult, AppError> = try {
        withContext(Dispatchers.Default) {
            val d = accessApi.checkin(qrToken)
            CheckinResult(
                outcome = when (d.result) {
                    "admitted" -> CheckinOutcome.ADMITTED
                    "already" -> CheckinOutcome.ALREADY
                    else -> CheckinOutcome.DENIED
                },
                name = d.name,
                tag = d.tag,
                reason = d.reason,
                dayLabel = d.dayLabel,
            )
        }.let { AppResult.Success(it) }
    } catch (e: NetworkException) {
        AppResult.Failure(e.error)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        val msg = e.message ?: e::class.simpleName ?: "Unknown error"
        val cls = e::class.simpleName
        val isNetwork = msg.contains("timeout", ignoreCase = true) ||
            msg.contains("network", ignoreCase = true) ||
            msg.contains("connect", ignoreCase = true) ||
            cls?.contains("Network", ignoreCase = true) == true ||
            cls?.contains("Socket", ignoreCase = true) == true ||
            cls?.contains("IO") == true
        if (isNetwork) AppResult.Failure(AppError.Network(msg, e))
        else AppResult.Failure(AppError.Unknown(msg, e))
    }

    // --- Mapeo DTO → dominio ---

    private fun map(c: CompanionDto, title: String, eventDateText: String): EventDetail {
        val tracksById = c.tracks.associateBy { it.id }
        // When people is empty, the legacy speakers list is used instead, with its kind forced to
        // "speaker" so the kind filters below match it.
        val peopleSource = c.people.ifEmpty { c.speakers.map { it.copy(kind = "speaker") } }
        val speakersById = peopleSource.associateBy { it.id }
        val agendaModule = c.modules.find { it.key == "agenda" }
        // Agenda config dates are parsed from their first ten characters; a date that fails to
        // parse becomes null and triggers the fallback below.
        val start = agendaModule?.config?.startDate?.toLocalDateOrNull()
        val end = agendaModule?.config?.endDate?.toLocalDateOrNull()

        // With both dates present, every calendar day in the range gets a tab, even days without
        // sessions. Otherwise only days that have sessions appear, sorted as strings, which for
        // ISO dates is also date order.
        val dayKeys = if (start != null && end != null) {
            enumerateDays(start, end)
        } else {
            c.sessions.mapNotNull { it.startsAt.dayKeyOrNull() }.distinct().sorted()
        }

        val days = dayKeys.map { key ->
            val date = key.toLocalDateOrNull()
            EventDay(
                isoDate = key,
                dayNum = date?.day?.toString() ?: key.takeLast(2),
                month = date?.month?.fullEs()?.uppercase().orEmpty(),
                weekday = date?.dayOfWeek?.weekdayEs().orEmpty(),
                sessions = c.sessions
                    .filter { it.visible && it.startsAt.dayKeyOrNull() == key }
                    .sortedBy { it.startsAt }
                    .map { it.toSession(tracksById, speakersById) },
            )
        }

        // Only enabled modules become tabs. distinctBy runs after sorting, so for a duplicate key
        // the module with the lowest displayOrder wins.
        val tabs = c.modules
            .filter { it.enabled }
            .sortedBy { it.displayOrder }
            .map { EventTab(key = it.key, label = it.label.ifBlank { it.key.defaultLabel() }) }
            .distinctBy { it.key }

        // The flat speakers list keeps only kind "speaker", whatever groups are defined.
        val speakers = peopleSource
            .filter { it.visible && it.kind == "speaker" }
            .sortedBy { it.displayOrder }
            .map { it.toDomain() }

        // With no groups configured, one "speaker" tab group is made so speakers still get a
        // section.
        val groupSource = c.personGroups.ifEmpty {
            listOf(PersonGroupDto(key = "speaker", label = "Speakers", asTab = true))
        }
        // A person whose kind matches no group key appears in no group.
        val peopleGroups = groupSource
            .sortedBy { it.displayOrder }
            .map { group ->
                EventPersonGroup(
                    key = group.key,
                    label = group.label.ifBlank { group.key.defaultLabel() },
                    subtitle = group.subtitle,
                    asTab = group.asTab,
                    people = peopleSource
                        .filter { it.visible && it.kind == group.key }
                        .sortedBy { it.displayOrder }
                        .map { it.toDomain() },
                )
            }

        // Sponsors whose tierId matches no tier are left out of every group.
        val sponsorGroups = c.sponsorTiers
            .sortedBy { it.displayOrder }
            .map { tier ->
                EventSponsorGroup(
                    id = tier.id,
                    name = tier.name,
                    colorHex = tier.color,
                    sponsors = c.sponsors
                        .filter { it.visible && it.tierId == tier.id }
                        .sortedBy { it.displayOrder }
                        .map { sponsor ->
                            EventSponsor(
                                id = sponsor.id,
                                name = sponsor.name,
                                logoUrl = sponsor.logoUrl,
                                category = sponsor.category,
                                scope = sponsor.scope,
                                website = sponsor.website,
                                standLocation = sponsor.standLocation,
                            )
                        },
                )
            }

        // Zones without a position get a zero-size rectangle at the origin and a default corner
        // radius of 0.1.
        val venues = c.venues.map { venue ->
            EventVenue(
                id = venue.id,
                name = venue.name,
                address = venue.address,
                mapImageUrl = venue.mapImageUrl,
                mapsUrl = venue.mapsUrl,
                reference = venue.reference,
                lat = venue.lat,
                lng = venue.lng,
                zones = venue.zones.map { zone ->
                    EventZone(
                        id = zone.id,
                        label = zone.label,
                        colorHex = zone.color,
                        zoneType = zone.zoneType,
                        x = zone.position?.x ?: 0f,
                        y = zone.position?.y ?: 0f,
                        w = zone.position?.w ?: 0f,
                        h = zone.position?.h ?: 0f,
                        borderRadius = zone.position?.r ?: 0.1f,
                    )
                },
            )
        }

        // Today is taken in the device's time zone. daysUntil is 0 on the start day and 3 three
        // days before, and becomes null once the start has passed or when there is no start.
        val today = clock.now().toLocalDateTime(TimeZone.currentSystemDefault()).date
        val daysUntil = start?.let { today.daysUntil(it) }?.takeIf { it >= 0 }
        // The countdown target is the smallest visible, non-blank startsAt string, or empty when
        // there is none.
        val isoDate = c.sessions.filter { it.visible && it.startsAt.isNotBlank() }
            .minOfOrNull { it.startsAt }.orEmpty()

        return EventDetail(
            title = title,
            dateRangeLabel = rangeLabel(start, end, dayKeys, eventDateText),
            venueName = c.venues.firstOrNull()?.name.orEmpty(),
            daysRemaining = daysUntil,
            countdownTargetIso = isoDate,
            coverImageUrl = c.coverUrl.orEmpty(),
            logoImageUrl = c.logoUrl.orEmpty(),
            tabs = tabs,
            days = days,
            speakers = speakers,
            personGroups = peopleGroups,
            sponsorTiers = sponsorGroups,
            venues = venues,
        )
    }

    /**
     * Looks up the track by trackId. Unknown speaker ids are dropped rather than failing.
     */
    private fun SessionDto.toSession(
        tracks: Map<String, TrackDto>,
        speakers: Map<String, SpeakerDto>,
    ): EventSession {
        // A missing track leaves the badge as the session type and the badge color empty.
        val track = tracks[trackId]
        // The badge uses the track name, or the type when the name is blank. orgTag uses orgName,
        // or else the first non-blank organization among the session's speakers.
        return EventSession(
            id = id,
            time = startsAt.timeOrEmpty(),
            title = title,
            badge = (track?.name ?: type).ifBlank { type },
            badgeColor = track?.color.orEmpty(),
            speakers = speakerIds.mapNotNull { speakers[it] }.map { sp ->
                EventSpeakerRef(name = sp.name, initials = initials(sp.name), country = sp.country, photoUrl = sp.photoUrl)
            },
            orgTag = orgName.ifBlank { speakerIds.mapNotNull { speakers[it]?.organization }.firstOrNull { it.isNotBlank() }.orEmpty() },
            orgLogoUrl = orgLogoUrlResolved.ifBlank { orgLogoUrl },
            locationLabel = locationLabel,
            isBreak = type.isBreakType(),
            isLive = isLive,
        )
    }

    /**
     * Trims, lowercases and strips only the é and á accents before the set lookup, so " Café"
     * matches "cafe", but other accented spellings do not match.
     */
    private fun String.isBreakType(): Boolean =
        trim().lowercase().replace("é", "e").replace("á", "a") in setOf(
            "cafe",
            "almuerzo",
            "break",
            "coffee",
            "lunch",
            "networking",
            "receso",
            "pausa",
            "cena",
            "registro",
        )

    /**
     * Social and video links with a blank URL are dropped; blank labels fall back to "Enlace" and
     * "Video".
     */
    private fun SpeakerDto.toDomain(): EventSpeaker = EventSpeaker(
        id = id,
        name = name,
        role = role,
        organization = organization,
        organizationLogoUrl = organizationLogoUrlResolved.ifBlank { organizationLogoUrl },
        country = country,
        photoUrl = photoUrl,
        scope = scope,
        bio = bio,
        topics = topics,
        kind = kind,
        socials = socialLinks.filter { it.url.isNotBlank() }.map {
            PersonLink(label = it.network.ifBlank { "Enlace" }, url = it.url)
        },
        videos = videoUrls.filter { it.url.isNotBlank() }.map {
            PersonLink(label = it.title.ifBlank { "Video" }, url = it.url)
        },
    )

    /**
     * Returns each ISO date from start to end inclusive, so a three-day span gives three keys.
     */
    private fun enumerateDays(start: kotlinx.datetime.LocalDate, end: kotlinx.datetime.LocalDate): List<String> {
        // An inverted range gives a single day at start instead of an empty list.
        if (end < start) return listOf(start.toString())
        val days = mutableListOf<String>()
        var current = start
        while (current <= end) {
            days += current.toString()
            current = current.plus(DatePeriod(days = 1))
        }
        return days
    }

    /**
     * Uses the config dates when they exist, otherwise the first and last day keys. The fallback
     * text is returned only when no start date can be found.
     */
    private fun rangeLabel(
        start: kotlinx.datetime.LocalDate?,
        end: kotlinx.datetime.LocalDate?,
        dayKeys: List<String>,
        fallbackText: String,
    ): String {
        val s = start ?: dayKeys.firstOrNull()?.toLocalDateOrNull()
        val e = end ?: dayKeys.lastOrNull()?.toLocalDateOrNull()
        if (s == null) return fallbackText
        return when {
            // Single day: "d mmm yyyy". Same month and year: "d1–d2 mmm yyyy". Otherwise both
            // months are shown with the end year only.
            e == null || s == e -> "${s.day} ${s.month.shortEs()} ${s.year}"
            s.month == e.month && s.year == e.year -> "${s.day}–${e.day} ${s.month.shortEs()} ${s.year}"
            else -> "${s.day} ${s.month.shortEs()} – ${e.day} ${e.month.shortEs()} ${e.year}"
        }
    }

    /**
     * Taking the first ten characters lets full timestamps parse as their date part; any parse
     * failure gives null.
     */
    private fun String.toLocalDateOrNull(): kotlinx.datetime.LocalDate? =
        runCatching { LocalDate.parse(take(10)) }.getOrNull()

    /**
     * Only the length is checked, so a malformed prefix still becomes a key and just matches no
     * enumerated day.
     */
    private fun String.dayKeyOrNull(): String? = if (length >= 10) take(10) else null

    /**
     * Takes characters 11 to 15 of a "yyyy-MM-ddTHH:mm" timestamp, giving "HH:mm"; shorter strings
     * give empty.
     */
    private fun String.timeOrEmpty(): String =
        if (length >= 16) substring(11, 16) else ""

    /**
     * Uses the uppercased first letters of the first two words: "x y z" gives "XY", and a blank
     * name gives "".
     */
    private fun initials(name: String): String =
        name.trim().split(' ', '\t').filter { it.isNotBlank() }.take(2)
            .joinToString("") { it.first().uppercase() }

    /**
     * Used only when a label is blank: known keys get fixed labels, and any other key is shown
     * with its first letter capitalised.
     */
    private fun String.defaultLabel(): String = when (this) {
        "agenda" -> "Agenda"
        "speakers" -> "Speakers"
        "sponsors" -> "Sponsors"
        "networking" -> "Networking"
        "map" -> "Mapa"
        else -> replaceFirstChar { it.uppercase() }
    }

    /**
     * Lowercase full month names; the day tab uppercases them.
     */
    private fun Month.fullEs(): String = when (this) {
        Month.JANUARY -> "enero"; Month.FEBRUARY -> "febrero"; Month.MARCH -> "marzo"
        Month.APRIL -> "abril"; Month.MAY -> "mayo"; Month.JUNE -> "junio"
        Month.JULY -> "julio"; Month.AUGUST -> "agosto"; Month.SEPTEMBER -> "setiembre"
        Month.OCTOBER -> "octubre"; Month.NOVEMBER -> "noviembre"; Month.DECEMBER -> "diciembre"
        else -> ""
    }
    /**
     * Three-letter month names used in the date range label.
     */
    private fun Month.shortEs(): String = when (this) {
        Month.JANUARY -> "ene"; Month.FEBRUARY -> "feb"; Month.MARCH -> "mar"
        Month.APRIL -> "abr"; Month.MAY -> "may"; Month.JUNE -> "jun"
        Month.JULY -> "jul"; Month.AUGUST -> "ago"; Month.SEPTEMBER -> "sep"
        Month.OCTOBER -> "oct"; Month.NOVEMBER -> "nov"; Month.DECEMBER -> "dic"
        else -> ""
    }
    /**
     * Capitalised Spanish weekday names for the day tabs.
     */
    private fun DayOfWeek.weekdayEs(): String = when (this) {
        DayOfWeek.MONDAY -> "Lunes"; DayOfWeek.TUESDAY -> "Martes"; DayOfWeek.WEDNESDAY -> "Miércoles"
        DayOfWeek.THURSDAY -> "Jueves"; DayOfWeek.FRIDAY -> "Viernes"; DayOfWeek.SATURDAY -> "Sábado"
        DayOfWeek.SUNDAY -> "Domingo"; else -> ""
    }
}
