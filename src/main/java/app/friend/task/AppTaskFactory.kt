/*
 * Rebuilds friend and game tasks from their tag string. Each branch string equals the TASK_TAG of
 * the task it creates, so renaming a tag also requires changing the matching branch here.
 */
package app.friend.task

import app.task.AbstractTask
import app.task.TaskFactory

class AppTaskFactory : TaskFactory {
    override fun createTask(tag: String): AbstractTask = when(tag) {
        "Delete friend or request" -> {
            DeleteFriendTask.Factory.create()
        }
        "Winner of game choice" -> {
            PickWinnerTask.Factory.create()
        }
        "Send friend request to user by friend code" -> {
            SendFriendRequestTask.Factory.create()
        }
        "Accept friend request" -> {
            AcceptFriendByCodeTask.Factory.create()
        }
        "Accept friend request by friend id" -> {
            AcceptFriendByIdTask.Factory.create()
        }
        else -> {
            // Any other tag throws rather than returning no task.
            throw RuntimeException("No idea what task that is... tag: $tag")
        }
    }
}
