/*
 * Sets a SendFriendRequestTask's service and response processor by direct field writes; each
 * method touches one field, so both must be called.
 */
package app.core.lib.data.task;

import app.core.support.ApiResultProcessor;
import app.friend.task.SendFriendRequestTask;
import app.network.ApiService;

public final class SendFriendRequestTask_MembersInjector {
  public static void injectService(SendFriendRequestTask instance, ApiService apiService) {
    instance.service = apiService;
  }

  public static void injectResponseProcessor(SendFriendRequestTask instance, ApiResultProcessor apiResultProcessor) {
    instance.responseProcessor = apiResultProcessor;
  }
}
