/*
 * Implements MessageResponse with a single non-null UserModel named friend.
 */
package com.obrivio.fanblitz.service.vo.response

import com.obrivio.fanblitz.service.model.UserModel

class GetFriendResponseVo(override val message: String, val friend: UserModel): MessageResponse
