/*
 * Shows how much storage the app uses as a three-part bar with a legend below it. DataUsageCard
 * measures the database files, the images directory and the rest of the files directory,
 * re-reading them on every composition because nothing is remembered. It then passes the same
 * three byte counts to both the bar and the legend. Both match colors by index, so the three
 * entries, paletteColors and the corner-shape cases must stay in the same order.
 */
package com.nortatro.expensetracker.ui.composables.backups

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.nortatro.expensetracker.constants.DB_NAME
import com.nortatro.expensetracker.util.AssetManager
import java.io.File
import kotlin.math.max

@Composable
fun DataUsageCard() {
    val context = LocalContext.current
    val dbFile = context.getDatabasePath(DB_NAME)
    val walFile = context.getDatabasePath("$DB_NAME-wal")
    val shmFile = context.getDatabasePath("$DB_NAME-shm")

    // SQLite can keep recently written pages in the -wal and -shm files beside the database, so
    // all three are counted; File.length gives 0 for any that does not exist.
    val dbBytes =
        dbFile.length() + walFile.length() + shmFile.length()
    val imagesBytes = AssetManager.getImagesDir(context).getDirectorySize()
    val totalAppBytes = context.filesDir.getDirectorySize()
    // Everything in the files directory apart from the images
    val otherBytes = totalAppBytes - imagesBytes
    // Since otherBytes is derived from totalAppBytes, total works out to dbBytes plus
    // totalAppBytes.
    val total = dbBytes + imagesBytes + otherBytes

    val colorScheme = MaterialTheme.colorScheme
    val paletteColors =
        listOf(
            colorScheme.primary,
            colorScheme.secondary,
            colorScheme.tertiary,
        )

    OutlinedCard {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            Text("Data Usage", style = MaterialTheme.typography.labelLarge)
            Row(
                horizontalArrangement = Arrangement.spacedBy(2.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Each weight is the category's share of total, with a floor of 0.01 so an empty
                // category still draws a sliver. Row weights are relative: with 3 MB of data, 1 MB
                // of media and no others, the widths split 0.75 : 0.25 : 0.01.
                listOf(
                        "Data" to dbBytes,
                        "Media" to imagesBytes,
                        "Others" to otherBytes,
                    )
                    .forEachIndexed { index, (_, size) ->
                        val shape =
                            when (index) {
                                // Only the outer ends are rounded: the first segment on its left
                                // corners and the third on its right, with any middle segment
                                // square. This assumes exactly three entries.
                                0 ->
                                    RoundedCornerShape(topStart = 2.dp, bottomStart = 2.dp)
                                2 ->
                                    RoundedCornerShape(topEnd = 2.dp, bottomEnd = 2.dp)
                                else ->
                                    RoundedCornerShape(0.dp)
                            }
                        Surface(
                            modifier =
                                Modifier.height(4.dp)
                                    .weight(max(size.toFloat() / total, 0.01f)),
                            shape = shape,
                            color = paletteColors[index],
                        ) {}
                    }
            }
            Column {
                // Uses the same labels and order as the bar, so paletteColors[index] gives each
                // legend dot its segment's color.
                listOf(
                        "Data" to dbBytes,
                        "Media" to imagesBytes,
                        "Others" to otherBytes,
                    )
                    .forEachIndexed { index, (label, size) ->
                        LegendItem(
                            color = paletteColors[index],
                            label = label,
                            bytes = size,
                        )
                        // Added after every item, including the last one.
                        Spacer(Modifier.height(8.dp))
                    }
            }
        }
    }
}

/**
 * Recurses into subfolders and adds up file lengths. listFiles returns null when the path is
 * missing or is not a directory, and that case counts as 0.
 */
private fun File.getDirectorySize(): Long =
    listFiles()?.sumOf { file ->
        if (file.isDirectory) file.getDirectorySize() else file.length()
    } ?: 0L

/**
 * Uses 1024-based steps with integer division, so values truncate: 1536 bytes shows as 1 KB, and
 * 1048575 shows as 1023 KB.
 */
private fun formatSize(bytes: Long): String =
    when {
        bytes < 1024L -> "$bytes B"
        bytes < 1024L * 1024L -> "${bytes / 1024L} KB"
        bytes < 1024L * 1024L * 1024L -> "${bytes / (1024L * 1024L)} MB"
        else -> "${bytes / (1024L * 1024L * 1024L)} GB"
    }

@Composable
private fun LegendItem(color: Color, label: String, bytes: Long) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Surface(
            modifier = Modifier.padding(end = 8.dp).size(12.dp),
            shape = CircleShape,
            color = color,
        ) {}
        Text(label)
        // The weighted spacer takes the row's leftover width, which pushes the size text to the
        // far end.
        Spacer(Modifier.weight(1f))
        Text(formatSize(bytes))
    }
}
