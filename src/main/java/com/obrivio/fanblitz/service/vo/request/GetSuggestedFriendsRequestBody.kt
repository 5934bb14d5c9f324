/*
 * Data class wrapping a list of Contact values, which may be empty.
 */
package com.obrivio.fanblitz.service.vo.request

import com.obrivio.fanblitz.service.vo.Contact

data class GetSuggestedFriendsRequestBody(val contacts: List<Contact>)
