package com.dalbenia.mobile.feature.home.assistant

/**
 * Limits appear here only as literal text, so they must be edited by hand whenever the quotas
 * change.
 */
val TIME_INFO = listOf(
    TimeInfoRow("⏱️", "~5 minutos por charla", "Cada conversación de voz dura unos 5 minutos (VIP: 15)."),
    TimeInfoRow("💬", "2 charlas al día", "Tienes 2 conversaciones de voz por día (VIP: 8)."),
    TimeInfoRow("🔄", "Se renuevan cada día", "Tu cupo vuelve al día siguiente — mañana tienes más."),
    TimeInfoRow("✨", "¿Quieres más tiempo?", "Con VIP: charlas más largas y más veces al día."),
)

const val TIME_INFO_EXPIRED_TITLE = "Ya usaste tus charlas de hoy 🌙"
const val TIME_INFO_EXPIRED_BODY = "Se renuevan mañana. ¿Quieres seguir hablando? Hazte VIP para más tiempo."
