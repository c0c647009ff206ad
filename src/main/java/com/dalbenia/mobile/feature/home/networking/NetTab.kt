/*
 * Enumerates the networking sub-tabs: Conecta, Rodadas and Agenda.
 */
package com.dalbenia.mobile.feature.home.networking

internal enum class NetTab { Conecta, Rodadas, Agenda }
