/*
 * Lazily builds a value from a fragment's view, caches it, and hands it out through getValue as a
 * property delegate. The constructor attaches an observer to fragment.Z whose b callback adds a
 * ViewLifecycleOwnerObserver to fragment.b0 and whose f callback removes it again. cachedValue is
 * public so that ViewLifecycleCacheClearer can reset it to null, and the next getValue then
 * rebuilds the value from the current view.
 */
package com.renberen.android.lifecycle;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import functions.UnaryFunction;

import observers.ViewLifecycleOwnerObserver;

import properties.PropertyDelegate;

import reflection.DelegatedProperty;

public final class ViewLifecycle<T> implements PropertyDelegate {
    public final Fragment fragment;
    public final UnaryFunction<View, T> initializer;

    public T cachedValue;

    public ViewLifecycle(final Fragment fragment, final UnaryFunction<? super View, ? extends T> initializer) {
        super();

        this.fragment = fragment;
        //noinspection unchecked
        this.initializer = (UnaryFunction<View, T>) initializer;

        // Watches the fragment's view lifecycle owner while the fragment itself exists
        fragment.Z.a(new DefaultLifecycleObserver() {
            public final Observer<LifecycleOwner> viewLifecycleOwnerLiveDataObserver = new ViewLifecycleOwnerObserver(ViewLifecycle.this, 0);

            @Override
            public void b(final LifecycleOwner owner) {
                ViewLifecycle.this.fragment.b0.d(viewLifecycleOwnerLiveDataObserver);
            }

            @Override
            public void f(final LifecycleOwner owner) {
                ViewLifecycle.this.fragment.b0.g(viewLifecycleOwnerLiveDataObserver);
            }
        });
    }

    @Override
    public Object getValue(final Object thisRef, final DelegatedProperty property) {
        final Fragment thisFragment = (Fragment) thisRef;
        // A null result from the initializer is not remembered, so the initializer runs again on
        // the next call.
        if (cachedValue == null) {
            final var viewLifecycleOwner = fragment.a0;
            if (viewLifecycleOwner == null)
                throw new IllegalStateException("Can't access the Fragment View's LifecycleOwner when getView() is null i.e., before onCreateView() or after onDestroyView()");

            viewLifecycleOwner.e();
            final var lifecycle = viewLifecycleOwner.q;
            // In the androidx state order only DESTROYED sorts below INITIALIZED, so this check
            // rejects only a destroyed view lifecycle.
            if (lifecycle.c.compareTo(Lifecycle.State.INITIALIZED) < 0)
                throw new IllegalStateException("Fragments view lifecycle is destroyed.");

            // The state checks use the constructor's fragment, but the view passed to the
            // initializer comes from thisRef cast to Fragment.
            cachedValue = initializer.invoke(thisFragment.O());
        }

        return cachedValue;
    }
}
