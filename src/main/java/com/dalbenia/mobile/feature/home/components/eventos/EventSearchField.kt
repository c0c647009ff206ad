/*
 * A controlled single-line search input: the caller owns the query text and gets every edit
 * through onQuery, so the field shows only what the caller passes back. A leading search icon, a
 * weighted text area and, while text is present, a clear icon share one card-styled row of fixed
 * height. The placeholder is drawn beneath the text field while the query is empty.
 */
package com.dalbenia.mobile.feature.home.components.eventos

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalbenia.mobile.designsystem.DalbeniaSummit
import com.dalbenia.mobile.designsystem.modifier.summitCard

import compose.icons.TablerIcons
import compose.icons.tablericons.Search
import compose.icons.tablericons.X

private val FieldShape = RoundedCornerShape(14.dp)

@Composable
fun EventSearchField(
    query: String,
    onQuery: (String) -> Unit,
    placeholder: String = "Buscar…",
    modifier: Modifier = Modifier,
) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = modifier
            .fillMaxWidth()
            .height(46.dp)
            .summitCard(shape = FieldShape)
            .padding(horizontal = 14.dp),
    ) {
        Icon(
            TablerIcons.Search,
            contentDescription = null,
            tint = DalbeniaSummit.textFaint,
            modifier = Modifier.size(18.dp),
        )
        Spacer(Modifier.width(9.dp))
        // weight(1f) gives the text area all the width left after the icon and spacer, which
        // pushes the clear icon to the end; CenterStart lines the placeholder up with the typed
        // text.
        Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.CenterStart) {
            // Placeholder shown underneath the field while nothing has been typed
            if (query.isEmpty()) {
                Text(
                    text = placeholder,
                    color = DalbeniaSummit.textFaint,
                    fontSize = 14.sp,
                )
            }
            // Declared after the placeholder so it is drawn on top and takes the touches; because
            // value is query, typing appears only once the caller updates query from onQuery.
            BasicTextField(
                value = query,
                onValueChange = onQuery,
                textStyle = TextStyle(color = DalbeniaSummit.textPrimary, fontSize = 14.sp),
                singleLine = true,
                cursorBrush = SolidColor(DalbeniaSummit.primaryStrong),
                modifier = Modifier.fillMaxWidth(),
            )
        }
        // Tapping sends an empty string, which hides this icon and brings the placeholder back on
        // the next recomposition.
        if (query.isNotEmpty()) {
            Icon(
                TablerIcons.X,
                contentDescription = "Limpiar",
                tint = DalbeniaSummit.textFaint,
                modifier = Modifier.size(16.dp).clickable { onQuery("") },
            )
        }
    }
}
