/*
 * Checks the text rules behind the essay editor and the handlers that save and send essays.
 * TextParserUtil is tested on paragraph extraction, line counting at 70 characters per line and
 * the paragraph size ratio. The editor's first input filter is tested on line breaks, the save and
 * send handlers on which service method and request class they pick, and
 * CorretoresRequestHandler.append on its order. The last test checks the alerts built from 425 and
 * 426 error bodies. Service calls go to a recording proxy that screen sets up, so those tests make
 * no HTTP request.
 */
package br.com.raltator.notamil;

import android.text.InputFilter;
import android.text.SpannedString;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import br.com.raltator.notamil.control.SessionManager;
import br.com.raltator.notamil.rest.RestClient;
import br.com.raltator.notamil.rest.handler.CorretoresRequestHandler;
import br.com.raltator.notamil.rest.handler.SaveRedacaoRequestHandler;
import br.com.raltator.notamil.rest.handler.SendRedacaoRequestHandler;
import br.com.raltator.notamil.rest.interfaces.RestService;
import br.com.raltator.notamil.rest.model.CreateRedacaoRequestVO;
import br.com.raltator.notamil.rest.model.SendRedacaoRequestVO;
import br.com.raltator.notamil.rest.model.SendRedacaoWithCorretorRequestVO;
import br.com.raltator.notamil.rest.model.UpdateRedacaoRequestVO;
import br.com.raltator.notamil.rest.model.User;
import br.com.raltator.notamil.view.activity.FazerRedacao;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;
import util.TextParserUtil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The rules J9-J11 rest on: paragraph and line counting, the line-break filter, request shapes and error texts. */
public class EssayRulesTest extends Harness {
    /** Service calls as the handlers make them: method name, then the request body. */
    private final List<Object> calls = new ArrayList<>();

    /** The essay screen of a signed-in student whose service only records the calls. */
    private FazerRedacao screen() throws Exception {
        // Saves a session directly instead of logging in through the screens, so FazerRedacao
        // starts as a signed-in student without the backend taking part.
        User user = new User();
        user.id = 1;
        user.email = STUDENT;
        user.token = "t";
        user.tokenExpirationTime = SessionManager.calExpirationTime(3600);
        SessionManager.instance().saveLogin(context(), user);
        Field service = RestClient.class.getDeclaredField("service");
        service.setAccessible(true);
        // RestClient.instance() builds a fresh client here, because Harness cleared the old one;
        // its private service is then swapped for a RestService proxy that returns null from every
        // method.
        service.set(RestClient.instance(), Proxy.newProxyInstance(RestService.class.getClassLoader(), new Class<?>[]{RestService.class},
                (proxy, method, args) -> {
                    // Each call adds two entries, the method name and then the second argument, so
                    // calls holds names at even indexes and request bodies at odd ones.
                    Collections.addAll(calls, method.getName(), args[1]);
                    return null;
                }));
        return Robolectric.buildActivity(FazerRedacao.class).setup().get();
    }

    @Test
    public void paragraphLinesAndRatio() {
        // Three 4-character paragraphs: caret 0 falls in the first, caret 7 (after aaaa, the break
        // and bb) in the second, and the text length in the third.
        String text = "aaaa\nbbbb\ncccc";
        // the caret's paragraph, without its last character (the span stops one short)
        assertEquals("aaaa", TextParserUtil.getCurrentParagraph(text, 0));
        assertEquals("bbbb", TextParserUtil.getCurrentParagraph(text, 7));
        assertEquals("cccc", TextParserUtil.getCurrentParagraph(text, text.length()));
        assertEquals("", TextParserUtil.getCurrentParagraph(text + "\n", 2));
        assertEquals("", TextParserUtil.getCurrentParagraph("", 0));

        // 70 characters fit on one line and 71 spill onto a second; an empty paragraph still
        // counts as one line.
        assertEquals(1, TextParserUtil.countLinesInParagraph(0));
        assertEquals(1, TextParserUtil.countLinesInParagraph(70));
        assertEquals(2, TextParserUtil.countLinesInParagraph(71));
        // 70 characters give 1 line and 71 give 2, so the whole text counts 3 lines; in the next
        // case the two bare breaks add nothing beyond a single line.
        assertEquals(3, TextParserUtil.countAllLines("a".repeat(70) + "\n" + "a".repeat(71)));
        assertEquals(1, TextParserUtil.countAllLines("\n\n"));

        // The ratio is the length over 900, capped at 1: 450 gives 0.5, while 900 and 1800 both
        // give 1; a delta of 0 demands exact float results.
        assertEquals(0.5f, TextParserUtil.getParagraphSizeRatio(450), 0f);
        assertEquals(1f, TextParserUtil.getParagraphSizeRatio(900), 0f);
        assertEquals(1f, TextParserUtil.getParagraphSizeRatio(1800), 0f);
    }

