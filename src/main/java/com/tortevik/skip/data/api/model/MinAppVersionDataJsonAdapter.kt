/*
 * Converts MinAppVersionData to and from a JSON object with three string properties, using one
 * shared string adapter for every field. Reading collects the fields into locals and builds the
 * object only after the JSON object closes. Writing emits the fields in a fixed order.
 */
package com.tortevik.skip.data.api.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.io.IOException

class MinAppVersionDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<MinAppVersionData>() {
    /**
     * The position in this list is the index selectName returns, so the when branches 0, 1 and 2
     * must follow this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("appVersionMin",
            "appUrl", "appVersionLatest")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "appVersionMin")

    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): MinAppVersionData {
        // Locals stay null until their name is read; if a key appears twice, the last value wins.
        var appVersionMin: String? = null
        var appUrl: String? = null
        var appVersionLatest: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName yields -1 for any name not in options, and that branch consumes both the
            // name and its value.
            when (reader.selectName(options)) {
                0 -> appVersionMin = stringAdapter.fromJson(reader) ?: throw
                        JsonDataException("Non-null value 'appVersionMin' was null at ${reader.path}")
                1 -> appUrl = stringAdapter.fromJson(reader) ?: throw
                        JsonDataException("Non-null value 'appUrl' was null at ${reader.path}")
                2 -> appVersionLatest = stringAdapter.fromJson(reader) ?: throw
                        JsonDataException("Non-null value 'appVersionLatest' was null at ${reader.path}")
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // These checks run after endObject, so a JSON null fails earlier inside the loop, while an
        // absent key fails here.
        return MinAppVersionData(
                appVersionMin = appVersionMin ?: throw JsonDataException("Required property 'appVersionMin' missing at ${reader.path}"),
                appUrl = appUrl ?: throw JsonDataException("Required property 'appUrl' missing at ${reader.path}"),
                appVersionLatest = appVersionLatest ?: throw JsonDataException("Required property 'appVersionLatest' missing at ${reader.path}")
        )
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value: MinAppVersionData?) {
        // Null is refused here; write nullable values through a nullSafe wrapper of this adapter.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("appVersionMin")
        stringAdapter.toJson(writer, value.appVersionMin)
        writer.name("appUrl")
        stringAdapter.toJson(writer, value.appUrl)
        writer.name("appVersionLatest")
        stringAdapter.toJson(writer, value.appVersionLatest)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(MinAppVersionData)"
}
