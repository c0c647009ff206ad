// Stand-in backend (see StubServer.kt): accounts, e-mail codes, tokens, and the Google sign-in stand-in.
package com.dalbenia.stubs

import io.ktor.server.application.ApplicationCall
import io.ktor.server.request.receiveText
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.patch
import io.ktor.server.routing.post
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import java.security.MessageDigest
import java.time.Instant
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import javax.crypto.Mac
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

class User(val id: String, val email: String, var firstName: String, var lastName: String) {
    var passwordHash: String? = null
    var verified = false
    var onboardingCompleted = false
    var username: String? = null
    val providers = linkedSetOf<String>()
    val fullName get() = "$firstName $lastName".trim()
}

/** The e-mails the server "sends": printed on the console and listed at `GET /stand-in/outbox`. */
class Outbox {
    class Mail(val to: String, val subject: String, val code: String, val sentAt: Instant = Instant.now())
    val mails = CopyOnWriteArrayList<Mail>()

    fun send(to: String, subject: String, code: String) {
        mails += Mail(to, subject, code)
        println("[outbox] to $to: $subject: $code")
    }

    fun lastCodeFor(email: String): String? = mails.lastOrNull { it.to.equals(email.trim(), ignoreCase = true) }?.code
}

/** HS256 JSON Web Tokens with a key made per server run. */
class Jwt(private val key: ByteArray = secret(32).toByteArray()) {
    private val b64 = Base64.getUrlEncoder().withoutPadding()
    private fun mac(s: String) = b64.encodeToString(Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(key, "HmacSHA256")) }.doFinal(s.toByteArray()))

    fun sign(claims: JsonObject): String {
        val head = b64.encodeToString("""{"alg":"HS256","typ":"JWT"}""".toByteArray()) + "." + b64.encodeToString(claims.toString().toByteArray())
        return head + "." + mac(head)
    }

    /** The claims of a token this key signed and whose `exp` has not passed; else null. */
    fun verify(token: String): JsonObject? {
        val parts = token.split('.')
        if (parts.size != 3 || !MessageDigest.isEqual(mac(parts[0] + "." + parts[1]).toByteArray(), parts[2].toByteArray())) return null
        val claims = Json.parseToJsonElement(String(Base64.getUrlDecoder().decode(parts[1]))).jsonObject
        return claims.takeIf { it.n("exp") > Instant.now().epochSecond }
    }
}

/**
 * Stand-in for Google sign-in (a sign-in service is not rebuilt): it signs in the one account that the
 * setting `google-account` names and issues an ID token that only this server's `auth/oauth/google` accepts.
 * The app gets one from `POST /stand-in/google/id-token`, tests from [issueIdToken].
 */
class GoogleSignIn(private val settings: StubSettings) {
    private val jwt = Jwt()

    fun issueIdToken(clientId: String = "stand-in"): String = jwt.sign(obj(
        "iss" to "stand-in-google", "aud" to clientId, "sub" to "google-" + settings.googleAccount.lowercase(),
        "email" to settings.googleAccount.lowercase(), "email_verified" to true,
        "given_name" to settings.googleName.substringBefore(' '), "family_name" to settings.googleName.substringAfter(' ', ""),
        "exp" to Instant.now().epochSecond + 600,
    ))

    /**
     * Checks the signature, expiry and issuer only; the aud claim is not compared with a client
     * ID, which a verifier of real Google ID tokens is expected to do.
     */
    fun verify(idToken: String): JsonObject? = jwt.verify(idToken)?.takeIf { it.s("iss") == "stand-in-google" }
}

class Accounts(private val stub: StubServer) {
    class Otp(val id: String, val email: String, val purpose: String) {
        var code = ""
        var used = false
        var expiresAt: Instant = Instant.EPOCH
    }
    class Session(val userId: String, val access: String, val refresh: String, val accessExpires: Instant)

    val users = ConcurrentHashMap<String, User>() // by e-mail
    private val otps = ConcurrentHashMap<String, Otp>()
    private val byAccess = ConcurrentHashMap<String, Session>()
    private val byRefresh = ConcurrentHashMap<String, Session>()

    fun byId(id: String): User? = users.values.firstOrNull { it.id == id }

    /** The signed-in user of a main-API call (`Authorization: Bearer <access token>`); else 401. */
    fun user(call: ApplicationCall): User {
        val token = call.request.headers["Authorization"]?.removePrefix("Bearer ")?.trim()
            ?: fail(401, "UNAUTHORIZED", "Inicia sesión para continuar")
        val s = byAccess[token] ?: fail(401, "INVALID_TOKEN", "Tu sesión no es válida")
        if (s.accessExpires < Instant.now()) fail(401, "TOKEN_EXPIRED", "Tu sesión expiró")
        return byId(s.userId) ?: fail(401, "INVALID_TOKEN", "Tu sesión no es válida")
    }

