// Stand-in for the speech recognizer's settings (the recognizer is a device/cloud service); it is also the event posted when recognition fails.
package com.prirarix.calendar.asr;

/**
 * Settings of one recognizer; VoiceInputActivity receives it back through MessageDispatcher when
 * recognition fails.
 */
public class AsrConfig {
}
