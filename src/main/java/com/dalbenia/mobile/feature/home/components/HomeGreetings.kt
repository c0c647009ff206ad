/*
 * Picks a random greeting string, with first-time users getting a welcome line and returning users
 * getting a line chosen by hour of day.
 */
package com.dalbenia.mobile.feature.home.components

import kotlin.random.Random

object HomeGreetings {

    private val firstTime = listOf(
        "¡Bienvenido! 👋",
        "¡Qué gusto tenerte! ✨",
        "Bienvenido a DALBENIA 🚀",
        "Empecemos con todo 💪",
        "Un placer conocerte 🙌",
    )

    private val morning = listOf(
        "Buenos días ☀️",
        "¡Arranca con energía! ☀️",
        "Un gran día por delante ☀️",
        "Listo para hoy 💪",
    )

    private val afternoon = listOf(
        "Buenas tardes 👋",
        "¡Qué bueno verte! 👋",
        "Seguimos avanzando 🚀",
        "De vuelta a la acción ⚡",
    )

    private val evening = listOf(
        "Buenas noches 🌙",
        "¡Qué gusto verte de nuevo! 🌙",
        "Un último impulso hoy ✨",
        "Cerremos el día bien 🌙",
    )

    fun pick(returning: Boolean, hour: Int, random: Random = Random.Default): String {
        // Not returning wins before any hour check; hours 0 to 4 and 19 or later, including
        // out-of-range values such as 25 or -1, fall to evening.
        val pool = when {
            !returning -> firstTime
            hour in 5..11 -> morning
            hour in 12..18 -> afternoon
            else -> evening
        }
        // nextInt(size) yields 0 to size-1, so every index is valid; a seeded Random makes the
        // pick repeatable.
        return pool[random.nextInt(pool.size)]
    }
}
