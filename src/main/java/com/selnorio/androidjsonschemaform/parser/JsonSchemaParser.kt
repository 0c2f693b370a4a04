/*
 * Turns a JSON schema string into a FormFieldModel by streaming it through a Moshi JsonReader,
 * with no intermediate tree. parseFormField opens the reader and hands it to readFormFields, which
 * reads the top-level object and calls readFormField for each entry under "properties".
 * readFormField collects raw keywords, then resolves them in a fixed order of overrides into one
 * concrete FormField subtype, recursing through readFormFields for nested "items" and readOneOf
 * for variants. Before consuming "items", the private JsonReader extensions inspect it on peekJson
 * copies so the main reader stays in place. Every reader helper must leave the reader just past
 * the value it was given, because the caller resumes reading its parent object from there.
 */
package com.selnorio.androidjsonschemaform.parser

import com.squareup.moshi.JsonReader
import java.util.Locale
import okio.buffer
import okio.source
import unnamed.BooleanFormField
import unnamed.DataField
import unnamed.DateField
import unnamed.DataType
import unnamed.EditTextField
import unnamed.FormField
import unnamed.FormFieldModel
import unnamed.GpsFormField
import unnamed.GpsPolygonField
import unnamed.ImageFormField
import unnamed.AppLogger
import unnamed.MatrixField
import unnamed.MultiCheckboxField
import unnamed.OneOfField
import unnamed.SimpleField
import unnamed.SpinnerProperty

/**
 * Distinguish geo property
 */
private fun inferGeoType(reader: JsonReader): String {
    reader.beginObject()
    var hasLat = false
    var hasLon = false
    var hasArea = false
    var hasCoordinates = false
    var hasAltitude = false

    // Only key names are recorded and every value is skipped whatever its shape, so the reader
    // ends past this object's closing brace and callers can go on reading the enclosing object.
    while (reader.peek() == JsonReader.Token.NAME) {
        when (reader.nextName()) {
            "lat" -> hasLat = true
            "lon" -> hasLon = true
            "area" -> hasArea = true
            "coordinates" -> hasCoordinates = true
            "altitude" -> hasAltitude = true
        }
        reader.skipValue()
    }

    reader.endObject()

    // Lat and lon are tested first, so an object holding lat, lon, altitude, area and coordinates
    // yields "gpspoint"; any other mix, including an empty object, falls through to "matrix".
    return when {
        hasLat && hasLon -> "gpspoint"
        hasAltitude && hasArea && hasCoordinates -> "gpspolygon"
        else -> "matrix"
    }
}

private fun JsonReader.containsKeyValue(key: String, value: String? = null): Boolean {
    beginObject()

    while (hasNext()) {
        if (peek() != JsonReader.Token.NAME) {
            skipValue()
            continue
        }

        // When the name differs, the && short-circuits and its value stays unread, so the next
        // pass sees a non-NAME token and skips it; with a value given, nextString consumes a
        // matching key's value, e.g. "format": "date" is read and the scan moves on. Only keys at
        // this object's top level are checked, because nested values are skipped whole.
        if (nextName() == key && (value == null || nextString() == value)) {
            return true
        }
    }

    close()
    return false
}

/**
 * Like the other lookaheads, this runs on a peekJson copy, so the caller's reader is not advanced
 * and can still consume the same object afterwards.
 */
private fun JsonReader.isDataUrl(): Boolean =
    peekJson().containsKeyValue("format", "data-url")

private fun JsonReader.isMatrixSchema(): Boolean {
    peekJson().apply {
        beginObject()
        var result = false

        while (peek() == JsonReader.Token.NAME) {
            when (nextName()) {
                "properties" -> {
                    // The result reflects the "properties" object only: no such key leaves it
                    // false, and a properties object with lat and lon gives "gpspoint", which also
                    // counts as false here.
                    val type = inferGeoType(this)
                    result = type == "matrix"
                }
                else -> skipValue()
            }
        }
        endObject()

        return result
    }
}

/**
 * Each check takes its own fresh copy because containsKeyValue consumes the reader it runs on;
 * either key alone is enough.
 */
private fun JsonReader.hasEnum(): Boolean =
    peekJson().containsKeyValue("enum") || peekJson().containsKeyValue("enumNames")

private fun JsonReader.hasOneOf(): Boolean =
    peekJson().containsKeyValue("oneOf")

/** Main function to parse the JSON schema
 * @param formField FormFieldModel: the formField filled with the parsed Json schema
 * @param customJsonSchema String: the jsonSchema directly provided as a string
 * @return FormFieldModel: the main data model for this form in the library
 */
