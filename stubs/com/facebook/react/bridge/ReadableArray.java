/*
 * Stand-in for React Native's ReadableArray: an array that JavaScript passes in.
 */
package com.facebook.react.bridge;

public interface ReadableArray {

    int size();

    String getString(int index);
}
