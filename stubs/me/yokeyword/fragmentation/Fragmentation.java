/*
 * Stand-in for Fragmentation's global settings (library not served): the builder the app installs
 * at start. Only the exception handler has an effect here; the stack view mode and the debug flag
 * are kept as given.
 */
package me.yokeyword.fragmentation;

import me.yokeyword.fragmentation.helper.ExceptionHandler;

public class Fragmentation {
    private static volatile Fragmentation instance;

    private final int stackViewMode;
    private final boolean debug;
    private final ExceptionHandler handler;

    private Fragmentation(FragmentationBuilder builder) {
        this.stackViewMode = builder.stackViewMode;
        this.debug = builder.debug;
        this.handler = builder.handler;
    }

    public static Fragmentation getDefault() {
        if (instance == null) {
            synchronized (Fragmentation.class) {
                if (instance == null) {
                    instance = new Fragmentation(new FragmentationBuilder());
                }
            }
        }
        return instance;
    }

    public static FragmentationBuilder builder() {
        return new FragmentationBuilder();
    }

    public int getMode() {
        return stackViewMode;
    }

    public boolean isDebug() {
        return debug;
    }

    /** Hands an error to the installed handler; with none installed it is thrown on in debug mode. */
    void handle(Exception e) {
        if (handler != null) {
            handler.onException(e);
        } else if (debug && e instanceof RuntimeException) {
            throw (RuntimeException) e;
        }
    }

    public static class FragmentationBuilder {
        private int stackViewMode;
        private boolean debug;
        private ExceptionHandler handler;

        public FragmentationBuilder stackViewMode(int mode) {
            this.stackViewMode = mode;
            return this;
        }

        public FragmentationBuilder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public FragmentationBuilder handleException(ExceptionHandler handler) {
            this.handler = handler;
            return this;
        }

        public Fragmentation install() {
            synchronized (Fragmentation.class) {
                instance = new Fragmentation(this);
                return instance;
            }
        }
    }
}
