/*
 * Callback contract carrying a SelectableEditText and its text when an IME back event is reported.
 */
package util;

public interface EditTextImeBackListener {

    public abstract void onImeBack(SelectableEditText editText, String text);

}
