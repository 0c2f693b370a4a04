/*
 * Shows an image field as a form item with camera, gallery and erase controls, passing capture or
 * pick intents to the FormActivity, which returns the chosen bitmap through addPicture. The views
 * and the lateinit context are only set in renderContent, so addPicture and showThumbnail depend
 * on it having run first. A picture is kept in the field's value as a data URI string carrying
 * mimetype, filename and base64 payload, and render turns that string back into a thumbnail. The
 * camera and gallery buttons are disabled while a request is pending and enabled again by resume.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.media.ThumbnailUtils
import android.os.Build
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.dordevia.socodevi.R.id as IdRes
import com.dordevia.socodevi.R.layout as LayoutRes
import com.dordevia.socodevi.R.string as StringRes

class ImagePickerView(dataCollectionField: FormField, private val activity: FormActivity, private var listener: FormItem.FieldChangeListener?) : FormItem, PictureField {
    private var view: View? = null
    private var labelView: TextView? = null
    private var cameraButton: Button? = null
    private var galleryButton: Button? = null
    private var alertIcon: ImageView? = null
    private var loadedImage: ImageView? = null
    private var pictureLayout: LinearLayout? = null
    private var pictureView: ImageView? = null
    private var eraseButton: ImageView? = null
    private var cameraAvailable = false
    override var field = dataCollectionField
    private var imageField = field as ImageFormField
    private lateinit var context: Context
    /**
     * Depends only on whether the field holds a value, not on the visibility of the inflated view.
     */
    override fun isVisible(): Boolean = imageField.value != null

    override fun isValid(): Boolean {
        // A view that was never inflated, or is hidden, counts as valid so it cannot block the
        // form.
        if (view == null || view!!.visibility != View.VISIBLE) {
            AppLogger.debug("Field " + imageField.title + " is valid since not visible.")
            return true
        }
        // A required field is only enforced when the device has a camera, so without one an empty
        // required field still passes.
        if (imageField.isRequired() && cameraAvailable) {
            return imageField.value != null
        }
        return true
    }

    override fun clearValue() {
        // A hidden field must not keep a stale picture, so its value is dropped outright.
        if (view == null || view!!.visibility != View.VISIBLE) {
            AppLogger.info("Field " + field.title + " is not visible. Empty value set.")
            field.value = null
            return
        }
        if (!isValid()) {
            imageField.value = null
        }
    }

    override fun renderContent(context: Context, form: ViewGroup) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        view = inflater.inflate(LayoutRes.view_dc_imagepicker, form, false)
        this.context = context
        labelView = view?.findViewById(IdRes.dcLabel)
        cameraButton = view?.findViewById(IdRes.btnCamera)
        galleryButton = view?.findViewById(IdRes.btnGallery)
        alertIcon = view?.findViewById(IdRes.ivAlert)
        loadedImage = view?.findViewById(IdRes.ivLoaded)
        pictureLayout = view?.findViewById(IdRes.llPicture)
        pictureView = view?.findViewById(IdRes.ivPicture)
        eraseButton = view?.findViewById(IdRes.ivErase)

        // This flag is set here and also read by isValid, so validity depends on renderContent
        // having run.
        cameraAvailable = context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)
        if (cameraAvailable) {
                cameraButton?.setOnClickListener {
                    try {
                        // Disabled while the capture is pending; it is enabled again on failure or
                        // through resume.
                        cameraButton?.isEnabled = false
                        val intentOpenCamera = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        // The capture app writes the full-size image to this path, and addPicture
                        // later reads the EXIF orientation and filename from the photo file that
                        // PhotoFiles returns.
                        intentOpenCamera.putExtra(MediaStore.EXTRA_OUTPUT, PhotoFiles.getOrCreatePicturePath(context))
                        activity.openCamera(this, intentOpenCamera)
                        // The preview is hidden once the camera has been launched; if a call in
                        // the try block throws, the catch only re-enables the button and leaves
                        // the preview as it was.
                        loadedImage?.visibility = View.INVISIBLE
                    } catch (e: Exception) {
                        AppLogger.error(e,"Failed to save picture")
                        Toast.makeText(context, context.getString(StringRes.form_error_failed_to_save_picture), Toast.LENGTH_LONG).show()
                        cameraButton?.isEnabled = true
                    }
                }
        } else {
            AppLogger.warn("No camera available")
            Toast.makeText(context, context.getString(StringRes.form_error_no_camera_available), Toast.LENGTH_LONG).show()
            cameraButton?.isEnabled = false
        }

        galleryButton?.setOnClickListener {
            galleryButton?.isEnabled = false
            loadedImage?.visibility = View.INVISIBLE

            val getIntent = Intent()
            getIntent.type = "image/*"
            getIntent.action = Intent.ACTION_GET_CONTENT

            val pickIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            pickIntent.type = "image/*"

            // The chooser offers ACTION_GET_CONTENT as its main option and adds the media-store
            // pick intent as an extra initial choice, both limited to images.
            val chooserIntent = Intent.createChooser(getIntent, context.getString(StringRes.form_info_select_image))
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(pickIntent))
            activity.openGallery(this, chooserIntent)
        }

        eraseButton?.setOnClickListener {
            pictureLayout?.visibility = View.GONE
            // Erasing hides the preview and resets the field, but no change listener is called.
            imageField.reset()
        }

        if (imageField.value != null) {
            loadedImage?.visibility = View.VISIBLE
        }
    }

    override fun render(context: Context, form: ViewGroup, index: Int?) {
        super.render(context, form, index)

        var title = imageField.title
        if (imageField.isRequired()) {
            title += " *"
        }
        if (index != null) {
            // The index is zero-based, so a required field titled Photo at index 2 becomes "3.
            // Photo *".
            title = java.lang.String.format("%d. %s", index + 1, title)
        }
        labelView?.text = title
        if (title.isBlank()) {
            labelView?.visibility = View.GONE
        }

        // A picture just taken is held as a single string, a loaded one as a list, maybe empty.
        val picture = imageField.value.let { if (it is List<*>) it.firstOrNull() else it }
        if (picture is String) {
            // Strips the prefix that addPicture writes, so "data:image/jpeg;name=a.jpg;base64,AAA"
            // leaves just "AAA" for decoding.
            val regex = Regex("^(data:.*;name=.*;base64,)")
            val base64data = regex.replaceFirst(picture, "")
            showThumbnail(PhotoFiles.decodeBase64ToBitmap(base64data))
        }
        form.addView(view)
    }

    override fun setHighlighted(highlighted: Boolean) {
        alertIcon?.visibility = if (highlighted) View.VISIBLE else View.INVISIBLE
    }

    override fun resume() {
        cameraButton?.isEnabled = true
        galleryButton?.isEnabled = true
    }

    override fun setEditable(context: Context, editable: Boolean) {
        // Only the button opacity changes; the click listeners set in renderContent stay attached.
        cameraButton?.alpha = if (editable) 1.0f else 0.5f
        galleryButton?.alpha = if (editable) 1.0f else 0.5f
    }

    override fun addPicture(picture: Bitmap) {
        // The filename comes from the file the camera wrote, not from the bitmap passed in.
        imageField.filename = PhotoFiles.getOrCreatePhotoFile(context).name
        val exifOrientation = PhotoFiles.getExifOrientation(PhotoFiles.getOrCreatePhotoFile(context))
        // The bitmap is resized first, and the EXIF rotation is applied afterwards through the
        // matrix.
        val resizedBitmap = PhotoFiles.resizePicture(picture, 1024.0f, exifOrientation)
        // on API 24 the source picture is only recycled after processing
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.N) picture.recycle()

        val matrix = PhotoFiles.getRotationMatrix(exifOrientation)
        val bitmapImage = PhotoFiles.transformBitmap(resizedBitmap, matrix)

        try {
            imageField.value = "data:" + imageField.mimetype + ";name=" +
                    imageField.filename + ";base64," +
                    PhotoFiles.encodeToBase64(bitmapImage)
            showThumbnail(bitmapImage)
        } catch (e: IllegalStateException) {
            AppLogger.error(e, "Not able to process image. Probably a bitmap recycling issue.")
        } finally {
            // All intermediate bitmaps are recycled here; the thumbnail shown is the separate
            // bitmap that showThumbnail creates.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) picture.recycle()
            resizedBitmap.recycle()
            bitmapImage.recycle()
        }
        listener?.onFieldChanged(imageField)
    }

    fun setView(view: View?) {
        this.view = view
    }

    override fun getView(): View? {
        return view
    }

    private fun showThumbnail(bitmap: Bitmap) {
        // extractThumbnail scales and center-crops to exactly 600 by 400, whatever the source
        // aspect ratio.
        val thumbnailBitmap = ThumbnailUtils.extractThumbnail(bitmap, 600, 400)
        pictureView?.setImageBitmap(thumbnailBitmap)
        pictureLayout?.visibility = View.VISIBLE
    }
}
