/*
 * Abstracts turning a JSON string into an instance of a given class.
 */
package com.obrivio.fanblitz.service.adapter

interface JsonAdapter {
    fun <T> fromJson(json: String, clazz: Class<T>) : T
}
