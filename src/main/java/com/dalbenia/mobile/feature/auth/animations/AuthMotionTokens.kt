package com.dalbenia.mobile.feature.auth.animations

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.Easing
import androidx.compose.animation.core.LinearEasing

/**
 * DalbeNia Auth Motion Tokens — Login + Register
 *
 * Conventions : FastOutSlowIn ≡ cubic-bezier(0.4,0,0.2,1) | EaseOut ≡ cubic-bezier(0,0,0.2,1)
 */
object AuthMotionTokens {

    // ── Easings ────────────────────────────────────────────────────────
    // Exposées comme Easing

    /** ease-out — cubic-bezier(0, 0, 0.2, 1) */
    val easeOut: Easing = CubicBezierEasing(0f, 0f, 0.2f, 1f)

    /** ease-in-out — cubic-bezier(0.4, 0, 0.2, 1) */
    val easeInOut: Easing = CubicBezierEasing(0.4f, 0f, 0.2f, 1f)

    /** linear */
    val EaseLinear: Easing = LinearEasing

    /** FastOutSlowIn (0.4,0,0.2,1) — pour les radio dots */
    val RadioDotEasing: Easing = CubicBezierEasing(0.4f, 0f, 0.2f, 1f)

    // ── OTP — Focus step → step (300ms) ───────────────────────────────

    /** Durée de l'animation scale d'un champ OTP au focus */
    const val OtpScaleMs = 300

    /** Scale de départ du champ OTP */
    const val OtpScaleFrom = 0.95f

    /** Délai avant le scale au focus */
    const val OtpScaleDelayMs = 100

    // ── Radio dots (250ms) ─────────────────────────────────────────────

    /** Durée de la pulsation d'un radio dot */
    const val RadioDotPulseMs = 250

    // ── Cooldown resend ────────────────────────────────────────────────

    /** Durée du compte à rebours avant renvoi de l'OTP, en secondes */
    const val ResendCooldownSeconds = 60

    // ── Aurora — drift + mood transitions ──────────────────────────────

    /** Durée du cycle aurora (drift A et B) */
    const val AuroraDriftMs = 8_000

    /** Durée de transition entre les moods aurora */
    const val AuroraMoodTransitionMs = 300

    /** Durée du reset aurora après une erreur */
    const val AuroraErrorClearMs = 3_000L

    // ── Logo — couleur (700ms) ─────────────────────────────────────────

    /** Durée de transition de couleur du logo */
    const val LogoColorMs = 700

    // ── Step transitions ───────────────────────────────────────────────

    /** Durée de redimensionnement du conteneur entre steps */
    const val StepResizeMs = 300

    /** Durée du fade opacity des contenus de step */
    const val StepFadeMs = 150

    // ── Collapse/expand ────────────────────────────────────────────────

    /** Durée de collapse/expand des zones optionnelles (register) */
    const val RegisterCollapseMs = 300

    /** Durée du collapse/expand des options sociales / options de méthode (login) */
    const val SocialCollapseMs = 300

    // ── MethodRadioStep — entrée des items (300ms, stagger 60ms) ──────

    /** Durée d'entrée de chaque item MethodRadioStep */
    const val MethodRadioEntryMs = 300

    /** Décalage de stagger entre les items MethodRadioStep (item index × stagger ms) */
    const val MethodRadioStaggerMs = 60

    // ── Shake erreur OTP ───────────────────────────────────────────────

    /** Durée du shake horizontal sur erreur OTP */
    const val ShakeMs = 300

    /** Amplitude du shake en dp */
    const val ShakeAmplitudeDp = 8f

    // ── PasswordStrengthMeter — barres staggerées (500ms, stagger 75ms) ──

    /** Durée de transition couleur/état d'une barre de force */
    const val StrengthBarMs = 500

    /** Délai de stagger entre les barres (index × stagger) */
    const val StrengthBarStaggerMs = 75
}
