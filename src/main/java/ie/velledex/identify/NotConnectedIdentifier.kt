package ie.velledex.identify

import android.graphics.Bitmap
import ie.velledex.data.Plant

/** Identifier connected to nothing. Always returns NotConnected. */
object NotConnectedIdentifier : PlantIdentifier {
    /**
     * Ignores the photo and library, so it never reads the bitmap.
     */
    override suspend fun identify(photo: Bitmap, library: List<Plant>): IdResult = IdResult.NotConnected
}
