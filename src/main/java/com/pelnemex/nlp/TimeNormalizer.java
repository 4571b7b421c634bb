/*
 * parse removes whitespace, scans the text with one alternation regex, and gathers adjacent
 * matches into Unit objects. A new Unit starts when a match does not directly follow the last one,
 * or when its slot (date, period, clock) does not come after the last slot seen. resolve turns
 * each Unit into a Calendar, borrowing a missing day from the previous result and a missing hour
 * from the period, and appends a ParsedTime. The single instance keeps no state between calls,
 * since all working state lives in locals of parse.
 */
package com.pelnemex.nlp;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the time expressions in Chinese text, such as "明天下午3点开会", and resolves each one
 * against the current time. An expression is a run of adjacent parts: a day (今天/明天/后天/大后天,
 * 今晚/明晚, [下]周X/星期X, [YYYY年]X月X日, X日/号), a part of the day (早上/上午/中午/下午/晚上 ...)
 * and a clock time (X点[X分|半], HH:mm). A later expression without a day takes the day of the one
 * before it, so "明天下午3点到5点" gives tomorrow 15:00 and 17:00.
 */
public final class TimeNormalizer {
    /**
     * Allows up to four digits or Chinese numerals. toNumber decides later whether the text is a
     * valid number, so "十十" matches here but yields -1 there.
     */
    private static final String NUM = "[0-9零一二两三四五六七八九十]{1,4}";
    /**
     * Slots order the parts of one expression: date, then period, then clock. parse compares them
     * to find where an expression ends.
     */
    private static final int SLOT_DATE = 0, SLOT_PERIOD = 1, SLOT_CLOCK = 2;
    /**
     * The group numbers in the trailing notes are the ones Unit.add and parse read. At each
     * position the alternatives are tried from left to right, so a full month-day date wins over a
     * bare day of month. The lookahead keeps text such as "3号楼" from being read as a day.
     */
    private static final Pattern PART = Pattern.compile(
            "(?:([0-9]{4})年)?(" + NUM + ")月(" + NUM + ")[日号]?"                       // 1-3 month/day
                    + "|(今天|今日|今晚|明天|明日|明晚|大后天|后天)"                           // 4 relative day
                    + "|(下下|下个|下|这个|这|本)?(?:周|星期|礼拜)([一二三四五六七日天末1-7])"  // 5-6 week day
                    + "|(" + NUM + ")[日号](?![楼院门线馆室])"                                // 7 day of month
                    + "|(凌晨|早上|早晨|上午|中午|下午|傍晚|晚上|夜里)"                        // 8 part of day
                    + "|(" + NUM + ")[点时](?:(半)|(" + NUM + ")分?)?"                          // 9-11 clock
                    + "|([0-9]{1,2})[:：]([0-9]{2})");                                        // 12-13 clock

    /**
     * Created lazily in getInstance. The synchronized getter yields one instance even on a first
     * call from several threads.
     */
    private static TimeNormalizer instance;

    private TimeNormalizer() {
    }

    public static synchronized TimeNormalizer getInstance() {
        if (instance == null) {
            instance = new TimeNormalizer();
        }
        return instance;
    }

