/*
 * Renders a collapsible update strip that mirrors the shared `Updates.state` flow and forwards
 * taps back to `Updates`. Each emitted state picks one layout in a single `when`: an offer to
 * download, a progress readout, an install prompt or an error with retry. Buttons call
 * `Updates.dismiss`, `startDownload` or `install`, and the new state they emit flows back through
 * the same collection to redraw or hide the strip.
 */
package com.selvevik.android

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.SystemUpdate
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.selvevik.android.data.Updates

/**
 * "Update available" strip.
 *
 *  - stays hidden entirely for [Updates.State.None];
 *  - surfaces an explicit progress bar for downloads and clear actions for the
 *    available, ready-to-install and failed states (download, install, retry / dismiss);
 *  - animates in/out via [AnimatedVisibility] so the strip doesn't snap into view.
 */
@Composable
fun UpdateBanner(modifier: Modifier = Modifier) {
    // `collectAsState()` with no initial value only exists for `StateFlow`, so this reads the
    // flow's current value at once and recomposes on every new emission.
    val state by Updates.state.collectAsState()
    // Captured during composition so the click lambdas below can hand a `Context` to
    // `startDownload` and `install`.
    val context = LocalContext.current

    // The only hidden case is `None`; every other state expands the strip. Enter takes 320 ms with
    // `Motion.emphasized` easing, while exit uses a shorter 200 ms.
    AnimatedVisibility(
        visible = state !is Updates.State.None,
        modifier = modifier,
        enter = expandVertically(tween(320, easing = Motion.emphasized)) +
            fadeIn(tween(320)),
        exit = shrinkVertically(tween(200)) + fadeOut(tween(200)),
    ) {
        // Every state except `Failed` uses the secondary palette, so its text and icons use
        // `onSecondaryContainer`; `Failed` text must use `onErrorContainer` to stay legible on
        // `errorContainer`.
        val cs = MaterialTheme.colorScheme
        val containerColor =
            if (state is Updates.State.Failed) cs.errorContainer else cs.secondaryContainer

        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp, vertical = 6.dp),
            shape = MaterialTheme.shapes.large,
            color = containerColor,
            tonalElevation = 0.dp,
            shadowElevation = 0.dp,
        ) {
            Column(
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
            ) {
                // The state is copied into a local `s` because a `by`-delegated property cannot be
                // smart-cast; this lets each branch read `info`, `progress`, `file` or `message`
                // directly.
                when (val s = state) {
                    is Updates.State.Available -> Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(
                            Icons.Rounded.SystemUpdate,
                            contentDescription = null,
                            modifier = Modifier.size(22.dp),
                            tint = cs.onSecondaryContainer,
                        )
                        Spacer(Modifier.width(10.dp))
                        // `weight(1f)` gives the label all width left after the icon and buttons,
                        // which pins the actions to the end of the row.
                        Text(
                            text = "Доступно обновление ${s.info.versionName}",
                            modifier = Modifier.weight(1f),
                            color = cs.onSecondaryContainer,
                            fontWeight = FontWeight.SemiBold,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                        // Dismissing hands control to `Updates`; the strip only hides if that call
                        // moves the state to `None`.
                        TextButton(
                            onClick = { Updates.dismiss() },
                            content = { Text("Позже") },
                        )
                        Button(
                            onClick = { Updates.startDownload(context) },
                            content = { Text("Скачать") },
                        )
                    }

                    is Updates.State.Downloading -> {
                        // Truncates rather than rounds, so a progress of 0.457 shows as 45% and
                        // the label reaches 100% only when progress is exactly 1.0.
                        Text(
                            text = "Загрузка обновления… ${(s.progress * 100).toInt()}%",
                            color = cs.onSecondaryContainer,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                        Spacer(Modifier.height(10.dp))
                        // The lambda form reads `s.progress` when drawing; the indicator expects a
                        // fraction from 0 to 1, matching the percentage above.
                        LinearProgressIndicator(
                            progress = { s.progress },
                            modifier = Modifier.fillMaxWidth(),
                            // No stop indicator at the end of the track
                            drawStopIndicator = {},
                        )
                    }

                    is Updates.State.ReadyToInstall -> Row(
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            text = "Обновление загружено",
                            modifier = Modifier.weight(1f),
                            color = cs.onSecondaryContainer,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                        // Passes the file carried by the `ReadyToInstall` state, so the install
                        // always targets the download this state reports.
                        Button(
                            onClick = { Updates.install(context, s.file) },
                            content = { Text("Установить") },
                        )
                    }

                    is Updates.State.Failed -> Row(
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            text = s.message,
                            modifier = Modifier.weight(1f),
                            color = cs.onErrorContainer,
                            fontWeight = FontWeight.Medium,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                        TextButton(
                            onClick = { Updates.dismiss() },
                            content = { Text("Скрыть") },
                        )
                        // Retry calls the same `startDownload` as the initial offer, so a failed
                        // attempt restarts the download instead of resuming it.
                        Button(
                            onClick = { Updates.startDownload(context) },
                            content = { Text("Повторить") },
                        )
                    }

                    // `None` draws nothing here because `AnimatedVisibility` already hides the
                    // strip in that state.
                    Updates.State.None -> Unit
                }
            }
        }
    }
}
