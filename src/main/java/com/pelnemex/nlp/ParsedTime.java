/*
 * Holds one immutable result of TimeNormalizer.parse. The constructor is package-private, so only
 * the parser creates instances.
 */
package com.pelnemex.nlp;

import java.util.Date;

/**
 * One time expression found by {@link TimeNormalizer}: time is the time it resolves to, fullDay is
 * true when the expression names only a day (no clock time, no part of the day).
 */
public final class ParsedTime {
    public final Date time;
    public final boolean fullDay;

    ParsedTime(Date time, boolean fullDay) {
        this.time = time;
        this.fullDay = fullDay;
    }
}
