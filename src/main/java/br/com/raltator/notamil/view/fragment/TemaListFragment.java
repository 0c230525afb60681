/*
 * Lists essay topics in a RecyclerView, fetching them page by page through TemasRequestHandler
 * into a TemasRecyclerViewAdapter. onCreateView inflates the layout and finds the retry button;
 * onActivityCreated then builds the list, restores any saved items, starts the first request with
 * the full-screen animated loader, and adds an endless-scroll listener that fetches more with the
 * small progress bar. The retry button repeats the request, and a SearchView in the options menu
 * filters the adapter, with the filter cleared when the search collapses. onSaveInstanceState
 * stores the adapter's items so the list survives recreation.
 */
package br.com.raltator.notamil.view.fragment;

import android.app.Fragment;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import br.com.raltator.notamil.R;
import br.com.raltator.notamil.model.TemaRedacaoListItem;
import br.com.raltator.notamil.rest.handler.TemasRequestHandler;
import br.com.raltator.notamil.view.activity.MainActivity;
import br.com.raltator.notamil.view.adapter.TemasRecyclerViewAdapter;

import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import util.DividerItemDecoration;
import util.EndlessRecyclerOnScrollListener;

public class TemaListFragment extends Fragment {

    RecyclerView recyclerView;
    /**
     * Holds the most recent request; every new load replaces it.
     */
    TemasRequestHandler handler;

    /**
     * Retry button; it is found in onCreateView, but its click listener is attached only in
     * onActivityCreated.
     */
    Button bt;
    Button enem;
    private String query;
    private View rootView;
    TemasRecyclerViewAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ((MainActivity) getActivity()).setActionBarTitle(getString(R.string.temas_fragment_title));

        rootView = inflater.inflate(R.layout.fragment_temas, container, false);

        bt = (Button) rootView.findViewById(R.id.try_again);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Needed for onCreateOptionsMenu to run and add the search item.
        setHasOptionsMenu(true);


        final Intent queryIntent = getActivity().getIntent();

        String queryAction = queryIntent.getAction();
        // For a search intent the query is only echoed in a toast; it does not filter the list.
        if(Intent.ACTION_SEARCH.equals(queryAction)){
            String query = queryIntent.getStringExtra(SearchManager.QUERY);

            Toast.makeText(getActivity(), "-> " + query, Toast.LENGTH_SHORT).show();
        }

        // Starts empty and is replaced by the list saved under "key" when the fragment is
        // recreated, so a rotation shows the items already loaded.
        List<TemaRedacaoListItem> items = new ArrayList<>();
        if(savedInstanceState != null){

            items = savedInstanceState.getParcelableArrayList("key");

        }

        // getView is valid here because onCreateView has already returned rootView.
        recyclerView = (RecyclerView) getView().findViewById(R.id.myList);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        recyclerView.setHasFixedSize(true);
        final LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(llm);
        adapter = new TemasRecyclerViewAdapter(items);

        recyclerView.setAdapter(adapter);
        recyclerView.setOnScrollListener(new EndlessRecyclerOnScrollListener(llm) {
            @Override
            public void onLoadMore(int currentPage) {

                // No pages are fetched while a search filter is active, so scrolling through
                // filtered results never triggers a load.
                if(!adapter.isFiltered()){
                    Logger.d("load more "+String.valueOf(currentPage));

                    // Stops fetching once the adapter holds maxResults items; for example, with a
                    // limit of 50 and 50 items loaded, scrolling to the end sends no request.
                    if(adapter.getItemCount() < TemasRequestHandler.maxResults) {

                        handler = (TemasRequestHandler) TemasRequestHandler.get((AppCompatActivity) getActivity(), adapter)
                                .setLoader(getView().findViewById(R.id.temas_progress_bar)).go();
                    }
                }

            }
        });
        // The first load always runs, even when items were restored from saved state, and it uses
        // the full-screen animated loader.
        handler = (TemasRequestHandler) TemasRequestHandler.get((AppCompatActivity)getActivity(), adapter)
                .setAnimatedLoader(R.id.loadingContainer).go();

        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If some items are already shown, the small progress bar is used so the list
                // stays visible; with an empty list, the full-screen loader is used.
                if(adapter.getItemCount() > 0){
                    handler = (TemasRequestHandler) TemasRequestHandler.get((AppCompatActivity)getActivity(), adapter)
                            .setLoader(getView().findViewById(R.id.temas_progress_bar)).go();
                }else{
                    handler = (TemasRequestHandler) TemasRequestHandler.get((AppCompatActivity)getActivity(), adapter)
                            .setAnimatedLoader(R.id.loadingContainer).go();
                }

            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // getItems must return an ArrayList, or this cast fails; the key matches the one read in
        // onActivityCreated.
        outState.putParcelableArrayList("key", (ArrayList<TemaRedacaoListItem>)adapter.getItems());

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_temas, menu);

        SearchView mSearchView = (SearchView) menu.findItem(R.id.search).getActionView();
        mSearchView.setQueryHint(getString(R.string.enter_search_query_term));

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                // Submitting needs at least 3 characters; a shorter query only shows a toast.
                if (query.length() >= 3) {
                    adapter.getFilter().filter(query);
                } else {
                    Toast.makeText(getActivity(), "Sua busca deve conter no mínimo 3 letras", Toast.LENGTH_LONG).show();

                }
                // Returning true marks the submit as handled, so the SearchView takes no default
                // action.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Typing filters only above 3 characters, so "abc" filters only when submitted,
                // while "abcd" filters as it is typed.
                if (query.length() > 3) {
                    adapter.getFilter().filter(query);
                }

                return true;
            }
        });

        MenuItem searchMenuItem = menu.findItem(R.id.search);
        MenuItemCompat.setOnActionExpandListener(searchMenuItem,
                new MenuItemCompat.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        // Returning true lets the search view expand.
                        return true;
                    }

                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {

                        // Clearing the filter restores the full list
                        adapter.getFilter().filter("");

                        // Returning true lets the collapse go ahead after the filter is cleared.
                        return true;
                    }
                });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item selection is reported as handled, with no action taken here.
        return true;
    }

}