    /**
     * Returns the times found in text, in the order they appear, resolved against now.
     */
    public ParsedTime[] parse(String text) {
        List<ParsedTime> units = new ArrayList<>();
        // A null text gives an empty array, never null.
        if (text == null) {
            return new ParsedTime[0];
        }
        // Whitespace is removed first, so "3 点" and "明天 下午" still produce adjacent matches. All
        // match offsets refer to this stripped text.
        String target = NlpTextUtil.removeMatches(text, "\\s+");
        // One base time serves the whole call, so every expression resolves against the same now.
        Calendar base = Calendar.getInstance();
        Matcher m = PART.matcher(target);
        Unit unit = null;
        // Holds the last Calendar that produced a result. Later expressions without a day borrow
        // its date.
        Calendar previous = null;
        // End offset of the last match. The first match always starts a Unit through the unit ==
        // null check.
        int lastEnd = -1;
        while (m.find()) {
            // Every date form (month-day, relative day, week day, day of month) counts as
            // SLOT_DATE. A part of the day counts as SLOT_PERIOD, and either clock form counts as
            // SLOT_CLOCK.
            int slot = m.group(8) != null ? SLOT_PERIOD : (m.group(9) != null || m.group(12) != null) ? SLOT_CLOCK : SLOT_DATE;
            // 今晚 and 明晚 rank as a period. A clock after them, as in 今晚8点, joins the same
            // expression, while another period after them starts a new one. Unit.add still records
            // the relative day.
            if (m.group(4) != null && m.group(4).endsWith("晚")) {
                slot = SLOT_PERIOD;
            }
            // An expression ends at a gap or when the slot does not advance. In "3点到5点" the
            // character 到 leaves a gap; in "明天后天" the second date repeats SLOT_DATE. The finished
            // Unit is resolved before it is replaced.
            if (unit == null || m.start() != lastEnd || slot <= unit.lastSlot) {
                // resolve returns the old previous when the Unit yields nothing, so a dropped
                // expression does not break the chain of days.
                previous = resolve(unit, base, previous, units);
                unit = new Unit();
            }
            unit.add(m, slot);
            lastEnd = m.end();
        }
        // The last Unit is still pending after the loop. With no matches at all, unit is null and
        // resolve returns at once.
        resolve(unit, base, previous, units);
        return units.toArray(new ParsedTime[units.size()]);
    }

