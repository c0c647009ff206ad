// Stand-in backend (see StubServer.kt): catalog, onboarding, CV reading and the summit route.
// CV extraction is an AI service upstream; here it is a plain stand-in that reads the file's text
// (PDF through PDFBox, .docx through its XML) and picks the catalog's tools and skills named in it.
package com.dalbenia.stubs

import io.ktor.http.content.PartData
import io.ktor.http.content.forEachPart
import io.ktor.server.request.receiveMultipart
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.patch
import io.ktor.server.routing.post
import io.ktor.utils.io.toByteArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import org.apache.pdfbox.Loader
import org.apache.pdfbox.text.PDFTextStripper
import java.io.ByteArrayInputStream
import java.time.Instant
import java.time.Year
import java.util.concurrent.ConcurrentHashMap
import java.util.zip.ZipInputStream
import kotlin.math.roundToInt

class Learning(private val stub: StubServer) {
    class Progress {
        @Volatile var activeRoutes = listOf<String>()
        @Volatile var recommended = listOf<Pair<JsonObject, Double>>()
        val answers = ConcurrentHashMap<String, Body>() // by summit module id
        val onboarding = ConcurrentHashMap<String, JsonObject>() // submitted flows by id
    }

    private val cat = stub.seed["catalog"]!!.jsonObject
    val domains = cat["domains"].arr()
    val tools = cat["tools"].arr()
    val skills = cat["skills"].arr()
    val roles = cat["roles"].arr()
    val specialties = cat["specialties"].arr()
    val routes = cat["routes"].arr()
    val capsules = cat["capsules"].arr()
    val blocks = stub.seed["summit"]!!.jsonObject["blocks"].arr()
    private val progress = ConcurrentHashMap<String, Progress>()

    fun of(u: User): Progress = progress.getOrPut(u.id) { Progress() }
    /** VIP is a paid tier: every account answers unpaid ("libre") unless a test's own call grants it. */
    val vipEmails: MutableSet<String> = ConcurrentHashMap.newKeySet()
    fun isVip(u: User) = u.email in vipEmails

    private fun List<JsonObject>.find(key: String) = firstOrNull { it.s("id") == key || it.s("slug") == key }
    private fun clusters(r: JsonObject) = r["clusters"].arr()
    private fun routeCapsules(r: JsonObject) = clusters(r).flatMap { c -> c["modules"].arr().flatMap { it.list("capsules") } }
    private fun routeSkills(r: JsonObject) = clusters(r).flatMap { it.list("skills") }.distinct()
    /** Slugs of the tools a route teaches: its target role's, and those its capsules name. */
    fun routeTools(r: JsonObject): Set<String> {
        val text = fold(routeCapsules(r).mapNotNull { capsules.find(it) }.joinToString(" ") { it.s("title") + " " + it.s("description") })
        return (roles.find(r.s("target_role_id"))?.list("tools").orEmpty() + tools.filter { named(text, it) }.map { it.s("slug") }).toSet()
    }

    /** Whether a folded text names a tool (its name, slug or an alias, as whole words). */
    fun named(folded: String, tool: JsonObject) = (listOf(tool.s("name"), tool.s("slug")) + tool.list("aliases"))
        .any { Regex("(^|[^a-z0-9])" + Regex.escape(fold(it)) + "($|[^a-z0-9])").containsMatchIn(folded) }

    fun routeDto(r: JsonObject) = obj(
        "id" to r.s("id"), "domain_id" to r.s("domain_id"), "name" to r.s("name"), "slug" to r.s("slug"),
        "description" to r.s("description"), "difficulty" to r.s("difficulty"), "target_role_id" to r["target_role_id"],
        "total_clusters" to clusters(r).size, "total_skills" to routeSkills(r).size, "total_capsules" to routeCapsules(r).size,
    )

    private fun difficultyOf(level: String) = fold(level).let { l ->
        when {
            listOf("sin", "estudiante", "junior", "princip", "basic", "beginner", "nuevo", "0").any(l::contains) -> "beginner"
            listOf("senior", "expert", "avanz", "advanced", "lider", "10").any(l::contains) -> "advanced"
            else -> "intermediate"
        }
    }

