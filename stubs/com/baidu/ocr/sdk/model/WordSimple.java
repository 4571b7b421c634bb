/* Stand-in for Baidu OCR's WordSimple (the Baidu OCR SDK is not served by any registry): one recognized line. */
package com.baidu.ocr.sdk.model;

public class WordSimple {
    private final String words;

    public WordSimple(String words) {
        this.words = words;
    }

    public String getWords() {
        return words;
    }
}
