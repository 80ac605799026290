package com.selberio.statscope.core.view.hybrid;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

/** Per-component layout scratch: the header line/alignment, the content width, and a failure flag.
 *  Failure messages are logged at most once across all instances. */
public final class HybridLayout {

    /**
     * Shared by every layout and thread-safe, so a repeated failure logs once in total. Entries
     * are never removed.
     */
    private static final Set<String> LOGGED = ConcurrentHashMap.newKeySet();

    private @Nullable Component headerLine;   // null = no header
    private String headerAlign = "";
    private int width;                       // content width
    /**
     * Volatile so a failure marked on one thread is seen by failed() on another.
     */
    private volatile boolean failed;

    public @Nullable Component headerLine() { return this.headerLine; }
    public String headerAlign() { return this.headerAlign; }
    void header(Component line, String align) { this.headerLine = line; this.headerAlign = align; }
    public int width() { return this.width; }
    void width(int w) { this.width = w; }
    public boolean failed() { return this.failed; }

    /** Mark this layout failed. Logs {@code where: error} once per distinct message. */
    public void fail(String where, Throwable t, Consumer<String> log) {
        this.failed = true;
        // The key includes the throwable's text, so each differing message logs once.
        String cause = where + ": " + t;
        if (LOGGED.add(cause)) log.accept(cause);
    }
}