    /** Routes ranked for a profile: tools they teach, the specialty, shared words, the level. */
    fun rankRoutes(toolSlugs: Collection<String>, specialty: String?, text: String, level: String?): List<Pair<JsonObject, Double>> {
        val w = words(text).toSet()
        return routes.map { r ->
            val own = words(r.s("name") + " " + r.s("description") + " " + clusters(r).joinToString(" ") { it.s("name") })
            val s = 3.0 * routeTools(r).count { it in toolSlugs } + (if (specialty != null && specialty in r.list("specialties")) 3.0 else 0.0) +
                own.count { it in w } + (if (level != null && difficultyOf(level) == r.s("difficulty")) 1.5 else 0.0)
            r to s
        }.sortedByDescending { it.second }
    }

    private fun rankRoles(toolSlugs: Collection<String>, specialty: String?, text: String, level: String?): List<Pair<JsonObject, Double>> {
        val domainsOf = specialties.find(specialty.orEmpty())?.list("domains").orEmpty()
        val w = words(text).toSet()
        val seniority = level?.let(::difficultyOf)?.let { mapOf("beginner" to "junior", "intermediate" to "semi-senior", "advanced" to "senior")[it] }
        val ranked = roles.map { r ->
            r to 2.0 * r.list("tools").count { it in toolSlugs } + (if (r.s("domain") in domainsOf) 3.0 else 0.0) +
                words(r.s("name") + " " + r.s("description")).count { it in w } + (if (r.s("seniority_level") == seniority) 1.0 else 0.0)
        }.sortedByDescending { it.second }
        val top = ranked.first().second.takeIf { it > 0 } ?: 1.0
        return ranked.map { it.first to it.second / top }
    }

    private fun recommend(u: User, ranked: List<Pair<JsonObject, Double>>, selected: List<String> = emptyList()): List<String> {
        val p = of(u)
        p.recommended = ranked.filter { it.second > 0 }.ifEmpty { ranked.take(1) }
        p.activeRoutes = selected.ifEmpty { p.recommended.take(2).map { it.first.s("id") } }
        completeOnboarding(u)
        return p.activeRoutes
    }

    fun completeOnboarding(u: User) {
        u.onboardingCompleted = true
        stub.rewards.grant(u, "onboarding.completed")
    }

    private fun capsuleDto(c: JsonObject) = obj(
        "id" to c.s("id"), "instructor_id" to "i-dalbenia", "title" to c.s("title"), "slug" to c.s("slug"),
        "description" to c.s("description"), "capsule_type" to "video", "duration_seconds" to c.n("duration_seconds").toInt(),
        "difficulty" to c.s("difficulty"), "status" to "published", "ce_hours" to (c.n("duration_seconds") / 36).roundToInt() / 100.0,
        "ce_category" to "AEC", "published_at" to "2026-01-15T00:00:00Z",
    )

    private fun locked(u: User, c: JsonObject) = c.s("access_level") == "premium" && !isVip(u)

    private fun capsuleDetail(u: User, c: JsonObject): JsonObject {
        val contributions = c["skills"]?.jsonObject.orEmpty().entries.toList()
        return obj(
            "id" to c.s("id"), "title" to c.s("title"), "slug" to c.s("slug"), "description" to c.s("description"),
            "difficulty" to c.s("difficulty"), "duration_seconds" to c.n("duration_seconds").toInt(), "status" to "published",
            "access_level" to c.s("access_level"), "locked" to locked(u, c), "video_url" to c["video_url"]?.takeUnless { locked(u, c) },
            "skills" to contributions.map { (id, v) ->
                val s = skills.find(id)!!
                val weight = v.toString().toDouble()
                obj("skill_id" to id, "skill_name" to s.s("name"), "skill_slug" to s.s("slug"), "contribution" to weight,
                    "bloom_level" to if (weight >= 0.5) "apply" else "understand")
            },
            "assessments" to contributions.mapIndexed { i, (id, v) ->
                obj("item_id" to "a-${c.s("id")}-$id", "position" to i + 1, "item_type" to "quiz",
                    "bloom_level" to if (v.toString().toDouble() >= 0.5) "apply" else "understand",
                    "difficulty_elo" to 1000 + 200 * listOf("beginner", "intermediate", "advanced").indexOf(c.s("difficulty")))
            },
        )
    }

