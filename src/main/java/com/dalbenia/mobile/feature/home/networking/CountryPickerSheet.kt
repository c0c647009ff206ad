/*
 * A searchable sheet for picking one country from COUNTRIES. The typed query lives in remembered
 * state, and each recomposition refilters the full list. The matches are shown in a height-capped
 * lazy list keyed by ISO code. Tapping a row hands that country to onPick and then runs the close
 * lambda that DalbeniaBlurSheet passes to its content.
 */
package com.dalbenia.mobile.feature.home.networking

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalbenia.mobile.common.COUNTRIES
import com.dalbenia.mobile.common.Country
import com.dalbenia.mobile.common.flagEmoji
import com.dalbenia.mobile.designsystem.DalbeniaSummit
import com.dalbenia.mobile.designsystem.components.DalbeniaOutlinedField
import com.dalbenia.mobile.designsystem.components.sheet.DalbeniaBlurSheet

import dev.chrisbanes.haze.HazeState

@Composable
fun CountryPickerSheet(
    onPick: (Country) -> Unit,
    hazeState: HazeState,
    onDismiss: () -> Unit,
) {
    // Held with remember, so it survives recomposition but starts empty again once the sheet
    // leaves composition.
    var query by remember { mutableStateOf("") }
    // Matches the query against name, dial code or ISO code; a blank query keeps all countries.
    val filtered = COUNTRIES.filter {
        // isBlank means a query of only spaces still shows every country; a query of 34 matches
        // any country whose dial code contains those digits, as well as any name or ISO code
        // containing them.
        query.isBlank() ||
            it.name.contains(query, ignoreCase = true) ||
            it.dialCode.contains(query, ignoreCase = true) ||
            it.iso.contains(query, ignoreCase = true)
    }

    DalbeniaBlurSheet(
        hazeState = hazeState,
        onDismiss = onDismiss,
        containerColor = DalbeniaSummit.surface,
    ) { close ->
        Column(
            modifier = Modifier.fillMaxWidth().padding(20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                "País",
                modifier = Modifier.padding(bottom = 12.dp),
                color = DalbeniaSummit.textPrimary,
                fontSize = 19.sp,
                fontWeight = FontWeight.Bold,
            )
            // Each keystroke writes query, which recomposes this function and reruns the filter
            // over the whole country list.
            DalbeniaOutlinedField(
                value = query,
                onValueChange = { query = it },
                label = "Buscar país",
            )
            // The 480.dp cap keeps a long result list scrolling inside the sheet; when nothing
            // matches, the list takes no height.
            LazyColumn(
                modifier = Modifier.fillMaxWidth().heightIn(max = 480.dp).padding(top = 8.dp),
                verticalArrangement = Arrangement.spacedBy(2.dp),
            ) {
                // Keys must be unique, so every ISO code in COUNTRIES must be distinct or the lazy
                // list throws; the click handler reports the pick before calling close, so onPick
                // always sees the country.
                items(filtered, key = { it.iso }) { country ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { onPick(country); close() }
                            .padding(vertical = 12.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The flag is built from the ISO code alone, so it is not affected by what
                        // the user typed.
                        Text(flagEmoji(country.iso), fontSize = 22.sp)
                        // The weight lets the name take the leftover width, which pushes the dial
                        // code to the row's trailing edge.
                        Text(
                            country.name,
                            modifier = Modifier.weight(1f).padding(start = 12.dp),
                            color = DalbeniaSummit.textPrimary,
                            fontSize = 15.sp,
                        )
                        Text(
                            country.dialCode,
                            color = DalbeniaSummit.textSecondary,
                            fontSize = 14.sp,
                        )
                    }
                }
            }
        }
    }
}
