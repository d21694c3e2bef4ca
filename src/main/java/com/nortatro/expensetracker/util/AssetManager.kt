/*
 * Copies an image behind a Uri into the app's private images folder and records it as an Asset
 * row. Each file is named by the asset UUID, and the row's path is images/<uuid>, so
 * imageAssetToUri and removeAssetFileById can rebuild the file location from the id alone. The
 * remove methods delete the file first and the repository row second.
 */
package com.nortatro.expensetracker.util

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import com.nortatro.expensetracker.data.AppDataContainer
import com.nortatro.expensetracker.data.asset.Asset
import com.nortatro.expensetracker.store.AppState
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Every member lives in the companion object, so callers use AssetManager.saveAssetImage and the
 * like without making an instance.
 */
class AssetManager {
    companion object {
        private const val IMAGES_PATH = "images"
        private const val CACHE_PATH = "asset_manager_cache"

        /**
         * The name is chosen in order: imgName, then the provider's display name, then the UUID
         * text. Only the opening of the output stream is moved to Dispatchers.IO; the copy runs on
         * the caller's dispatcher. Returns imgUUID.
         */
        suspend fun saveAssetImage(
            ctx: Context,
            imageUri: Uri,
            imgName: String? = null,
            imgUUID: UUID = UUID.randomUUID()

        ): UUID {
            val user = AppState.selectedUser
            val resolver: ContentResolver = ctx.contentResolver
            val assetDir = getImagesDir(ctx)

            val name: String = imgName ?: getFileName(ctx, imageUri) ?: imgUUID.toString()

            val inputStream: InputStream? = resolver.openInputStream(imageUri)
            var sizeBytes = 0

            // Naming the file by UUID rather than by display name lets two images called photo.jpg
            // get separate files when their UUIDs differ.
            val file = File(assetDir, imgUUID.toString())

            val fileOutputStream: FileOutputStream = withContext(Dispatchers.IO) {
                FileOutputStream(file)
            }

            // Both streams are closed by use. If openInputStream returned null, the file is still
            // created but stays empty, and sizeBytes stays 0.
            fileOutputStream.use { outputStream ->
                inputStream?.use { input ->
                    sizeBytes = input.copyTo(outputStream).toInt()
                }
            }

            val assetRepository = AppDataContainer(ctx).assetsRepository
            // The extension is the text after the last dot, or empty when there is no dot:
            // photo.jpg gives jpg, and scan gives an empty string. The MIME type is empty when the
            // resolver does not know it.
            val asset = Asset(
                imgUUID,
                name,
                "$IMAGES_PATH/$imgUUID",
                name.substringAfterLast(".").let { if (it == name) "" else it },
                resolver.getType(imageUri) ?: "",
                sizeBytes.toLong(),
                user!!.id
            )

            assetRepository.insert(asset)

            return asset.id
        }

        /**
         * File.delete returns false rather than throwing when the file is missing, so the row is
         * still deleted.
         */
        suspend fun removeAssetImage(ctx: Context, assetId: UUID) {
            val assetRepository = AppDataContainer(ctx).assetsRepository
            removeAssetFileById(ctx, assetId)
            assetRepository.deleteById(assetId)
        }

        /**
         * Deletes each file one by one, then removes all the rows in a single deleteByIds call.
         */
        suspend fun removeAssetImages(ctx: Context, assetIds: List<UUID>) {
            val assetRepository = AppDataContainer(ctx).assetsRepository
            assetIds.forEach { assetId ->
                removeAssetFileById(ctx, assetId)
            }
            assetRepository.deleteByIds(assetIds)
        }

        fun removeAssetFileById(ctx: Context, id: UUID) {
            File(getImagesDir(ctx), id.toString()).delete()
        }

        fun imageAssetToUri(ctx: Context, assetId: UUID): Uri {
            return Uri.fromFile(File(getImagesDir(ctx), assetId.toString()))
        }

        private fun getFileName(ctx: Context, uri: Uri): String? {
            var result: String? = null
            if (uri.scheme == "content") {
                val cursor = ctx.contentResolver.query(uri, null, null, null, null)
                cursor?.use {
                    if (it.moveToFirst()) {
                        result =
                            it.getString(it.getColumnIndex(OpenableColumns.DISPLAY_NAME))
                    }
                }
            }
            // Fall back to the last path segment when no display name is available
            if (result == null) {
                // For /storage/pics/a.png this yields a.png. A path with no slash is returned
                // whole.
                result = uri.path
                val cut = result!!.lastIndexOf('/')
                if (cut != -1) {
                    result = result!!.substring(cut + 1)
                }
            }
            return result
        }

        /**
         * Creates root/path and any missing parents. An existing directory is returned unchanged,
         * and label is used only in the error message.
         */
        internal fun getDir(root: File, path: String, label: String = ""): File {
            val dir = File(root, path)
            if (!dir.exists()) {
                if (!dir.mkdirs()) {
                    throw Exception("Failed to access $label dir")
                }
            }
            return dir
        }

        fun getCacheDir(ctx: Context) : File {
            return getDir(ctx.cacheDir, CACHE_PATH, "cache")
        }

        fun getImagesDir(ctx: Context) : File {
            return getDir(ctx.filesDir, IMAGES_PATH, "images")
        }
    }
}
