/* Stand-in for Baidu OCR's OCRError (the Baidu OCR SDK is not served by any registry). */
package com.baidu.ocr.sdk.exception;

public class OCRError extends RuntimeException {
    public OCRError(String message) {
        super(message);
    }
}
