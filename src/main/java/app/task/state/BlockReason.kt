/*
 * Three constants naming the reasons a task can be blocked.
 */
package app.task.state

enum class BlockReason {
    NOT_READY_TO_RUN,
    PART_OF_FAILED_GROUP,
    UNRESOLVED_RECORDED_ERROR
}
