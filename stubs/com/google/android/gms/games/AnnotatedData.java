// Stand-in for the Play Games Services v2 SDK (not served here): AnnotatedData, a loaded value and
// whether it came from a stale cache (never here: values are computed from the kept state).
package com.google.android.gms.games;

public class AnnotatedData<T> {
    private final T data;
    private final boolean stale;

    AnnotatedData(T data, boolean stale) {
        this.data = data;
        this.stale = stale;
    }

    public T get() {
        return data;
    }

    /**
     * Always false here, as PlayerStatsClient builds every value fresh.
     */
    public boolean isStale() {
        return stale;
    }
}
