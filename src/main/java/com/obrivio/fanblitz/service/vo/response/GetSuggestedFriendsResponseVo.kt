/*
 * Data class splitting suggestions into not_in_app InviteUserModel entries and in_app UserModel
 * entries, plus the message.
 */
package com.obrivio.fanblitz.service.vo.response

import com.obrivio.fanblitz.service.model.InviteUserModel
import com.obrivio.fanblitz.service.model.UserModel

data class GetSuggestedFriendsResponseVo(override val message: String, val not_in_app: List<InviteUserModel>,
                                         val in_app: List<UserModel>) : MessageResponse
