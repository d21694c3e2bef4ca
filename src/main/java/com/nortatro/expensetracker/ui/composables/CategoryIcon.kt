/*
 * Draws expense categories as a tinted icon glyph, optionally inside a rounded tinted surface and
 * optionally beside a text label. Every public composable ends in the private glyph helper, which
 * sets the 24dp size and a fallback drawable for a null icon. The text variants place the glyph
 * through the row helper. When a chip is active or selected, its background becomes the full
 * category color and the glyph switches to a theme color so it stays visible. Overloads that take
 * onClick use the clickable Surface; the others draw a static one.
 */
package com.nortatro.expensetracker.ui.composables

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.nortatro.expensetracker.R

/**
 * When padded, an 8dp margin surrounds the 24dp icon, so a framed glyph fills a 40dp square.
 */
@Composable
private fun CategoryIconGlyph(
    icon: Int? = null,
    color: Color,
    padded: Boolean = false,
) {
    Icon(
        painter = painterResource(icon ?: R.drawable.baseline_circle_24),
        contentDescription = "Category Icon",
        modifier = Modifier
            .padding(if (padded) 8.dp else 0.dp)
            .size(24.dp),
        tint = color,
    )
}

@Composable
fun CategoryIcon(
    icon: Int? = null,
    color: Color,
    isActive: Boolean = false,
    isSmall: Boolean = false,
    onClick: () -> Unit,
) {
    Surface(
        onClick = onClick,
        shape = MaterialTheme.shapes.small,
        color = color.copy(
            alpha = when {
                isActive -> 1f
                !isSmall -> 0.2f
                else -> 0f
            },
        ),
    ) {
        CategoryIconGlyph(
            icon = icon,
            color = if (isActive) {
                MaterialTheme.colorScheme.surface
            } else {
                color
            },
            padded = !isSmall,
        )
    }
}

@Composable
fun CategoryIcon(
    icon: Int? = null,
    color: Color,
    isActive: Boolean = false,
    unframed: Boolean = false,
) {
    // When unframed, no Surface is drawn and the function returns early, so only the bare unpadded
    // glyph appears; isActive still changes its tint.
    if (unframed) {
        CategoryIconGlyph(
            icon = icon,
            color = if (isActive) {
                MaterialTheme.colorScheme.surface
            } else {
                color
            },
            padded = false,
        )
        return
    }
    // This static framed variant uses the same 20% or 100% wash and always pads the glyph.
    Surface(
        shape = MaterialTheme.shapes.small,
        color = color.copy(alpha = if (isActive) 1f else 0.2f),
    ) {
        CategoryIconGlyph(
            icon = icon,
            color = if (isActive) {
                MaterialTheme.colorScheme.surface
            } else {
                color
            },
            padded = true,
        )
    }
}

@Composable
fun CategoryIconWithText(
    icon: Int? = null,
    color: Color,
    selected: Boolean = false,
    text: String,
    iconRight: Boolean = false,
    onClick: () -> Unit,
) {
    Surface(
        onClick = onClick,
        shape = MaterialTheme.shapes.small,
        color = color.copy(alpha = if (selected) 1f else 0.2f),
    ) {
        CategoryIconWithTextRow(
            icon = icon,
            text = text,
            color = if (selected) {
                // Selected text chips use the background color here rather than surface, for both
                // the icon and the label.
                MaterialTheme.colorScheme.background
            } else {
                color
            },
            iconRight = iconRight,
        )
    }
}

@Composable
fun CategoryIconWithText(
    icon: Int? = null,
    color: Color,
    selected: Boolean = false,
    text: String,
    iconRight: Boolean = false,
) {
    Surface(
        shape = MaterialTheme.shapes.small,
        color = color.copy(alpha = if (selected) 1f else 0.2f),
    ) {
        CategoryIconWithTextRow(
            icon = icon,
            text = text,
            color = if (selected) {
                MaterialTheme.colorScheme.background
            } else {
                color
            },
            iconRight = iconRight,
        )
    }
}

/**
 * Exactly one of the two branches runs, so the glyph and its 8dp spacer appear once, either before
 * or after the label.
 */
@Composable
fun CategoryIconWithTextRow(
    icon: Int? = null,
    color: Color,
    text: String,
    iconRight: Boolean = false,
) {
    Row(
        modifier = Modifier.padding(8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (!iconRight) {
            CategoryIconGlyph(icon = icon, color = color, padded = false)
            Spacer(Modifier.size(8.dp))
        }
        Text(
            text = text,
            color = color,
            style = MaterialTheme.typography.bodyMedium,
        )
        if (iconRight) {
            Spacer(Modifier.size(8.dp))
            CategoryIconGlyph(icon = icon, color = color, padded = false)
        }
    }
}
