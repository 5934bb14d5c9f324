/*
 * Writes the ApiService and ApiResultProcessor straight into an AcceptFriendByIdTask's fields, one
 * per call; both calls are needed.
 */
package app.core.lib.data.task;

import app.core.support.ApiResultProcessor;
import app.friend.task.AcceptFriendByIdTask;
import app.network.ApiService;

public final class AcceptFriendByIdTask_MembersInjector {
  public static void injectService(AcceptFriendByIdTask instance, ApiService apiService) {
    instance.service = apiService;
  }

  public static void injectResponseProcessor(AcceptFriendByIdTask instance, ApiResultProcessor apiResultProcessor) {
    instance.responseProcessor = apiResultProcessor;
  }
}
