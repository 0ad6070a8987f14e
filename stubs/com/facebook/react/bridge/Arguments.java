/*
 * Stand-in for React Native's Arguments: makes the maps and arrays that go back to JavaScript.
 */
package com.facebook.react.bridge;

public final class Arguments {

    private Arguments() {}

    public static WritableArray createArray() {
        return new WritableArray();
    }

    public static WritableMap createMap() {
        return new WritableMap();
    }
}
