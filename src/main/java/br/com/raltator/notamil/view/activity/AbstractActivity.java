/*
 * Base for the app's screens: onCreate inflates the layout that the subclass names, then
 * ButterKnife binds the annotated views, so injected fields can be used right after
 * super.onCreate. Subclasses keep their current network request in handler. hasPendingRequest
 * checks it so that a second tap does not start another request.
 */
package br.com.raltator.notamil.view.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import br.com.raltator.notamil.rest.handler.AbstractResquestHandler;
import br.com.raltator.notamil.view.adapter.Loader;

import butterknife.ButterKnife;

public abstract class AbstractActivity extends AppCompatActivity {
    /**
     * Null until a subclass starts its first request.
     */
    protected AbstractResquestHandler handler;
    FragmentManager fm;
    Loader loader;
    FragmentTransaction ft;
    private static final String tag = "TAG";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before ButterKnife.inject, because inject looks the views up
        // in the content; done the other way round, the fields stay unbound.
        setContentView(getToLayoutInflate());
        ButterKnife.inject(this);
    }

    @Override
    public void onStop() {
        super.onStop(); // Always call the superclass method first
    }

    public void notification(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Layout resource inflated in onCreate.
     */
    protected abstract int getToLayoutInflate();

    /**
     * Returns false when no request was ever started.
     */
    protected Boolean hasPendingRequest(){
     if(handler != null && handler.hasPendingRequest()){
         return true;
     }
        return false;
    }

}
