package com.dalbenia.mobile.feature.home.assistant

import androidx.compose.foundation.lazy.LazyListState

private suspend fun scrollToLastItem(listState: LazyListState) {
  val total = listState.layoutInfo.totalItemsCount
  // An empty list has no last index; lastIndex would be -1.
  if (total <= 0) return
  val lastIndex = total - 1
  // Large positive offset ensures the list advances to the very bottom.
  listState.animateScrollToItem(index = lastIndex, scrollOffset = 100_000)
}
