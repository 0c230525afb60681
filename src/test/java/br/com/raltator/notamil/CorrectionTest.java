/*
 * Drives a signed-in student from the essay list into the report screen and checks it end to end:
 * the grade header, the five competency blocks with their criterion faces, the evaluation dialog,
 * the analysis page, the commented-essay web view with its session headers, and the rewrite path
 * back into the editor. The other tests cover the parts the report relies on, each on its own: a
 * report request that gets a 404, the table from percentage labels to face drawables, theme date
 * parsing under a fixed time zone, and the evaluation list adapter. The tests that log in run
 * against the backend that Harness starts before each test.
 */
package br.com.raltator.notamil;

import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.squareup.picasso.Downloader;
import com.squareup.picasso.Picasso;

import org.junit.Test;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONObject;

import br.com.raltator.notamil.control.SessionManager;
import br.com.raltator.notamil.model.RedacaoInfo;
import br.com.raltator.notamil.rest.handler.LaudoRequestHandler;
import br.com.raltator.notamil.rest.model.LaudoResultVO;
import br.com.raltator.notamil.rest.model.TemaInfo;
import br.com.raltator.notamil.view.activity.FazerRedacao;
import br.com.raltator.notamil.view.activity.MainActivity;
import br.com.raltator.notamil.view.activity.MinhasRedacoesActivity;
import br.com.raltator.notamil.view.adapter.AvaliacaoViewAdapter;
import br.com.raltator.notamil.view.adapter.ItemAvaliacao;
import br.com.raltator.notamil.view.fragment.AvaliarDialogFragment;

import static br.com.raltator.notamil.MyEssaysTest.myEssays;
import static br.com.raltator.notamil.MyEssaysTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J15: a corrected essay's report in MinhasRedacoesActivity, and the rules it rests on. */
public class CorrectionTest extends Harness {

