/*
 * Shows a full-width status strip while the network is down or the realtime feed is disconnected,
 * recomposing whenever either AppCore flow changes.
 */
package com.selvevik.android

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.flow.MutableStateFlow

/** Плашка состояния связи: нет сети ("Ожидание сети…") или нет realtime-подключения ("Подключение…"). Скрыта, когда всё ок. */
@Composable
fun ConnectionBanner() {
  val net by AppCore.networkUp.collectAsState()
  // With no feed, a constant true flow counts as connected; remember without keys keeps that
  // choice, so a feed created later is ignored until this leaves composition.
  val connected by remember { AppCore.feed?.connected ?: MutableStateFlow(true) }.collectAsState()
  val text = when {
    // Network loss wins: if both are down, only this text shows.
    !net -> "Ожидание сети…"
    !connected -> "Подключение…"
    else -> null
  }
  AnimatedVisibility(visible = text != null) {
    Box(
      Modifier.fillMaxWidth().background(MaterialTheme.colorScheme.surfaceContainerHigh).padding(vertical = 4.dp),
      contentAlignment = Alignment.Center,
    ) {
      // During the exit animation text is already null, so the strip fades out empty.
      Text(text ?: "", style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
  }
}
