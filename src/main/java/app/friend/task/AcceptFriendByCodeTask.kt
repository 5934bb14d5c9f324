/*
 * Background task that accepts a friend request identified by the friend code held in dataId, and
 * returns SUCCESSFUL or FAILED depending on whether the processed API response has an error.
 */
package app.friend.task

import app.network.ApiService
import app.core.support.ApiResultProcessor
import app.task.AbstractTask
import app.task.state.Outcome
import com.obrivio.fanblitz.service.vo.request.AcceptFriendRequestByCodeRequestBody
import com.obrivio.fanblitz.view.ui.MainApplication
import javax.inject.Inject

class AcceptFriendByCodeTask (friendCode: String) : AbstractTask (
        false,
        friendCode,
        null,
        TASK_TAG) {

    companion object Factory {
        private const val TASK_TAG = "Accept friend request"

        fun create(): AcceptFriendByCodeTask {
            return AcceptFriendByCodeTask("")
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

        // Blocks the calling thread until the call completes; a network error is rethrown by
        // blockingGet rather than turned into FAILED, and a null dataId throws.
        val hasError = service.acceptFriendRequestByCode(AcceptFriendRequestByCodeRequestBody(dataId!!))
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
