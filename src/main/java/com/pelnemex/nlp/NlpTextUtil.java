/*
 * Static text helpers: one removes every regex match from a string, and one maps a single Chinese
 * or ASCII digit character to its value.
 */
package com.pelnemex.nlp;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class NlpTextUtil {

    /**
     * 正则剔除与替换
     */
    public static String removeMatches(String text, String removeStrRegex) {
        // Each match is replaced with nothing and the text between matches is copied across,
        // giving the same result as replaceAll(regex, ""); for example "a1b22c" with "\d+" gives
        // "abc". An invalid pattern throws PatternSyntaxException.
        Pattern removePattern= Pattern.compile(removeStrRegex);
        Matcher removeMatcher = removePattern.matcher(text);
        StringBuffer removeSb = new StringBuffer();
        boolean removeResult = removeMatcher.find();

        while(removeResult) {
            removeMatcher.appendReplacement(removeSb, "");
            removeResult = removeMatcher.find();
        }

        removeMatcher.appendTail(removeSb);
        text=removeSb.toString();
        return text;
    }

    /**
     * 将中文大小写数字转换成int
     */
    static int chineseDigitToInt(String s) {

        // Expects one character as a non-null string. "两" also gives 2, and "天", "日" and "末" give
        // 7. Any other input, including "十" or several characters, returns -1.
        if(s.equals("零") || s.equals("0")){
            return 0;
        }
        if(s.equals("一") || s.equals("1")){
            return 1;
        }
        if(s.equals("二") || s.equals("两") || s.equals("2")){
            return 2;
        }
        if(s.equals("三") || s.equals("3")){
            return 3 ;
        }
        if(s.equals("四") || s.equals("4")){
            return 4;
        }
        if(s.equals("五") || s.equals("5")){
            return 5;
        }
        if(s.equals("六") || s.equals("6")){
            return 6;
        }
        if(s.equals("七") || s.equals("天") || s.equals("日")||s.equals("末")|| s.equals("7")){
            return 7;
        }
        if(s.equals("八")|| s.equals("8")){
            return 8;
        }
        if(s.equals("九")|| s.equals("9")){
            return 9;
        }
        return -1;
    }
}
