package unnamed

import android.content.Intent

/**
 * The activity showing a form: starts the camera, gallery and location picker for its fields and
 * hands each result to the field that asked for it.
 */
interface FormActivity {
    fun openCamera(pictureField: PictureField, intent: Intent)
    fun openGallery(pictureField: PictureField, intent: Intent)
    fun startLocationPicker(gpsField: GpsField, intent: Intent)
}