    private fun hash(password: String, salt: String = secret(12)): String {
        val spec = PBEKeySpec(password.toCharArray(), salt.toByteArray(), 20_000, 256)
        return salt + "$" + Base64.getEncoder().encodeToString(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).encoded)
    }

    private fun passwordMatches(u: User, password: String) = u.passwordHash?.let { hash(password, it.substringBefore('$')) == it } == true

    private fun sendCode(u: User, purpose: String, reuse: Otp? = null): Otp {
        val otp = reuse ?: Otp(newId(), u.email, purpose).also { otps[it.id] = it }
        otp.code = digits(6)
        otp.expiresAt = Instant.now().plusSeconds(600)
        stub.outbox.send(u.email, if (purpose == "verify") "Tu código de verificación DALBENIA" else "Tu código para cambiar la contraseña", otp.code)
        return otp
    }

    /** The code of a verification: unknown → 404, used → 409 OTP_ALREADY_USED, expired or wrong → 422 on `code`. */
    private fun checkCode(b: Body, purpose: String): Otp {
        val otp = otps[b.req("verification_id", "code", "la verificación")]?.takeIf { it.purpose == purpose }
            ?: fail(404, "VERIFICATION_NOT_FOUND", "No encontramos esa verificación; pide un código nuevo")
        val code = b.req("code", label = "el código")
        if (otp.used) fail(409, "OTP_ALREADY_USED", "Este código ya se usó")
        if (otp.expiresAt < Instant.now()) fail(422, "OTP_EXPIRED", "El código expiró; pide uno nuevo", "code")
        if (code != otp.code) fail(422, "INVALID_OTP", "El código no es correcto", "code")
        otp.used = true
        return otp
    }

    private fun checkPassword(b: Body, key: String) {
        val pw = b.req(key, "password", "la contraseña")
        if (pw.length < 8) fail(422, "VALIDATION_ERROR", "Mínimo 8 caracteres", "password")
        if (pw.length > 128) fail(422, "VALIDATION_ERROR", "Máximo 128 caracteres", "password")
        b.str("confirm_password")?.let { if (it != pw) fail(422, "VALIDATION_ERROR", "Las contraseñas no coinciden", "confirmPassword") }
    }

    private fun email(b: Body): String = b.req("email", label = "el correo").lowercase()
        .also { if (!Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(it)) fail(422, "VALIDATION_ERROR", "Correo no válido", "email") }

    fun userDto(u: User) = obj(
        "id" to u.id, "email" to u.email, "username" to u.username, "full_name" to u.fullName,
        "display_name" to (u.username ?: u.firstName), "role" to "student", "onboarding_completed" to u.onboardingCompleted,
    )

    private fun signIn(u: User): JsonObject {
        val s = Session(u.id, "at_" + secret(), "rt_" + secret(), Instant.now().plusSeconds(stub.settings.accessTokenSeconds))
        byAccess[s.access] = s
        byRefresh[s.refresh] = s
        return obj("user" to userDto(u), "access_token" to s.access, "refresh_token" to s.refresh)
    }

    private fun endSessions(pick: (Session) -> Boolean) =
        byAccess.values.filter(pick).forEach { byAccess.remove(it.access); byRefresh.remove(it.refresh) }

    private fun message(text: String) = obj("message" to text)

    fun routes(r: Route) = with(r) {
        post("/auth/check-email") {
            val u = users[email(call.body())]
            when {
                u == null -> call.ok(message("Crea tu cuenta"), action("register"))
                !u.verified -> {
                    val otp = otps.values.lastOrNull { it.email == u.email && it.purpose == "verify" && !it.used && it.expiresAt > Instant.now() }
                        ?: sendCode(u, "verify")
                    call.ok(message("Verifica tu correo"), action("verify_otp", "verificationId" to otp.id))
                }
                u.passwordHash == null -> call.ok(message("Tu cuenta usa Google; crea una contraseña"),
                    action("oauth_only", "firstName" to u.firstName, "lastName" to u.lastName, "providers" to u.providers.toList()))
                else -> call.ok(message("Ingresa tu contraseña"), action("login"))
            }
        }
        post("/auth/register") {
            val b = call.body()
            val email = email(b)
            val first = b.req("first_name", label = "tu nombre")
            val last = b.req("last_name", label = "tu apellido")
            if (first.length < 2) fail(422, "VALIDATION_ERROR", "Mínimo 2 caracteres", "firstName")
            if (last.length < 2) fail(422, "VALIDATION_ERROR", "Mínimo 2 caracteres", "lastName")
            checkPassword(b, "password")
            val existing = users[email]
            if (existing?.verified == true) return@post call.ok(message("Ya tienes una cuenta. Inicia sesión."), action("login"))
            val u = existing ?: User(newId(), email, first, last).also { users[email] = it }
            u.firstName = first; u.lastName = last
            u.passwordHash = hash(b.req("password")); u.providers += "password"
            call.ok(message("Te enviamos un código a $email"), action("verify_otp", "verificationId" to sendCode(u, "verify").id))
        }
        post("/auth/verify-email") {
            val otp = checkCode(call.body(), "verify")
            val u = users.getValue(otp.email)
            if (!u.verified) { u.verified = true; stub.rewards.grant(u, "user.registered") }
            call.ok(signIn(u))
        }
        post("/auth/resend-otp") {
            val otp = otps[call.body().req("verification_id", "code", "la verificación")]
                ?: fail(404, "VERIFICATION_NOT_FOUND", "No encontramos esa verificación")
            if (otp.used) fail(409, "OTP_ALREADY_USED", "Este código ya se usó")
            sendCode(users.getValue(otp.email), otp.purpose, otp)
            call.ok(message("Código reenviado"))
        }
        post("/auth/login") {
            val b = call.body()
            val u = users[email(b)]
            val password = b.req("password", label = "tu contraseña")
            if (u == null || !passwordMatches(u, password)) fail(401, "INVALID_CREDENTIALS", "Correo o contraseña incorrectos")
            if (!u.verified) fail(403, "EMAIL_NOT_VERIFIED", "Verifica tu correo antes de entrar")
            call.ok(signIn(u))
        }
        post("/auth/oauth/google") {
            val claims = stub.google.verify(call.body().req("token", label = "el token de Google"))
                ?: fail(401, "INVALID_GOOGLE_TOKEN", "Google no confirmó tu identidad")
            val email = claims.s("email")
            val u = users.getOrPut(email) { User(newId(), email, claims.s("given_name"), claims.s("family_name")) }
            u.providers += "google"
            if (!u.verified) { u.verified = true; stub.rewards.grant(u, "user.registered") }
            call.ok(signIn(u))
        }
        get("/auth/me") { call.ok(obj("user" to userDto(user(call)))) }
        post("/auth/logout") {
            val u = user(call)
            val token = call.request.headers["Authorization"]!!.removePrefix("Bearer ").trim()
            endSessions { it.access == token && it.userId == u.id }
            call.ok(message("Sesión cerrada"))
        }
        post("/auth/refresh") {
            val s = byRefresh.remove(call.body().req("refresh_token", label = "el refresh token"))
                ?: fail(401, "INVALID_REFRESH_TOKEN", "Tu sesión terminó; vuelve a entrar")
            byAccess.remove(s.access)
            val tokens = signIn(byId(s.userId) ?: fail(401, "INVALID_REFRESH_TOKEN", "Tu sesión terminó"))
            call.ok(tokens.without("user"))
        }
        post("/auth/reset-password") {
            val u = users[email(call.body())] ?: fail(404, "USER_NOT_FOUND", "No hay una cuenta con ese correo", "email")
            call.ok(message("Te enviamos un código a ${u.email}"), action("verify_otp", "verificationId" to sendCode(u, "reset").id))
        }
        post("/auth/reset-password/confirm") {
            val b = call.body()
            checkPassword(b, "new_password")
            val u = users.getValue(checkCode(b, "reset").email)
            u.passwordHash = hash(b.req("new_password")); u.providers += "password"; u.verified = true
            b.str("first_name")?.takeIf { it.isNotBlank() }?.let { u.firstName = it }
            b.str("last_name")?.takeIf { it.isNotBlank() }?.let { u.lastName = it }
            endSessions { it.userId == u.id }
            call.ok(message("Contraseña actualizada"))
        }
        post("/auth/change-password") {
            val u = user(call)
            val b = call.body()
            if (!passwordMatches(u, b.req("current_password", "password", "tu contraseña actual")))
                fail(422, "INVALID_CREDENTIALS", "La contraseña actual no es correcta", "password")
            checkPassword(b, "new_password")
            u.passwordHash = hash(b.req("new_password"))
            call.ok(message("Contraseña actualizada"))
        }
        patch("/auth/username") {
            val u = user(call)
            val name = call.body().req("username", label = "el usuario").lowercase()
            if (!Regex("[a-z0-9._]{3,30}").matches(name)) fail(422, "VALIDATION_ERROR", "De 3 a 30 letras, números, punto o guion bajo", "username")
            if (users.values.any { it.username == name && it.id != u.id }) fail(409, "USERNAME_TAKEN", "Ese usuario ya existe", "username")
            u.username = name
            call.ok(message("Usuario actualizado"))
        }
        // stand-in only: what a person running the server reads instead of a mailbox
        get("/stand-in/outbox") {
            val to = call.request.queryParameters["email"]
            call.bare(stub.outbox.mails.filter { to == null || it.to.equals(to, true) }
                .map { obj("to" to it.to, "subject" to it.subject, "code" to it.code, "sent_at" to it.sentAt.toString()) })
        }
        // stand-in only: the Google sign-in stand-in's ID token for the configured account
        post("/stand-in/google/id-token") {
            val clientId = runCatching { Body(Json.parseToJsonElement(call.receiveText()).jsonObject).str("client_id") }.getOrNull()
            call.bare(obj("id_token" to stub.google.issueIdToken(clientId ?: "stand-in"), "email" to stub.settings.googleAccount.lowercase()))
        }
    }
}
