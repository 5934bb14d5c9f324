package app.prefs;

import io.reactivex.Observable;

/**
 * An {@link ObservableValue} behaves much like a {@code BehaviorSubject} of one element: any new subscriber
 * instantly receives the current value, followed by later changes.
 */
public interface ObservableValue<T> {
  /**
   * Observes this value.
   *
   * <p>The current value is guaranteed to be emitted synchronously when the observable is
   * subscribed to unless the subscriber explicitly unsubscribes immediately.
   */
  Observable<T> observe();
}
