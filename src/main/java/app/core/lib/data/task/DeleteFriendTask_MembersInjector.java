/*
 * Assigns a DeleteFriendTask's service and response processor fields directly; each method sets
 * only its own field, so run both.
 */
package app.core.lib.data.task;

import app.core.support.ApiResultProcessor;
import app.friend.task.DeleteFriendTask;
import app.network.ApiService;

public final class DeleteFriendTask_MembersInjector {
  public static void injectService(DeleteFriendTask instance, ApiService apiService) {
    instance.service = apiService;
  }

  public static void injectResponseProcessor(DeleteFriendTask instance, ApiResultProcessor apiResultProcessor) {
    instance.responseProcessor = apiResultProcessor;
  }
}
