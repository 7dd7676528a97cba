package ie.velledex.identify

import android.graphics.Bitmap
import ie.velledex.data.Plant

/**
 * Identifies the plant in a photo, given the plant library.
 */
interface PlantIdentifier {
    /**
     * Suspending; call from a coroutine and branch on the returned IdResult.
     */
    suspend fun identify(photo: Bitmap, library: List<Plant>): IdResult
}