    private fun routeTree(u: User, r: JsonObject) = obj(
        "route" to obj("id" to r.s("id"), "name" to r.s("name"), "slug" to r.s("slug"), "description" to r.s("description"),
            "total_clusters" to clusters(r).size, "total_capsules" to routeCapsules(r).size),
        "clusters" to clusters(r).mapIndexed { i, c ->
            obj("id" to c.s("id"), "name" to c.s("name"), "slug" to c.s("slug"), "description_short" to c.s("description_short"),
                "description" to c.s("description_short") + ": " + c.list("skills").mapNotNull { skills.find(it)?.s("name") }.joinToString(", "),
                "position" to i + 1,
                "modules" to c["modules"].arr().mapIndexed { k, m ->
                    obj("id" to m.s("id"), "name" to m.s("name"), "slug" to m.s("slug"), "position" to k + 1,
                        "capsules" to m.list("capsules").mapNotNull { capsules.find(it) }.mapIndexed { n, cap ->
                            obj("id" to cap.s("id"), "title" to cap.s("title"), "slug" to cap.s("slug"), "kind" to "video",
                                "duration_seconds" to cap.n("duration_seconds").toInt(), "position" to n + 1,
                                "access_level" to cap.s("access_level"), "locked" to locked(u, cap))
                        })
                })
        },
    )

    private fun ref(o: JsonObject) = obj("id" to o.s("id"), "name" to o.s("name"), "slug" to o.s("slug"))

    // ---- summit route ----

    private fun modules(b: JsonObject) = b["modules"].arr()
    private fun blockCounts(u: User, b: JsonObject): Triple<Int, Int, Int> {
        val done = modules(b).count { of(u).answers.containsKey(it.s("id")) }
        val total = modules(b).size
        return Triple(done, total, if (total == 0) 0 else done * 100 / total)
    }

    private fun routeState(u: User): JsonObject {
        val done = blocks.sumOf { blockCounts(u, it).first }
        val total = blocks.sumOf { blockCounts(u, it).second }
        val i = blocks.indexOfFirst { blockCounts(u, it).let { (d, t) -> d < t } }
        val current = blocks.getOrNull(i)?.let { b ->
            val (d, t, pct) = blockCounts(u, b)
            val next = modules(b).first { !of(u).answers.containsKey(it.s("id")) }
            obj("block_id" to b.s("id"), "block_title" to b.s("title"), "block_position" to i + 1, "block_completed_modules" to d,
                "block_total_modules" to t, "block_percent" to pct, "next_module" to obj("id" to next.s("id"), "n" to next.s("n"), "title" to next.s("title")))
        }
        return obj("route_name" to stub.seed["summit"]!!.jsonObject.s("route_name"), "started" to (done > 0),
            "overall_percent" to if (total == 0) 0 else done * 100 / total, "completed_modules" to done, "total_modules" to total, "current" to current)
    }

    /** Checks a quiz answer against the seed and books it; a right one earns its XP/coins (`quiz.completed`) once per question. */
    private fun answer(u: User, b: Body): JsonObject {
        val qid = b.req("question_id", label = "la pregunta")
        val block = blocks.firstOrNull { bl -> modules(bl).any { it["question"]?.jsonObject?.s("id") == qid } }
            ?: fail(404, "QUESTION_NOT_FOUND", "No existe la pregunta $qid")
        val module = modules(block).first { it["question"]!!.jsonObject.s("id") == qid }
        val q = module["question"]!!.jsonObject
        val a = b.obj("response")
        val correct = when (q.s("type")) {
            "single" -> (a.int("selected_index") ?: fail(422, "VALIDATION_ERROR", "Elige una opción", "response")) == q.n("correct_index").toInt()
            "scale" -> if (a.int("value") in 1..10) false else fail(422, "VALIDATION_ERROR", "Elige un valor de la escala", "response")
            else -> if (words(a.str("text").orEmpty()).size >= 3) false else fail(422, "VALIDATION_ERROR", "Escribe al menos tres palabras", "response")
        }
        of(u).answers[module.s("id")] = a
        if (correct) stub.rewards.grant(u, "quiz.completed", qid)
        val (done, total, pct) = blockCounts(u, block)
        return obj("block_id" to block.s("id"), "progress" to pct, "completed_modules" to done, "total_modules" to total)
    }

    // ---- CV reading ----

