/*
 * Shared Compose building blocks for the app's screens: message bubble shapes, a brand image, a
 * full-width primary button with a busy state, an animated error banner, a two-tone wordmark, a
 * small tag chip and a name-based avatar. Avatar gets its circle tint from avatarColorFor and its
 * label from initialsOf. Both are pure functions of the name, so the same name always shows the
 * same color and letters. The composables keep no state of their own and take colors, shapes and
 * type from the enclosing MaterialTheme.
 */
package com.selvevik.android

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ErrorOutline
import androidx.compose.material.icons.rounded.Lock
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Message bubble shapes: rounded corners (18) with a tighter (6)
// bottom corner on the tail side.
val MineBubbleShape = RoundedCornerShape(18.dp, 18.dp, 6.dp, 18.dp)
/**
 * RoundedCornerShape takes topStart, topEnd, bottomEnd, bottomStart in that order, so the tight
 * 6dp corner is bottomEnd for MineBubbleShape and bottomStart here.
 */
val TheirBubbleShape = RoundedCornerShape(18.dp, 18.dp, 18.dp, 6.dp)

// Background tints for avatars, picked per name.
private val avatarTints: List<Color> = listOf(
    Color(0xFF4A77FF),
    Color(0xFF6155D6),
    Color(0xFF0E87A8),
    Color(0xFF54639B),
    Color(0xFF0F8A78),
    Color(0xFF8A55C9),
)

/**
 * The null contentDescription marks the mark as decorative for accessibility, and the size
 * modifier makes it a square of the given Dp.
 */
@Composable
fun BrandMark(modifier: Modifier = Modifier, size: Dp = 72.dp) {
    Image(
        painter = painterResource(R.drawable.ic_brand),
        contentDescription = null,
        modifier = modifier.size(size),
    )
}

@Composable
fun PrimaryButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    busy: Boolean = false,
    leadingIcon: ImageVector? = null,
) {
    // Setting busy also disables the button, so taps while work is running are ignored even when
    // enabled is true.
    Button(
        onClick = onClick,
        modifier = modifier.fillMaxWidth().height(54.dp),
        enabled = enabled && !busy,
        shape = MaterialTheme.shapes.medium,
        colors = ButtonDefaults.buttonColors(),
    ) {
        if (busy) {
            // The spinner replaces the whole label and is tinted onPrimary to contrast with the
            // default filled button container.
            CircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                color = MaterialTheme.colorScheme.onPrimary,
                strokeWidth = 2.4.dp,
            )
        } else {
            // The 10dp spacer is added only with an icon, so a text-only label has no leading gap.
            if (leadingIcon != null) {
                Icon(leadingIcon, null, Modifier.size(20.dp))
                Spacer(Modifier.width(10.dp))
            }
            Text(text, style = MaterialTheme.typography.labelLarge)
        }
    }
}

