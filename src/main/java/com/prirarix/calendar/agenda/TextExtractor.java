/*
 * Applies fixed regular expressions to one recognized text. extractTitle and extractLocation need
 * a labelled line, while matchTitle and matchLocation guess from unlabelled wording. All four
 * treat null as no text.
 */
package com.prirarix.calendar.agenda;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Picks the title and the place of an agenda out of recognized text (a voice sentence or one line
 * of a photographed notice). Each method returns "" when nothing is found.
 */
public final class TextExtractor {
    /**
     * A labelled line, e.g. "主题：期末考试动员会".
     */
    private static final Pattern TITLE_LABEL = Pattern.compile("(?:主题|标题|题目|名称|会议名称|活动名称|事项)\\s*[:：]\\s*(.+)");
    /**
     * A labelled line, e.g. "地点：图书馆301".
     */
    private static final Pattern LOCATION_LABEL = Pattern.compile("(?:地点|地址|会场|场地|位置)\\s*[:：]\\s*(.+)");
    /**
     * Words that mark a line as the name of an event.
     */
    private static final Pattern TITLE_WORDS = Pattern.compile("会议|讲座|考试|报告会|活动|培训|比赛|典礼|开会|例会|答辩|班会|晚会|通知");
    /**
     * "在X开会", "到X集合": the place between the preposition and the verb.
     */
    private static final Pattern LOCATION_VERB = Pattern.compile("(?:在|到|去|于)([\\u4e00-\\u9fa5A-Za-z0-9]{1,20}?)(?:开会|举行|举办|召开|集合|上课|见面|参加|进行|碰头|开)");
    /**
     * A name that ends in a kind of place, e.g. "三号教学楼", "大礼堂", "301会议室"; time words
     * before it ("下午2点") are not part of it.
     */
    private static final Pattern LOCATION_PLACE = Pattern.compile("(?:(?![点时分午天月日周年在到])[\\u4e00-\\u9fa5A-Za-z0-9]){0,12}(?:会议室|教室|办公室|实验室|报告厅|体育馆|图书馆|礼堂|食堂|操场|广场|大厦|大楼|教学楼|楼|馆|厅|室|中心|校区)");

    private TextExtractor() {
    }

    public static String extractTitle(String text) {
        return group(TITLE_LABEL, text);
    }

    public static String extractLocation(String text) {
        return group(LOCATION_LABEL, text);
    }

    /**
     * Returns only the first event word found, not a full title: "明天下午开会" gives "开会".
     */
    public static String matchTitle(String text) {
        if (text == null) {
            return "";
        }
        Matcher m = TITLE_WORDS.matcher(text);
        return m.find() ? m.group() : "";
    }

    /**
     * Tries the preposition-verb form first and falls back to a place-name ending only when that
     * finds nothing; "明天在图书馆开会" gives "图书馆" through the first pattern, because the lazy group
     * takes the shortest run that a verb follows.
     */
    public static String matchLocation(String text) {
        String location = group(LOCATION_VERB, text);
        if (location.isEmpty() && text != null) {
            Matcher m = LOCATION_PLACE.matcher(text);
            if (m.find()) {
                location = m.group();
            }
        }
        return location;
    }

    /**
     * Returns group 1 of the first match, trimmed; since . stops at a line break, a labelled value
     * runs only to the end of its line.
     */
    private static String group(Pattern pattern, String text) {
        if (text == null) {
            return "";
        }
        Matcher m = pattern.matcher(text);
        return m.find() ? m.group(1).trim() : "";
    }
}
