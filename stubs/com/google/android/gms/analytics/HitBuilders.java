// Stand-in for Google Analytics' hit builders: ScreenViewBuilder builds a screen view, EventBuilder an event, each as a map of fields.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    /** Screen view hit. */
    public static class ScreenViewBuilder {
        private final Map<String, String> fields = new HashMap<>();

        public ScreenViewBuilder setCustomDimension(int index, String value) {
            // These keys differ from Google Analytics' builders, whose hits use measurement
            // protocol keys such as "&cd1" and "&t".
            fields.put("cd" + index, value);
            return this;
        }

        public Map<String, String> build() {
            fields.put("type", "screenview");
            return new HashMap<>(fields);
        }
    }

    /** Event hit. */
    public static class EventBuilder {
        private final Map<String, String> fields = new HashMap<>();

        public EventBuilder setCustomDimension(int index, String value) {
            fields.put("cd" + index, value);
            return this;
        }

        public EventBuilder setCategory(String category) {
            fields.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            fields.put("action", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            fields.put("label", label);
            return this;
        }

        public EventBuilder setValue(long value) {
            fields.put("value", String.valueOf(value));
            return this;
        }

        public Map<String, String> build() {
            fields.put("type", "event");
            return new HashMap<>(fields);
        }
    }
}
