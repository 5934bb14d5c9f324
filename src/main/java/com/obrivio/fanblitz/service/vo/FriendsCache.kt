/*
 * One page of friends, plus whether a further page can be loaded.
 */
package com.obrivio.fanblitz.service.vo

import com.obrivio.fanblitz.service.model.UserModel

data class FriendsCache(
        val friends: List<UserModel>,

        override val nextPageExists: Boolean
): PagedCache
