/*
 * Message response that also carries a logged-in user model and a list of user models.
 */
package com.obrivio.fanblitz.service.vo.response

import com.obrivio.fanblitz.service.model.LoggedInUserModel
import com.obrivio.fanblitz.service.model.UserModel

class UpdateProfileResponseVo(
        override val message: String,
        val user: LoggedInUserModel,
        val friends: List<UserModel>
) : MessageResponse
