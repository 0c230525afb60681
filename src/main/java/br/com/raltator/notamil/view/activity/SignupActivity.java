/*
 * Runs the signup form. It fills three spinners, pre-fills name and email from a Facebook login
 * passed in the intent, and on the check action validates the form and sends either a social or a
 * plain signup request through SignupRequestHandler. Spinner listeners write the chosen values
 * into three string fields, which isFormComplete and validateFormAndSendRequest read later.
 * facebookUserId, read from the intent in onCreate, decides whether the password may be left empty
 * and which request type is built.
 */
package br.com.raltator.notamil.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.ArrayRes;
import android.support.v4.app.NavUtils;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import br.com.raltator.notamil.R;
import br.com.raltator.notamil.rest.handler.SignupRequestHandler;
import br.com.raltator.notamil.rest.model.SignupRequestVO;
import br.com.raltator.notamil.rest.model.SocialSignupRequestVO;

import butterknife.InjectView;

import com.facebook.login.LoginManager;

import java.util.ArrayList;

import util.NothingSelectedSpinnerAdapter;
import util.StatesBrazil;
import util.Utils;

public class SignupActivity extends AbstractActivity {

    @InjectView(R.id.toolbar)
    Toolbar toolbar;
    @InjectView(R.id.campo_nome)
    EditText FieldName;
    @InjectView(R.id.campo_email)
    EditText FieldEmail;
    @InjectView(R.id.campo_senha)
    EditText FieldPass;
    @InjectView(R.id.campo_confirma_senha)
    EditText FieldConfirmPass;
    @InjectView(R.id.suporte_spinner_modalidade)
    Spinner SpinnerCategory;
    @InjectView(R.id.suporte_spinner_escolaridade)
    Spinner SpinnerCategoryDetail;
    @InjectView(R.id.suporte_spinner_state_name)
    Spinner SpinnerStateName;
    @InjectView(R.id.campo_cidade)
    EditText FieldCity;

    /**
     * These three start at NOT_SELECTED, and isFormComplete compares against it, so an untouched
     * spinner counts as unanswered.
     */
    String selectedStateName = NOT_SELECTED;
    String selectedCategory = NOT_SELECTED;
    String selectedCategoryDetail = NOT_SELECTED;

    /**
     * Sentinel meaning "not chosen yet"; it is compared with equals, so it must not match any
     * spinner entry or state key.
     */
    private static final String NOT_SELECTED = "NOT_INFORMED";
    /**
     * Non-null only when the intent carried a Facebook user id; it selects the social request path
     * and relaxes the password checks.
     */
    String facebookUserId;
    String facebookToken;

    @Override
    protected int getToLayoutInflate() {
        return R.layout.activity_signup;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The injected views are used right after this call, so they must already be bound when
        // super.onCreate returns.
        super.onCreate(savedInstanceState);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setSpinnerAdapter(SpinnerCategory, R.array.modalidades);

        setSpinnerAdapter(SpinnerCategoryDetail, R.array.detalhe_enem);

        // The detail list depends on the category, so it stays disabled until the category
        // listener enables it.
        SpinnerCategoryDetail.setEnabled(false);

        // Shows the values of the states map, while the listener below stores the matching key.
        // Both rely on keySet and values of getAllStates iterating in the same order.
        ArrayAdapter<String> spinnerState = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, new ArrayList(StatesBrazil.getAllStates().values()));
        spinnerState.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        SpinnerStateName.setAdapter(spinnerState);

        spinnerState.notifyDataSetChanged();

        Intent intent = getIntent();
        if (intent != null) {
            String tempEmail = intent.getStringExtra("facebookEmail");
            // Set even when the extra is absent, which leaves the name field empty, while the
            // email is only overwritten when present.
            FieldName.setText(intent.getStringExtra("facebookName"));
            if (tempEmail != null) {
                FieldEmail.setText(tempEmail);
            }
            // Only a Facebook signup may leave the password empty.
            if (intent.getStringExtra("facebookUserId") != null) {
                FieldPass.setHint(R.string.password_is_optional);
                FieldConfirmPass.setHint(R.string.password_is_optional);
            }
            // Read after the hints are set; both flags come from the same extra, so the
            // optional-password hint and the relaxed validation always agree.
            facebookUserId = intent.getStringExtra("facebookUserId");
            facebookToken = intent.getStringExtra("facebookToken");
        }

