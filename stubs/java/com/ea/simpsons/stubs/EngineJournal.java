/*
 * Reads the journal of the engine stand-in (stubs/engine/engine.c), the plain
 * replacement for the game's native engine. Each native call appends one line
 * "Name(arg1, arg2, ...)" to the file named by the system property
 * "engine.journal" (default "engine-journal.log" in the working directory).
 */
package com.ea.simpsons.stubs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class EngineJournal
{
    private EngineJournal()
    {
    }

    /** The journal file the engine stand-in writes to. */
    public static File file()
    {
        return new File(System.getProperty("engine.journal", "engine-journal.log"));
    }

    /** All journaled calls so far, one per line; empty if there is no journal yet. */
    public static List<String> lines()
    {
        File f = file();
        if (!f.exists()) {
            return Collections.emptyList();
        }
        try {
            return Files.readAllLines(f.toPath(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Truncates the journal so a test can start from empty. */
    public static void clear()
    {
        try {
            new FileOutputStream(file()).close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The journaled calls of the named function, in call order. */
    public static List<String> calls(String name)
    {
        List<String> result = new ArrayList<>();
        for (String line : lines()) {
            if (line.startsWith(name + "(")) {
                result.add(line);
            }
        }
        return result;
    }
}
