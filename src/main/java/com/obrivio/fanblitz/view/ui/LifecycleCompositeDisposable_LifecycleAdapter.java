/*
 * Forwards the Lifecycle destroy event to LifecycleCompositeDisposable.onDestroy, holding the
 * receiving object from construction onward.
 */
package com.obrivio.fanblitz.view.ui;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class LifecycleCompositeDisposable_LifecycleAdapter implements GeneratedAdapter {
    final LifecycleCompositeDisposable owner;

    LifecycleCompositeDisposable_LifecycleAdapter(LifecycleCompositeDisposable owner) {
        this.owner = owner;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_DESTROY) {
            if (!hasLogger || logger.approveCall("onDestroy", 1)) {
                this.owner.onDestroy();
            }
        }
    }
}
