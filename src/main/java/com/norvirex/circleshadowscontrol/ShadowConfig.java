/*
 * Converts the four shadow flags to and from a UTF-8 text file. read walks the lines, remembers
 * the last section name it saw, and applies each later Visibility line to that section. write puts
 * each name under a row of equals signs of the same length, then its Visibility line, using CRLF
 * breaks and no final newline. NAMES sets the order for both methods and for callers' arrays:
 * index 0 players, 1 entities, 2 dropped items, 3 experience orbs.
 */
package com.norvirex.circleshadowscontrol;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.List;

/**
 * Reads and writes the plain-text shadow settings file: one section per option, each
 * headed by its name and holding a {@code Visibility: true|false} line.
 */
public final class ShadowConfig {
    static final String[] NAMES = {"Players shadows", "Entities shadows", "Dropped items shadows", "Experience orbs shadows"};
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static boolean[] read(File file) {
        // Every flag starts true, so a missing or unreadable file, or a section without a valid
        // Visibility line, keeps true.
        boolean[] result = {true, true, true, true};
        try {
            if (file.isFile()) {
                List<String> lines = Files.readAllLines(file.toPath(), UTF8);
                // -1 means no section seen yet, so Visibility lines before the first name are
                // ignored.
                int current = -1;
                for (String line : lines) {
                    String trimmed = line.trim();
                    for (int index = 0; index < NAMES.length; index++) {
                        // The match ignores case and surrounding spaces; if a section has several
                        // valid Visibility lines, the last one wins.
                        if (trimmed.equalsIgnoreCase(NAMES[index])) {
                            current = index;
                        }
                    }
                    if (current >= 0 && trimmed.toLowerCase().startsWith("visibility:")) {
                        String value = trimmed.substring("visibility:".length()).trim();
                        // Any value other than true or false, ignoring case, leaves the flag as it
                        // was.
                        if (value.equalsIgnoreCase("false")) {
                            result[current] = false;
                        } else if (value.equalsIgnoreCase("true")) {
                            result[current] = true;
                        }
                    }
                }
            }
        } catch (IOException ignored) {
            // If the config can't be read, leave the default values.
        }
        return result;
    }

    /**
     * data needs at least NAMES.length entries. Example: index 0 gives 15 '=' characters, CRLF,
     * "Players shadows", a blank line, then "Visibility: true".
     */
    public static void write(File file, boolean[] data) {
        StringBuilder out = new StringBuilder();
        for (int index = 0; index < NAMES.length; index++) {
            if (index > 0) {
                out.append("\r\n\r\n");
            }
            for (int ch = 0; ch < NAMES[index].length(); ch++) {
                out.append('=');
            }
            out.append("\r\n").append(NAMES[index]).append("\r\n\r\n").append("Visibility: ").append(data[index]);
        }
        try {
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            Files.write(file.toPath(), out.toString().getBytes(UTF8));
        } catch (IOException ignored) {
            // A failure to save the config must not crash the game.
        }
    }

    private ShadowConfig() {
    }
}
