/*
 * Gson calls deserialize for each Date value. The method tries three parsers in a fixed order and
 * returns the result of the first one that succeeds. If all three fail, it raises a Gson syntax
 * error.
 */
package com.obrivio.fanblitz.service.deserializers

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonSyntaxException
import com.google.gson.internal.bind.util.ISO8601Utils
import java.lang.reflect.Type
import java.text.DateFormat
import java.text.ParseException
import java.text.ParsePosition
import java.util.Date
import java.util.Locale

/**
 * Reads a date as Gson does by default: the US and local default date-time formats, then ISO 8601.
 */
class GsonDefaultDateDeserializer : JsonDeserializer<Date> {
    override fun deserialize(je: JsonElement, type: Type, jdc: JsonDeserializationContext): Date {
        val dateString = je.asString
        // Both formats are built again on every call. The US one is listed first, so a string that
        // both accept is read the US way.
        val formats = listOf(DateFormat.getDateTimeInstance(DateFormat.DEFAULT, DateFormat.DEFAULT, Locale.US),
                DateFormat.getDateTimeInstance(DateFormat.DEFAULT, DateFormat.DEFAULT))
        for (format in formats) {
            try {
                // A failed parse throws ParseException, which is swallowed so the next format gets
                // a try.
                return format.parse(dateString)!!
            } catch (e: ParseException) {
            }
        }
        try {
            // This is reached only when both DateFormat attempts have failed. Parsing starts at
            // position 0.
            return ISO8601Utils.parse(dateString, ParsePosition(0))
        } catch (e: ParseException) {
            // The message is the raw input string, and the ISO parse error is kept as the cause.
            throw JsonSyntaxException(dateString, e)
        }
    }
}
