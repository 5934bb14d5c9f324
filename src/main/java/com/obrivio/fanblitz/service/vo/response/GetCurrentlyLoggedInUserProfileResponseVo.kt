/*
 * Implements MessageResponse with the LoggedInUserModel and a UserModel friends list; it has the
 * same fields as LoginResponseVo but is not its subclass.
 */
package com.obrivio.fanblitz.service.vo.response

import com.obrivio.fanblitz.service.model.LoggedInUserModel
import com.obrivio.fanblitz.service.model.UserModel

class GetCurrentlyLoggedInUserProfileResponseVo(override val message: String, val user: LoggedInUserModel,
                                                 val friends: List<UserModel>): MessageResponse
