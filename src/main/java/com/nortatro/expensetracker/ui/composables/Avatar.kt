/*
 * Draws a circular avatar from one of three sources: a stored asset file looked up by id, a
 * caller-supplied source, or a bundled image or icon chosen by index. When an id is given, a
 * launched effect reads the repository flow's first emission into remembered state, and the
 * surface stays empty while that lookup runs. The branch chosen below decides how the picture is
 * drawn at the requested size.
 */
package com.nortatro.expensetracker.ui.composables

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.nortatro.expensetracker.R
import com.nortatro.expensetracker.constants.NUMBER_OF_AVATARS
import com.nortatro.expensetracker.data.AppDataContainer
import java.io.File
import java.util.NoSuchElementException
import java.util.UUID
import kotlinx.coroutines.flow.first

@Composable
fun Avatar(
    modifier: Modifier = Modifier,
    avatarIndex: Int = 0,
    assetId: UUID? = null,
    absoluteSrc: Any? = null,
    size: AvatarSize = AvatarSize.MEDIUM,
) {
    val context = LocalContext.current
    val filesDir = context.filesDir.path

    val container = AppDataContainer(context)
    val assetsRepository = container.assetsRepository

    var img by remember { mutableStateOf<String?>(null) }
    var isLoading by remember { mutableStateOf(false) }

    // Keyed on assetId, so the lookup reruns only when the id changes; a null id leaves img as it
    // was.
    LaunchedEffect(key1 = assetId) {
        if (assetId == null) return@LaunchedEffect
        isLoading = true
        try {
            // first() throws NoSuchElementException if the flow completes without emitting; a null
            // asset leaves img null.
            val asset = assetsRepository.getAssetById(assetId).first()
            img = asset?.filePath
        } catch (e: NoSuchElementException) {
            // No asset emitted; keep showing the fallback image.
        } finally {
            isLoading = false
        }
    }

    // Indexes 1 to 12 pick bundled images; any other, such as 0 or 13, picks the person icon.
    val defaultRes = when (avatarIndex) {
        1 -> R.mipmap.avatar_1
        2 -> R.mipmap.avatar_2
        3 -> R.mipmap.avatar_3
        4 -> R.mipmap.avatar_4
        5 -> R.mipmap.avatar_5
        6 -> R.mipmap.avatar_6
        7 -> R.mipmap.avatar_7
        8 -> R.mipmap.avatar_8
        9 -> R.mipmap.avatar_9
        10 -> R.mipmap.avatar_10
        11 -> R.mipmap.avatar_11
        12 -> R.mipmap.avatar_12
        else -> R.drawable.round_person_24
    }

    val sizedModifier = modifier.size(size.size)

    // True only with no loaded path, no absoluteSrc and an index outside 1..NUMBER_OF_AVATARS,
    // e.g. index 0 with no sources.
    val isDefault = img == null && (avatarIndex > NUMBER_OF_AVATARS || avatarIndex < 1) && absoluteSrc == null
    Surface(
        shape = CircleShape,
        tonalElevation = 8.dp
    ) {
        // Returning early leaves the circle blank until the asset lookup finishes.
        if (isLoading) return@Surface

        if (isDefault) {
            Icon(
                imageVector = ImageVector.vectorResource(defaultRes),
                contentDescription = "Avatar",
                modifier = sizedModifier
                    .size(size.size - 8.dp)
                    .padding(4.dp),
                tint = MaterialTheme.colorScheme.onSurface
            )
        } else if (img == null && !isLoading && absoluteSrc == null) {
            // Reached for an in-range index with no other source, so a bundled image is painted.
            Image(
                painter = painterResource(defaultRes),
                contentDescription = "Avatar",
                modifier = sizedModifier
            )
        } else {
            // absoluteSrc takes precedence; img is a path relative to the app files directory, and
            // the earlier branches guarantee one of the two is non-null here.
            val data = absoluteSrc ?: File(filesDir, img!!)
            // FillBounds stretches the image to the square size, and the circular surface clips
            // its corners.
            AsyncImage(
                model = ImageRequest.Builder(context).data(data).build(),
                contentDescription = "Avatar",
                modifier = sizedModifier,
                contentScale = ContentScale.FillBounds
            )
        }
    }
}
