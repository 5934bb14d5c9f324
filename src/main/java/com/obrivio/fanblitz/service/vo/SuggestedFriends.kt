/*
 * Groups invite candidates with suggested friend requests; either list may be null.
 */
package com.obrivio.fanblitz.service.vo

import com.obrivio.fanblitz.service.model.InviteUserModel
import com.obrivio.fanblitz.service.model.UserModel

data class SuggestedFriends(
        val invite: List<InviteUserModel>?,
        val suggestedFriendRequests: List<UserModel>?
)
