/*
 * Home tabs in declaration order, each with a display label that matches its constant name.
 */
package com.dalbenia.mobile.feature.home.state

enum class HomeTab(val label: String) {
    Inicio("Inicio"),
    Ruta("Ruta"),
    Eventos("Eventos"),
    Juegos("Juegos"),
}
