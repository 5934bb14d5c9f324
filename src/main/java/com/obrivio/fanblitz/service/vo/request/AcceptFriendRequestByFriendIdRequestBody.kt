/*
 * Data class wrapping one integer friend_id, with value-based equality and copy.
 */
package com.obrivio.fanblitz.service.vo.request

data class AcceptFriendRequestByFriendIdRequestBody(val friend_id: Int)
