/*
 * Screen for writing an essay, with two swipeable pages (a theme page and a typing page) held by a
 * FragmentPagerAdapter and labelled by a title indicator. The essay id, theme modality and photo
 * URL come from the launching intent on first start and from the saved state after recreation. The
 * toolbar's save and send actions use these values: without a photo they ask the typing fragment
 * to save, and with a saved photo they send it through a CorretoresRequestHandler. Page changes
 * hide the keyboard and rebuild the menu, and they lock portrait on every page except the typing
 * page.
 */
package br.com.raltator.notamil.view.activity;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import br.com.raltator.notamil.R;
import br.com.raltator.notamil.interfaces.ProgressListener;
import br.com.raltator.notamil.rest.handler.CorretoresRequestHandler;
import br.com.raltator.notamil.view.fragment.DigitarRedacaoFragment;
import br.com.raltator.notamil.view.fragment.TemaFragment;

import com.orhanobut.logger.Logger;
import com.viewpagerindicator.TitlePageIndicator;

import java.io.File;

import util.OrientationUtils;
import util.Utils;

public class FazerRedacao extends AbstractActivity implements ProgressListener {

    /**
     * Length in milliseconds of the toolbar show and hide animations.
     */
    private static final int HEADER_HIDE_ANIM_DURATION = 200;
    /**
     * Page count given to the adapter: page 0 is the theme page and page 1 is the typing page.
     */
    private static final int NumbOfTabs = 2;
    public File photo;
    public String photoURL;
    /**
     * Zero means the essay has no saved id yet, and sending a photo is refused while it stays
     * zero.
     */
    public int idRedacao = 0;
    private TitlePageIndicator mSlidingTabLayout;
    private ViewPager mViewPager;
    /**
     * Measured from the toolbar on the first showToolbar call and reused after that. It stays 0
     * while the toolbar has not been laid out, so the next call measures again.
     */
    private int toolbarHeight = 0;
    /**
     * Holds the last requested state, not the animation's progress, so a repeated request returns
     * early even while an animation is still running.
     */
    private Boolean isToolbarVisible = true;
    private int idModalidadeTema;

    @Override
    protected int getToLayoutInflate() {
        return R.layout.fazer_redacao;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Fazer Redação");

        String[] tabTitles = {getString(R.string.tab_title_tema), getString(R.string.tab_title_digitar)};
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(new SamplePagerAdapter(getSupportFragmentManager(), tabTitles, NumbOfTabs));

        mSlidingTabLayout = (TitlePageIndicator) findViewById(R.id.tabs);
        mSlidingTabLayout.setViewPager(mViewPager);

        // After recreation the values come from the bundle written by onSaveInstanceState. The
        // intent is read only on first start, and only then does it choose the opening page.
        if (savedInstanceState != null) {
            idRedacao = savedInstanceState.getInt("idRedacao", 0);
            idModalidadeTema = savedInstanceState.getInt("idModalidadeTema", 0);
            photoURL = savedInstanceState.getString("photoURL");
        } else {
            // The intent carries the id under "redacaoId", while the saved state uses "idRedacao";
            // a missing extra gives 0.
            idRedacao = getIntent().getIntExtra("redacaoId", 0);
            idModalidadeTema = getIntent().getIntExtra("idModalidadeTema", 0);
            photoURL = getIntent().getStringExtra("photoURL");

            //Redirecionar para um fragment dependendo do extra da intent
            if (photoURL != null) {
                mViewPager.setCurrentItem(2);
            } else if (idRedacao > 0) {
                // An existing essay opens on the typing page; otherwise the pager stays on page 0.
                mViewPager.setCurrentItem(1);
            }
        }

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Runs on every scroll callback, so the menu is rebuilt and the keyboard closed
                // while the user is still dragging, before a page settles.
                invalidateOptionsMenu();
                hideSoftKeyboard();
            }

