/*
 * Stand-in for React Native's ViewManager, the native side of a JavaScript view.
 */
package com.facebook.react.uimanager;

public abstract class ViewManager {
}
