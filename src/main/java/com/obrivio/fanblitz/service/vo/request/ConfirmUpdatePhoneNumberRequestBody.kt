/*
 * Data class wrapping the confirm_code string as its only field.
 */
package com.obrivio.fanblitz.service.vo.request

data class ConfirmUpdatePhoneNumberRequestBody(val confirm_code: String)
