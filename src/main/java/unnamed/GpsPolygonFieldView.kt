/*
 * Renders a form field that captures a GPS polygon from an external picker activity and shows its
 * area and altitude. renderContent inflates the layout, keeps the context and binds the widgets
 * into nullable fields; render builds the label, turns a stored list or map value into a
 * GPSPolygon, and adds the view to the form. Tapping the location button disables it, shows
 * progress and hands an intent to the activity. Results come back through setGpsData, which stores
 * the polygon, shows its details and notifies the listener, while resume re-enables the button and
 * hides the progress bar. The erase icon clears the value and hides the details again.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import com.dordevia.socodevi.R
import com.dordevia.socodevi.R.string as StringRes

/**
 * The constructor field must be a GpsPolygonField, since the cast below reads it through the field
 * getter as soon as the object is built.
 */
class GpsPolygonFieldView(
    private var dataCollectionField: FormField,
    private val activity: FormActivity,
    private var listener: FormItem.FieldChangeListener?
) : FormItem, GpsField {

    /**
     * Set in renderContent and read by showPolygonDetails to format the area and altitude strings.
     */
    private lateinit var context: Context
    /**
     * Every widget reference stays null until renderContent binds it, so the safe calls elsewhere
     * do nothing before then.
     */
    private var view: View? = null
    private var labelView: TextView? = null
    private var areaView: TextView? = null
    private var altitudeView: TextView? = null
    private var locationButton: Button? = null
    private var statusLayout: LinearLayout? = null
    private var valueView: TextView? = null
    private var progressBar: ProgressBar? = null
    private var alertIcon: ImageView? = null
    private var loadedIcon: ImageView? = null
    private var eraseIcon: ImageView? = null

    /**
     * Cast once at construction. A field that is not a GpsPolygonField throws here.
     */
    private val gpsPolygonField = field as GpsPolygonField

    override val field: FormField
        get() = dataCollectionField

    override fun render(context: Context, form: ViewGroup, position: Int?) {
        super<FormItem>.render(context, form, position)

        // A required field at position 0 titled "Plot" becomes "Plot *" and then "1. Plot *".
        var title = gpsPolygonField.title

        if (gpsPolygonField.isRequired()) {
            title = "$title *"
        }

        if (position != null) {
            title = String.format("%d. %s", position + 1, title)
        }

        labelView?.text = title

        // Only an empty title with no position and no required mark is blank, so only then is the
        // label hidden.
        if (title.isBlank()) {
            labelView?.visibility = View.GONE
        }

        // A stored value may be a raw list of coordinate maps; flatten it into a polygon.
        if (gpsPolygonField.value is List<*>) {
            // Each point gives its lat then its lon, e.g. [{lat=1.0, lon=2.0}, {lat=3.0, lon=4.0}]
            // gives [1.0, 2.0, 3.0, 4.0]. A value that is not a Double fails with
            // ClassCastException.
            val coordinates = (gpsPolygonField.value as List<Map<String, Double>>)
                .flatMap { listOf(it["lat"]!!, it["lon"]!!) }.toDoubleArray()
            gpsPolygonField.value = GPSPolygon(coordinates = coordinates)
            showPolygonDetails()
        }

        // A stored value may also be a map holding coordinates, altitude and area.
        val value = gpsPolygonField.value
        // This branch cannot run after the list branch, because by then the value is a GPSPolygon.
        // The map needs "coordinates"; "altitude" and "area" may be absent.
        if (value is HashMap<*, *>) {
            val coordinates = (value["coordinates"] as List<Map<String, Double>>)
                .flatMap { listOf(it["lat"]!!, it["lon"]!!) }.toDoubleArray()
            val altitude = value["altitude"] as Double?
            val area = value["area"] as Double?
            gpsPolygonField.value = GPSPolygon(altitude = altitude, area = area, coordinates = coordinates)
            showPolygonDetails()
        }

        // The view added here is the one inflated by renderContent; getView returns null if
        // setView was never called.
        form.addView(getView())
    }

    /**
     * INVISIBLE keeps the icon's space in the layout, so the row does not shift when the highlight
     * toggles.
     */
    override fun setHighlighted(highlighted: Boolean) {
        if (highlighted) {
            alertIcon?.visibility = View.VISIBLE
        } else {
            alertIcon?.visibility = View.INVISIBLE
        }
    }

    override fun getView(): View? {
        return view
    }

    @SuppressLint("SetTextI18n")
    override fun setGpsData(
        gpsPolygon: GPSPolygon,
        showDebugInfo: Boolean,
        logFullContent: String,
        locationPolygonData: Bundle
    ) {
        // Debug text is only ever shown here; hideDetails is what hides it again.
        if (showDebugInfo) {
            valueView?.visibility = View.VISIBLE
            valueView?.text =
                "locationPolygonData: $locationPolygonData\n\n$logFullContent"
        }

        gpsPolygonField.value = gpsPolygon
        showPolygonDetails()

        // The listener is told only after the value is stored and the details are shown, so it
        // sees the new polygon.
        listener?.onFieldChanged(gpsPolygonField)
    }

    override fun isVisible(): Boolean {
        // The status layout is shown by showPolygonDetails and hidden by hideDetails, so this
        // reports whether a polygon is on screen.
        return statusLayout != null && statusLayout!!.visibility == View.VISIBLE
    }

    override fun renderContent(context: Context, form: ViewGroup) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        setView(inflater.inflate(R.layout.view_dc_gpspolygon, form, false))

        this.context = context
        labelView = getView()?.findViewById(R.id.dcLabel)
        locationButton = getView()?.findViewById(R.id.btnLocation)
        statusLayout = getView()?.findViewById(R.id.llPolygonStatus)
        valueView = getView()?.findViewById(R.id.tvPolygonValue)
        progressBar = getView()?.findViewById(R.id.pbGPSPolygon)
        alertIcon = getView()?.findViewById(R.id.ivAlert)
        loadedIcon = getView()?.findViewById(R.id.ivLoaded)
        eraseIcon = getView()?.findViewById(R.id.ivErase)
        areaView = getView()?.findViewById(R.id.tvArea)
        altitudeView = getView()?.findViewById(R.id.tvAltitude)

        // The picker result does not come back through this listener; it arrives later through
        // setGpsData.
        locationButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Disabled so a second tap cannot launch the picker again. It is re-enabled when
                // no app handles the intent, or in resume.
                locationButton?.setEnabled(false)
                val intent = Intent("com.sygif.sygmobile.PICK_LOCATION_POLYGON")
                intent.type = "text/plain"
                intent.putExtra("PICK_LOCATION_POLYGON", true)

                // The intent is launched only when some activity can handle it; with no match, the
                // button is re-enabled and a toast is shown instead.
                val resolveInfo: MutableList<ResolveInfo> =
                    context.packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
                if (resolveInfo.isEmpty()) {
                    locationButton?.setEnabled(true)
                    Toast.makeText(
                        context,
                        context.getString(StringRes.form_error_sygif_not_found),
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    // The progress bar stays up until resume hides it.
                    progressBar?.visibility = View.VISIBLE
                    activity.startLocationPicker(this@GpsPolygonFieldView, intent)
                }
            }
        })

        // Erasing re-enables the location button through hideDetails, but the listener is not
        // notified of the cleared value.
        eraseIcon?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                gpsPolygonField.value = null
                hideDetails()
                loadedIcon?.visibility = View.INVISIBLE
            }
        })

        // A value restored before the views were bound shows the loaded icon. Its details come
        // from render's conversion.
        if (gpsPolygonField.value != null) {
            loadedIcon?.visibility = View.VISIBLE
        }
    }

    /**
     * The counterpart to the button click: it undoes the disabled button and the visible progress
     * bar once the picker returns.
     */
    override fun resume() {
        locationButton?.setEnabled(true)
        progressBar?.visibility = View.GONE
    }

    /**
     * A hidden field always passes. A visible one fails only when it is required and has no value.
     */
    override fun isValid(): Boolean {
        val view: View? = getView()
        if (view != null && view.visibility == View.VISIBLE) {
            if (gpsPolygonField.isRequired()) {
                return gpsPolygonField.value != null
            }
            return true
        }
        AppLogger.info("Field " + gpsPolygonField.title + " is valid since not visible.")
        return true
    }

    override fun setEditable(context: Context, editable: Boolean) {
        locationButton?.alpha = if (editable) 1f else 0.5f
    }

    /**
     * A visible field keeps its value, because isValid fails only when the value is already null.
     * A field that is hidden or has no view is emptied.
     */
    override fun clearValue() {
        val view: View? = getView()
        if (view != null && view.visibility == View.VISIBLE) {
            if (!isValid()) {
                gpsPolygonField.value = null
            }
            return
        }
        AppLogger.warning("Field " + field.title + " is not visible. Empty value set.")
        field.value = null
    }

    /**
     * The button stays disabled while a polygon is shown, so a new capture first needs the erase
     * icon.
     */
    private fun showPolygonDetails() {
        locationButton?.setEnabled(false)

        statusLayout?.visibility = View.VISIBLE
        areaView?.visibility = View.VISIBLE
        altitudeView?.visibility = View.VISIBLE

        val gpsPolygon = gpsPolygonField.value
        // A missing area or altitude leaves that line empty rather than showing a formatted null.
        if (gpsPolygon is GPSPolygon) {
            if (gpsPolygon.area == null) {
                areaView?.text = ""
            } else {
                areaView?.text = context.getString(StringRes.form_info_area, gpsPolygon.area.toString())
            }

            if (gpsPolygon.altitude == null) {
                altitudeView?.text = ""
            } else {
                altitudeView?.text = context.getString(StringRes.form_info_altitude, gpsPolygon.altitude.toString())
            }
        }
    }

    /**
     * Reverses showPolygonDetails and also hides any debug text from setGpsData.
     */
    private fun hideDetails() {
        locationButton?.setEnabled(true)
        valueView?.visibility = View.GONE
        statusLayout?.visibility = View.GONE
        areaView?.visibility = View.GONE
        altitudeView?.visibility = View.GONE
    }

    fun setView(view: View?) {
        this.view = view
    }
}
