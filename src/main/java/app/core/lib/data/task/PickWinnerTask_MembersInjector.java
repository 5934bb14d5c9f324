/*
 * Fills a PickWinnerTask's dependencies by direct field assignment, one field per call and
 * independent of order; a field whose call never runs keeps its earlier value, so all four are
 * needed.
 */
package app.core.lib.data.task;

import app.core.support.ApiResultProcessor;
import app.data.query.QueryFactory;
import app.db.realm.AppRealmProvider;
import app.friend.task.PickWinnerTask;
import app.network.ApiService;

public final class PickWinnerTask_MembersInjector {
  public static void injectService(PickWinnerTask instance, ApiService apiService) {
    instance.service = apiService;
  }

  public static void injectRealmProvider(PickWinnerTask instance, AppRealmProvider appRealmProvider) {
    // The field name differs from the type: the AppRealmProvider goes into realmInstanceManager.
    instance.realmInstanceManager = appRealmProvider;
  }

  public static void injectQueryFactory(PickWinnerTask instance, QueryFactory queryFactory) {
    instance.queryFactory = queryFactory;
  }

  public static void injectResponseProcessor(PickWinnerTask instance, ApiResultProcessor apiResultProcessor) {
    instance.responseProcessor = apiResultProcessor;
  }
}
