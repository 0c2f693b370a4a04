package unnamed

import android.graphics.Bitmap

/**
 * A field that takes pictures from the camera or the gallery opened by its FormActivity.
 */
interface PictureField {
    fun addPicture(picture: Bitmap)

    /**
     * Called when the activity is shown again, the camera or gallery closed.
     */
    fun resume()
}
