/*
 * Background task that deletes a friend or pending request by numeric id, which it keeps in dataId
 * as a string, and returns SUCCESSFUL or FAILED depending on whether the processed response has an
 * error.
 */
package app.friend.task

import app.network.ApiService
import app.core.support.ApiResultProcessor
import app.task.AbstractTask
import app.task.state.Outcome
import com.obrivio.fanblitz.service.vo.request.DeleteFriendOrRequestRequestBody
import com.obrivio.fanblitz.view.ui.MainApplication
import javax.inject.Inject

class DeleteFriendTask (id: Int) : AbstractTask (
        false,
        id.toString(),
        null,
        TASK_TAG) {

    companion object Factory {
        private const val TASK_TAG = "Delete friend or request"

        fun create(): DeleteFriendTask {
            return DeleteFriendTask(0)
        }
    }

    @Inject lateinit var service: ApiService
    @Inject lateinit var responseProcessor: ApiResultProcessor

    /**
     * Injects service and responseProcessor first; both are lateinit and throw if read before this
     * runs.
     */
    override fun buildResult(): Outcome {
        (MainApplication.appContext as MainApplication)
                .component
                .inject(this)

        // Parses the stored string, so a non-numeric dataId throws NumberFormatException, e.g. "7"
        // becomes 7.
        val friendId = dataId!!.toInt()

        // Blocks until the call completes; a network error is rethrown by blockingGet instead of
        // becoming FAILED.
        val hasError = service.deleteFriendOrRequest(DeleteFriendOrRequestRequestBody(friendId))
                .map { result -> responseProcessor.processResult(result) }
                .blockingGet()
                .hasError()

        return if (hasError) {
            Outcome.FAILED
        } else {
            Outcome.SUCCESSFUL
        }
    }
}
