/*
 * Implements JsonAdapter by passing each JSON string and target class straight to the injected
 * Gson.
 */
package com.obrivio.fanblitz.service.adapter

import com.google.gson.Gson

class GsonJsonAdapter(
    private val gson: Gson
) : JsonAdapter {

    override fun <T : Any?> fromJson(json: String, clazz: Class<T>): T {
        return gson.fromJson(json, clazz)
    }

}
