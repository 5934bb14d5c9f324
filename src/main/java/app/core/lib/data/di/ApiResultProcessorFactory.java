/*
 * Builds the ApiResultProcessor that repositories and tasks take, from the app logger and JSON
 * adapter, through AppModule.
 */
package app.core.lib.data.di;

import app.analytics.logging.Logger;
import app.core.support.ApiResultProcessor;
import app.di.AppModule;
import com.obrivio.fanblitz.service.adapter.JsonAdapter;

public final class ApiResultProcessorFactory {
  public static ApiResultProcessor provide(AppModule module, Logger logger, JsonAdapter jsonAdapter) {
    return module.provideResponseProcessor(logger, jsonAdapter);
  }
}
