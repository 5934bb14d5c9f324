/*
 * Empty base type shared by the friend delete and friend request actions.
 */
package app.friends.action

abstract class FriendAction