            @Override
            public void onPageSelected(int position) {
                // Only the typing page may rotate. Any other page relocks portrait and brings the
                // toolbar back with no delay, in case it was hidden.
                if (position == 1) {
                    OrientationUtils.unlockOrientation(FazerRedacao.this);
                } else {
                    OrientationUtils.lockOrientationPortrait(FazerRedacao.this);
                    showToolbar(true, 0);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

    }



    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Repeats the reads done in onCreate; keys missing from the bundle fall back to 0 or null.
        idRedacao = savedInstanceState.getInt("idRedacao", 0);
        idModalidadeTema = savedInstanceState.getInt("idModalidadeTema", 0);
        photoURL = savedInstanceState.getString("photoURL");
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putInt("idModalidadeTema", idModalidadeTema);

        // Only set values are written, so restoring an unsaved essay reads the default 0 and a
        // missing photo URL reads null.
        if (idRedacao > 0)
            savedInstanceState.putInt("idRedacao", idRedacao);
        if (idModalidadeTema > 0)
            savedInstanceState.putInt("idModalidateTema", idModalidadeTema);
        if (photoURL != null)
            savedInstanceState.putString("photoURL", photoURL);
        
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Send action from the menu, ignored while a request is running. With a photo, the essay must
     * already have an id. Without one, the typing page saves the text and is passed true, where
     * the save action passes false for the same call.
     */
    public void onClickSendRedacao(MenuItem item) {
        hideSoftKeyboard();
        if (handler != null && handler.hasPendingRequest())
            return;

        if (photo != null) {
            if (idRedacao == 0)
                Utils.showAlert(this, getString(R.string.dialog_title_error), getString(R.string.redacao_has_not_been_saved));
            else
                requestSendRedacao();
        } else {
            // Position 1 is the typing page, and the cast holds because the adapter only puts
            // DigitarRedacaoFragment there. Null means the pager has not created that page.
            DigitarRedacaoFragment frag = (DigitarRedacaoFragment) getFragmentByPosition(1);
            if (frag != null) {
                frag.saveRedacaoRequest(idRedacao, idModalidadeTema, true);
            }
        }
    }

    public void requestSendRedacao() {
        // Replaces handler with a new send request for idRedacao, so hasPendingRequest tracks this
        // request from now on.
        handler = CorretoresRequestHandler.get(this, idRedacao);
        try {
            // Attaches the current page's progress layout as the loader. A missing fragment or
            // view throws NullPointerException, which is logged, and the request still starts
            // without a loader.
            Fragment currentFrag = getFragmentByPosition(mViewPager.getCurrentItem());
            View v = currentFrag.getView();
            RelativeLayout layout = (RelativeLayout) v.findViewById(R.id.loadProgressLayout);
            handler.setLoader(layout);

        } catch (NullPointerException ex) {
            Logger.e(ex.getMessage());
        }
        handler.go();
    }

    /**
     * Save action. Once photoURL is set the photo counts as saved, and only a toast is shown.
     * Otherwise, with no request running and no photo, the typing page saves the text without
     * sending. With a photo but no URL, nothing happens.
     */
    public void onClickSaveRedacao(MenuItem item) {
        hideSoftKeyboard();
        if (photoURL != null) {
            Toast.makeText(FazerRedacao.this, "Sua foto já foi salva.", Toast.LENGTH_SHORT).show();
        } else {
            if (handler != null && handler.hasPendingRequest()) {
                return;
            }
            if (photo == null) {
                DigitarRedacaoFragment frag = (DigitarRedacaoFragment) getFragmentByPosition(1);
                if (frag != null) {
                    frag.saveRedacaoRequest(idRedacao, idModalidadeTema, false);
                }
            }
        }
    }

    private void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mViewPager.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Shows or hides the toolbar by animating the height of dummy_view, starting after delay
     * milliseconds. The placeholder's layout params are cast to RelativeLayout.LayoutParams, so
     * its parent must be a RelativeLayout.
     */
    public void showToolbar(boolean show, long delay) {
        // Already in the requested state, so there is nothing to animate; for example, hiding
        // twice in a row starts only one animation.
        if (show && isToolbarVisible || !show && !isToolbarVisible) {
            return;
        }
        final View v = findViewById(R.id.dummy_view);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbarHeight == 0) {
            toolbarHeight = toolbar.getHeight();
        }

        if (show) {
            isToolbarVisible = true;
            // Animates the placeholder to the toolbar's height. Each frame writes the value into
            // the layout params and sets them again so that the layout updates.
            ValueAnimator heightAnimator = ValueAnimator.ofInt(toolbarHeight);
            heightAnimator.setDuration(HEADER_HIDE_ANIM_DURATION);
            heightAnimator.setStartDelay(delay);
            heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v.getLayoutParams();
                    lp.height = (Integer) animation.getAnimatedValue();
                    Logger.d(String.valueOf(lp.height));
                    v.setLayoutParams(lp);
                }
            });
            heightAnimator.start();

        } else {
            isToolbarVisible = false;

            // Runs from the measured height down to 0: with a height of 168 px, the placeholder
            // shrinks from 168 to 0 over 200 ms.
            ValueAnimator heightAnimator = ValueAnimator.ofInt(toolbarHeight, 0);
            heightAnimator.setDuration(HEADER_HIDE_ANIM_DURATION);
            heightAnimator.setStartDelay(delay);
            heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v.getLayoutParams();
                    lp.height = (Integer) animation.getAnimatedValue();
                    Logger.d(String.valueOf(lp.height));
                    v.setLayoutParams(lp);
                }
            });
            heightAnimator.start();
        }
    }


    private Fragment getFragmentByPosition(int position) {
        // FragmentPagerAdapter tags each page it adds with this name, so the lookup finds the live
        // instance. It returns null for a page the pager has not created yet.
        String name = FazerRedacao.makeFragmentName(mViewPager.getId(), position);
        return getSupportFragmentManager().findFragmentByTag(name);
    }

    private static String makeFragmentName(int viewId, int position) {
        // Must match the adapter's own tag format. For pager id 7 and page 1 it gives
        // "android:switcher:7:1".
        return "android:switcher:" + viewId + ":" + position;
    }

    /**
     * ProgressListener callbacks; this screen does nothing on start, progress or completion.
     */
    @Override
    public void onStartup() {

    }

    @Override
    public void onProgress(long current, long max) {

    }

    @Override
    public void onComplete() {

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_fazer_redacao, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = false;

        switch (item.getItemId()) {
            // The up arrow closes this screen instead of going to a parent screen.
            case android.R.id.home:
                finish();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }



    /**
     * Builds the two pages on demand. FragmentPagerAdapter keeps each created fragment in the
     * fragment manager and calls getItem again only for a position it has not created.
     */
    class SamplePagerAdapter extends FragmentPagerAdapter {

        CharSequence Titles[];
        int NumbOfTabs;

        public SamplePagerAdapter(FragmentManager fm, CharSequence mTitles[], int mNumbOfTabs) {

            super(fm);

            this.Titles = mTitles;
            this.NumbOfTabs = mNumbOfTabs;

        }

        @Override
        public Fragment getItem(int position) {

            // Positions beyond 1 return null; getCount keeps the pager to the two pages.
            switch (position) {
                case 0:
                    return new TemaFragment();
                case 1:
                    return new DigitarRedacaoFragment();

            }
            return null;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles must hold at least getCount entries; the activity passes exactly two.
            return Titles[position];
        }

        @Override
        public int getCount() {
            return NumbOfTabs;
        }
    }

}
