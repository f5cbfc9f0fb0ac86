/*
 * Stand-in for the wysaid CGE renderer (org.wysaid, a native GL library that is not served): plain
 * JVM stand-in with only the members the app calls; no filter maths, results are copies of the input.
 * Deform strokes change no pixels; the undo history is a real step count: each pushDeformStep
 * adds a step (up to the undo limit) and clears the redo steps, undo moves a step to the redo
 * side, redo moves it back.
 */
package org.wysaid.nativePort;

public class CGEDeformFilterWrapper {
    private int undoLimit = Integer.MAX_VALUE;
    private int steps;
    private int undoneSteps;

    private CGEDeformFilterWrapper() {
    }

    public static CGEDeformFilterWrapper create(int width, int height, float stride) {
        return new CGEDeformFilterWrapper();
    }

    /**
     * Always 0 here, since no native filter exists.
     */
    public long getNativeAddress() {
        return 0L;
    }

    public void setUndoSteps(int undoSteps) {
        this.undoLimit = undoSteps;
    }

    public void pushDeformStep() {
        this.steps = Math.min(this.steps + 1, this.undoLimit);
        this.undoneSteps = 0;
    }

    public boolean canUndo() {
        return this.steps > 0;
    }

    public boolean undo() {
        if (this.steps == 0) return false;
        this.steps--;
        this.undoneSteps++;
        return true;
    }

    public boolean redo() {
        if (this.undoneSteps == 0) return false;
        this.undoneSteps--;
        this.steps++;
        return true;
    }

    /** Back to the undeformed mesh; the undo history is kept. */
    public void restore() {
    }

    public void restoreWithPoint(float x, float y, float w, float h, float radius, float intensity) {
    }

    public void forwardDeform(float lastX, float lastY, float x, float y, float w, float h, float radius, float intensity) {
    }

    public void bloatDeform(float x, float y, float w, float h, float radius, float intensity) {
    }

    public void wrinkleDeform(float x, float y, float w, float h, float radius, float intensity) {
    }

    public void release(boolean bRecycle) {
    }
}
