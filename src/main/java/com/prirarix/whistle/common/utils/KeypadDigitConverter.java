/*
 * Converts phone-number text to a plain digit string, turning keypad letters into the digit on
 * their key. toDigits keeps only digits and a leading plus. When it meets an ASCII letter, it
 * rewrites the whole string through mapLettersToDigits and runs the stripping pass again on the
 * result. The lookup table is filled once at class load and is only read afterwards.
 */
package com.prirarix.whistle.common.utils;

import android.text.TextUtils;
import android.util.SparseIntArray;

/**
 * 键盘字母到数字的转换类.
 *
 */
public final class KeypadDigitConverter {
    /**
     * 字母到数字转换的Map.
     */
    private static final SparseIntArray letterToDigit = new SparseIntArray();
    static{
        // The values are character codes, not digits: 50 is '2' and 57 is '9', so
        // mapLettersToDigits can store them straight back into a char array. Upper and lower case
        // map to the same key, and the P to S and W to Z groups hold four letters each.
        letterToDigit.put('a', 50);
        letterToDigit.put('b', 50);
        letterToDigit.put('c', 50);
        letterToDigit.put('A', 50);
        letterToDigit.put('B', 50);
        letterToDigit.put('C', 50);
        letterToDigit.put('d', 51);
        letterToDigit.put('e', 51);
        letterToDigit.put('f', 51);
        letterToDigit.put('D', 51);
        letterToDigit.put('E', 51);
        letterToDigit.put('F', 51);
        letterToDigit.put('g', 52);
        letterToDigit.put('h', 52);
        letterToDigit.put('i', 52);
        letterToDigit.put('G', 52);
        letterToDigit.put('H', 52);
        letterToDigit.put('I', 52);
        letterToDigit.put('j', 53);
        letterToDigit.put('k', 53);
        letterToDigit.put('l', 53);
        letterToDigit.put('J', 53);
        letterToDigit.put('K', 53);
        letterToDigit.put('L', 53);
        letterToDigit.put('m', 54);
        letterToDigit.put('n', 54);
        letterToDigit.put('o', 54);
        letterToDigit.put('M', 54);
        letterToDigit.put('N', 54);
        letterToDigit.put('O', 54);
        letterToDigit.put('p', 55);
        letterToDigit.put('q', 55);
        letterToDigit.put('r', 55);
        letterToDigit.put('s', 55);
        letterToDigit.put('P', 55);
        letterToDigit.put('Q', 55);
        letterToDigit.put('R', 55);
        letterToDigit.put('S', 55);
        letterToDigit.put('t', 56);
        letterToDigit.put('u', 56);
        letterToDigit.put('v', 56);
        letterToDigit.put('T', 56);
        letterToDigit.put('U', 56);
        letterToDigit.put('V', 56);
        letterToDigit.put('w', 57);
        letterToDigit.put('x', 57);
        letterToDigit.put('y', 57);
        letterToDigit.put('z', 57);
        letterToDigit.put('W', 57);
        letterToDigit.put('X', 57);
        letterToDigit.put('Y', 57);
        letterToDigit.put('Z', 57);
    }

    /**
     * 将数字文本转换为号码字符串.
     *
     * @param number 包含字母的数字文本
     * @return 转换后的号码字符串.
     */
    public static String toDigits(String number) {
        // The loop runs at most twice, because after one letter mapping no ASCII letter is left
        // and the second pass returns. For example, "1-800-FLOWERS" stops at F, maps to
        // "1-800-3569377", and then yields "18003569377".
        while (true) {
            if (TextUtils.isEmpty(number)) {
                return "";
            }
            StringBuilder result = new StringBuilder();
            int len = number.length();
            boolean needConvertLetter = false;
            for (int i = 0; i < len; i++) {
                char ch = number.charAt(i);
                // Character.digit also accepts non-ASCII decimal digits, and append(int) writes
                // them back as ASCII, so a full-width 5 becomes 5.
                int digit = Character.digit(ch, 10);
                if (digit != -1) {
                    result.append(digit);
                } else if (i == 0 && ch == '+') {
                    result.append(ch);
                } else if ((ch >= 97 && ch <= 122) || (ch >= 65 && ch <= 90)) {
                    needConvertLetter = true;
                    // Stops at the first letter and discards the partial result, since the rebuilt
                    // string is scanned again from the start.
                    break;
                }
            }
            if (needConvertLetter) {
                number = mapLettersToDigits(number);
            } else {
                return result.toString();
            }
        }
    }

    private static String mapLettersToDigits(String letters) {
        String result = letters;
        if (letters != null) {
            int length = letters.length();
            if (length != 0) {
                char[] chars = letters.toCharArray();
                for (int i = 0; i < length; i++) {
                    // The two-argument get returns the character itself when the table has no
                    // entry for it, so digits, symbols and non-ASCII letters pass through
                    // unchanged. Null or empty input is returned as is.
                    chars[i] = (char)letterToDigit.get(chars[i], chars[i]);
                }
                result = new String(chars);
            }
        }
        return result;
    }
}
