/* Stand-in for Baidu OCR's GeneralResult (the Baidu OCR SDK is not served by any registry): the recognized lines. */
package com.baidu.ocr.sdk.model;

import java.util.List;

public class GeneralResult {
    private final List<? extends WordSimple> wordList;

    public GeneralResult(List<? extends WordSimple> wordList) {
        this.wordList = wordList;
    }

    public List<? extends WordSimple> getWordList() {
        return wordList;
    }
}
