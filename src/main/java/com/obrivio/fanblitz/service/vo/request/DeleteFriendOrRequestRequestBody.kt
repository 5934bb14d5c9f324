/*
 * Data class carrying one integer friend_id, the same shape as the accept-by-id body.
 */
package com.obrivio.fanblitz.service.vo.request

data class DeleteFriendOrRequestRequestBody(val friend_id: Int)
