/*
 * Shows one form item that captures the device location into a GPS field. renderContent inflates
 * the layout, keeps its child views and wires the location and erase buttons. render fills in the
 * label and the stored coordinates and adds the view to the form. A tap on the location button
 * starts a SimpleLocationHelper. Each location it reports is stored in the field as a lat/lon map,
 * the change listener is notified and the coordinates are shown. Until renderContent runs, all
 * view references are null, and the safe calls make the display helpers do nothing.
 */
package unnamed

import android.content.Context
import android.location.Location
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import com.dordevia.socodevi.R

/**
 * Form item that captures the device location for a GPS point field.
 */
class GpsPointFieldView(
        private val dataCollectionField: FormField,
        private val valueListener: FormItem.FieldChangeListener?,
        private val formPermissionListener: FormItem.PermissionListener
) : FormItem {

    /**
     * Set only when the location button is tapped, and replaced on each tap. The detach listener
     * checks isInitialized before stopping it.
     */
    private lateinit var locationUtils: SimpleLocationHelper

    override val field: FormField
        get() = dataCollectionField

    private var labelView: TextView? = null
    private var button: Button? = null
    private var fieldsLayout: LinearLayout? = null
    private var alertIcon: ImageView? = null
    private var loadedIcon: ImageView? = null
    private var eraseIcon: ImageView? = null
    private var longitudeView: TextView? = null
    private var latitudeView: TextView? = null
    private var progressBar: ProgressBar? = null

    /**
     * The cast runs at construction, so a field that is not a GpsFormField fails with
     * ClassCastException right away.
     */
    private val gpsField: GpsFormField = dataCollectionField as GpsFormField
    private var view: View? = null

    override fun getView(): View? = view

    /**
     * Disables the button once coordinates are shown, so no new fetch starts until the erase icon
     * re-enables it.
     */
    private fun showLocationFields(lat: Double, lon: Double) {
        latitudeView?.text = lat.toString()
        longitudeView?.text = lon.toString()
        fieldsLayout?.visibility = VISIBLE
        progressBar?.visibility = GONE
        button?.isEnabled = false
    }

    private fun hideLocationFields() {
        fieldsLayout?.visibility = GONE
        button?.isEnabled = true
        progressBar?.visibility = GONE
    }

    private fun showLoading() {
        button?.isEnabled = false
        progressBar?.visibility = VISIBLE
    }

    /**
     * A view that is missing or not visible always counts as valid. A visible required field is
     * valid only once a location value is stored.
     */
    override fun isValid(): Boolean {
        val currentView = view
        if (currentView != null && currentView.visibility == VISIBLE) {
            return if (gpsField.isRequired()) gpsField.value != null
            else true
        }
        AppLogger.info("Field ${gpsField.title} is valid since not visible.")
        return true
    }

    override fun setEditable(context: Context, editable: Boolean) {
        button?.alpha = if (editable) 1f else 0.5f
    }

    override fun clearValue() {
        val currentView = view
        if (currentView != null && currentView.visibility == VISIBLE) {
            if (!isValid()) gpsField.value = null
            return
        }
        // A field that is hidden or not yet rendered always has its value reset to null.
        AppLogger.warn("Field ${field.title} is not visible. Empty value set.")
        field.value = null
    }

    override fun render(context: Context, form: ViewGroup, index: Int?) {
        super.render(context, form, index)

        var label = gpsField.title
        if (gpsField.isRequired()) label += " *"
        // index is zero-based, so index 0 with a required title "Spot" gives "1. Spot *".
        if (index != null) {
            label = String.format("%d. %s", index + 1, label)
        }

        labelView?.text = label
        // A blank title hides the label row entirely rather than leaving an empty line.
        if (label.isBlank()) {
            labelView?.visibility = GONE
        }

        if (gpsField.value != null) {
            // Expects the map written by onLocation, with Double values under "lat" and "lon". Any
            // other shape fails these casts.
            val value = gpsField.value as Map<*, *>
            showLocationFields(value["lat"] as Double, value["lon"] as Double)
        }
        form.addView(view)
    }

    override fun setHighlighted(highlighted: Boolean) {
        alertIcon?.visibility = if (highlighted) VISIBLE else INVISIBLE
    }

    /**
     * Reports the visibility of the coordinates block, not of the whole item, and is false before
     * renderContent.
     */
    override fun isVisible(): Boolean {
        return fieldsLayout?.let {
            it.visibility == VISIBLE
        } ?: false
    }

    override fun renderContent(context: Context, form: ViewGroup) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        view = inflater.inflate(R.layout.view_dc_gpspoint, form, false)

        // view is a nullable var, so each lookup uses a safe call.
        with(view) {
            labelView = this?.findViewById(R.id.dcLabel)
            button = this?.findViewById(R.id.btnLocation)
            fieldsLayout = this?.findViewById(R.id.llLocationFields)
            alertIcon = this?.findViewById(R.id.ivAlert)
            loadedIcon = this?.findViewById(R.id.ivLoaded)
            eraseIcon = this?.findViewById(R.id.ivErase)
            longitudeView = this?.findViewById(R.id.etLongitude)
            latitudeView = this?.findViewById(R.id.etLatitude)
            progressBar = this?.findViewById(R.id.pbLocation)
        }

        with(button) {
            this?.setOnClickListener {
                // The button stays disabled while the location is awaited, which keeps repeated
                // taps from starting more fetches.
                showLoading()
                locationUtils = SimpleLocationHelper(context, object : SimpleLocationHelper.LocationCallback {
                    override fun onLocation(location: Location) {
                        AppLogger.info("Got new location: ${location.latitude} / ${location.longitude}")
                        // A new HashMap is stored on each update, so the field holds the latest
                        // fix only.
                        gpsField.value = hashMapOf(Pair("lat", location.latitude), Pair("lon", location.longitude))
                        // Listeners are told after the value is set, so they read the new
                        // coordinates.
                        valueListener?.onFieldChanged(gpsField)
                        showLocationFields(location.latitude, location.longitude)
                    }
                })
                // When start fails, show an error, ask for the location permission and restore the button.
                if (!locationUtils.start()) {
                    Toast.makeText(context, context.getString(R.string.form_error_geolocation), Toast.LENGTH_LONG).show()
                    formPermissionListener.requestLocationPermission()
                    hideLocationFields()
                }
            }
        }

        with(eraseIcon) {
            this?.setOnClickListener {
                gpsField.value = null
                hideLocationFields()
                // The loaded icon is hidden on erase. It is shown again only when renderContent
                // finds a stored value.
                loadedIcon?.visibility = INVISIBLE
            }
        }

        // A location still awaited is no longer listened for once the field's view leaves the
        // window, as when its screen is destroyed.
        view?.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            // Nothing to start on attach. Location requests begin only from the button.
            override fun onViewAttachedToWindow(v: View) {}
            override fun onViewDetachedFromWindow(v: View) {
                if (::locationUtils.isInitialized) locationUtils.stop()
            }
        })

        if (gpsField.value != null) {
            loadedIcon?.visibility = VISIBLE
        }
    }
}
