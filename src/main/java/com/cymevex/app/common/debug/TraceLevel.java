/*
 * Defines trace levels as distinct single-bit flags that can be combined into masks. ALL sets all
 * six bits (63), and each derived mask clears lower levels: WARN_AND_ABOVE = 63 & ~7 = 56, which
 * leaves WARN, ERROR and ASSERT.
 */
package com.cymevex.app.common.debug;

public interface TraceLevel {
    /**
     * ASSERT is the highest bit (32) even though it is declared first.
     */
    public static final int ASSERT = 1 << 5;

    public static final int VERBOSE = 1;
    public static final int DEBUG = 1 << 1;
    public static final int INFO = 1 << 2;
    public static final int WARN = 1 << 3;
    public static final int ERROR = 1 << 4;

    public static final int ALL = ASSERT | VERBOSE | DEBUG | INFO | WARN
            | ERROR;

    public static final int DEBUG_AND_ABOVE = ALL & (~VERBOSE);
    public static final int INFO_AND_ABOVE = DEBUG_AND_ABOVE;
    public static final int WARN_AND_ABOVE = ALL & (~(VERBOSE | DEBUG | INFO));
    public static final int ABOVE_VERBOSE = ALL & (~VERBOSE);
    public static final int ABOVE_DEBUG = ABOVE_VERBOSE & (~DEBUG);
    public static final int ABOVE_INFO = ABOVE_DEBUG & (~INFO);
    public static final int ABOVE_WARN = ABOVE_INFO & (~WARN);
}