fun parseFormField(formField: FormFieldModel, customJsonSchema: String): FormFieldModel {
    // The string is wrapped in a buffered Okio source because Moshi's JsonReader reads from a
    // BufferedSource.
    val jsonSchemaInput =
        customJsonSchema.byteInputStream().source().buffer()
    val jsonSchemaReader = JsonReader.of(jsonSchemaInput)

    // formField is filled in place, and the same instance is returned after the reader is closed.
    readFormFields(
        jsonSchemaReader,
        formField
    )

    jsonSchemaReader.close()

    return formField
}

fun readFormFields(
    jsonSchemaJR: JsonReader,
    formField: FormFieldModel = FormFieldModel()
): FormFieldModel {
    // Names from every "required" and "x-conditional-required" list are pooled, whether they
    // appear at top level or inside "properties".
    val requiredFields = ArrayList<String>()

    jsonSchemaJR.beginObject()
    while (jsonSchemaJR.hasNext()) {
        if (jsonSchemaJR.peek() == JsonReader.Token.NAME) {

            // There is no else branch: an unknown name is consumed here but its value is not, so
            // the next pass finds a non-NAME token and the outer else skips that value.
            when (jsonSchemaJR.nextName()) {
                "title" -> {
                    val title = jsonSchemaJR.nextString()
                    formField.title = title
                }

                "required", "x-conditional-required" -> {
                    requiredFields.addAll(readStringList(jsonSchemaJR))
                }

                "properties" -> {
                    jsonSchemaJR.beginObject()
                    while (jsonSchemaJR.peek() == JsonReader.Token.NAME) {
                        val propertyName = jsonSchemaJR.nextName()

                        // Inside "properties", an entry with one of these names is read as a list
                        // of required names, not as a field.
                        if (propertyName == "required" || propertyName == "x-conditional-required") {
                            requiredFields.addAll(readStringList(jsonSchemaJR))
                        } else {
                            val field = readFormField(jsonSchemaJR, propertyName)

                            // The unreadable field is still added, but the whole model is hidden,
                            // not just this field.
                            if (field.dataType == DataType.NOT_IMPLEMENTED) {
                                AppLogger.error("Not able to read form information for field \"$propertyName\"")
                                formField.hide()
                            }

                            formField.fields.add(field)
                        }
                    }
                    jsonSchemaJR.endObject()
                }
            }
        } else {
            jsonSchemaJR.skipValue()
        }
    }

    // Applied after all keys are read, so a "required" list placed after "properties" still
    // counts; with required ["age"], only the field named "age" gets true and every other field
    // gets false.
    for (field in formField.fields) {
        field.setRequired(requiredFields.contains(field.propertyName))
    }

    jsonSchemaJR.endObject()

    return formField
}

@Suppress("UNCHECKED_CAST")
private fun readEnumValues(
    reader: JsonReader
): Pair<DataType, List<Any>> {
    reader.beginArray()
    // The token is peeked once, so the first element picks the branch for all elements; an empty
    // array leaves the loop unrun and returns NOT_IMPLEMENTED with an empty list.
    val elementToken = reader.peek()
    val parsedListOfEnums = ArrayList<Any>()
    var dataType = DataType.NOT_IMPLEMENTED

    while (reader.hasNext()) {
        when (elementToken) {
            JsonReader.Token.STRING -> {
                dataType = DataType.STRING
                parsedListOfEnums.add(reader.nextString())
            }

            JsonReader.Token.BOOLEAN -> {
                dataType = DataType.BOOLEAN
                parsedListOfEnums.add(reader.nextBoolean())
            }

            JsonReader.Token.NUMBER -> {
                // Numbers are read as text and typed per element: "3" becomes Int 3 and "2.5"
                // becomes Double 2.5, and dataType ends as the type of the last element. Text
                // without a dot must fit an Int, or toInt throws.
                val value = reader.nextString()
                parsedListOfEnums.add(
                    if (value.contains(".")) {
                        dataType = DataType.DOUBLE
                        value.toDouble()
                    } else {
                        dataType = DataType.INTEGER
                        value.toInt()
                    }
                )
            }

            else -> reader.skipValue()

        }
    }
    reader.endArray()

    return dataType to parsedListOfEnums
}

