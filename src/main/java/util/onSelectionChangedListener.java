/*
 * Callback receiving the start and end offsets of a changed selection.
 */
package util;

public interface onSelectionChangedListener {
    public void onSelectionChanged(int start, int end);
}