    private fun cvText(bytes: ByteArray, name: String, mime: String): Triple<String, String, Int> = when {
        mime.contains("pdf") || name.endsWith(".pdf", true) -> Loader.loadPDF(bytes).use { Triple("pdf", PDFTextStripper().getText(it), it.numberOfPages) }
        mime.contains("wordprocessingml") || name.endsWith(".docx", true) -> {
            val zip = ZipInputStream(ByteArrayInputStream(bytes))
            val xml = generateSequence { zip.nextEntry }.firstOrNull { it.name == "word/document.xml" }?.let { zip.readBytes().decodeToString() }
                ?: fail(422, "UNREADABLE_FILE", "El .docx no tiene texto", "file")
            val text = xml.replace(Regex("</w:p>"), "\n").replace(Regex("<[^>]+>"), "")
                .replace("&amp;", "&").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'")
            Triple("docx", text, 1 + Regex("w:type=\"page\"").findAll(xml).count())
        }
        mime.startsWith("text/") || name.endsWith(".txt", true) -> Triple("txt", bytes.decodeToString(), 1)
        else -> fail(422, "UNSUPPORTED_FILE", "Sube tu CV en PDF o Word (.docx)", "file")
    }

    fun extractCv(bytes: ByteArray, name: String, mime: String): JsonObject {
        val (type, text, pages) = runCatching { cvText(bytes, name, mime) }
            .getOrElse { if (it is ApiException) throw it else fail(422, "UNREADABLE_FILE", "No pudimos leer el archivo", "file") }
        val folded = fold(text)
        val count = { term: String -> Regex("(^|[^a-z0-9])" + Regex.escape(fold(term)) + "($|[^a-z0-9])").findAll(folded).count() }
        val found = tools.associateWith { t -> (listOf(t.s("name")) + t.list("aliases")).sumOf(count) }.filterValues { it > 0 }
        val level = { n: Int -> if (n >= 3) "advanced" else if (n == 2) "intermediate" else "basic" }
        val skillHits = skills.associateWith { s -> (listOf(s.s("name")) + s.list("keywords")).associateWith(count).filterValues { it > 0 } }
            .filterValues { it.isNotEmpty() }
        val now = Year.now().value
        val years = Regex("(\\d{1,2})\\+?\\s*(anos|years)").findAll(folded).maxOfOrNull { it.groupValues[1].toDouble() }
            ?: Regex("\\b(19[89]\\d|20[0-4]\\d)\\b").findAll(folded).map { it.value.toInt() }.filter { it <= now }.toList()
                .takeIf { it.size >= 2 }?.let { (it.max().coerceAtLeast(if ("actual" in folded || "present" in folded) now else 0) - it.min()).toDouble() } ?: 0.0
        val seniority = if (years < 2) "junior" else if (years < 6) "semi-senior" else "senior"
        val fullName = text.lines().map { it.trim() }.firstOrNull { l -> l.split(Regex("\\s+")).size in 2..4 && l.none { it.isDigit() || it == '@' } }.orEmpty()
        val toolSlugs = found.keys.map { it.s("slug") }
        val role = roles.maxByOrNull { r -> count(r.s("name")) * 5 + r.list("tools").count { it in toolSlugs } }
        val affinity = domains.map { d ->
            val ts = tools.filter { it.s("domain") == d.s("id") }
            val ss = skills.filter { it.s("domain") == d.s("id") }
            val tool = ts.count { it in found }.toDouble() / ts.size.coerceAtLeast(1)
            val skill = ss.count { it in skillHits }.toDouble() / ss.size.coerceAtLeast(1)
            val exp = (years / 10).coerceAtMost(1.0)
            d to listOf(0.5 * tool + 0.3 * skill + 0.2 * exp, tool, skill, exp)
        }.sortedByDescending { it.second[0] }
        val top = affinity.first().first
        val best = rankRoutes(toolSlugs, null, text, seniority).first().first
        val strengths = skillHits.keys.sortedByDescending { skillHits[it]!!.values.sum() }.map { it.s("name") }
        val confidence = ((found.size + skillHits.size) / 6.0).coerceAtMost(1.0)
        return obj(
            "extraction" to obj(
                "personal" to obj("full_name" to fullName),
                "professional" to obj("current_role" to (role?.takeIf { count(it.s("name")) > 0 }?.s("name") ?: ""),
                    "years_of_experience" to years, "seniority_level" to seniority, "sector" to (role?.s("aec_sector") ?: "")),
                "tools" to obj(
                    "primary" to found.filterValues { it >= 2 }.map { (t, n) -> obj("name" to t.s("name"), "slug" to t.s("slug"), "level" to level(n)) },
                    "secondary" to found.filterValues { it < 2 }.map { (t, n) -> obj("name" to t.s("name"), "slug" to t.s("slug"), "level" to level(n)) },
                    "mentioned" to found.keys.map { it.s("name") }),
                "skills" to obj("inferred" to skillHits.map { (s, hits) ->
                    obj("name" to s.s("name"), "slug" to s.s("slug"), "confidence" to (0.5 + 0.15 * hits.values.sum()).coerceAtMost(1.0),
                        "reason" to "Mencionas " + hits.keys.joinToString(", ") { "«$it»" })
                }),
                "summary" to obj("profile_type" to top.s("slug"), "niche" to top.s("name"), "identity" to "${role?.s("name") ?: "Profesional AEC"} $seniority",
                    "strengths" to strengths, "growth_areas" to skills.filter { it.s("domain") == top.s("id") && it !in skillHits }.map { it.s("name") },
                    "recommended_goal" to "Completar la ruta ${best.s("name")}", "confidence" to confidence,
                    "greeting" to listOf("Hola", fullName.substringBefore(' ')).filter { it.isNotBlank() }.joinToString(" ") + ", tu perfil apunta a ${top.s("name")}"),
                "domain_affinity" to affinity.map { (d, v) ->
                    obj("domain_name" to d.s("name"), "domain_slug" to d.s("slug"), "domain_icon" to d.s("icon"), "affinity" to v[0],
                        "tool_signal" to v[1], "skill_signal" to v[2], "experience_signal" to v[3])
                },
            ),
            "meta" to obj("file_type" to type, "page_count" to pages, "word_count" to text.split(Regex("\\s+")).count { it.isNotBlank() }, "char_count" to text.length),
        )
    }

