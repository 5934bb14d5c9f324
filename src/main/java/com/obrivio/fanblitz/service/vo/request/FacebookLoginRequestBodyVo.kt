/*
 * Wraps a facebook_access_token string; a plain class with reference equality.
 */
package com.obrivio.fanblitz.service.vo.request

class FacebookLoginRequestBodyVo(val facebook_access_token: String)
