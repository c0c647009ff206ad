package com.dalbenia.mobile.feature.home.networking

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.dalbenia.mobile.common.Country
import com.dalbenia.mobile.designsystem.components.sheet.SheetPortal
import com.dalbenia.mobile.domain.model.NetworkingMatch
import dev.chrisbanes.haze.HazeState

private fun readNetTab(state: MutableState<NetTab>): NetTab = state.value

private fun readText(state: MutableState<String>): String = state.value

private fun readFlag(state: MutableState<Boolean>): Boolean = state.value

private fun writeFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun showConnect(portal: SheetPortal, member: NetworkingMatch) {
    portal.show { haze, dismiss -> showConnectContent(member, haze, dismiss) }
}

@Composable
private fun showConnectContent(member: NetworkingMatch, haze: HazeState, dismiss: () -> Unit) {
    // Full phone number reduced to its digits only
    val digits = (member.phoneCountryCode + member.phoneNational).filter { ch -> ch.isDigit() }
    // phoneFull gets digits only, so "+51" and "987 654 321" become "51987654321".
    ConnectSheet(
        name = member.name,
        phoneFull = digits,
        linkedinUrl = member.linkedinUrl,
        haze = haze,
        onDone = dismiss,
    )
}

private fun showCompatibility(portal: SheetPortal, member: NetworkingMatch) {
    portal.show { haze, dismiss -> showCompatibilityContent(member, portal, haze, dismiss) }
}

@Composable
private fun showCompatibilityContent(
    member: NetworkingMatch,
    portal: SheetPortal,
    haze: HazeState,
    dismiss: () -> Unit,
) {
    // Keyed on portal and member so the callback opens the connect sheet for the member currently
    // shown.
    val onConnect = remember(portal, member) { { showConnect(portal, member) } }
    CompatibilitySheet(member, haze, onConnect, dismiss)
}

private fun showCountry(portal: SheetPortal, viewModel: NetworkingProfileViewModel) {
    portal.show { haze, dismiss -> showCountryContent(viewModel, haze, dismiss) }
}

@Composable
private fun showCountryContent(
    viewModel: NetworkingProfileViewModel,
    haze: HazeState,
    dismiss: () -> Unit,
) {
    // Keyed on dismiss as well, so a new dismiss lambda from the portal is never skipped.
    val onCountry = remember(viewModel, dismiss) {
        { picked: Country ->
            viewModel.onIntent(NetworkingProfileIntent.EditPhoneCountryCode(picked.dialCode))
            // The country code is sent before the sheet closes.
            dismiss()
        }
    }
    CountryPickerSheet(onCountry, haze, dismiss)
}

private fun showTest(portal: SheetPortal, viewModel: NetworkingTestViewModel) {
    portal.show { haze, dismiss -> showTestContent(viewModel, haze, dismiss) }
}

@Composable
private fun showTestContent(
    viewModel: NetworkingTestViewModel,
    haze: HazeState,
    dismiss: () -> Unit,
) {
    // Collection pauses while the lifecycle is below STARTED.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // Remembered so TestSheet gets the same callback on each recomposition until the view model
    // changes.
    val onIntent = remember(viewModel) { viewModel::onIntent }
    TestSheet(state, onIntent, haze, dismiss)
}