    fun routes(r: Route) = with(r) {
        val user = { call: io.ktor.server.application.ApplicationCall -> stub.accounts.user(call) }
        get("/catalog/domains") { user(call); call.ok(domains.map { it.without() }) }
        get("/catalog/roles") { user(call); call.ok(roles.map { it.without("domain", "skills", "tools") }) }
        get("/catalog/roles/{slug}/targets") {
            user(call)
            val role = roles.find(call.parameters["slug"]!!) ?: fail(404, "ROLE_NOT_FOUND", "No existe ese rol")
            call.ok(obj("role" to role.without("domain", "skills", "tools"), "skill_ids" to role.list("skills"),
                "cluster_ids" to routes.flatMap(::clusters).filter { c -> c.list("skills").any { it in role.list("skills") } }.map { it.s("id") }))
        }
        get("/catalog/learning-routes") { user(call); call.ok(routes.map(::routeDto)) }
        get("/catalog/learning-routes/{slug}/tree") {
            val u = user(call)
            call.ok(routeTree(u, routes.find(call.parameters["slug"]!!) ?: fail(404, "ROUTE_NOT_FOUND", "No existe esa ruta")))
        }
        get("/catalog/capsules") {
            user(call)
            val page = call.request.queryParameters["page"]?.toIntOrNull()?.coerceAtLeast(1) ?: 1
            val limit = call.request.queryParameters["limit"]?.toIntOrNull()?.coerceIn(1, 100) ?: 20
            val pages = (capsules.size + limit - 1) / limit
            call.ok(capsules.drop((page - 1) * limit).take(limit).map(::capsuleDto), mapOf("page" to page, "limit" to limit,
                "total_items" to capsules.size, "total_pages" to pages, "has_next" to (page < pages), "has_previous" to (page > 1)))
        }
        get("/catalog/capsules/{id}") {
            val u = user(call)
            call.ok(capsuleDetail(u, capsules.find(call.parameters["id"]!!) ?: fail(404, "CAPSULE_NOT_FOUND", "No existe esa cápsula")))
        }
        get("/catalog/tools") { user(call); call.ok(tools.map { it.without("domain", "aliases") }) }
        get("/catalog/tools/search") {
            user(call)
            val q = fold(call.request.queryParameters["q"].orEmpty().trim())
            call.ok(tools.filter { t -> (listOf(t.s("name"), t.s("slug")) + t.list("aliases") + t.list("categories")).any { fold(it).contains(q) } }
                .map { it.without("domain", "aliases") })
        }
        get("/catalog/specialties") {
            user(call)
            call.ok(specialties.map { sp ->
                obj("id" to sp.s("id"), "name" to sp.s("name"), "slug" to sp.s("slug"), "description" to sp.s("description"), "icon" to sp.s("icon"),
                    "total_routes" to routes.count { sp.s("slug") in it.list("specialties") },
                    "total_roles" to roles.count { it.s("domain") in sp.list("domains") }, "coming_soon" to (sp.s("coming_soon") == "true"))
            })
        }
        get("/catalog/specialties/{slug}/context") {
            user(call)
            val sp = specialties.find(call.parameters["slug"]!!) ?: fail(404, "SPECIALTY_NOT_FOUND", "No existe esa especialidad")
            val action = call.request.queryParameters["action"]
            val rs = routes.filter { sp.s("slug") in it.list("specialties") && (action == null || action in it.list("actions")) }
            call.ok(obj("specialty" to ref(sp), "tools" to rs.flatMap(::routeTools).distinct().mapNotNull { tools.find(it) }.map(::ref),
                "roles" to roles.filter { it.s("domain") in sp.list("domains") }.map(::ref),
                "routes" to rs.map { routeDto(it).without("domain_id", "description", "target_role_id") }, "actions" to sp.list("actions")))
        }
        post("/cv/extract-sync") {
            user(call)
            var file: Triple<ByteArray, String, String>? = null
            call.receiveMultipart().forEachPart { part ->
                if (part is PartData.FileItem && part.name == "file")
                    file = Triple(part.provider().toByteArray(), part.originalFileName.orEmpty(), part.contentType?.toString().orEmpty())
                part.dispose()
            }
            val (bytes, name, mime) = file ?: fail(422, "VALIDATION_ERROR", "Falta el archivo", "file")
            call.ok(extractCv(bytes, name, mime))
        }
        post("/onboarding/quick") {
            val u = user(call)
            val b = call.body()
            val level = b.req("experience_level", label = "tu nivel")
            val text = listOf(b.req("objective", label = "tu objetivo"), b.req("identity", label = "tu acción principal")).plus(b.strings("project_types")).joinToString(" ")
            val ids = recommend(u, rankRoutes(b.strings("tools"), b.req("specialty", label = "tu especialidad"), text, level))
            call.ok(obj("recommended_route_ids" to ids, "next_step" to "home"))
        }
        post("/onboarding/preview/roles") {
            user(call)
            val b = call.body()
            val text = listOfNotNull(b.str("objective"), b.str("identity")).plus(b.strings("project_types")).joinToString(" ")
            call.ok(obj("roles" to rankRoles(b.strings("tools"), b.str("specialty"), text, b.str("experience_level")).take(3).map { (r, s) ->
                obj("name" to r.s("name"), "slug" to r.s("slug"), "score" to (s * 100).roundToInt() / 100.0, "description" to r.s("description"))
            }))
        }
        post("/onboarding/cv") {
            val u = user(call)
            val b = call.body()
            val slugs = b.objects("tools").mapNotNull { it.str("slug") }
            val text = listOfNotNull(b.req("objective", label = "tu objetivo"), b.str("identity"), b.str("sector"), b.str("profile_type"))
                .plus(b.strings("growth_areas")).plus(b.strings("strengths")).plus(b.objects("domain_affinity").mapNotNull { it.str("domain_name") }).joinToString(" ")
            val ranked = rankRoutes(slugs, null, text, b.req("experience_level", label = "tu nivel"))
            val selected = b.strings("selected_route_ids").filter { id -> routes.any { it.s("id") == id } }
            recommend(u, ranked, selected)
            val max = ranked.first().second.takeIf { it > 0 } ?: 1.0
            val role = rankRoles(slugs, null, text, b.str("experience_level")).first().first
            val id = newId().also { of(u).onboarding[it] = b.o }
            call.ok(obj("session_id" to id, "inferred_role" to obj("name" to role.s("name"), "slug" to role.s("slug")),
                "routes" to ranked.mapIndexed { i, (r, s) ->
                    obj("id" to "$id-${r.s("id")}", "route_id" to r.s("id"), "route_name" to r.s("name"), "route_slug" to r.s("slug"),
                        "route_description" to r.s("description"), "route_difficulty" to r.s("difficulty"), "domain_id" to r.s("domain_id"),
                        "fit_score" to (s / max * 100).roundToInt() / 100.0, "is_selected" to (r.s("id") in of(u).activeRoutes), "is_ai_primary" to (i == 0))
                }))
        }
        get("/onboarding/routes") {
            val p = of(user(call))
            call.ok(p.recommended.ifEmpty { routes.map { it to 0.0 } }.mapIndexed { i, (r, s) ->
                obj("id" to r.s("id"), "name" to r.s("name"), "slug" to r.s("slug"), "description" to r.s("description"),
                    "difficulty" to r.s("difficulty"), "is_ai_primary" to (i == 0 && s > 0))
            })
        }
        patch("/onboarding/routes/select") {
            val u = user(call)
            val ids = call.body().strings("route_ids")
            ids.firstOrNull { id -> routes.none { it.s("id") == id } }?.let { fail(422, "ROUTE_NOT_FOUND", "No existe la ruta $it", "route_ids") }
            of(u).activeRoutes = ids
            call.ok(obj("recommended_route_ids" to ids, "next_step" to "home"))
        }
        get("/onboarding/status") {
            val u = user(call)
            call.ok(obj("is_completed" to u.onboardingCompleted, "active_route_ids" to of(u).activeRoutes))
        }
        post("/summit/onboarding") {
            val u = user(call)
            val b = call.body()
            val data = b.obj("data")
            val answers = data.objects("answers").ifEmpty { fail(422, "VALIDATION_ERROR", "Faltan las respuestas", "answers") }
            val chosen = answers.flatMap { a -> a.objects("selections").filter { it.bool("selected") != false }.map { (it.str("label") ?: "") + " " + (it.str("value") ?: "") } }
            val id = newId().also { of(u).onboarding[it] = b.o }
            if (of(u).activeRoutes.isEmpty()) recommend(u, rankRoutes(emptyList(), null, chosen.joinToString(" "), null)) else completeOnboarding(u)
            call.ok(obj("id" to id))
        }
        get("/summit/blocks") {
            val u = user(call)
            call.ok(blocks.mapIndexed { i, b ->
                val (d, t, pct) = blockCounts(u, b)
                obj("id" to b.s("id"), "title" to b.s("title"), "description" to b.s("description"), "date" to b.s("date"),
                    "position" to i + 1, "progress" to pct, "completed_modules" to d, "total_modules" to t)
            })
        }
        get("/summit/blocks/{slug}") {
            val u = user(call)
            val b = blocks.find(call.parameters["slug"]!!) ?: fail(404, "BLOCK_NOT_FOUND", "No existe ese bloque")
            call.ok(obj("id" to b.s("id"), "title" to b.s("title"), "description" to b.s("description"),
                "general_description" to b.s("general_description"), "date" to b.s("date"),
                "modules" to modules(b).mapIndexed { i, m ->
                    m.without("question") + obj("position" to i + 1, "answered" to of(u).answers.containsKey(m.s("id")), "question" to m["question"])
                }))
        }
        get("/summit/route") { call.ok(routeState(user(call))) }
        get("/summit/entitlements") {
            val u = user(call)
            val vip = isVip(u)
            call.ok(obj("course_access" to (vip || u.onboardingCompleted), "summit_tier" to if (vip) "vip" else "libre",
                "can_course_cert" to blocks.all { b -> blockCounts(u, b).let { it.first == it.second } },
                "can_summit_cert" to stub.rewards.ledger.any { it.userId == u.id && it.eventType == "event.checkin" }))
        }
        post("/summit/quiz") { call.ok(answer(user(call), call.body())) }
        get("/summit/event-token") {
            val u = user(call)
            val ev = stub.seed["event"]!!.jsonObject
            call.ok(obj("token" to stub.attendeeTokens.sign(obj("sub" to u.id, "email" to u.email, "tenant" to ev.s("tenant"), "slug" to ev.s("slug"),
                "exp" to Instant.now().epochSecond + stub.settings.eventTokenSeconds)), "tenant" to ev.s("tenant"), "slug" to ev.s("slug")))
        }
    }
}
