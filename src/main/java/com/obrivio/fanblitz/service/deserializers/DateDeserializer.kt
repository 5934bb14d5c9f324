/*
 * Converts JSON strings into Date for Gson, choosing by the string's shape between a local
 * slash-format parse and GsonDefaultDateDeserializer.
 */
package com.obrivio.fanblitz.service.deserializers

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class DateDeserializer : JsonDeserializer<Date> {
    // Dates written as dd/MM/yyyy are parsed here; any other form goes to the default deserializer.
    override fun deserialize(je: JsonElement, type: Type, jdc: JsonDeserializationContext): Date {
        val dateString = je.asString
        return when {
            "[0-9]{2}/[0-9]{2}/[0-9]{4}".toRegex().matches(dateString) -> {
                // A new formatter is built on each call, using the device's default locale.
                val df = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
                df.parse(dateString)
            }
            else -> GsonDefaultDateDeserializer().deserialize(je, type, jdc)
        }
    }
}
