/*
 * Validates strings as phone numbers, email addresses or confirmation codes.
 */
package com.obrivio.fanblitz.view.ui.util

import android.content.Context
import android.text.TextUtils
import android.util.Patterns
import io.michaelrocks.libphonenumber.android.NumberParseException
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil

fun String.isValidPhoneNumber(context: Context): Boolean {
    return try {
        val phoneNumberUtil = PhoneNumberUtil.createInstance(context)

        // Numbers without a country code are read as US numbers; unparseable input returns false
        // instead of throwing.
        val phoneNumber = phoneNumberUtil.parse(this, "US")
        phoneNumberUtil.isValidNumber(phoneNumber)
    } catch (e: NumberParseException) {
        false
    }
}

fun String.isValidEmail(): Boolean {
    return !TextUtils.isEmpty(this) && Patterns.EMAIL_ADDRESS.matcher(this).matches()
}

/**
 * Only the length is checked, so any six characters pass, for example "abc123".
 */
fun String.isValidConfirmCode(): Boolean {
    return this.length == 6
}
