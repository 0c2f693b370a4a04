package com.dordevia.socodevi.utils

import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.text.Html
import android.text.Spanned
import android.widget.Button
import androidx.core.content.ContextCompat

/**
 * Methods for dealing with API version compatibility.
 */
class CompatUtils {

    companion object CompatHelper {

        /**
         * Load the bitmap on the specified picture path in the media store.
         * This method is for compatibility, ImageDecoder was only available
         * since API 28.
         *
         * @param contentResolver The content resolver that returned the uri
         * @param picturePath the picture path in the media store to load
         * @return the decoded bitmap
         *  @throws IOException
         */
        fun loadBitmap(contentResolver: ContentResolver, picturePath: Uri): Bitmap {
            // ImageDecoder exists only from API 28; older devices fall back to the deprecated
            // MediaStore call. ImageDecoder returns an immutable bitmap by default, so callers
            // must copy it before drawing on it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val source = ImageDecoder.createSource(contentResolver, picturePath)
                return ImageDecoder.decodeBitmap(source)
            } else {
                @Suppress("DEPRECATION")
                return MediaStore.Images.Media.getBitmap(contentResolver, picturePath)
            }
        }

        /**
         * Convert a HTML string (with no extra options) to a Spanned type.
         * This method is for compatibility, as Html.fromHtml() was
         * deprecated on API 24 and added FROM_HTML_FLAGS.
         *
         * @param source HTML source string to convert to Spanned
         */
        fun fromHtml(source: String): Spanned {
            // FROM_HTML_MODE_LEGACY keeps the pre-24 handling of block elements, so both branches
            // render the same markup alike.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY)
            } else {
                @Suppress("DEPRECATION")
                return Html.fromHtml(source)
            }
        }

        /**
         * Get the tag for the current locale, "es" for Spanish ot "en" for
         * English, but because of how Android works in practice it actually
         * means a language tag+region tag, like "es-US" when the language
         * is Spanish, and US is the selected region for that Spanish.
         * This method is for compatibility, as getLocales() was only
         * available since API 24 and getLocale() was deprecated on that API.
         *
         * @param context The context in whichever we are operating
         * @return The running locale tag, as described before.
         */
        fun getLocaleTag(context: Context): String {
            // locales[0] is the user's top preference. toLanguageTag gives a hyphenated tag such
            // as "es-US", not the underscore form that Locale.toString gives.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                context.resources
                    .configuration
                    .locales[0]
                    .toLanguageTag()
            } else {
                @Suppress("DEPRECATION")
                context.resources
                    .configuration
                    .locale
                    .toLanguageTag()
            }
        }

        /**
         * Sets a drawable icon to be shown on the left of the button
         * text of a [Button]. Nothing is done if the button is null.
         *
         * @param context The context in whichever we operate
         * @param button The button on which the icon will be set
         * @param imageId The resource id of the image to be used as icon
         */
        fun setButtonIcon(context: Context, button: Button?, imageId: Int) {
            // With intrinsic bounds the icon is drawn at its own size without a setBounds call. It
            // fills only the left slot and clears the others.
            val icon = ContextCompat.getDrawable(context, imageId)
            button?.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null)
        }
    }
}
