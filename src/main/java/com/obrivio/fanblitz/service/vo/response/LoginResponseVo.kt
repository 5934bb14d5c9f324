/*
 * Open MessageResponse holding the LoggedInUserModel and UserModel friends; because it is open, it
 * can be subclassed.
 */
package com.obrivio.fanblitz.service.vo.response

import com.obrivio.fanblitz.service.model.LoggedInUserModel
import com.obrivio.fanblitz.service.model.UserModel

open class LoginResponseVo(override val message: String, val user: LoggedInUserModel,
                      val friends: List<UserModel>): MessageResponse
