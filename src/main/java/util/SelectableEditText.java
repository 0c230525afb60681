/*
 * Extends AppCompatEditText with two hooks. onSelectionChanged forwards each cursor or selection
 * change to every registered listener in registration order. onKeyPreIme calls the back listener
 * when back is released before the keyboard handles it.
 */
package util;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * EditText that reports selection changes to its registered listeners and the back key, pressed
 * while the keyboard is up, to its EditTextImeBackListener.
 */
public class SelectableEditText extends AppCompatEditText {

    /**
     * Created on the first registration. Duplicate registrations are kept, and each one is called.
     */
    private List<onSelectionChangedListener> listeners;
    private EditTextImeBackListener onImeBack;

    public SelectableEditText(Context context) {
        super(context);
    }

    public SelectableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void registerOnSelectionChangedListener(onSelectionChangedListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        listeners.add(listener);
    }

    public void setOnEditTextImeBackListener(EditTextImeBackListener listener) {
        onImeBack = listener;
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // Also called from the super constructor, before any listener can be registered.
        if (listeners != null) {
            for (onSelectionChangedListener listener : listeners) {
                listener.onSelectionChanged(selStart, selEnd);
            }
        }
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only ACTION_UP counts, so one press gives one callback instead of one for down and one
        // for up. The current text goes along with it.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && onImeBack != null) {
            onImeBack.onImeBack(this, getText().toString());
        }
        // The event is passed on either way, so the listener only observes the key and the default
        // handling still runs.
        return super.onKeyPreIme(keyCode, event);
    }
}
