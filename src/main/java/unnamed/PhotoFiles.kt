package unnamed

import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageDecoder
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.util.Base64

import androidx.core.content.FileProvider

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlin.math.roundToInt

class PhotoFiles {
    companion object {
        private lateinit var picturePath: Uri
        private lateinit var photoFile: File

        /**
         * Creates an image file in the cache directory and stores it together
         * with its content [Uri].
         */
        private fun createImageFile(context: Context) {
            val cacheDir = File(context.cacheDir, "images")
            // The result is ignored, because the directory may already exist from an earlier call.
            cacheDir.mkdir()

            // Create an image file name
            val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
            val imageFileName = "WEBP_${timeStamp}_"
            // createTempFile adds a unique part after the prefix, so two files created within the
            // same second do not collide.
            val photoFile = File.createTempFile(imageFileName, ".webp", cacheDir)

            this.photoFile = photoFile
            // The authority must match the authority declared for the FileProvider, and
            // cacheDir/images must be one of its configured paths, otherwise getUriForFile throws.
            val storageUri: Uri = FileProvider.getUriForFile(context, "fileprovider", photoFile)
            picturePath = storageUri
        }

        /**
         * Returns the photo file, or creates it.
         *
         * @return The photo file.
         */
        fun getOrCreatePhotoFile(context: Context): File {
            // createImageFile sets photoFile and picturePath together, so later calls return the
            // same file and Uri.
            if (!this::photoFile.isInitialized) {
                createImageFile(context)
            }
            return this.photoFile
        }

        /**
         * Returns the photo file Uri.
         *
         * @return The Uri of the photo.
         */
        fun getOrCreatePicturePath(context: Context): Uri {
            if (!this::picturePath.isInitialized) {
                createImageFile(context)
            }
            return this.picturePath
        }

        /**
         * Returns the rotation matrix for the given EXIF orientation.
         *
         * @param orientation The orientation given by [getExifOrientation].
         *
         * @return Rotation matrix.
         */
        fun getRotationMatrix(orientation: Int?): Matrix {
            val rotationMatrix = Matrix()
            when (orientation) {
                ExifInterface.ORIENTATION_NORMAL -> rotationMatrix.setRotate(0f)
                ExifInterface.ORIENTATION_ROTATE_90 -> rotationMatrix.setRotate(90f)
                ExifInterface.ORIENTATION_ROTATE_180 -> rotationMatrix.setRotate(180f)
                // Rotating by -90 degrees gives the same result as rotating by 270 degrees.
                ExifInterface.ORIENTATION_ROTATE_270 -> rotationMatrix.setRotate(-90f)
                ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> rotationMatrix.setScale(-1f, 1f)
                ExifInterface.ORIENTATION_FLIP_VERTICAL -> {
                    rotationMatrix.setRotate(180f)
                    rotationMatrix.postScale(-1f, 1f)
                }
                ExifInterface.ORIENTATION_TRANSPOSE -> {
                    rotationMatrix.setRotate(90f)
                    rotationMatrix.postScale(-1f, 1f)
                }
                ExifInterface.ORIENTATION_TRANSVERSE -> {
                    rotationMatrix.setRotate(-90f)
                    rotationMatrix.postScale(-1f, 1f)
                }
                else -> rotationMatrix.setRotate(0f)
            }
            return rotationMatrix
        }

        fun getExifOrientation(pictureFile: File): Int? {
            return try {
                val exif = ExifInterface(pictureFile.path)
                // ORIENTATION_UNDEFINED is the default value, and getRotationMatrix treats it as no rotation.
                exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)
            } catch (e: IOException) {
                AppLogger.error(e, "getExifOrientation: Unable to read type")
                null
            }
        }

        /**
         * Rotates a picture from a given orientation according to the appropriate
         * rotation matrix.
         *
         * @param picture The picture to rotate.
         * @param matrix The rotation matrix.
         *
         * @return The created bitmap.
         */
        fun transformBitmap(picture: Bitmap, matrix: Matrix): Bitmap {
            // With filter set to true, the pixels are smoothed when the matrix rotates or scales
            // the picture.
            return Bitmap.createBitmap(
                picture, 0, 0,
                picture.width, picture.height,
                matrix, true
            )
        }

