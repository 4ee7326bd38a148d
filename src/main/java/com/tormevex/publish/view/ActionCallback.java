/*
 * Single no-argument callback that a caller runs to perform an action.
 */
package com.tormevex.publish.view;

public interface ActionCallback {
    public void execute();
}
