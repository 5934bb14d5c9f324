/*
 * Requires a non-null message string from every implementing response class.
 */
package com.obrivio.fanblitz.service.vo.response

interface MessageResponse {
    val message: String
}
