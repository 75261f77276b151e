/*
 * Renders an icon button with the back arrow, which flips in right-to-left layouts, and calls
 * onBack on each tap.
 */
package com.selvevik.android

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

@Composable
internal fun BackNavigationIcon(onBack: () -> Unit) {
    IconButton(
        onClick = onBack,
        content = { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null) }
    )
}
