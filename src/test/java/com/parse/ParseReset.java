package com.parse;

/** Clears Parse's static state between tests. */
public final class ParseReset {
    public static void reset() {
        Parse.destroy();
        Parse.disableLocalDatastore();
    }
}
