package app.runtime.internal;

/**
 * Marks the synthetic public constructors that stand beside private ones (see RateConstants).
 */
public final class ConstructorMarker {
    private ConstructorMarker() {
    }
}
