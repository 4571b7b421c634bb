package com.pelnemex.nlp;

import java.util.Date;

/**
 * One time expression found by {@link TimeNormalizer}: d is the time it resolves to, e is true when
 * the expression names only a day (no clock time, no part of the day), i.e. a full-day time.
 */
public final class b {
    public final Date d;
    public final boolean e;

    b(Date d, boolean e) {
        this.d = d;
        this.e = e;
    }
}