private fun readOneOf(
    reader: JsonReader,
    uniqueItems: Boolean
): List<FormField> {
    val oneOf = ArrayList<FormField>()
    reader.beginArray()
    while (reader.hasNext()) {
        when (reader.peek()) {
            JsonReader.Token.BEGIN_OBJECT -> {
                // Variants get an empty property name and inherit the uniqueItems flag of the
                // enclosing field.
                oneOf.add(readFormField(reader, "", uniqueItems))
            }

            else -> {
                AppLogger.info("Skipping non-object oneOf.")
                reader.skipValue()
            }
        }
    }
    reader.endArray()

    return oneOf
}

private fun readPrerequisite(reader: JsonReader): RuleGroup? {
    val rules = ArrayList<Any>()
    reader.beginObject()
    var id: String? = null
    var combinator: String? = null

    while (reader.peek() == JsonReader.Token.NAME) {
        when (reader.nextName()) {
            "id" -> id = reader.nextString()

            "combinator" -> combinator = reader.nextString()

            "rules" -> rules.addAll(readRules(reader))

            else -> reader.skipValue()
        }
    }
    reader.endObject()

    // A prerequisite missing its id, its combinator, or every usable rule is dropped entirely, so
    // the field is built with no prerequisite.
    if (id == null || combinator == null || rules.isEmpty()) {
        AppLogger.error("Not able to parse x-prerequisite")
        return null
    }

    return RuleGroup(id, combinator, rules)
}

