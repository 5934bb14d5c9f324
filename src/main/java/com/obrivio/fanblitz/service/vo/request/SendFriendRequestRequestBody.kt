/*
 * Data class wrapping one friend_code string, compared by value.
 */
package com.obrivio.fanblitz.service.vo.request

data class SendFriendRequestRequestBody(val friend_code: String)