    /** The analysis page's face images would be fetched from the web: Picasso gets a downloader that refuses. */
    static void offlinePicasso() throws Exception {
        // Every load throws, so any image request made through this Picasso fails at once instead
        // of reaching the network; shutdown has nothing to release.
        Picasso picasso = new Picasso.Builder(context()).downloader(new Downloader() {
            public Response load(Uri uri, int networkPolicy) throws IOException {
                throw new IOException("offline");
            }

            public void shutdown() {
            }
        }).build();
        // Picasso keeps its shared instance in the private static field singleton; writing it by
        // reflection makes later shared-instance lookups return this offline instance, so it has
        // to run before any screen loads images.
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, picasso);
    }

    static int face(View quesito) {
        // Reads back which drawable resource the criterion's face ImageView was created from,
        // through the Robolectric shadow of its drawable, so it can be compared with R.drawable
        // constants.
        return shadowOf(((ImageView) quesito.findViewById(R.id.carinha)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void viewButtonOpensEvaluationAnalysisAndComments() throws Exception {
        offlinePicasso();
        MainActivity main = login(STUDENT);
        // myEssays and row come from MyEssaysTest; the comments URL checked below shows that the
        // essay opened here has id 4.
        row(myEssays(main, 4), 3).findViewById(R.id.visualizar).performClick();
        MinhasRedacoesActivity laudo = next(main, MinhasRedacoesActivity.class);
        View page = laudo.findViewById(android.R.id.content);

        assertEquals("Fé e respeito", text(page, R.id.txt_title));
        assertEquals("10/04/2016", text(page, R.id.date));
        assertEquals("720", text(page, R.id.txt_nota));
        assertEquals("ENEM", text(page, R.id.redacao));
        // The container holds one block per competency, and each block nests its own criterion
        // views under R.id.quesitos.
        ViewGroup competencias = (ViewGroup) laudo.findViewById(R.id.container_view);
        assertEquals(5, competencias.getChildCount());
        View first = competencias.getChildAt(0);
        assertEquals("1)", text(first, R.id.ordem));
        assertEquals("Domínio da norma culta", text(first, R.id.title));
        assertEquals("160", text(first, R.id.txt_nota1));
        ViewGroup quesitos = (ViewGroup) first.findViewById(R.id.quesitos);
        assertEquals("Pontuação", text(quesitos.getChildAt(1), R.id.quesito));
        assertEquals(R.drawable.face_100, face(quesitos.getChildAt(0)));
        // The first two criteria of the first competency must show different faces, face_100 and
        // then face_50, so each criterion gets its own drawable.
        assertEquals(R.drawable.face_50, face(quesitos.getChildAt(1)));

        laudo.findViewById(R.id.visualizar).performClick();
        // The click posts the dialog's fragment transaction to the main looper; idling runs it, so
        // the fragment can be found under the tag dialog.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(laudo.getFragmentManager().findFragmentByTag("dialog") instanceof AvaliarDialogFragment);

        ((ViewPager) laudo.findViewById(R.id.pager)).setCurrentItem(2);
        // Page index 2 holds the analysis; idling lets the pager build that page and bind its
        // text, paragraph comments and web view before they are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // An index of 0 only requires the analysis text to start with Bom texto; the rest of it is
        // not checked.
        assertEquals(0, text(page, R.id.analise).indexOf("Bom texto"));
        ViewGroup paragrafos = (ViewGroup) laudo.findViewById(R.id.layout_paragrafos);
        assertEquals(4, paragrafos.getChildCount());
        assertEquals("Bons exemplos, mas falta relacioná-los melhor à tese.", text(paragrafos.getChildAt(1), R.id.comentario));
        WebView comments = (WebView) laudo.findViewById(R.id.webview_comments);
        // The commented essay is loaded from the backend with the session's access token and the
        // student's email, sent as the extra headers token and username.
        assertEquals(backend.url() + "/redacao/4/comentada.html", shadowOf(comments).getLastLoadedUrl());
        assertEquals(SessionManager.instance().getAccessToken(laudo), shadowOf(comments).getLastAdditionalHttpHeaders().get("token"));
        assertEquals(STUDENT, shadowOf(comments).getLastAdditionalHttpHeaders().get("username"));

        // the report allows a rewrite: the essay reopens
        laudo.findViewById(R.id.bt_reescrever).performClick();
        // The rewrite button starts the editor with the corrected essay's title already filled in.
        FazerRedacao fazer = next(laudo, FazerRedacao.class);
        assertEquals("Fé e respeito", ((EditText) fazer.findViewById(R.id.digitar_campo_titulo)).getText().toString());
    }

    @Test
    public void failedReportFetchLeavesTheLoadingStateAndAlerts() throws Exception {
        MainActivity main = login(STUDENT);
        RedacaoInfo missing = new RedacaoInfo();
        missing.id = 99;
        // The request is built directly, with the loader bound to R.id.loadingContainer, and no
        // screen is used; id 99 gets a 404 from the backend, and the alert must show the
        // http_error_404 text.
        LaudoRequestHandler handler = (LaudoRequestHandler) LaudoRequestHandler.get(main, missing).setAnimatedLoader(R.id.loadingContainer).go();
        assertEquals(string(R.string.http_error_404), alert());
        assertFalse(handler.hasPendingRequest());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("TAG").isHidden());
        // A failed fetch must not open the report screen or any other activity.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void facesMap() {
        String[] labels = {"0%", "25%", "50%", "75%", "100%"};
        int[] faces = {R.drawable.face_0, R.drawable.face_25, R.drawable.face_50, R.drawable.face_75, R.drawable.face_100};
        // The size check of 5, together with the loop, proves the map holds exactly these five
        // label-to-face pairs.
        assertEquals(5, LaudoResultVO.faceResourceIdHash.size());
        for (int i = 0; i < 5; i++)
            assertEquals(faces[i], (int) LaudoResultVO.faceResourceIdHash.get(labels[i]));
        // Lookup is by exact label text with no rounding, so 10% finds nothing and gets null.
        assertNull(LaudoResultVO.faceResourceIdHash.get("10%"));
    }

    @Test
    public void temaDateParsesOrGivesNull() {
        TimeZone zone = TimeZone.getDefault();
        // With the default zone set to America/Sao_Paulo, three hours behind UTC in May 2016, a
        // parse that ignored the UTC suffix would give 12:30Z instead of 09:30Z; the finally block
        // puts the old zone back so later tests are not affected.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Sao_Paulo"));
        try {
            TemaInfo tema = new TemaInfo();
            tema.datInclusao = "2016-05-16 09:30:00.0 UTC";
            assertEquals(Date.from(Instant.parse("2016-05-16T09:30:00Z")), tema.getDatInclusao());
            tema.datInclusao = "16/05/2016";
            // A day/month/year string does not match the expected format, and the getter returns
            // null instead of throwing.
            assertNull(tema.getDatInclusao());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** The evaluation list adapter: an empty list is accepted, and a row shows its name and grade. */
    @Test
    public void evaluationAdapterAcceptsAnEmptyListAndFillsRows() throws Exception {
        ListView list = new ListView(context());
        // Setting the adapter over an empty list must not throw.
        list.setAdapter(new AvaliacaoViewAdapter(context(), new ArrayList<>()));
        ItemAvaliacao item = new ItemAvaliacao();
        item.setJSON(new JSONObject("{name:'Competência 1',nota_total:'160',divida_id:'7',user_name:'Ana',type:1}"));
        // Each list element is a HashMap keyed by Integer; this row holds its item under key 0,
        // and only the name and nota_total fields are checked on the rendered view.
        HashMap<Integer, ItemAvaliacao> row = new HashMap<>();
        row.put(0, item);
        View view = new AvaliacaoViewAdapter(context(), new ArrayList<>(Arrays.asList(row))).getView(0, null, list);
        assertEquals("Competência 1", text(view, R.id.title));
        assertEquals("160", text(view, R.id.txt_nota1));
    }
}