@Composable
fun ErrorBanner(error: String?, modifier: Modifier = Modifier) {
    // The banner is shown exactly while error is non-null, so passing null fades it out rather
    // than removing it at once.
    AnimatedVisibility(
        visible = error != null,
        modifier = modifier,
        enter = fadeIn(),
        exit = fadeOut(),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(MaterialTheme.shapes.medium)
                .background(MaterialTheme.colorScheme.errorContainer)
                .padding(horizontal = 14.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Icon(
                Icons.Rounded.ErrorOutline,
                null,
                Modifier.size(20.dp),
                tint = MaterialTheme.colorScheme.onErrorContainer,
            )
            // During the fade-out the content recomposes with error already null, so the fallback
            // shows empty text while the row fades. Long messages are cut to three lines with an
            // ellipsis.
            Text(
                error ?: "",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onErrorContainer,
                maxLines = 3,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

@Composable
fun Wordmark(
    modifier: Modifier = Modifier,
    fontSize: TextUnit = 22.sp,
    dim: Boolean = false,
) {
    val colorScheme = MaterialTheme.colorScheme
    // With dim set, both spans use onSurfaceVariant, so only the font weight still tells the two
    // words apart.
    val accentColor = if (dim) colorScheme.onSurfaceVariant else colorScheme.primary
    val restColor = if (dim) colorScheme.onSurfaceVariant else colorScheme.onBackground
    val annotated = buildAnnotatedString {
        withStyle(SpanStyle(color = accentColor, fontWeight = FontWeight.Bold)) {
            append("Просто.")
        }
        withStyle(SpanStyle(color = restColor, fontWeight = FontWeight.SemiBold)) {
            append(" Мессенджер.")
        }
    }
    // The explicit fontSize overrides the size from titleLarge and keeps the style's other
    // attributes.
    Text(
        text = annotated,
        modifier = modifier,
        fontSize = fontSize,
        style = MaterialTheme.typography.titleLarge,
    )
}

/** A small bordered monospace tag with an optional leading icon. */
@Composable
fun TechChip(
    text: String,
    modifier: Modifier = Modifier,
    icon: ImageVector? = Icons.Rounded.Lock,
) {
    val colorScheme = MaterialTheme.colorScheme
    // The fill is primary at 10% alpha inside an outlineVariant border, both clipped to the same
    // extraSmall shape.
    Row(
        modifier = modifier
            .clip(MaterialTheme.shapes.extraSmall)
            .background(colorScheme.primary.copy(alpha = 0.10f))
            .border(1.dp, colorScheme.outlineVariant, MaterialTheme.shapes.extraSmall)
            .padding(horizontal = 10.dp, vertical = 5.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // The icon defaults to a lock, and passing null drops both the icon and its 6dp gap.
        if (icon != null) {
            Icon(icon, null, Modifier.size(13.dp), tint = colorScheme.primary)
        }
        Text(
            text = text.uppercase(),
            color = colorScheme.primary,
            fontSize = 10.5.sp,
            fontWeight = FontWeight.SemiBold,
            fontFamily = FontFamily.Monospace,
            letterSpacing = 1.2.sp,
        )
    }
}

// Picks a stable tint for a seed from the sum of its character codes.
fun avatarColorFor(seed: String): Color {
    // An empty seed sums to 0 and would map to index 0 anyway, so this return gives the same tint.
    if (seed.isEmpty()) return avatarTints.first()
    // Example: "ab" sums to 97 + 98 = 195, and 195 mod 6 = 3, which selects the fourth tint.
    val h = seed.sumOf { it.code }
    // The index always lands in 0 until avatarTints.size, so any seed maps to one of the six
    // tints.
    return avatarTints[h.mod(avatarTints.size).let { if (it < 0) it + avatarTints.size else it }]
}

/** First letters of the first two words that contain letters; "#" when the name has no letters. */
private fun initialsOf(name: String): String {
    // A name with no letters at all, such as "42", becomes "#".
    if (name.none { it.isLetter() }) return "#"
    // Splitting on whitespace runs and dropping words without letters turns " 42 anna b " into
    // ["anna", "b"].
    val words = name.trim().split(Regex("\\s+")).filter { it.any(Char::isLetter) }
    if (words.isEmpty()) return "#"
    if (words.size == 1) {
        // The first letter is taken, not the first character, so "3dan" gives "D".
        return words[0].first { it.isLetter() }.uppercase()
    }

    // Only the first two letter-bearing words count, so "anna maria lee" gives "AM".
    val firstLetter = words[0].first { it.isLetter() }
    val secondLetter = words[1].first { it.isLetter() }
    return "$firstLetter$secondLetter".uppercase()
}

@Composable
fun Avatar(name: String, modifier: Modifier = Modifier, size: Dp = 52.dp) {
    // The tint comes from the full name string, while the initials use only its letters.
    val bg = avatarColorFor(name)
    // The circle shades from the tint at the top to the tint mixed 18% toward black at the bottom.
    Box(
        modifier = modifier
            .size(size)
            .clip(CircleShape)
            .background(
                Brush.verticalGradient(
                    listOf(
                        bg,
                        lerp(bg, Color.Black, 0.18f),
                    ),
                ),
            ),
        contentAlignment = Alignment.Center,
    ) {
        // The initials size tracks the avatar size, so the default 52dp gives 52 × 0.34 = 17.68sp.
        Text(
            text = initialsOf(name),
            color = Color.White,
            fontFamily = FontFamily.Monospace,
            fontWeight = FontWeight.SemiBold,
            fontSize = (size.value * 0.34f).sp,
        )
    }
}