        /**
         * Decodes a Bitmap from a given [Uri].
         *
         * @param contentResolver The [ContentResolver].
         * @param picturePath The [Uri] of the picture.
         *
         * @return The bitmap of the picture.
         */
        @Throws(IOException::class)
        fun loadBitmap(contentResolver: ContentResolver, picturePath: Uri): Bitmap {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val source: ImageDecoder.Source =
                    ImageDecoder.createSource(contentResolver, picturePath)
                ImageDecoder.decodeBitmap(source)
            } else {
                MediaStore.Images.Media.getBitmap(contentResolver, picturePath)
            }
        }

        /**
         * Compresses a picture to WEBP and encodes it as a base64 string.
         *
         * @param picture The bitmap of the photo.
         *
         * @return The compressed photo as a base64 string.
         */
        fun encodeToBase64(picture: Bitmap): String {
            val outputStream = ByteArrayOutputStream()
            val imageBytes: ByteArray
            picture.compress(Bitmap.CompressFormat.WEBP, 85, outputStream)
            imageBytes = outputStream.toByteArray()
            // NO_WRAP keeps the string on one line, and decodeBase64ToBitmap decodes it with the
            // same flag.
            return Base64.encodeToString(imageBytes, Base64.NO_WRAP)
        }

        /**
         * Resize a picture to a specific maxSize according to its aspect ratio.
         *
         * @param picture The picture to resize.
         * @param orientation The orientation given by [getExifOrientation].
         *
         * @return A resized copy of the picture.
         */
        fun resizePicture(
            picture: Bitmap,
            maxSize: Float,
            orientation: Int?,
        ): Bitmap {
            var newHeight: Float
            var newWidth = picture.width.toFloat()
            var canvasHeight = picture.height.toFloat()
            val rotated: Boolean

            /* If the picture is rotated, dimensions should be switched in the
             * following calculations. */
            when (orientation) {
                // These orientations are displayed with width and height swapped, so the limits
                // are checked against the displayed size rather than the stored bitmap size.
                ExifInterface.ORIENTATION_ROTATE_90,
                ExifInterface.ORIENTATION_ROTATE_270,
                ExifInterface.ORIENTATION_TRANSPOSE,
                ExifInterface.ORIENTATION_TRANSVERSE -> {
                    newWidth = picture.height.toFloat()
                    canvasHeight = picture.width.toFloat()
                    rotated = true
                }
                else -> rotated = false
            }
            // Both sides are compared with maxSize, and the longer side is scaled down to maxSize
            // so the aspect ratio is kept. For example, a 4000x3000 picture with maxSize 1000
            // gives newWidth 1000 and newHeight 750.
            if (newWidth > maxSize || canvasHeight > maxSize) {
                if (newWidth < canvasHeight) {
                    newHeight = maxSize
                    newWidth = newWidth * maxSize / canvasHeight
                } else {
                    newHeight = canvasHeight * maxSize / newWidth
                    newWidth = maxSize
                }
            } else {
                AppLogger.debug("resizePicture: No resize required")
                // A mutable copy is returned, so the caller always receives a bitmap that is
                // separate from the input. A hardware bitmap (ImageDecoder's default from Android
                // 9) can't be mutable, so it is copied as ARGB_8888.
                val hardware = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && picture.config == Bitmap.Config.HARDWARE
                return picture.copy(if (hardware) Bitmap.Config.ARGB_8888 else picture.config!!, true)
            }

            var resized: Bitmap
            // createScaledBitmap works on the stored, unrotated bitmap, so for rotated
            // orientations the computed displayed size is passed back with width and height
            // swapped.
            if (rotated) {
                resized = Bitmap.createScaledBitmap(
                    picture,
                    newHeight.roundToInt(),
                    newWidth.roundToInt(), false
                )
            } else {
                resized = Bitmap.createScaledBitmap(
                    picture,
                    newWidth.roundToInt(),
                    newHeight.roundToInt(), false
                )
            }
            // createScaledBitmap can return the same instance when the size is unchanged. Copying
            // here means the result is never the input bitmap, which matches the no-resize branch.
            if (resized === picture) {
                resized = picture.copy(picture.config!!, true)
            }
            return resized
        }

        /**
         * Decodes a picture from a base64 string.
         *
         * @param base64 The image to decode.
         *
         * @return A picture decoded from a base64 string.
         */
        fun decodeBase64ToBitmap(base64: String): Bitmap {
            val base64Decoded = Base64.decode(base64, Base64.NO_WRAP)
            return BitmapFactory.decodeByteArray(base64Decoded, 0, base64Decoded.size)
        }

    }
}
