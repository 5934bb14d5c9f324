/*
 * Gets the QueryFactory from AppModule with no other input; each call asks the module again.
 */
package app.core.lib.data.di;

import app.data.query.QueryFactory;
import app.di.AppModule;

/** Gives the QueryFactory that the repositories and PickWinnerTask take. */
public final class QueryFactoryFactory {
  public static QueryFactory provide(AppModule module) {
    return module.provideQueryFactory();
  }
}
