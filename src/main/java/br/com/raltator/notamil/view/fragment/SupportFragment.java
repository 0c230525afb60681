/*
 * Shows a support form with name, email, school and message fields and a subject spinner, sets the
 * action bar title, and adds a Send action to the options menu. onCreateView inflates the layout,
 * lets ButterKnife bind the fields from it, then fills the spinner from a string array through
 * setSpinnerAdapter. The Send action only shows a short toast; the field contents are not read
 * anywhere in this class.
 */
package br.com.raltator.notamil.view.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.ArrayRes;
import android.support.v7.internal.widget.AdapterViewCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import br.com.raltator.notamil.R;
import br.com.raltator.notamil.view.activity.MainActivity;

import butterknife.ButterKnife;
import butterknife.InjectView;

public class SupportFragment extends Fragment implements AdapterViewCompat.OnItemSelectedListener {

    /**
     * Kept so the inflated layout can be returned and searched after inflation.
     */
    private View rootView;

    @InjectView(R.id.suporte_campo_nome) EditText FieldName;
    @InjectView(R.id.suporte_campo_email) EditText FieldEmail;
    @InjectView(R.id.suporte_campo_escola) EditText FieldSchool;
    @InjectView(R.id.suporte_spinner_assunto) Spinner SpinnerSubject;
    @InjectView(R.id.suporte_campo_mensagem) EditText FieldMessage;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_support, container, false);

        // Without this, onCreateOptionsMenu is never called and the Send action does not appear.
        setHasOptionsMenu(true);

        ((MainActivity) getActivity()).setActionBarTitle("Suporte");

        // Has to run after inflation, since the bindings search rootView for their ids.
        ButterKnife.inject(this, rootView);

        SpinnerSubject = (Spinner) rootView.findViewById(R.id.suporte_spinner_assunto);
        setSpinnerAdapter(SpinnerSubject, R.array.suporte_tipos);

        return rootView;
    }

    /**
     * Works for any Spinner and any string array resource; the spinner shows the array's entries
     * in resource order, using the closed layout for the current choice and the dropdown layout
     * for the open list.
     */
    @SuppressWarnings("deprecation")
    private void setSpinnerAdapter(Spinner spinner, @ArrayRes int resource) {

        // Cria um ArrayAdapter a partir do array de recursos, usando um layout padrão do android
        ArrayAdapter adapter =
                ArrayAdapter.createFromResource(getActivity(), resource, android.R.layout.simple_spinner_item);


        // Define o layout para quando abrir a lista
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Seta o adapter no Spinner
        spinner.setAdapter(adapter);

    }

    @Override
    public void onItemSelected(AdapterViewCompat<?> parent, View view, int position, long id) {
        // Moves the spinner to whatever position the selection event reports.
        SpinnerSubject.setSelection(position);
    }

    @Override
    public void onNothingSelected(AdapterViewCompat<?> parent) {

    }

    /**
     * The Send item is added in code rather than from a menu resource; SHOW_AS_ACTION_ALWAYS keeps
     * it in the action bar instead of the overflow menu.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        MenuItem send = menu.add("Send");
        send.setIcon(R.drawable.ic_action_navigation_check);
        send.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        send.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                Toast.makeText(getActivity(), "Send Support", Toast.LENGTH_SHORT).show();
                // Returning false leaves the click unconsumed, so the menu framework goes on with
                // its normal handling, such as onOptionsItemSelected.
                return false;
            }
        });
    }
}