        setTitle("Fazer o cadastro");

        SpinnerCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only non-negative item ids count as choices; any negative id leaves
                // selectedCategory and the detail list unchanged.
                if (id >= 0) {
                    selectedCategory = parent.getSelectedItem().toString();
                    // Matches on the displayed text: exactly "CONCURSO" loads the contest details,
                    // and every other category loads the ENEM list.
                    if (parent.getSelectedItem().toString().equals("CONCURSO")) {
                        setSpinnerAdapter(SpinnerCategoryDetail, R.array.detalhe_concurso);
                    } else {
                        setSpinnerAdapter(SpinnerCategoryDetail, R.array.detalhe_enem);
                    }
                    // The new list starts unanswered, so a detail from the old list is not sent.
                    selectedCategoryDetail = NOT_SELECTED;
                    SpinnerCategoryDetail.setEnabled(true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        SpinnerCategoryDetail.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Same id filter as the category spinner; a negative id keeps the previous detail,
                // which the category listener may have reset to NOT_SELECTED.
                if (id >= 0) {
                    selectedCategoryDetail = parent.getSelectedItem().toString();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        SpinnerStateName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // This spinner has no placeholder row, so position 0 is a real state and maps to
                // the first key of the map. For example, position 2 stores the third key, not the
                // third displayed value.
                selectedStateName = (String) StatesBrazil.getAllStates().keySet().toArray()[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Wraps the resource list in NothingSelectedSpinnerAdapter so the spinner shows the
     * spinner_nothing_selected row until the user picks an entry. Calling it again on a spinner
     * replaces its whole list.
     */
    private void setSpinnerAdapter(Spinner spinner, @ArrayRes int resource) {
        ArrayAdapter<CharSequence> spinnerArrayAdapter = ArrayAdapter.createFromResource(this, resource, android.R.layout.simple_spinner_item);
        spinner.setAdapter(new NothingSelectedSpinnerAdapter(spinnerArrayAdapter, R.layout.spinner_nothing_selected, this));
        // The dropdown layout is set on the inner adapter, which the wrapper holds, so it still
        // applies after wrapping.
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_signup, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // Consumed without any action.
            return true;
        }

        if (id == R.id.action_check) {
            // Skipped while a request is still pending, so repeated taps on the check action do
            // not start a second signup.
            if (!hasPendingRequest()) {
                validateFormAndSendRequest();
            }
        } else if (id == android.R.id.home) {
            // Ends the Facebook session before leaving, so the pre-filled Facebook identity is not
            // reused on the next visit.
            LoginManager.getInstance().logOut();
            NavUtils.navigateUpFromSameTask(this);
        } else {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    public void onTokenRefreshSuccess() {
        // Repeats the whole validation and submission, including any alert for an incomplete form.
        validateFormAndSendRequest();
    }

    private void validateFormAndSendRequest() {
        // Nothing is sent unless every check passes; isFormComplete has already shown the alert
        // for the first problem found.
        if (isFormComplete()) {

            // The social request carries the Facebook token and user id inside the value object as
            // well as passing them to the handler.
            if (facebookUserId != null) {
                // // havendo um usuário do facebook, as requisições de cadastro devem ser outras
                SocialSignupRequestVO info = new SocialSignupRequestVO();
                info.nome = FieldName.getText().toString();
                info.email = FieldEmail.getText().toString();

                // An empty password leaves senha and confirmacaoSenha unset on the social request;
                // once any password is typed, both are copied as entered.
                if (FieldPass.getText().length() > 0) {
                    info.senha = FieldPass.getText().toString();
                    info.confirmacaoSenha = FieldConfirmPass.getText().toString();
                }

                info.modalidade = selectedCategory;
                info.detalheModalidade = selectedCategoryDetail;
                info.uf = selectedStateName;
                info.municipio = FieldCity.getText().toString();
                info.socialAccessToken = this.facebookToken;
                info.idUsuarioRedeSocial = this.facebookUserId;
                // // finalmente montada a entidade com os dados necessários, é hora de chamar o serviço de cadastro
                this.handler = SignupRequestHandler.get(this, info, this.facebookUserId, this.facebookToken).setAnimatedLoader(R.id.loadingContainer).go();
            } else {
                // // monta a entidade com os dados necessários para que o serviço funcione
                SignupRequestVO requestInfo = new SignupRequestVO();
                requestInfo.nome = FieldName.getText().toString();
                requestInfo.email = FieldEmail.getText().toString();
                requestInfo.senha = FieldPass.getText().toString();
                requestInfo.confirmacaoSenha = FieldConfirmPass.getText().toString();
                requestInfo.modalidade = selectedCategory;
                requestInfo.detalheModalidade = selectedCategoryDetail;
                requestInfo.uf = selectedStateName;
                requestInfo.municipio = FieldCity.getText().toString();
                // // finalmente montada a entidade com os dados necessários, é hora de chamar o serviço de cadastro
                this.handler = SignupRequestHandler.get(this, requestInfo, this.facebookUserId, this.facebookToken).setAnimatedLoader(R.id.loadingContainer).go();
            }
        }
    }

    public Boolean isFormComplete() {

        // Facebook signups may leave the password empty
        Boolean skipPassword = (this.facebookUserId != null && Utils.isEmpty(FieldPass));
        // skipPassword is true only for a Facebook signup with an empty password. If a Facebook
        // user types a password, the confirmation and match checks still apply.
        Boolean formIsComplete = true;

        // The chain stops at the first failure, so only one alert is shown per call, in this
        // order: name, email, password, confirmation, match, then the spinners and city.
        if (Utils.isEmpty(FieldName)){
            Utils.showAlert(this, getString(R.string.dialog_title_error), getString(R.string.please_fill_up) + getString(R.string.signup_name));
            formIsComplete = false;
        } else if (!Utils.isValidEmail(FieldEmail.getText().toString())) {
            FieldEmail.requestFocus();
            Utils.showAlert(this, getString(R.string.dialog_title_error), getString(R.string.signup_email_invalid));
            formIsComplete = false;
        } else if (!skipPassword) {
            if (Utils.isEmpty(FieldPass)) {
                Utils.showAlert(this, getString(R.string.dialog_title_error), getString(R.string.please_fill_up) + getString(R.string.signup_pass));
                formIsComplete = false;
            } else if (Utils.isEmpty(FieldConfirmPass)) {
                Utils.showAlert(this, getString(R.string.dialog_title_error), getString(R.string.please_fill_up) + getString(R.string.signup_conf_pass));
                formIsComplete = false;
            } else if (!FieldConfirmPass.getText().toString().equals(FieldPass.getText().toString())) {
                FieldConfirmPass.requestFocus();
                Utils.showAlert(this, getString(R.string.dialog_title_error), getString(R.string.signup_pass_mismatch));
                formIsComplete = false;
            }
        }

        // Selection checks run only after the text checks pass, keeping to one alert per call. A
        // category whose detail was reset by a category change fails at the detail check.
        if (formIsComplete){
            if (selectedCategory.equals(NOT_SELECTED)) {
                Utils.showAlert(this, getString(R.string.dialog_title_error), getString(R.string.signup_category));
                formIsComplete = false;
            } else if (selectedCategoryDetail.equals(NOT_SELECTED)) {
                Utils.showAlert(this, getString(R.string.dialog_title_error), getString(R.string.signup_detail));
                formIsComplete = false;
            } else if (selectedStateName.equals(NOT_SELECTED)) {
                Utils.showAlert(this, getString(R.string.dialog_title_error), getString(R.string.signup_state));
                formIsComplete = false;
            } else if (Utils.isEmpty(FieldCity)) {
                Utils.showAlert(this, getString(R.string.dialog_title_error), getString(R.string.please_fill_up) + getString(R.string.cidade));
                formIsComplete = false;
            }
        }

        // Returned boxed but never null: it starts true and is only ever set to false.
        return formIsComplete;
    }



}
