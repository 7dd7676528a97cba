/*
 * Reads the bundled plant dataset and its photos from assets. plants() decodes plants.json once
 * and keeps the sorted list in a field shared by all callers. photo() decodes images at a chosen
 * sample size and keeps them in an LRU cache. Both switch to the IO dispatcher only when nothing
 * is cached.
 */
package ie.velledex.data

import android.content.Context
import android.graphics.BitmapFactory
import android.util.LruCache

import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

/**
 * Loads the bundled plant library (assets/plants.json) and its photos.
 *
 * Both the dataset and the images are read from the app's assets. Photos
 * are decoded on demand and kept in a size-bounded cache.
 */
object PlantRepository {

    /**
     * Unknown JSON keys are skipped, so extra fields in plants.json don't fail decoding.
     */
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * Null until the first successful load, after which the list is returned without touching
     * assets.
     */
    private var cached: List<Plant>? = null

    /**
     * Parsed once, sorted A-Z by name.
     * Call from a coroutine — reading and decoding plants.json touches disk.
     */
    suspend fun plants(context: Context): List<Plant> = cached ?: withContext(Dispatchers.IO) {
        val text = context.assets.open("plants.json")
            .bufferedReader()
            .use { it.readText() }
        json.decodeFromString<PlantLibrary>(text).plants
            .sortedBy { it.name }
            .also { cached = it }
    }

    // ---- photos -------------------------------------------------------------
    //
    // Decoded photos are cached by path and sample size; the cache is bounded
    // by the approximate pixel memory of the bitmaps it holds.

    private const val PHOTO_CACHE_BYTES = 24 * 1024 * 1024

    private val images = object : LruCache<String, ImageBitmap>(PHOTO_CACHE_BYTES) {
        // Counts 4 bytes per pixel, so a 1024x1024 photo costs 4 MiB and about six fit in the 24
        // MiB budget.
        override fun sizeOf(key: String, value: ImageBitmap): Int = value.width * value.height * 4
    }

    /**
     * @param sample BitmapFactory.Options.inSampleSize. 2 halves each dimension,
     *   i.e. a quarter of the pixels.
     */
    suspend fun photo(context: Context, path: String, sample: Int = 1): ImageBitmap? {
        // The sample size is part of the key, so one photo at sample 1 and sample 2 is cached as
        // two entries.
        val key = "$path#$sample"
        images.get(key)?.let { return it }

        return withContext(Dispatchers.IO) {
            val bitmap = runCatching {
                context.assets.open(path).use { stream ->
                    BitmapFactory.decodeStream(stream, null, BitmapFactory.Options().apply {
                        inSampleSize = sample
                    })?.asImageBitmap()
                }
            }.getOrNull() // a missing or unreadable asset yields null
            // Failed decodes aren't cached, so a missing asset is opened again on every call.
            if (bitmap != null) images.put(key, bitmap)
            bitmap
        }
    }
}
