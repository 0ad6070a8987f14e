/*
 * Stand-in for React Native's WritableArray: an array handed back to JavaScript, holding its values.
 */
package com.facebook.react.bridge;

import java.util.ArrayList;

public class WritableArray extends ArrayList<Object> implements ReadableArray {

    @Override
    public String getString(int index) {
        return (String) get(index);
    }

    public void pushMap(WritableMap map) {
        add(map);
    }
}
