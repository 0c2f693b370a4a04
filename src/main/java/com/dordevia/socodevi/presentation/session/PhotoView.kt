/*
 * A compound view that inflates the session photo layout, shows one picture as a thumbnail and
 * reports taps on its erase icon to an OnEraseListener. setListener must be called for an erase
 * tap to reach anyone.
 */
package com.dordevia.socodevi.presentation.session

import android.content.Context
import android.graphics.Bitmap
import android.media.ThumbnailUtils
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import com.dordevia.socodevi.R

class PhotoView(context: Context) : LinearLayout(context) {
    private val pictureView: ImageView?
    private var listener: OnEraseListener? = null
    private var eraseButton: ImageView? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.view_tr_sessionphotoview, this)
        val overlay = findViewById<LinearLayout>(R.id.llSessionPicture)
        pictureView = findViewById(R.id.ivPicture)
        eraseButton = findViewById(R.id.ivErase)
        // With no listener set, a tap on the erase icon does nothing.
        eraseButton?.setOnClickListener { if (listener != null) listener!!.onEraseRequested() }
    }

    fun setListener(listener: OnEraseListener) {
        this.listener = listener
    }

    fun showPhoto(photo: Bitmap) {
        // extractThumbnail scales and center-crops to exactly 600 by 400, so photos of any aspect
        // ratio fill the same frame.
        val bitmap = ThumbnailUtils.extractThumbnail(photo, 600, 400)
        pictureView?.setImageBitmap(bitmap)
    }

    interface OnEraseListener {
        fun onEraseRequested()
    }
}
