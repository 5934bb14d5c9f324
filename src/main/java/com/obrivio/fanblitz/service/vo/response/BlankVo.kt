/*
 * Implements MessageResponse with only the message and no other payload.
 */
package com.obrivio.fanblitz.service.vo.response

class BlankVo(override val message: String): MessageResponse
