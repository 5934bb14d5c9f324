/*
 * Holds string constants used as keys, each equal to its own property name, so two keys clash only
 * if two property names match.
 */
package com.obrivio.fanblitz.service.model

object SharedPrefersKeys {
    /**
     * The keys from here down to the phone-number flag mirror the fields of LoggedInUserModel,
     * except email and friends.
     */
    val userAccessTokenKey = "userAccessTokenKey"
    val userIdKey = "userIdKey"
    val userFirstNameKey = "userFirstNameKey"
    val userLastNameKey = "userLastNameKey"
    val userProfilePictureKey = "userProfilePictureKey"
    val userFriendCodeKey = "userFriendCodeKey"
    val userIsPhoneNumberAddedKey = "userIsPhoneNumberAddedKey"
    val currentFcmDeviceTokenKey = "currentFcmDeviceTokenKey"
    val currentlySelectedSportCodeKey = "currentlySelectedSportCodeKey"
    /**
     * These four keys together describe one pending friend addition: its friend code, first name,
     * last name and picture.
     */
    val pendingAddFriendFriendCodeKey = "pendingAddFriendFriendCodeKey"
    val pendingAddFriendFriendFirstNameKey = "pendingAddFriendFriendFirstNameKey"
    val pendingAddFriendFriendLastNameKey = "pendingAddFriendFriendLastNameKey"
    val pendingAddFriendFriendPicKey = "pendingAddFriendFriendPicKey"
    val addFriendInviteCodeShortLinkKey = "addFriendInviteCodeShortLinkKey"
    val versionOfTheAppKey = "versionOfTheAppKey"
}
