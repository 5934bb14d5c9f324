/*
 * Data class carrying one phone_number string, kept as given without parsing.
 */
package com.obrivio.fanblitz.service.vo.request

data class UpdatePhoneNumberRequestBody(val phone_number: String)
