/*
 * Stand-in for the wysaid CGE renderer (org.wysaid, a native GL library that is not served): plain
 * JVM stand-in with only the members the app calls; no filter maths, results are copies of the input.
 * No GL context exists here, so creating, making current and releasing do nothing.
 */
package org.wysaid.common;

public class SharedContext {

    private SharedContext() {
    }

    public static SharedContext create() {
        return new SharedContext();
    }

    public void makeCurrent() {
    }

    public void release() {
    }
}
