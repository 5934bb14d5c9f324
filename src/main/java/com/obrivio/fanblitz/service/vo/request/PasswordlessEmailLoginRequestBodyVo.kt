/*
 * Wraps one email string; a plain class with no generated equals or copy.
 */
package com.obrivio.fanblitz.service.vo.request

class PasswordlessEmailLoginRequestBodyVo(val email: String)
