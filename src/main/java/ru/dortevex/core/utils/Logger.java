package ru.dortevex.core.utils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

/**
 * Writes each line to the console and appends it to the launcher's log file, the one that
 * LauncherFunc.openLogFile opens.
 */
public class Logger {

    public static void info(String message) {
        log("INFO", message);
    }

    public static void warn(String message) {
        log("WARN", message);
    }

    public static void error(String message) {
        log("ERROR", message);
    }

    /**
     * Synchronized so that lines from several threads reach the console and the file whole and in
     * the same order.
     */
    private static synchronized void log(String level, String message) {
        String line = "[" + level + "] " + message;
        System.out.println(line);
        // A log file that can't be written is reported on the console and never stops the program.
        try {
            // The log folder is made on the first write; later calls find it already there.
            Files.createDirectories(LauncherFunc.LOG_FILE.getParent());
            // CREATE with APPEND keeps earlier lines, so the file grows across runs and is never
            // truncated.
            Files.write(LauncherFunc.LOG_FILE, (line + System.lineSeparator()).getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            System.err.println("Не удалось записать лог: " + e.getMessage());
        }
    }
}
