/*
 * Runs the navigation drawer panel. onAttach takes the host activity as the callback target,
 * onCreateView fills the section list, and setup joins the DrawerLayout and the toolbar toggle. A
 * row tap goes through selectItem, which checks the row, closes the drawer and then reports the
 * position to the activity. setUserData fills the header and draws the avatar through RoundImage.
 * setup must run after onCreateView, because its selectItem(0) uses the list, and openDrawer and
 * closeDrawer use the layout and container view that setup stores.
 */
package br.com.raltator.notamil.view.drawer;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import br.com.raltator.notamil.R;

/**
 * Drawer with the user header (navigationHeader) and the sections Temas, Minhas Redações,
 * Como Funciona and Suporte. The activity hears about the picked section through
 * NavigationDrawerCallbacks.
 */
public class NavigationDrawerFragment extends Fragment {

    private NavigationDrawerCallbacks mCallbacks;
    private DrawerLayout mDrawerLayout;
    private View mFragmentContainerView;
    private ListView mDrawerList;
    private View rootView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity does not implement
        // NavigationDrawerCallbacks.
        mCallbacks = (NavigationDrawerCallbacks) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);

        mDrawerList = (ListView) rootView.findViewById(R.id.drawerList);
        // Rows come from the drawer_sections string array, so a row's position is the section
        // index passed to the callback.
        mDrawerList.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.drawer_row,
                getResources().getStringArray(R.array.drawer_sections)));
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });

        return rootView;
    }

    /**
     * Joins the drawer to the toolbar's toggle and opens section 0. The options menu is rebuilt
     * whenever the drawer opens or closes, since MainActivity shows it only while closed.
     */
    public void setup(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        // fragmentId must name the drawer's own view in the activity layout. That view is what the
        // DrawerLayout opens and closes.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;

        final ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                getActivity().invalidateOptionsMenu();
            }
        };
        // Registering the toggle as the listener is what sends open and close events to the
        // overrides above.
        mDrawerLayout.setDrawerListener(toggle);
        // syncState makes the toggle icon match whether the drawer is open or closed right now.
        toggle.syncState();

        // Selecting section 0 also fires the callback, so the host shows its first screen as soon
        // as setup runs.
        selectItem(0);
    }

    private void selectItem(int position) {
        // mCallbacks must already be set by onAttach, or the last step of this method throws
        // NullPointerException.
        mDrawerList.setItemChecked(position, true);
        closeDrawer();
        mCallbacks.onNavigationDrawerItemSelected(position);
    }

    public void openDrawer() {
        mDrawerLayout.openDrawer(mFragmentContainerView);
    }

    public void closeDrawer() {
        mDrawerLayout.closeDrawer(mFragmentContainerView);
    }

    public boolean isDrawerOpen() {
        // Returns false before setup, while mDrawerLayout is still null, instead of throwing.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    /**
     * Clears the highlighted section and highlights the given one instead; -1 leaves none.
     */
    public void unselectCurrent(int position) {
        mDrawerList.clearChoices();
        if (position >= 0)
            mDrawerList.setItemChecked(position, true);
        // requestLayout makes the list redraw its rows with the cleared and newly checked states.
        mDrawerList.requestLayout();
    }

    /**
     * Uses rootView, so it works only after onCreateView has run.
     */
    public void setUserData(String name, String credits, Bitmap avatar) {
        ((TextView) rootView.findViewById(R.id.txtUsername)).setText(name);
        ((TextView) rootView.findViewById(R.id.txtUserCredits)).setText(credits);
        ((ImageView) rootView.findViewById(R.id.imgAvatar)).setImageDrawable(new RoundImage(avatar));
    }

    /**
     * Draws the bitmap inside an oval the size of its bounds (a circle for a square bitmap).
     */
    public static class RoundImage extends Drawable {
        private final Bitmap mBitmap;
        private final Paint mPaint;
        /**
         * Stays empty until onBoundsChange sets bounds, and until then draw paints nothing.
         */
        private final RectF mRectF = new RectF();

        public RoundImage(Bitmap bitmap) {
            mBitmap = bitmap;
            mPaint = new Paint();
            mPaint.setAntiAlias(true);
            // The shader has no matrix, so bitmap pixels map one to one onto canvas coordinates.
            // The oval shows the part of the bitmap under the bounds, and CLAMP repeats the edge
            // pixels past the bitmap's size.
            mPaint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);
            mRectF.set(bounds);
        }

        @Override
        public void draw(Canvas canvas) {
            canvas.drawOval(mRectF, mPaint);
        }

        @Override
        public int getIntrinsicWidth() {
            // The intrinsic size is the bitmap's pixel size, which an ImageView uses to measure
            // and scale this drawable.
            return mBitmap.getWidth();
        }

        @Override
        public int getIntrinsicHeight() {
            return mBitmap.getHeight();
        }

        @Override
        public void setAlpha(int alpha) {
            mPaint.setAlpha(alpha);
            invalidateSelf();
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            mPaint.setColorFilter(cf);
            invalidateSelf();
        }

        @Override
        public int getOpacity() {
            // TRANSLUCENT because everything outside the oval is left transparent.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
