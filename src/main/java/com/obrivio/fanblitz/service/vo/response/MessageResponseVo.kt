/*
 * Data class implementing MessageResponse with only the message text.
 */
package com.obrivio.fanblitz.service.vo.response

data class MessageResponseVo(override val message: String) : MessageResponse
