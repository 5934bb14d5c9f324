/*
 * Carries nullable friends and requests lists plus a more_available paging flag.
 */
package com.obrivio.fanblitz.service.vo.response

import com.obrivio.fanblitz.service.model.UserModel

data class GetFriendsResponseVo(override val message: String, val friends: List<UserModel>?,
                                val requests: List<UserModel>?, val more_available: Boolean): MessageResponse {
    /**
     * When more_available is false this returns true, meaning no further page.
     */
    fun isLastPage() = !more_available
}
