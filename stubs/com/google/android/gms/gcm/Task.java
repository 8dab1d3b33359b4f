// Stand-in for GCM Network Manager's task: which service runs, and under which tag.
package com.google.android.gms.gcm;

public abstract class Task {
    final String serviceName;
    final String tag;
    final boolean updateCurrent;

    Task(Builder<?> builder) {
        serviceName = builder.serviceName;
        tag = builder.tag;
        updateCurrent = builder.updateCurrent;
    }

    /** Seconds from scheduling to the first run. */
    abstract long firstRunDelaySeconds();

    /** Seconds between runs, or 0 for a single run. */
    abstract long periodSeconds();

    public abstract static class Builder<B extends Builder<B>> {
        String serviceName;
        String tag;
        boolean updateCurrent;

        abstract B self();

        public B setService(Class<? extends GcmTaskService> service) {
            serviceName = service.getName();
            return self();
        }

        public B setTag(String tag) {
            this.tag = tag;
            return self();
        }

        /** Whether this task replaces a scheduled one with the same tag (else that one is kept). */
        public B setUpdateCurrent(boolean updateCurrent) {
            this.updateCurrent = updateCurrent;
            return self();
        }

        /** Kept across reboots: the schedule lives as long as the process here. */
        public B setPersisted(boolean persisted) {
            return self();
        }

        /** Required network state: the device counts as connected here. */
        public B setRequiredNetwork(int networkState) {
            return self();
        }

        /** Required charging: the device counts as charging here. */
        public B setRequiresCharging(boolean requiresCharging) {
            return self();
        }
    }
}
