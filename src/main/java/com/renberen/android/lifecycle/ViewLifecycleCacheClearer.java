/*
 * Clears a ViewLifecycle's cached value whenever its f callback runs, so the next getValue call
 * runs the initializer again against the fragment's view at that time.
 */
package com.renberen.android.lifecycle;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

public final class ViewLifecycleCacheClearer implements DefaultLifecycleObserver {

    public final ViewLifecycle<Object> viewLifecycle;

    public ViewLifecycleCacheClearer(final ViewLifecycle<Object> lifecycle) {
        super();
        viewLifecycle = lifecycle;
    }

    @Override
    public void f(final LifecycleOwner owner) {
        viewLifecycle.cachedValue = null;
    }
}
