/*
 * Background task that accepts a friend request by numeric friend id, which it keeps in dataId as
 * a string, and returns SUCCESSFUL or FAILED depending on whether the processed response has an
 * error.
 */
package app.friend.task

import app.network.ApiService
import app.core.support.ApiResultProcessor
import app.task.AbstractTask
import app.task.state.Outcome
import com.obrivio.fanblitz.service.vo.request.AcceptFriendRequestByFriendIdRequestBody
import com.obrivio.fanblitz.view.ui.MainApplication
import javax.inject.Inject

class AcceptFriendByIdTask (id: Int) : AbstractTask (false, id.toString(), null, TASK_TAG) {

    companion object Factory {
        private const val TASK_TAG = "Accept friend request by friend id"

        fun create(): AcceptFriendByIdTask {
            return AcceptFriendByIdTask(0)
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

        // The string is parsed back, so a non-numeric dataId throws NumberFormatException, e.g. 42
        // is stored as "42" and read back as 42.
        val id = dataId!!.toInt()
        // Blocks until the call completes; a network error is rethrown by blockingGet instead of
        // becoming FAILED.
        val hasError = service.acceptFriendRequestByFriendId(AcceptFriendRequestByFriendIdRequestBody(id))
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
