// Stand-in for GCM Network Manager's periodic task: runs once a period, the first time one period after scheduling.
package com.google.android.gms.gcm;

public class PeriodicTask extends Task {
    private final long period;

    PeriodicTask(Builder builder) {
        super(builder);
        period = builder.period;
    }

    @Override
    long firstRunDelaySeconds() {
        return period;
    }

    @Override
    long periodSeconds() {
        return period;
    }

    public static class Builder extends Task.Builder<Builder> {
        long period;

        @Override
        Builder self() {
            return this;
        }

        /** Period in seconds. */
        public Builder setPeriod(long periodSeconds) {
            period = periodSeconds;
            return this;
        }

        /**
         * Nothing is checked here, while the library's build throws when the service, tag or
         * period is missing.
         */
        public PeriodicTask build() {
            return new PeriodicTask(this);
        }
    }
}
