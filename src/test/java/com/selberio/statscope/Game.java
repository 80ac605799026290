package com.selberio.statscope;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/** Plays a session through the game stand-in in its own JVM, as the README's start command does, and returns what it printed. */
public final class Game {

    /** Work done while the game waits between two parts of a session, such as writing a config file. */
    public interface Between {
        void run() throws Exception;
    }

    private Game() {}

    public static String play(Path run, String session, String... args) throws Exception {
        return play(run, session, null, "", args);
    }

    /** Sends {@code first}, waits until the game has played it, runs {@code between}, then sends {@code then}. */
    public static String play(Path run, String first, Between between, String then, String... args) throws Exception {
        Files.createDirectories(run);
        List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "net.minecraft.client.main.Main", "--run", run.toString()));
        cmd.addAll(List.of(args));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        StringBuilder out = new StringBuilder();
        try (Writer in = new java.io.OutputStreamWriter(p.getOutputStream(), StandardCharsets.UTF_8);
             BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
            in.write(first + "\n# sync\n");
            in.flush();
            for (String line; (line = reader.readLine()) != null && !line.equals("> # sync"); ) out.append(line).append('\n');
            if (between != null) between.run();
            in.write(then);
            in.close();
            reader.lines().forEach(l -> out.append(l).append('\n'));
        }
        p.waitFor();
        return out.toString();
    }

    /** The part of the output printed for the n-th action line that starts with {@code action} (0-based). */
    public static String after(String out, String action, int n) {
        int at = -1;
        for (int i = 0; i <= n; i++) at = out.indexOf("> " + action, at + 1);
        int end = out.indexOf("\n> ", at + 1);
        return out.substring(at, end < 0 ? out.length() : end);
    }
}