@Suppress("UNCHECKED_CAST", "NestedBlockDepth")
private fun readFormField(
    reader: JsonReader,
    propertyName: String,
    isUniqueItems: Boolean = false
): FormField {
    // init empty vals
    var title: String = ""
    var type: String? = null
    var enum: Pair<DataType, List<Any>>? = null
    var enumNames: Pair<DataType, List<Any>>? = null
    var xType: String? = null
    var format: String? = null
    var itemsReader: JsonReader? = null
    val fields = ArrayList<FormField>()
    val oneOfList = ArrayList<FormField>()
    var pattern: String? = null
    var xPrerequisite: RuleGroup? = null
    var minLength: Int? = null
    var minimum: Double? = null
    var maximum: Double? = null
    var uniqueItems = isUniqueItems
    var minItems = 0

    reader.beginObject()

    // This loop only gathers raw keywords; the kind of field is decided after endObject, so
    // keyword order in the schema does not affect the choice except for the uniqueItems lookahead
    // below.
    while (reader.peek() == JsonReader.Token.NAME) {
        when (reader.nextName()) {
            "title" -> title = reader.nextString()

            "minimum" -> minimum = reader.nextDouble()

            "maximum" -> maximum = reader.nextDouble()

            "minLength" -> minLength = reader.nextInt()

            "properties" -> {
                // The nested "properties" object is consumed here, and its key names alone choose
                // gpspoint, gpspolygon or matrix.
                type = inferGeoType(reader)
            }

            "pattern" -> pattern = reader.nextString()

            "format" -> format = reader.nextString()

            "x-type" -> xType =
                reader.nextString()

            "type" -> {
                val t = reader.nextString()
                // "object" is ignored in any letter case, but any other type is stored exactly as
                // written, so the final match on "string", "integer" and so on is case-sensitive.
                when (t.lowercase(Locale.getDefault())) {
                    "object" -> {
                        // let the properties parser do its job instead
                    }

                    else -> type = t
                }
            }

            "uniqueItems" -> uniqueItems = reader.nextBoolean()

            "minItems" -> minItems = reader.nextInt()

            "enum" -> {
                enum = readEnumValues(reader)
            }

            "enumNames" -> {
                enumNames = readEnumValues(reader)
            }

            "x-prerequisite" -> {
                xPrerequisite = readPrerequisite(reader)
            }

            "items" -> {
                // items in json schema may be something other than an array of fields.
                // handle special cases first or fallback to nested fields parser

                val hasOneOf = reader.hasOneOf()
                // All three checks look only at the top-level keys of the items object, using
                // copies, so "items" is still unread afterwards.
                val hasEnum = reader.hasEnum()
                val isDataUrl = reader.isDataUrl()

                if (!hasOneOf && !hasEnum && !isDataUrl) {
                    // The copy is taken before readFormFields consumes the items object; it is
                    // used after the loop to choose between matrix and gpspolygon.
                    itemsReader = reader.peekJson() // geo type detection
                    fields.addAll(readFormFields(reader).fields)
                    continue
                }

                reader.beginObject()
                while (reader.peek() == JsonReader.Token.NAME) {
                    val itemsNestedName = reader.nextName()

                    when {
                        // The branches are tried in order, so an items object with both oneOf and
                        // enum is handled only as oneOf.
                        hasOneOf -> {
                            // lookahead for uniqueItems tag (multiplechoice or spinner select)
                            reader
                                .peekJson()
                                .apply {
                                    // On the copy, this skips the current value and the rest of
                                    // the items object, then closes it, leaving the copy inside
                                    // the field's own object. The scan below therefore finds a
                                    // "uniqueItems" that comes after "items", e.g. {"items":
                                    // {"oneOf": [...]}, "uniqueItems": true} yields variants read
                                    // with true.
                                    skipValue()
                                    // the other keys of items are passed over to reach its end
                                    while (hasNext()) { skipName(); skipValue() }
                                    endObject()
                                }
                                .also {
                                    while (it.hasNext()) {
                                        if (it.nextName() == "uniqueItems") {
                                            uniqueItems = it.nextBoolean()
                                            break
                                        }
                                        it.skipValue()
                                    }
                                }

                            when (itemsNestedName) {
                                "oneOf" -> {
                                    oneOfList.addAll(readOneOf(reader, uniqueItems))
                                }

                                else -> reader.skipValue()
                            }
                        }

                        hasEnum -> {
                            when (itemsNestedName) {
                                "enum" -> {
                                    enum = readEnumValues(reader)
                                }

                                "enumNames" -> {
                                    enumNames = readEnumValues(reader)
                                }

                                else -> reader.skipValue()
                            }
                        }

                        isDataUrl -> {
                            when (itemsNestedName) {
                                "format" -> format = reader.nextString()
                                else -> reader.skipValue()
                            }
                        }
                    }
                }
                reader.endObject()
            }

            "oneOf" -> {
                oneOfList.addAll(readOneOf(reader, uniqueItems))
            }

            else -> {
                AppLogger.info("Skipping unknown property")
                reader.skipValue()
            }

        }
    }

    reader.endObject()

    // Either enum keyword is enough: a missing list copies the other, so values double as labels
    // or the reverse. A declared boolean keeps its own type and takes the enum lists as optional
    // labels and values.
    if (type != "boolean" && (enum != null || enumNames != null)) {
        if (enum == null) {
            enum = enumNames
        }
        if (enumNames == null) {
            enumNames = enum
        }
        if (enum == null || enumNames == null) {
            throw Error("Enums should not be null")
        }
        type = if (uniqueItems) "multiplechoice" else "spinner"
    }

    // x-type only takes precedence over the type for emails
    xType = if (xType == "email") xType else type

    // arrays are treated as oneOf
    if (xType == "array") {
        xType = "oneof"
    }

    // date formats
    val formatEnum = FormField.FormatType.fromFormat(format)
    // Each check from here on overrides the previous ones: a date format, then data-url, then
    // hidden oneOf variants, then an items object without special keywords. So x-type "email" with
    // format "data-url" ends as "image".
    if (formatEnum != FormField.FormatType.OTHER) {
        xType = "date"
    }

    // image
    if (format == "data-url") {
        xType = "image"
    }

    // hidden oneOf or multipleChoice
    if (oneOfList.isNotEmpty() && minItems == 0) {
        // Nested item fields become extra variants beside the oneOf entries; with minItems above
        // zero this block is skipped and the earlier choice stands.
        oneOfList.addAll(
            fields
        )
        xType = "oneof"
    }

    // auto-detect gps
    if (null != itemsReader) {
        // Anything that is not matrix becomes "gpspolygon", including items whose properties hold
        // lat and lon, or items with no "properties" key.
        xType = when (itemsReader.isMatrixSchema()) {
            true -> "matrix"
            false -> "gpspolygon"
        }
    }

    // "multiplechoice" and "spinner" dereference enum and enumNames with !!, which holds when the
    // enum block above chose them. Any unmatched xType gives a NOT_IMPLEMENTED DataField, which
    // makes readFormFields hide the model.
    return when (xType) {
        "string" ->
            EditTextField(

                propertyName,
                DataType.STRING,
                title,
                prerequisite = xPrerequisite,
                minLength = minLength,
                allowOther = pattern != null
            )

        "multiplechoice" ->
            MultiCheckboxField(

                propertyName,
                enum!!.first,
                title,
                prerequisite = xPrerequisite,
                labels = enumNames!!.second,
                values = enum.second
            )

        "boolean" ->
            BooleanFormField(

                propertyName,
                DataType.BOOLEAN,
                title,
                prerequisite = xPrerequisite,
                labels = enumNames?.second,
                values = enum?.second
            )

        "integer" ->
            EditTextField(

                propertyName,
                DataType.INTEGER,
                title,
                prerequisite = xPrerequisite,
                minLength = minLength,
                minimum = minimum,
                maximum = maximum,
                allowOther = pattern != null
            )

        "number" ->
            EditTextField(

                propertyName,
                DataType.DOUBLE,
                title,
                prerequisite = xPrerequisite,
                minLength = minLength,
                minimum = minimum,
                maximum = maximum,
                allowOther = pattern != null
            )

        "email" ->
            EditTextField(

                propertyName,
                DataType.EMAIL,
                title,
                prerequisite = xPrerequisite,
                minLength = minLength,
                allowOther = pattern != null
            )

        "gpspoint" ->
            GpsFormField(

                propertyName,
                DataType.GPS_POINT,
                title,
                prerequisite = xPrerequisite
            )

        "gpspolygon" ->
            GpsPolygonField(

                propertyName,
                DataType.GPS_POLYGON,
                title,
                prerequisite = xPrerequisite
            )

        "spinner" ->
            SpinnerProperty(

                propertyName,
                enum!!.first,
                title,
                prerequisite = xPrerequisite,
                labels = enumNames!!.second,
                values = enum.second
            )

        "image" ->
            ImageFormField(

                propertyName,
                DataType.IMAGE,
                title,
                prerequisite = xPrerequisite
            )

        "oneof" ->
            OneOfField(

                propertyName,
                DataType.ONEOF,
                title,
                allowMultipleChoice = uniqueItems,
                minItems = minItems,
                prerequisite = xPrerequisite,
                variants = oneOfList
            )

        "matrix" ->
            MatrixField(

                propertyName,
                DataType.ARRAY,
                title,
                prerequisite = xPrerequisite,
                formField = FormFieldModel(
                    fields = fields
                ),
                minItems = minItems
            )

        "date" ->
            DateField(

                propertyName,
                DataType.STRING,
                title,
                prerequisite = xPrerequisite
            )

        "null" ->
            SimpleField(

                propertyName,
                DataType.NULL,
                title,
                prerequisite = xPrerequisite
            )

        else ->
            DataField(

                propertyName,
                DataType.NOT_IMPLEMENTED,
                title
            )
    }
}