    /**
     * Resolves one expression and adds it to units; returns its time, or the previous one when the
     * expression gives nothing usable.
     */
    private static Calendar resolve(Unit unit, Calendar base, Calendar previous, List<ParsedTime> units) {
        // A null Unit occurs on the very first match and when the text held no time at all.
        if (unit == null) {
            return previous;
        }
        // Works on a copy so that base stays the shared reference time.
        Calendar c = (Calendar) base.clone();
        // resolveDate first moves c to today's midnight, then to the named day if there is one.
        boolean hasDate = unit.resolveDate(c, base);
        // Example: "5点" in "明天下午3点到5点" has no day of its own, so it takes the year, month and day
        // of the 3点 result.
        if (!hasDate && previous != null) {
            c.set(previous.get(Calendar.YEAR), previous.get(Calendar.MONTH), previous.get(Calendar.DAY_OF_MONTH));
        }
        // The time of day is reset here, so a day-only result is midnight.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // hour stays -1 unless Unit.add accepted a clock. An invalid clock such as 25点 therefore
        // counts as no clock.
        boolean hasClock = unit.hour >= 0;
        // A day alone becomes a full-day result at midnight. If it has no valid day either, as
        // with "2月30日", it is dropped and previous is returned.
        if (!hasClock && unit.period == null) {
            if (!hasDate) {
                return previous;
            }
            units.add(new ParsedTime(c.getTime(), true));
            return c;
        }
        // Without a clock, the period supplies a fixed hour; for example, 下午 alone gives 15:00.
        int hour = hasClock ? unit.hour : defaultHour(unit.period);
        if (hasClock && unit.period != null) {
            // Examples: 下午3点 gives 15 and 晚上8点 gives 20. Under 中午, hours 0 to 3 shift, so 中午1点 is
            // 13 while 中午12点 stays 12. 下午12点 also stays 12.
            if (isAfternoon(unit.period) && hour < 12 || "中午".equals(unit.period) && hour <= 3) {
                hour += 12;
            } else if (hour == 12 && ("晚上".equals(unit.period) || "夜里".equals(unit.period))) {
                hour = 24; // midnight, the start of the next day
            }
        } else if (hasClock && !hasDate && previous != null) {
            // "3点到5点" after an afternoon time stays in the afternoon
            int previousHour = previous.get(Calendar.HOUR_OF_DAY);
            // Example: a previous result of 15:00 and "5点" give 5 + 12 = 17, which is after 15, so
            // the result is 17:00. A previous 20:00 with "7点" gives 19, which is not after 20, so
            // the hour stays 7.
            if (previousHour >= 12 && hour < 12 && hour + 12 > previousHour) {
                hour += 12;
            }
        }
        c.set(Calendar.HOUR_OF_DAY, hour);
        // A missing minute (-1) becomes 0; seconds and milliseconds keep the zero set above.
        c.set(Calendar.MINUTE, Math.max(unit.minute, 0));
        // Only a bare clock, with no day and no earlier result, is moved forward, and only when it
        // has already passed today.
        if (!hasDate && previous == null && c.before(base)) {
            // a clock time alone means the next time it comes
            if (unit.period == null && hour < 12 && c.getTimeInMillis() + 12 * 3600000L > base.getTimeInMillis()) {
                c.add(Calendar.HOUR_OF_DAY, 12);
            } else {
                c.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
        units.add(new ParsedTime(c.getTime(), false));
        return c;
    }

    /**
     * These periods shift a small clock hour by 12. 中午 is handled separately because only hours up
     * to 3 move.
     */
    private static boolean isAfternoon(String period) {
        return "下午".equals(period) || "傍晚".equals(period) || "晚上".equals(period) || "夜里".equals(period);
    }

    /**
     * Used only when a period comes without a clock. 晚上, 夜里 and any other value fall through to
     * 20.
     */
    private static int defaultHour(String period) {
        switch (period) {
            case "凌晨":
                return 3;
            case "早上":
            case "早晨":
                return 8;
            case "上午":
                return 10;
            case "中午":
                return 12;
            case "下午":
                return 15;
            case "傍晚":
                return 18;
            default:
                return 20;
        }
    }

    /**
     * Reads a number written in digits or in Chinese (三, 十二, 二十五, 二零二四); -1 if it is none.
     */
    static int toNumber(String s) {
        // Plain digits go straight to Integer.parseInt. The regex groups that reach this call hold
        // at most four characters.
        if (s.matches("[0-9]+")) {
            return Integer.parseInt(s);
        }
        int ten = s.indexOf('十');
        // Without 十, each character must map to 0 to 9 and is read positionally: 二零二四 builds 2,
        // 20, 202, then 2024.
        if (ten < 0) {
            int value = 0;
            for (int i = 0; i < s.length(); i++) {
                int digit = NlpTextUtil.chineseDigitToInt(s.substring(i, i + 1));
                if (digit < 0 || digit > 9) {
                    return -1;
                }
                value = value * 10 + digit;
            }
            return value;
        }
        // With 十, only the forms 十, X十, 十Y and X十Y pass, so the result never exceeds 99.
        if (s.indexOf('十', ten + 1) >= 0 || ten > 1 || s.length() - ten > 2) {
            return -1;
        }
        // A leading 十 counts as one ten: 十二 is 1*10+2 = 12, 二十五 is 25, and 二十 is 20.
        int high = ten == 0 ? 1 : NlpTextUtil.chineseDigitToInt(s.substring(0, ten));
        int low = ten == s.length() - 1 ? 0 : NlpTextUtil.chineseDigitToInt(s.substring(ten + 1));
        if (high < 0 || high > 9 || low < 0 || low > 9) {
            return -1;
        }
        return high * 10 + low;
    }

    /**
     * The parts of one expression as found in the text.
     */
    private static final class Unit {
        /**
         * Slot of the most recent part. Because parse splits on a repeated slot, a Unit holds at
         * most one part of each slot.
         */
        int lastSlot = -1;
        String year, month, day, relative, weekPrefix, weekDay, monthDay;
        String period;
        /**
         * -1 means no valid clock was read.
         */
        int hour = -1, minute = -1;

        void add(Matcher m, int slot) {
            lastSlot = slot;
            if (m.group(2) != null) {
                year = m.group(1);
                month = m.group(2);
                day = m.group(3);
            } else if (m.group(4) != null) {
                relative = m.group(4);
                // 今晚 and 明晚 also set the period to 晚上. 今晚8点 thus gives 20:00, and 今晚 alone
                // defaults to 20:00.
                if (relative.endsWith("晚")) {
                    period = "晚上";
                }
            } else if (m.group(6) != null) {
                // An empty prefix, not null, marks a week day without 下, 这 or 本. resolveDate moves
                // such a day forward a week when it has passed.
                weekPrefix = m.group(5) == null ? "" : m.group(5);
                weekDay = m.group(6);
            } else if (m.group(7) != null) {
                monthDay = m.group(7);
            } else if (m.group(8) != null) {
                period = m.group(8);
            } else {
                // Group 9 holds the hour of X点 and group 12 the hour of HH:mm. X点半 gives 30
                // minutes and X点 alone gives 0.
                int h = toNumber(m.group(9) != null ? m.group(9) : m.group(12));
                int min = m.group(10) != null ? 30 : m.group(11) != null ? toNumber(m.group(11))
                        : m.group(13) != null ? toNumber(m.group(13)) : 0;
                // Out-of-range values such as 25点 or 3点75分, or an unreadable number (-1), leave
                // hour and minute at -1. 24 is accepted.
                if (h >= 0 && h <= 24 && min >= 0 && min <= 59) {
                    hour = h;
                    minute = min;
                }
            }
        }

        /**
         * Sets the day of c from the parts; false when the expression names no (valid) day.
         */
        boolean resolveDate(Calendar c, Calendar base) {
            // c starts at today's midnight, so a Unit with no date leaves c on today.
            Calendar today = (Calendar) base.clone();
            today.set(Calendar.HOUR_OF_DAY, 0);
            today.set(Calendar.MINUTE, 0);
            today.set(Calendar.SECOND, 0);
            today.set(Calendar.MILLISECOND, 0);
            c.setTimeInMillis(today.getTimeInMillis());
            // The fields are checked in the order month-day, relative day, week day, day of month.
            // When 今晚 or 明晚 follows another date in one Unit, this order decides which one counts.
            if (month != null) {
                int mon = toNumber(month);
                int d = toNumber(day);
                // toNumber's -1 for unreadable text also ends up here as false.
                if (mon < 1 || mon > 12 || d < 1) {
                    return false;
                }
                // The day is set to 1 before the month changes, so moving from the 31st into a
                // shorter month cannot roll over. The real day is then checked against that
                // month's length.
                c.set(Calendar.DAY_OF_MONTH, 1);
                if (year != null) {
                    c.set(Calendar.YEAR, Integer.parseInt(year));
                }
                c.set(Calendar.MONTH, mon - 1);
                if (d > c.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                    return false;
                }
                c.set(Calendar.DAY_OF_MONTH, d);
                // A month-day without a year that is earlier than today moves to next year; today
                // itself stays.
                if (year == null && c.before(today)) {
                    c.add(Calendar.YEAR, 1);
                }
                return true;
            }
            if (relative != null) {
                // 今天, 今日 and 今晚 add 0 days; 明天, 明日 and 明晚 add 1; 后天 adds 2 and 大后天 adds 3.
                int days = relative.startsWith("今") ? 0 : relative.startsWith("明") ? 1 : relative.equals("后天") ? 2 : 3;
                c.add(Calendar.DAY_OF_MONTH, days);
                return true;
            }
            if (weekDay != null) {
                // Any result of chineseDigitToInt outside 1 to 7 leaves the expression without a
                // day.
                int w = NlpTextUtil.chineseDigitToInt(weekDay);
                if (w < 1 || w > 7) {
                    return false;
                }
                // Calendar numbers the days Sunday 1 to Saturday 7, so (x + 5) % 7 maps Monday 2
                // to 0 and Sunday 1 to 6, matching w - 1.
                int todayIndex = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7; // Monday = 0
                // Lands on day w of the current Monday-based week. Example: on a Wednesday (index
                // 2), w = 5 adds 5 - 1 - 2 = 2 days.
                c.add(Calendar.DAY_OF_MONTH, w - 1 - todayIndex);
                // 下下 adds two weeks, while 下 and 下个 add one. 这, 这个 and 本 stay in this week even
                // when the day has passed. A bare day that has passed moves to next week.
                if (weekPrefix.equals("下下")) {
                    c.add(Calendar.DAY_OF_MONTH, 14);
                } else if (weekPrefix.startsWith("下")) {
                    c.add(Calendar.DAY_OF_MONTH, 7);
                } else if (weekPrefix.isEmpty() && c.before(today)) {
                    c.add(Calendar.DAY_OF_MONTH, 7);
                }
                return true;
            }
            // A bare day of month means its next occurrence. A day earlier than today moves to
            // next month, and a day that month lacks, such as 31 in a 30-day month, gives false
            // instead of moving further.
            if (monthDay != null) {
                int d = toNumber(monthDay);
                if (d < 1) {
                    return false;
                }
                c.set(Calendar.DAY_OF_MONTH, 1);
                if (d < today.get(Calendar.DAY_OF_MONTH)) {
                    c.add(Calendar.MONTH, 1);
                }
                if (d > c.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                    return false;
                }
                c.set(Calendar.DAY_OF_MONTH, d);
                return true;
            }
            // With no date part, c stays on today's midnight and resolve may borrow the previous
            // day.
            return false;
        }
    }
}
