// Stand-in for GCM Network Manager's one-off task: runs once, at the start of its execution window.
package com.google.android.gms.gcm;

public class OneoffTask extends Task {
    private final long windowStart;

    OneoffTask(Builder builder) {
        super(builder);
        windowStart = builder.windowStart;
    }

    @Override
    long firstRunDelaySeconds() {
        return windowStart;
    }

    @Override
    long periodSeconds() {
        return 0;
    }

    public static class Builder extends Task.Builder<Builder> {
        long windowStart;

        @Override
        Builder self() {
            return this;
        }

        /** Window in seconds from now. */
        public Builder setExecutionWindow(long windowStartSeconds, long windowEndSeconds) {
            // Ignores the end and runs at the window start, while GCM may run the task anytime in
            // the window.
            windowStart = windowStartSeconds;
            return this;
        }

        public OneoffTask build() {
            return new OneoffTask(this);
        }
    }
}
