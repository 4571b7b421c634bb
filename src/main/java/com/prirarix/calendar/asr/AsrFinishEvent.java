// Stand-in for the speech recognizer's result event (the recognizer is a device/cloud service).
package com.prirarix.calendar.asr;

/**
 * Posted through MessageDispatcher when recognition ends; results holds the candidate texts, best
 * first.
 */
public class AsrFinishEvent {
    /**
     * SpeechRecognizer.stop creates it with exactly one trimmed, non-empty candidate; the array is
     * stored as passed, not copied.
     */
    public final String[] results;

    public AsrFinishEvent(String[] results) {
        this.results = results;
    }
}
