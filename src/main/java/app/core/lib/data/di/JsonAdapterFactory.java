/*
 * Wraps Gson in the JsonAdapter that ApiResultProcessorFactory passes on, through AppModule.
 */
package app.core.lib.data.di;

import app.di.AppModule;
import com.google.gson.Gson;
import com.obrivio.fanblitz.service.adapter.JsonAdapter;

public final class JsonAdapterFactory {
  public static JsonAdapter provide(AppModule module, Gson gson) {
    return module.provideJsonAdapter(gson);
  }
}
