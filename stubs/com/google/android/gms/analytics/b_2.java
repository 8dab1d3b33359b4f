// Stand-in for Google Analytics' hit builders: a_2 builds a screen view, b_3 an event, each as a map of fields.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class b_2 {

    /** Screen view hit. */
    public static class a_2 {
        private final Map<String, String> fields = new HashMap<>();

        /** Custom dimension. */
        public a_2 a(int index, String value) {
            fields.put("cd" + index, value);
            return this;
        }

        public Map<String, String> a() {
            fields.put("type", "screenview");
            return new HashMap<>(fields);
        }
    }

    /** Event hit. */
    public static class b_3 {
        private final Map<String, String> fields = new HashMap<>();

        /** Custom dimension. */
        public b_3 a(int index, String value) {
            fields.put("cd" + index, value);
            return this;
        }

        /** Category. */
        public b_3 a(String category) {
            fields.put("category", category);
            return this;
        }

        /** Action. */
        public b_3 b(String action) {
            fields.put("action", action);
            return this;
        }

        /** Label. */
        public b_3 c(String label) {
            fields.put("label", label);
            return this;
        }

        /** Value. */
        public b_3 a(long value) {
            fields.put("value", String.valueOf(value));
            return this;
        }

        public Map<String, String> a() {
            fields.put("type", "event");
            return new HashMap<>(fields);
        }
    }
}
