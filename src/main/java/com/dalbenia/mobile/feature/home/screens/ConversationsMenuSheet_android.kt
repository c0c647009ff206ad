/*
 * Links a boolean visibility flag to an imperative sheet portal: an effect keyed on visible either
 * shows ConversationsSheet through the portal or dismisses it. The callbacks are read through
 * rememberUpdatedState holders, so the sheet content uses the latest lambdas rather than the ones
 * captured when the effect started.
 */
package com.dalbenia.mobile.feature.home.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import com.dalbenia.mobile.designsystem.components.sheet.LocalSheetPortal
import com.dalbenia.mobile.domain.repository.ChatConversation
import com.dalbenia.mobile.feature.home.ConversationHistoryViewModel

/**
 * Android overlay version: opens the conversation sheet via the SheetPortal
 * when [visible] becomes true and dismisses it when it becomes false.
 */
@Composable
fun ConversationsMenuSheet(
    visible: Boolean,
    vm: ConversationHistoryViewModel,
    onNewChat: () -> Unit,
    onOpenGraph: () -> Unit,
    onOpenConversation: (ChatConversation, String) -> Unit,
    onDismiss: () -> Unit,
) {
    val portal = LocalSheetPortal.current
    // The effect is not relaunched when these callbacks change, so only these holders carry newer
    // lambdas into the shown sheet.
    val newChat by rememberUpdatedState(onNewChat)
    val openGraph by rememberUpdatedState(onOpenGraph)
    val openConv by rememberUpdatedState(onOpenConversation)
    val dismiss by rememberUpdatedState(onDismiss)
    // Keyed only on visible, so recomposing with the same flag neither shows the sheet again nor
    // dismisses it.
    LaunchedEffect(visible) {
        if (visible) {
            portal.show { hazeState, portalDismiss ->
                ConversationsSheet(
                    hazeState = hazeState,
                    vm = vm,
                    onNewChat = newChat,
                    onOpenGraph = openGraph,
                    onOpenConversation = openConv,
                    onDismiss = dismiss,
                )
            }
        } else {
            portal.dismiss()
        }
    }
}
