// Stand-in for the app's backend server (the REST API that RestService declares), written from the
// app's callers: the request and result VOs, the request handlers, FacebookLoginHelper, SessionManager
// and the screens that read the answers. It serves the seed data (/seed.json on the class path) on
// 127.0.0.1 and keeps every change (accounts, tokens, essays, credits) in memory while it runs.
package stub.backend;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Backend {
    static final int EXPIRES_IN = 3600;      // token lifetime, seconds
    static final int MIN_CHARS = 100;        // essay body length needed to send it
    static final int MAX_CHARS = 3000;       // longest essay body saved or sent
    static final int START_CREDITS = 3;      // credits of a new account
    static final List<String> MODALIDADES = List.of("ENEM", "FUVEST", "CONCURSO");
    static final Set<String> UFS = Set.of("AC", "AL", "AP", "AM", "BA", "CE", "DF", "ES", "GO", "MA", "MT", "MS", "MG", "PA",
            "PB", "PR", "PE", "PI", "RJ", "RN", "RS", "RO", "RR", "SC", "SP", "SE", "TO");

    // seed.json shapes
    static class Seed { List<Tema> temas; List<Corretor> corretores; List<Aluno> alunos; List<Redacao> redacoes; }
    static class Tema { int id; String titulo, descricao, categoria, datInclusao; boolean temaSemana; List<String> modalidades; }
    static class Corretor { int id; String nomeApresentacao; boolean enem, concurso; }
    static class Aluno { int id, creditos; String nome, apelido, email, senha, anoEscolar, facebookUserId, facebookToken; List<String> roles; }
    static class Redacao {
        int id, idAluno, idModalidade, idCorretor, qtdEstrelas;
        String titulo, corpo, situacao, datInclusao, endImagemCorpo;  // endImagemCorpo: the photo of an essay sent as an image
        boolean permiteReescrita;
        JsonObject laudo;
    }
    /** A theme offered in one modality: the id the app sends as idModalidadeTema. */
    record Mod(int id, String nome, Tema tema) {}
    /** A session token; aluno is null for a generated one. expiresAt in epoch milliseconds. */
    record Token(Aluno aluno, long expiresAt) {}

    static class Fail extends RuntimeException {
        final int status;
        final JsonObject body;
        Fail(int status, JsonObject body) { this.status = status; this.body = body; }
    }

    private final Seed data;
    private final Map<Integer, Mod> mods = new HashMap<>();
    private final Map<String, Token> tokens = new HashMap<>();
    private final HttpServer server;
    private final Map<String, Integer> calls = new HashMap<>();
    private int lastRedacaoId;

    private Backend(int port) throws IOException {
        try (InputStreamReader in = new InputStreamReader(Backend.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8)) {
            data = new Gson().fromJson(in, Seed.class);
        }
        for (Tema t : data.temas)
            for (String nome : t.modalidades) {
                Mod m = new Mod(t.id * 10 + MODALIDADES.indexOf(nome) + 1, nome, t);
                mods.put(m.id(), m);
            }
        lastRedacaoId = data.redacoes.stream().mapToInt(r -> r.id).max().orElse(0);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public static Backend start(int port) {
        try {
            Backend b = new Backend(port);
            b.server.start();
            return b;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** How many requests came for "METHOD /path" (e.g. "POST /v1/usuario/login"), refused ones included. */
    public synchronized int calls(String req) {
        return calls.getOrDefault(req, 0);
    }

    /** An essay as getRedacao answers it, plus idCorretor (0: none named); null when there is none. */
    public synchronized JsonObject redacao(int id) {
        Redacao r = find(id);
        if (r == null) return null;
        JsonObject o = redacaoJson(r);
        o.addProperty("idCorretor", r.idCorretor);
        return o;
    }

    /** The credits left to the student with that e-mail. */
    public synchronized int creditos(String email) {
        return byEmail(email).creditos;
    }

    public static void main(String[] args) {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0).url());
    }

    // ---- HTTP plumbing

    private synchronized void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json; charset=UTF-8", out;
        try {
            String req = ex.getRequestMethod() + " " + ex.getRequestURI().getPath();
            calls.merge(req, 1, Integer::sum);
            Object result = route(req, ex);
            if (result instanceof String html) {
                type = "text/html; charset=UTF-8";
                out = html;
            } else {
                out = result.toString();
            }
        } catch (Fail f) {
            status = f.status;
            out = f.body.toString();
        } catch (JsonParseException | IllegalStateException | ClassCastException | UnsupportedOperationException
                 | NumberFormatException e) {
            status = 400;
            out = msg("requisição inválida").toString();
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            out = msg(String.valueOf(e)).toString();
        }
        byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    private Object route(String req, HttpExchange ex) {
        Matcher m;
        switch (req) {
            case "GET /v1/token/generate": return tokenJson(issue(null));
            case "POST /v1/token/refresh": return refresh(body(ex));
            case "POST /v1/usuario/login": return login(ex, body(ex));
            case "POST /v1/usuario/login/social": return loginSocial(ex, body(ex));
            case "POST /v1/aluno/cadastra": return signup(ex, body(ex), false);
            case "POST /v1/aluno/cadastra/social": return signup(ex, body(ex), true);
            case "POST /v1/redacao/grava": return grava(user(ex), body(ex));
            case "PUT /v1/redacao/enviaParaCorrecao": return envia(user(ex), body(ex));
            default: break;
        }
        if ((m = match(req, "GET /v1/tema/lista/(\\d+)/(\\d+)")) != null) {
            valid(ex);
            return temas(num(m, 1), num(m, 2));
        }
        if ((m = match(req, "GET /v1/redacao/lista/(\\d+)/(\\d+)/aluno/(\\d+)")) != null)
            return minhasRedacoes(user(ex), num(m, 1), num(m, 2), num(m, 3));
        if ((m = match(req, "GET /v1/redacao/obter/(\\d+)/corretores/candidatos")) != null)
            return corretores(own(user(ex), num(m, 1)));
        if ((m = match(req, "GET /v1/redacao/obter/(\\d+)")) != null)
            return redacaoJson(own(user(ex), num(m, 1)));
        if ((m = match(req, "GET /v1/laudo/obter/(\\d+)")) != null)
            return laudo(own(user(ex), num(m, 1)));
        if ((m = match(req, "DELETE /v1/redacao/exclui/(\\d+)")) != null)
            return exclui(own(user(ex), num(m, 1)));
        if ((m = match(req, "GET /tema/(\\d+)/(\\w+)\\.html")) != null)
            return temaPage(num(m, 1), m.group(2));
        if ((m = match(req, "GET /redacao/(\\d+)/comentada\\.html")) != null)
            return comentadaPage(num(m, 1));
        throw fail(404, "recurso não encontrado");
    }

    private static Matcher match(String req, String regex) {
        Matcher m = Pattern.compile(regex).matcher(req);
        return m.matches() ? m : null;
    }

    private static int num(Matcher m, int group) {
        return Integer.parseInt(m.group(group));
    }

    private static JsonObject body(HttpExchange ex) {
        JsonElement e = new JsonParser().parse(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8));
        if (!e.isJsonObject()) throw fail(400, "corpo da requisição ausente");
        return e.getAsJsonObject();
    }

    /** A non-blank string field, or null. */
    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() || e.getAsString().trim().isEmpty() ? null : e.getAsString();
    }

    private static int integer(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    private static String required(JsonObject o, String name) {
        String s = str(o, name);
        if (s == null) throw fail(400, "campo obrigatório ausente: " + name);
        return s;
    }

    /** A JSON object from name, value pairs (values: JsonElement, Number, Boolean, String or null). */
    private static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            o.add((String) pairs[i], v instanceof JsonElement e ? e : v instanceof Number n ? new JsonPrimitive(n)
                    : v instanceof Boolean b ? new JsonPrimitive(b) : v == null ? JsonNull.INSTANCE : new JsonPrimitive(v.toString()));
        }
        return o;
    }

    private static JsonObject msg(String text) {
        return obj("mensagem", text);
    }

    private static Fail fail(int status, String text) {
        return new Fail(status, msg(text));
    }

    private static Fail fail(int status, String field, int value) {
        return new Fail(status, obj(field, value));
    }

    // ---- dates: "yyyy-MM-dd HH:mm:ss.S 'UTC'" strings (TemaInfo's format) and epoch milliseconds

    private static SimpleDateFormat dateFormat() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S 'UTC'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f;
    }

    private static long millis(String date) {
        try {
            return dateFormat().parse(date).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException(date, e);
        }
    }

    private static String now() {
        return dateFormat().format(new Date());
    }

    // ---- tokens and accounts

    private String issue(Aluno aluno) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, new Token(aluno, System.currentTimeMillis() + EXPIRES_IN * 1000L));
        return token;
    }

    private static JsonObject tokenJson(String token) {
        return obj("access_token", token, "expires_in", EXPIRES_IN);
    }

    /** The request's "token" header, known and not expired; 403 otherwise. */
    private Token valid(HttpExchange ex) {
        Token t = tokens.get(ex.getRequestHeaders().getFirst("token"));
        if (t == null || t.expiresAt() < System.currentTimeMillis()) throw fail(403, "token inválido ou expirado");
        return t;
    }

    /** The user of a valid token, named by the "username" header (the user's e-mail); 403 otherwise. */
    private Aluno user(HttpExchange ex) {
        Token t = valid(ex);
        if (t.aluno() == null || !t.aluno().email.equalsIgnoreCase(ex.getRequestHeaders().getFirst("username")))
            throw fail(403, "token não pertence ao usuário");
        return t.aluno();
    }

    private JsonObject refresh(JsonObject b) {
        String old = required(b, "token");
        Token t = tokens.get(old);
        if (t == null || t.expiresAt() < System.currentTimeMillis() || t.aluno() == null || t.aluno().id != integer(b, "usuarioId"))
            throw fail(403, "token recusado");
        tokens.remove(old);
        return tokenJson(issue(t.aluno()));
    }

    private Aluno byEmail(String email) {
        return data.alunos.stream().filter(a -> a.email.equalsIgnoreCase(email)).findFirst().orElse(null);
    }

    /**
     * A user-less token the app already holds (from token/generate) goes on being sent after the login
     * (SessionManager keeps it as tempToken), so it now names this user too.
     */
    private void adopt(HttpExchange ex, Aluno a) {
        String header = ex.getRequestHeaders().getFirst("token");
        Token t = tokens.get(header);
        if (t != null && t.aluno() == null) tokens.put(header, new Token(a, t.expiresAt()));
    }

    private JsonObject propriedades(Aluno a) {
        return obj("anoEscolar", a.anoEscolar, "qtdCreditosDisponiveis", a.creditos);
    }

    private JsonObject loginJson(HttpExchange ex, Aluno a) {
        adopt(ex, a);
        return obj("id", a.id, "email", a.email, "nome", a.nome, "apelido", a.apelido, "facebookUserId", a.facebookUserId,
                "roles", new Gson().toJsonTree(a.roles), "propriedades", propriedades(a), "token", tokenJson(issue(a)));
    }

    private JsonObject login(HttpExchange ex, JsonObject b) {
        String login = required(b, "login"), senha = required(b, "senha");
        Aluno a = byEmail(login);
        if (a == null) throw fail(404, "e-mail não cadastrado");
        if (!senha.equals(a.senha)) throw fail(403, "senha incorreta");
        return loginJson(ex, a);
    }

    private JsonObject loginSocial(HttpExchange ex, JsonObject b) {
        String token = required(b, "socialAccessToken");
        Aluno a = data.alunos.stream().filter(x -> token.equals(x.facebookToken)).findFirst().orElse(null);
        if (a == null) throw fail(410, "conta do Facebook não vinculada");
        return loginJson(ex, a);
    }

    private JsonObject signup(HttpExchange ex, JsonObject b, boolean social) {
        valid(ex);
        for (String field : social ? List.of("nome", "email", "uf", "municipio", "modalidade", "detalheModalidade", "socialAccessToken",
                "idUsuarioRedeSocial") : List.of("nome", "email", "uf", "municipio", "modalidade", "detalheModalidade", "senha", "confirmacaoSenha"))
            required(b, field);
        String nome = str(b, "nome"), email = str(b, "email"), uf = str(b, "uf"), modalidade = str(b, "modalidade");
        String senha = str(b, "senha"), fbToken = social ? str(b, "socialAccessToken") : null, fbId = social ? str(b, "idUsuarioRedeSocial") : null;
        if (!MODALIDADES.contains(modalidade)) throw fail(400, "modalidade inválida");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw fail(421, "e-mail inválido");
        if (byEmail(email) != null || (fbId != null && data.alunos.stream().anyMatch(a -> fbId.equals(a.facebookUserId))))
            throw fail(420, "e-mail já cadastrado");
        if (senha != null && senha.length() < 6) throw fail(422, "a senha deve ter ao menos 6 caracteres");
        if (!UFS.contains(uf)) throw fail(423, "UF inválida");

        Aluno a = new Aluno();
        a.id = data.alunos.stream().mapToInt(x -> x.id).max().orElse(0) + 1;
        a.nome = nome;
        a.apelido = nome.split("\\s+")[0];
        a.email = email;
        a.senha = senha;
        a.anoEscolar = str(b, "detalheModalidade");
        a.creditos = START_CREDITS;
        a.roles = List.of("aluno", "aluno_" + modalidade.toLowerCase());
        a.facebookUserId = fbId;
        a.facebookToken = fbToken;
        data.alunos.add(a);
        adopt(ex, a);

        return obj("id", a.id, "authenticatedUser", obj("id", a.id, "nome", a.nome, "email", a.email, "apelido", a.apelido,
                "perfis", new Gson().toJsonTree(a.roles), "propriedadesPerfil", propriedades(a), "token", tokenJson(issue(a))));
    }

    // ---- themes

    private String modUrl(Mod m) {
        return url() + "/tema/" + m.tema().id + "/" + m.nome().toLowerCase() + ".html";
    }

    private JsonArray modalidades(Tema t) {
        JsonArray list = new JsonArray();
        mods.values().stream().filter(m -> m.tema() == t).sorted(Comparator.comparingInt(Mod::id))
                .forEach(m -> list.add(obj("id", m.id(), "nome", m.nome(), "urlHtml", modUrl(m))));
        return list;
    }

    /** One page (0-based pageIndex) of the themes in seed order (newest first), with the total count. */
    private JsonObject temas(int pageSize, int pageIndex) {
        if (pageSize < 1) throw fail(400, "pageSize inválido");
        JsonArray itens = new JsonArray();
        List<Tema> all = data.temas;
        for (int i = pageIndex * pageSize; i < all.size() && i < (pageIndex + 1) * pageSize; i++) {
            Tema t = all.get(i);
            itens.add(obj("id", t.id, "titulo", t.titulo, "descricao", t.descricao, "categoria", t.categoria,
                    "datInclusao", millis(t.datInclusao), "indTemaSemana", t.temaSemana, "modalidades", modalidades(t)));
        }
        return obj("qtdItensTotal", all.size(), "itens", itens);
    }

    private String temaPage(int temaId, String modalidade) {
        Mod m = mods.values().stream().filter(x -> x.tema().id == temaId && x.nome().equalsIgnoreCase(modalidade))
                .findFirst().orElseThrow(() -> fail(404, "tema não encontrado"));
        return page(m.tema().titulo, "<p><b>Proposta " + m.nome() + "</b> · " + esc(m.tema().categoria) + "</p><p>"
                + esc(m.tema().descricao) + "</p>");
    }

    // ---- essays

    private Redacao find(int id) {
        return data.redacoes.stream().filter(r -> r.id == id).findFirst().orElse(null);
    }

    /** The user's essay with that id; 404 otherwise. */
    private Redacao own(Aluno a, int id) {
        Redacao r = find(id);
        if (r == null || r.idAluno != a.id) throw fail(404, "redação não encontrada");
        return r;
    }

    private String corretorNome(Redacao r) {
        return data.corretores.stream().filter(c -> c.id == r.idCorretor).map(c -> c.nomeApresentacao).findFirst().orElse(null);
    }

    private static int pontuacao(Redacao r) {
        int sum = 0;
        if (r.laudo != null)
            for (JsonElement c : r.laudo.getAsJsonArray("competencias")) sum += c.getAsJsonObject().get("pontuacao").getAsInt();
        return sum;
    }

    private JsonObject minhasRedacoes(Aluno a, int pageSize, int pageIndex, int alunoId) {
        if (alunoId != a.id) throw fail(403, "aluno diferente do usuário");
        if (pageSize < 1) throw fail(400, "pageSize inválido");
        List<Redacao> all = new ArrayList<>(data.redacoes.stream().filter(r -> r.idAluno == a.id).toList());
        all.sort(Comparator.comparingLong((Redacao r) -> millis(r.datInclusao)).thenComparingInt(r -> r.id).reversed());
        JsonArray itens = new JsonArray();
        for (int i = pageIndex * pageSize; i < all.size() && i < (pageIndex + 1) * pageSize; i++) {
            Redacao r = all.get(i);
            itens.add(obj("id", r.id, "titulo", r.titulo, "tituloTema", mods.get(r.idModalidade).tema().titulo,
                    "situacao", r.situacao, "datInclusao", millis(r.datInclusao), "pontuacao", pontuacao(r),
                    "qtdEstrelasAvaliacaoCorrecao", r.qtdEstrelas, "nomeApresentacaoCorretor", corretorNome(r),
                    "permiteReescrita", r.permiteReescrita));
        }
        return obj("qtdItensTotal", all.size(), "itens", itens);
    }

    private JsonObject redacaoJson(Redacao r) {
        Mod m = mods.get(r.idModalidade);
        JsonObject tema = obj("id", m.tema().id, "titulo", m.tema().titulo, "datInclusao", m.tema().datInclusao);
        return obj("id", r.id, "titulo", r.titulo, "corpo", r.corpo, "endImagemCorpo", r.endImagemCorpo, "situacao", r.situacao,
                "datInclusao", r.datInclusao, "modalidade", obj("id", m.id(), "nome", m.nome(), "urlHtml", modUrl(m), "tema", tema));
    }

    /** saveRedacao (no id in the body) and updateRedacao (with the id) share this path. */
    private JsonObject grava(Aluno a, JsonObject b) {
        String titulo = required(b, "titulo"), corpo = required(b, "corpo");
        if (corpo.length() > MAX_CHARS) throw fail(425, "tamanhoMaximo", MAX_CHARS);
        int id = integer(b, "id");
        Redacao r;
        if (id == 0) {
            Mod m = mods.get(integer(b, "idModalidadeTema"));
            if (m == null) throw fail(400, "modalidade do tema inválida");
            r = new Redacao();
            r.idModalidade = m.id();
        } else {
            Redacao old = own(a, id);
            if ("EM_DIGITACAO".equals(old.situacao)) {
                old.titulo = titulo;
                old.corpo = corpo;
                return obj("id", old.id);
            }
            if (!"CORRIGIDA".equals(old.situacao) || !old.permiteReescrita) throw fail(420, "redação não pode ser alterada");
            old.permiteReescrita = false;
            r = new Redacao();
            r.idModalidade = old.idModalidade;
        }
        r.id = ++lastRedacaoId;
        r.idAluno = a.id;
        r.titulo = titulo;
        r.corpo = corpo;
        r.situacao = "EM_DIGITACAO";
        r.datInclusao = now();
        data.redacoes.add(r);
        return obj("id", r.id);
    }

    private JsonObject exclui(Redacao r) {
        if (!"EM_DIGITACAO".equals(r.situacao)) throw fail(420, "só redações não enviadas podem ser excluídas");
        data.redacoes.remove(r);
        return obj("id", r.id);
    }

    /** A corrector is marked for ENEM and/or CONCURSO (CorretoresListItem's flags); none is marked for FUVEST. */
    private boolean fits(Corretor c, Redacao r) {
        String nome = mods.get(r.idModalidade).nome();
        return "CONCURSO".equals(nome) ? c.concurso : "ENEM".equals(nome) && c.enem;
    }

    private JsonObject corretores(Redacao r) {
        JsonArray itens = new JsonArray();
        for (Corretor c : data.corretores)
            if (fits(c, r)) itens.add(obj("id", c.id, "nomeApresentacao", c.nomeApresentacao, "enem", c.enem, "concurso", c.concurso));
        return obj("itens", itens);
    }

    private JsonObject envia(Aluno a, JsonObject b) {
        Redacao r = find(integer(b, "id"));
        if (r == null || r.idAluno != a.id) throw fail(450, "redação não encontrada");
        if (!"EM_DIGITACAO".equals(r.situacao)) throw fail(420, "redação já enviada");
        String corpo = r.corpo == null ? "" : r.corpo;
        if (corpo.length() < MIN_CHARS) throw fail(426, "tamanhoMinimo", MIN_CHARS);
        if (corpo.length() > MAX_CHARS) throw fail(425, "tamanhoMaximo", MAX_CHARS);
        if (a.creditos < 1) throw fail(428, "créditos insuficientes");
        int corretor = integer(b, "idProfessorPreferencial");
        if (corretor != 0 && data.corretores.stream().noneMatch(c -> c.id == corretor && fits(c, r)))
            throw fail(400, "corretor inválido");
        r.idCorretor = corretor;
        r.situacao = "AGUARDANDO_CORRECAO";
        a.creditos--;
        return obj("id", r.id, "novaSituacao", r.situacao, "descricaoNovaSituacao", "Aguardando correção",
                "descricaoNovaSituacaoAluno", "Sua redação foi enviada para correção", "qtdCreditosDisponiveis", a.creditos);
    }

    // ---- the correction report

    private JsonObject laudo(Redacao r) {
        if (!"CORRIGIDA".equals(r.situacao) || r.laudo == null) throw fail(404, "laudo não encontrado");
        JsonObject o = obj("idRedacao", r.id, "tituloRedacao", r.titulo, "tipoRedacao", mods.get(r.idModalidade).nome(),
                "dataRedacao", millis(r.datInclusao), "pontuacao", pontuacao(r),
                "urlCorpoRedacaoComentado", url() + "/redacao/" + r.id + "/comentada.html");
        for (Map.Entry<String, JsonElement> e : r.laudo.entrySet()) o.add(e.getKey(), e.getValue());
        return o;
    }

    /** The corrected essay, each paragraph followed by its comment. */
    private String comentadaPage(int id) {
        Redacao r = find(id);
        if (r == null || r.laudo == null) throw fail(404, "redação não encontrada");
        Map<Integer, String> comentarios = new HashMap<>();
        for (JsonElement c : r.laudo.getAsJsonArray("comentariosParagrafos"))
            comentarios.put(c.getAsJsonObject().get("numero").getAsInt(), c.getAsJsonObject().get("comentario").getAsString());
        StringBuilder html = new StringBuilder();
        String[] paragrafos = r.corpo.split("\n");
        for (int i = 0; i < paragrafos.length; i++) {
            html.append("<p>").append(esc(paragrafos[i])).append("</p>");
            if (comentarios.containsKey(i + 1))
                html.append("<p style=\"color:#c62828\"><i>").append(esc(comentarios.get(i + 1))).append("</i></p>");
        }
        return page(r.titulo, html.toString());
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
