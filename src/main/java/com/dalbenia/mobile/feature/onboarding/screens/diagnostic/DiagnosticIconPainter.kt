/*
 * Maps each DiagnosticIcon entry to an ImageVector from the compose-icons Tablericons set. Because
 * the when is used as an expression with no else branch, it compiles only while every
 * DiagnosticIcon entry has a branch, so adding an entry means adding a mapping here.
 */
package com.dalbenia.mobile.feature.onboarding.screens.diagnostic

import androidx.compose.ui.graphics.vector.ImageVector
import com.dalbenia.mobile.feature.onboarding.state.diagnostic.DiagnosticIcon
import compose.icons.TablerIcons
import compose.icons.tablericons.Atom
import compose.icons.tablericons.Bolt
import compose.icons.tablericons.Book
import compose.icons.tablericons.Briefcase
import compose.icons.tablericons.Building
import compose.icons.tablericons.Clock
import compose.icons.tablericons.Flag
import compose.icons.tablericons.Flame
import compose.icons.tablericons.Refresh
import compose.icons.tablericons.Star
import compose.icons.tablericons.Target
import compose.icons.tablericons.Tool
import compose.icons.tablericons.Trophy
import compose.icons.tablericons.User
import compose.icons.tablericons.Users

fun DiagnosticIcon.vector(): ImageVector = when (this) {
    DiagnosticIcon.Book -> TablerIcons.Book
    DiagnosticIcon.User -> TablerIcons.User
    DiagnosticIcon.Building -> TablerIcons.Building
    // Three entries are named differently from their Tablericons vector: Community maps to Users,
    // Wrench to Tool and Cpu to Atom, so keep these pairings when renaming either side.
    DiagnosticIcon.Community -> TablerIcons.Users
    DiagnosticIcon.Wrench -> TablerIcons.Tool
    DiagnosticIcon.Briefcase -> TablerIcons.Briefcase
    DiagnosticIcon.Flag -> TablerIcons.Flag
    DiagnosticIcon.Cpu -> TablerIcons.Atom
    DiagnosticIcon.Target -> TablerIcons.Target
    DiagnosticIcon.Star -> TablerIcons.Star
    DiagnosticIcon.Refresh -> TablerIcons.Refresh
    DiagnosticIcon.Bolt -> TablerIcons.Bolt
    DiagnosticIcon.Clock -> TablerIcons.Clock
    DiagnosticIcon.Flame -> TablerIcons.Flame
    DiagnosticIcon.Trophy -> TablerIcons.Trophy
}
