/*
 * Sets an AcceptFriendByCodeTask's service and response processor by writing its fields directly;
 * each call sets one field, so both must run.
 */
package app.core.lib.data.task;

import app.core.support.ApiResultProcessor;
import app.friend.task.AcceptFriendByCodeTask;
import app.network.ApiService;

public final class AcceptFriendByCodeTask_MembersInjector {
  public static void injectService(AcceptFriendByCodeTask instance, ApiService apiService) {
    instance.service = apiService;
  }

  public static void injectResponseProcessor(AcceptFriendByCodeTask instance, ApiResultProcessor apiResultProcessor) {
    instance.responseProcessor = apiResultProcessor;
  }
}
