/*
 * Holds the web screen's state and a stream of one-off actions for it. The constructor reads
 * initialUrl and whitelist from the SavedStateHandle and throws a NullPointerException if either
 * is missing, while httpAuthCredentials may be null. onEvent turns incoming WebViewEvents into
 * state updates through compare-and-set loops and into actions sent on mutableEvents, which
 * collectors read through events.
 */
package com.renberen.android.webview;

import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import channelbuilders.ChannelBuilders;

import channels.EventChannel;

import flows.MutableValueFlow;
import flows.ObservableFlow;
import flows.ReceiveChannelFlow;
import flows.ValueFlowImpl;

import java.util.List;
import java.util.Objects;

import regex.UrlPattern;

import tuples.ValuePair;

import webui.WebViewAction;
import webui.WebViewEvent;
import webui.WebViewState;

public final class WebViewViewModel extends ViewModel {
    public final List<UrlPattern> whitelist;

    public final ValuePair<String, String> httpAuthCredentials;

    public final MutableValueFlow<WebViewState> mutableState;
    public final ObservableFlow<WebViewState> state;

    public final EventChannel<WebViewAction> mutableEvents;

    public final ObservableFlow<WebViewAction> events;

    public WebViewViewModel(final SavedStateHandle savedStateHandle) {
        super();

        Objects.requireNonNull(savedStateHandle);
        final String initialUrl = (String) savedStateHandle.a.get("initialUrl");
        Objects.requireNonNull(initialUrl);
        whitelist = (List<UrlPattern>) savedStateHandle.a.get("whitelist");
        Objects.requireNonNull(whitelist);
        httpAuthCredentials = (ValuePair<String, String>) savedStateHandle.a.get("httpAuthCredentials");

        final var initialState = new WebViewState(false, false, 3);
        mutableState = new ValueFlowImpl<>(initialState);
        state = mutableState;

        mutableEvents = ChannelBuilders.create(Integer.MAX_VALUE, null, null, 6);
        events = new ReceiveChannelFlow<>(mutableEvents, false, null, 0, null, 28);

        final var action = new WebViewAction.LoadUrl(initialUrl);
        // Queuing LoadUrl here makes it the first action in the channel, ahead of anything onEvent
        // sends later.
        mutableEvents.trySend(action);
    }

    public void onEvent(final WebViewEvent event) {
        if (Objects.equals(event, WebViewEvent.Refresh.INSTANCE)) {
            MutableValueFlow<WebViewState> stateFlow;
            Object value;
            // Each do-while rereads the current state and retries until compareAndSet succeeds, so
            // a change another thread makes between the read and the write is not overwritten.
            do {
                stateFlow = mutableState;
                value = stateFlow.getValue();
            } while (!stateFlow.compareAndSet(value, WebViewState.copy((WebViewState) value, false, true, 1)));

            mutableEvents.trySend(WebViewAction.Reload.INSTANCE);

            // The flag set above is cleared right after Reload is queued, so collectors of state
            // may see it only briefly, or not at all.
            MutableValueFlow<WebViewState> s;
            Object value2;
            do {
                s = mutableState;
                value2 = s.getValue();
            } while (!s.compareAndSet(value2, WebViewState.copy((WebViewState) value2, false, false, 1)));
        }
        else if (event instanceof WebViewEvent.LoadingChanged) {
            // Only this event carries a loading value into the state; any other event type matches
            // neither branch and is ignored.
            final var isLoading = ((WebViewEvent.LoadingChanged) event).isLoading;

            MutableValueFlow<WebViewState> stateFlow;
            Object value;
            do {
                stateFlow = mutableState;
                value = stateFlow.getValue();
            } while (!stateFlow.compareAndSet(value, WebViewState.copy((WebViewState) value, isLoading, false, 2)));
        }
    }
}
