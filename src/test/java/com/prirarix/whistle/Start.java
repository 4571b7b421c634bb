/*
 * Boots the app once, prints the screen it lands on and saves its screenshot, then, when a script
 * is given, replays it line by line. Each line is trimmed and acted on. After every line, whether
 * it acted or not, the new screen is printed and shot. A failing command is printed and the script
 * goes on, so one bad line does not end the walk.
 */
package com.prirarix.whistle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;

/**
 * The README's start: the stand-in server and the app as a phone runs it. It prints each screen's
 * texts and writes a screenshot to target/screens/. With -Dphone.script=<file> it then walks the
 * app by the file's commands, one a line: "tap <text>", "type <n> <text>" (into the n-th edit
 * field), "back", "shot <name>", "quit", printing each screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void phone() throws Exception {
        Phone phone = Phone.boot();
        show(phone, "start");
        String script = System.getProperty("phone.script");
        // With no script, the run ends after the first screen.
        if (script == null) {
            return;
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(script), "UTF-8"));
        int shots = 0;
        // Reading stops at the end of the file or at the first line that trims to "quit".
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            line = line.trim();
            try {
                if (line.startsWith("tap ")) {
                    phone.tap(line.substring(4).trim());
                } else if (line.startsWith("type ")) {
                    // The limit of 3 keeps any spaces inside the typed text. A line with no text
                    // types an empty string.
                    String[] parts = line.split(" ", 3);
                    phone.typeInto(Integer.parseInt(parts[1]), parts.length > 2 ? parts[2] : "");
                } else if (line.equals("back")) {
                    phone.back();
                }
                // "shot <name>" names the screenshot. Every other line, including blank or unknown
                // ones, gets the next number: screen1, screen2 and so on.
                show(phone, line.startsWith("shot ") ? line.substring(5).trim() : "screen" + (++shots));
            } catch (AssertionError | RuntimeException e) {
                System.out.println("! " + e);
                if (Boolean.getBoolean("phone.log")) {
                    e.printStackTrace(System.out);
                }
            }
        }
    }

    private static void show(Phone phone, String shot) throws Exception {
        System.out.println("== " + phone.current().getClass().getSimpleName());
        for (String text : phone.texts()) {
            System.out.println("   " + text);
        }
        System.out.println("   (screenshot " + phone.shot(shot) + ")");
    }
}
