/*
 * Lists the signed-in user's essays in a RecyclerView. The `items` list is shared by the adapter
 * and every MinhasRedacoesRequestHandler, and each handler fills it and updates the adapter and
 * the empty-list label. The first request runs in `onActivityCreated` with the full-screen
 * animated loader. Scrolling near the end loads more with the small progress wheel while the
 * adapter holds fewer than `maxResults` items. The retry button chooses the loader by whether any
 * items are already shown.
 */
package br.com.raltator.notamil.view.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import br.com.raltator.notamil.R;
import br.com.raltator.notamil.control.SessionManager;
import br.com.raltator.notamil.model.RedacaoInfo;
import br.com.raltator.notamil.rest.handler.MinhasRedacoesRequestHandler;
import br.com.raltator.notamil.rest.model.User;
import br.com.raltator.notamil.view.activity.MainActivity;
import br.com.raltator.notamil.view.adapter.MinhasRedacoesListAdapter;

import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import util.DividerItemDecoration;
import util.EndlessRecyclerOnScrollListener;

public class MinhasRedacoesFragment extends Fragment {
    MinhasRedacoesListAdapter adapter;
    TextView LabelEmptyList;
    RecyclerView recyclerView;
    Button bt;
    private View rootView;
    /**
     * The same list instance goes to the adapter and to every request, so results appended by a
     * handler show up through the adapter.
     */
    private List<RedacaoInfo> items;
    /**
     * Holds only the most recently started request; each scroll or retry overwrites it.
     */
    MinhasRedacoesRequestHandler handler;
    String email;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_redacoes, container, false);

        //Actionbar name:
        ((MainActivity)getActivity()).setActionBarTitle("Minhas Redações");

        // Looked up here because `onActivityCreated` attaches its click listener and needs it to
        // exist already.
        bt = (Button)rootView.findViewById(R.id.try_again);

        // The email is read from the stored session user when the view is created.
        User user = SessionManager.instance().getUser(getActivity());
        this.email = user.email;

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);

        recyclerView = ((RecyclerView) getView().findViewById(R.id.myEssayList));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        // Item changes are not expected to resize the list view itself.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        LabelEmptyList = (TextView) getView().findViewById(R.id.empty_list_label);

        items = new ArrayList<>();
        adapter = new MinhasRedacoesListAdapter(items, getActivity().getBaseContext(), getActivity());
        recyclerView.setAdapter(adapter);

        // The endless-scroll listener passes a page number, which is only logged; the request gets
        // the shared list and adapter instead.
        recyclerView.setOnScrollListener(new EndlessRecyclerOnScrollListener(llm)
        {
            @Override
            public void onLoadMore(int currentPage)
            {
                Logger.d("load more " + String.valueOf(currentPage));

                // Extra pages stop once the adapter holds `maxResults` items or more; for example,
                // with `maxResults` at 20, a list of 20 triggers nothing.
                if (MinhasRedacoesFragment.this.adapter.getItemCount() < MinhasRedacoesRequestHandler.maxResults) {
                    MinhasRedacoesFragment.this.handler =
                            (MinhasRedacoesRequestHandler)
                                    MinhasRedacoesRequestHandler.get((AppCompatActivity) getActivity(), items, adapter, LabelEmptyList)
                                            .setLoader(getView().findViewById(R.id.temas_progress_bar))
                                    .go();
                }
            }
        });

        //Request essay list:
        this.handler  =
                (MinhasRedacoesRequestHandler)
                        MinhasRedacoesRequestHandler.get((AppCompatActivity)getActivity(), this.items, this.adapter, LabelEmptyList)
                                .setAnimatedLoader(R.id.loadingContainer)
                        .go();

        bt.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // When items are already shown, a retry uses the small wheel so the list stays
                // visible; with an empty list it uses the full-screen animated loader, as the
                // first request did.
                if (MinhasRedacoesFragment.this.adapter.getItemCount() > 0) {
                    MinhasRedacoesFragment.this.handler =
                            (MinhasRedacoesRequestHandler)
                                    MinhasRedacoesRequestHandler.get((AppCompatActivity) getActivity(), items, adapter, LabelEmptyList)
                                            .setLoader(getView().findViewById(R.id.temas_progress_bar))
                                    .go();
                } else {
                    MinhasRedacoesFragment.this.handler =
                            (MinhasRedacoesRequestHandler)
                                    MinhasRedacoesRequestHandler.get((AppCompatActivity) getActivity(), items, adapter, LabelEmptyList)
                                            .setAnimatedLoader(R.id.loadingContainer)
                                    .go();
                }
            }
        });
    }
}
