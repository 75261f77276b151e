/*
 * Shows a button inside an AnimatedVisibility block that, when clicked, launches an animated
 * scroll to item 0 in uiScope.
 */
package com.selvevik.android

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ScrollToBottomContent(
    private val uiScope: CoroutineScope,
    private val listState: LazyListState
) {
    @Composable
    operator fun AnimatedVisibilityScope.invoke() {
        val onClick = remember(uiScope, listState) {
            {
                uiScope.launch { listState.animateScrollToItem(0) }
                // Ending with Unit makes the lambda return Unit rather than the Job from launch.
                Unit
            }
        }
        ScrollToBottomButton(0, onClick)
    }
}