    @Test
    public void lineBreakRightAfterAnotherIsDropped() throws Exception {
        // The arguments are source, start, end, dest, dstart and dend; by the InputFilter
        // contract, returning an empty string rejects the input and null keeps it as typed, so
        // only a break that lands right after another break is dropped.
        InputFilter filter = ((EditText) screen().findViewById(R.id.digitar_campo_texto)).getFilters()[0];
        assertEquals("", filter.filter("\n", 0, 1, new SpannedString("a\n"), 2, 2));
        assertEquals("", filter.filter("x\n", 0, 2, new SpannedString("a\nb"), 2, 2)); // pasted, ends in a break
        assertNull(filter.filter("\n", 0, 1, new SpannedString("a"), 1, 1));
        assertNull(filter.filter("b", 0, 1, new SpannedString("a\n"), 2, 2));
        assertNull(filter.filter("\n", 0, 1, new SpannedString(""), 0, 0));
        assertNull(filter.filter("\n", 0, 1, new SpannedString("a\nb"), 3, 3));
    }

    @Test
    public void saveRoutesByExactPayloadClassAndSendNamesOnlyRealCorrectors() throws Exception {
        FazerRedacao screen = screen();
        // With 7 as the last argument the payload goes to updateRedacao, and with TIPO_TEXTO it
        // goes to saveRedacao, as the recorded calls below show.
        CreateRedacaoRequestVO update = SaveRedacaoRequestHandler.getSavePayload(screen, "T", "C", 11, 7);
        CreateRedacaoRequestVO create = SaveRedacaoRequestHandler.getSavePayload(screen, "T", "C", 11, SaveRedacaoRequestHandler.TIPO_TEXTO);
        // The third payload is an anonymous UpdateRedacaoRequestVO subclass; together the three
        // saves record six entries, and the fifth is checked below.
        for (CreateRedacaoRequestVO payload : new CreateRedacaoRequestVO[]{update, create, new UpdateRedacaoRequestVO() {}})
            SaveRedacaoRequestHandler.get(screen, payload, null, null, false).go();
        assertEquals(List.of("updateRedacao", update, "saveRedacao", create), calls.subList(0, 4));
        assertEquals("saveRedacao", calls.get(4)); // a subclass is not an update

        calls.clear();
        // Corrector 3 gives a SendRedacaoWithCorretorRequestVO carrying idProfessorPreferencial 3,
        // while 0 and -1 both give a plain SendRedacaoRequestVO carrying only the essay id; the
        // bodies sit at indexes 1, 3 and 5.
        for (int corretor : new int[]{3, 0, -1}) SendRedacaoRequestHandler.get(screen, 7, corretor).go();
        assertEquals(SendRedacaoWithCorretorRequestVO.class, calls.get(1).getClass());
        assertEquals(3, ((SendRedacaoWithCorretorRequestVO) calls.get(1)).idProfessorPreferencial);
        assertEquals(SendRedacaoRequestVO.class, calls.get(3).getClass());
        assertEquals(SendRedacaoRequestVO.class, calls.get(5).getClass());
        assertEquals(7, ((SendRedacaoRequestVO) calls.get(5)).id);
    }

    @Test
    public void appendPutsDefaultFirstAndReversesTheRest() throws Exception {
        // append is private and static with the parameters (Object[], Object), so it is reached by
        // reflection and invoked with a null receiver.
        Method append = CorretoresRequestHandler.class.getDeclaredMethod("append", Object[].class, Object.class);
        append.setAccessible(true);
        String[] list = {"A", "B", "C"};
        // With A, B, C and the default D, the result puts D first and then C, B, A; the input
        // array is left in its original order, and an empty array gives only D.
        assertArrayEquals(new String[]{"D", "C", "B", "A"}, (Object[]) append.invoke(null, list, "D"));
        assertArrayEquals(new String[]{"A", "B", "C"}, list);
        assertArrayEquals(new String[]{"D"}, (Object[]) append.invoke(null, new String[0], "D"));
    }

    /**
     * Builds an HTTP RetrofitError with the given status and a JSON body, as the handlers' failure
     * callbacks receive it; the URL and reason are not checked.
     */
    private static RetrofitError error(int status, String json) {
        return RetrofitError.httpError("u", new Response("u", status, "", List.of(),
                new TypedByteArray("application/json", json.getBytes())), null, null);
    }

    @Test
    public void lengthLimitIsAddedOnlyWhenTheErrorBodyHasIt() throws Exception {
        FazerRedacao screen = screen();
        SaveRedacaoRequestHandler save = SaveRedacaoRequestHandler.get(screen, new CreateRedacaoRequestVO(), null, null, false);
        // Status 425 maps to the too-many-characters text and 426 to the too-few text; a size
        // field in the body is added in parentheses, and without one the plain text is shown.
        save.failure(error(425, "{\"tamanhoMaximo\":3000}"));
        assertEquals(string(R.string.send_response_too_many_chars) + " (3000)", alert());
        save.failure(error(426, "{\"mensagem\":\"curta\"}"));
        assertEquals(string(R.string.send_response_too_few_chars), alert());

        SendRedacaoRequestHandler send = SendRedacaoRequestHandler.get(screen, 7, 0);
        send.failure(error(426, "{\"tamanhoMinimo\":\"100\"}"));
        // The minimum is sent as a JSON string, and the quotes appear in the alert, so the value
        // is added as its raw JSON text.
        assertEquals(string(R.string.send_response_too_few_chars) + " (\"100\")", alert());
        send.failure(error(425, "{}"));
        assertEquals(string(R.string.send_response_too_many_chars), alert());
    }
}
