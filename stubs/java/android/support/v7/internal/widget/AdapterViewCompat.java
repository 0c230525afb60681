// Stand-in for the appcompat 22 class (gone from the served appcompat 23): only the listener
// interface SupportFragment implements.
package android.support.v7.internal.widget;

import android.view.View;
import android.widget.Adapter;

public abstract class AdapterViewCompat<T extends Adapter> {

    public interface OnItemSelectedListener {
        void onItemSelected(AdapterViewCompat<?> parent, View view, int position, long id);

        void onNothingSelected(AdapterViewCompat<?> parent);
    }
}
