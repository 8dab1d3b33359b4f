// Stand-in for Trialpay's touchpoint event: firing it opens the offer flow, which completes and closes.
package com.trialpay.android;

public class TrialpayEvent {
    private final String name;

    TrialpayEvent(String name) {
        this.name = name;
    }

    public String getFullName() {
        return name;
    }

    public void fire() {
        Trialpay.fire(this);
    }
}
