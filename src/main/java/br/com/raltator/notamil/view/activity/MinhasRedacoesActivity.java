/*
 * Shows a titled toolbar over a ViewPager of three fragments, with a TitlePageIndicator bound to
 * the pager. The inner adapter builds each page from its position and takes its title from TITLES,
 * so the length of TITLES decides how many pages exist.
 */
package br.com.raltator.notamil.view.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import br.com.raltator.notamil.R;
import br.com.raltator.notamil.view.fragment.AnaliseFragment;
import br.com.raltator.notamil.view.fragment.AvaliacaoFragment;
import br.com.raltator.notamil.view.fragment.ComentarioFragment;

import com.viewpagerindicator.TitlePageIndicator;

/**
 * A corrected essay in three pages: evaluation, analysis and comments. The pages read
 * LaudoResultVO.lastResult and this intent's "corretor" and "canUpdate" extras.
 */
public class MinhasRedacoesActivity extends AbstractActivity {

    /**
     * Page titles by position. Their count is also the adapter's page count, so any new title
     * needs a matching case in getItem.
     */
    private static final String[] TITLES = {"Avaliação", "Análise", "Comentários"};

    @Override
    protected int getToLayoutInflate() {
        return R.layout.activity_minhas_redacoes;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Minhas Redações");

        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        // The adapter is set before the indicator is bound, because
        // TitlePageIndicator.setViewPager refuses a pager that has no adapter.
        viewPager.setAdapter(new LaudoPagerAdapter(getSupportFragmentManager()));
        ((TitlePageIndicator) findViewById(R.id.tabs)).setViewPager(viewPager);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * FragmentPagerAdapter keeps the fragments it creates in the fragment manager, so getItem runs
     * only for a page that has no fragment yet.
     */
    class LaudoPagerAdapter extends FragmentPagerAdapter {

        public LaudoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 gives AvaliacaoFragment and 1 gives AnaliseFragment. Any other position,
            // which is 2 with three titles, falls to ComentarioFragment.
            switch (position) {
                case 0:
                    return new AvaliacaoFragment();
                case 1:
                    return new AnaliseFragment();
                default:
                    return new ComentarioFragment();
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The pager asks only for positions 0 to getCount() - 1, so the index always falls
            // inside TITLES.
            return TITLES[position];
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }
    }
}
