/*
 * Lets a host react when the user picks a drawer entry by position.
 */
package br.com.raltator.notamil.view.drawer;

public interface NavigationDrawerCallbacks {
    void onNavigationDrawerItemSelected(int position);
}
