/*
 * Wraps one code string; a plain class, so equality is by reference.
 */
package com.obrivio.fanblitz.service.vo.request

class AcceptFriendRequestByCodeRequestBody(val code: String)