private fun readStringList(reader: JsonReader): ArrayList<String> {
    val stringList = ArrayList<String>()
    reader.beginArray()
    // Reading stops at the first non-string token, and endArray then requires that token to close
    // the array.
    while (reader.peek() == JsonReader.Token.STRING) {
        stringList.add(reader.nextString())
    }
    reader.endArray()
    return stringList
}

private fun readRules(reader: JsonReader): List<Any> {
    val rules = ArrayList<Any>()
    reader.beginArray()
    while (reader.hasNext()) {
        var field: String? = null
        var operator: String? = null
        var value: String? = null
        var id: String? = null
        var combinator: String? = null
        var subRules: List<Any>? = null
        reader.beginObject()
        // An entry may hold a condition, a nested group or both; unrecognised keys are skipped.
        while (reader.peek() == JsonReader.Token.NAME) {
            val key = reader.nextName()
            when (key) {
                "field" -> {
                    field = reader.nextString()
                }
                "operator" -> {
                    operator = reader.nextString()
                }
                "value" -> {
                    when (reader.peek()) {
                        JsonReader.Token.STRING -> value = reader.nextString()
                        // Every value is kept as text; numbers pass through Double first, so 5
                        // becomes "5.0" and must be compared in that form.
                        JsonReader.Token.NUMBER -> value = reader.nextDouble().toString()
                        JsonReader.Token.BOOLEAN -> value = reader.nextBoolean().toString()
                        else -> reader.skipValue()
                    }
                }
                "id" -> {
                    id = reader.nextString()
                }
                "combinator" -> {
                    combinator = reader.nextString()
                }
                "rules" -> {
                    subRules = readRules(reader)
                }
                else -> reader.skipValue()
            }
        }

        // A condition needs field and operator; a missing value is kept as null.
        if (field != null && operator != null) {
            rules.add(RuleCondition(field, operator, value))
        }

        // When an entry has both a condition and a group, both are added, the condition first; an
        // entry with neither adds nothing.
        if (id != null && combinator != null && subRules != null) {
            rules.add(RuleGroup(id, combinator, subRules))
        }
        reader.endObject()
    }
    reader.endArray()
    return rules
}
