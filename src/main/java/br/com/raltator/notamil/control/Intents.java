/*
 * Builds the Intents that move between the app's screens, attaching each screen's inputs as named
 * extras that the target must read back under the same keys. Each method only constructs the
 * Intent; the caller starts it. The two FazerRedacao builders differ: the theme path sets showTema
 * true and passes a theme URL, while the path from the essay list passes an existing essay's
 * title, body and photo URL instead.
 */
package br.com.raltator.notamil.control;

import android.content.Context;
import android.content.Intent;

import br.com.raltator.notamil.view.activity.FazerRedacao;
import br.com.raltator.notamil.view.activity.ForgotPasswordActivity;
import br.com.raltator.notamil.view.activity.LoginActivity;
import br.com.raltator.notamil.view.activity.MainActivity;
import br.com.raltator.notamil.view.activity.MinhasRedacoesActivity;
import br.com.raltator.notamil.view.activity.SignupActivity;
import br.com.raltator.notamil.view.fragment.ProfileFragment;

public class Intents {
	public static Intent goToLogin(Context context) {
		Intent intent = new Intent(context, LoginActivity.class);
		// CLEAR_TOP drops any activities above an existing login screen, and NEW_TASK allows
		// starting it from a non-activity context, as logoutUser does with whatever context it
		// receives.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}
	
	public static Intent goToMain(Context context) {
		return new Intent(context, MainActivity.class);
	}

    /**
     * Takes redacaoId before idModalidadeTema, the reverse of the other FazerRedacao builder, so
     * both ints must be passed carefully.
     */
    public static Intent goToFazerRedacaoFromTema(Context context, int redacaoId, int idModalidadeTema, String urlTema) {
        Intent intent = new Intent(context, FazerRedacao.class);
        intent.putExtra("redacaoId", redacaoId);
        intent.putExtra("idModalidadeTema", idModalidadeTema);
        intent.putExtra("urlTema", urlTema);
        intent.putExtra("showTema", true);

        return intent;
    }

    public static Intent goToFazerRedacaoFromMinhasRedacoes(Context context, int idModalidadeTema, int redacaoId, String title, String corpo, String photoURL) {
        Intent intent = new Intent(context, FazerRedacao.class);
        intent.putExtra("idModalidadeTema", idModalidadeTema);
        intent.putExtra("redacaoId", redacaoId);
        intent.putExtra("titulo", title);
        intent.putExtra("corpo", corpo);
        intent.putExtra("photoURL", photoURL);


        return intent;
    }

    public static Intent goToMinhasRedacoesActivity(Context context, String corretor, Boolean canUpdate) {
        Intent intent = new Intent(context, MinhasRedacoesActivity.class);
        intent.putExtra("corretor", corretor);
        // canUpdate travels as text, so the receiver must read a String and parse it; a null
        // Boolean becomes the string "null".
        intent.putExtra("canUpdate", String.valueOf(canUpdate));

        return intent;
    }

    public static Intent goToForgotPassword(Context context) {
        return new Intent(context, ForgotPasswordActivity.class);

    }

    /**
     * Prefills signup with Facebook account data; the overload without these arguments leaves
     * every extra absent, so the screen must handle both.
     */
    public static Intent goToSignup(Context context, String facebookName, String facebookEmail, String facebookUserId, String facebookToken) {
        Intent intent = new Intent(context, SignupActivity.class);
        intent.putExtra("facebookName", facebookName);
        intent.putExtra("facebookEmail", facebookEmail);
        intent.putExtra("facebookUserId", facebookUserId);
        intent.putExtra("facebookToken", facebookToken);

        return intent;

    }

    public static Intent goToSignup(Context context) {
        return new Intent(context, SignupActivity.class);
    }

    public static Intent goToProfile(Context context) {
        return new Intent(context, ProfileFragment.class);

    }
}
