package com.dalbenia.mobile.feature.home.assistant

/** Opción de idioma: etiqueta visible, código y bandera. */
data class LangOpt(val label: String, val code: String, val flag: String)
