/*
 * Stand-in of the app's server (no copy of the real one): answers the calls of
 * br.com.ralbenia.cliente.sync.SyncService on 127.0.0.1 (free port) from the members in data.json
 * and its own state (sessions, devices, answers, queue, requests), which the posts change. JSON field names
 * are the Java field names of the app's entities. Result 1 ok, 0 error with a Message, 99 unknown
 * or expired session hash (header "hash"); the login also answers 5 (contract ended: options to
 * offer) and 6 (app version below the minimum). An unknown path answers HTTP 404.
 */
package br.com.ralbenia.stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.Normalizer;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/**
 * Every request goes through handle, which reads the body and the hash header and calls route
 * under this object's monitor, so two handlers never run at once. route builds the key looked up
 * in rotas, checks the session and passes the handler a Req. Handlers change the data.json
 * members, the tele appointments and state in place, so what one request posts is seen by the next
 * for the life of this object.
 */
public class StandInServer {
    /**
     * Date pattern of every plain day in data.json, the queries and the answers; dia parses with
     * it.
     */
    private static final DateTimeFormatter DIA = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    /**
     * These routes are served without a session, but only when the hash header is absent or empty:
     * a stale hash sent to them still gets Result 99. '#' stands for a numeric path segment, as
     * route builds its keys.
     */
    private static final Set<String> ANONIMOS = Set.of("GET /dashboard", "POST /device", "GET /guia-medico/#", "GET /url-externa", "POST /guia-medico/consulta");
    private static final String NAO_ENCONTRADA = "Carteira não encontrada para este usuário.";
    /**
     * Format of an appointment's inicio. horariosLivres compares inicio strings with slot times
     * formatted by this pattern, so both must use it.
     */
    private static final DateTimeFormatter DIA_HORA = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm");
    private static final Locale PT_BR = new Locale("pt", "BR");
    /**
     * Labels of the appointment statuses; appointment gives a status missing from this map a null
     * label.
     */
    private static final Map<String, String> STATUS_CONSULTA = Map.of("AGENDADA", "Agendada", "CONFIRMADA", "Presença confirmada",
            "CHECKIN", "Check-in feito", "FINALIZADA", "Realizada", "PERDIDA", "Não realizada", "CANCELADA", "Cancelada");

    /**
     * HTML escaping is off, so characters such as '<', '=' and '&' in URLs and texts reach the app
     * as written instead of as unicode escapes.
     */
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    /**
     * Parsed once from data.json. Sessions hold its member objects, so posts that change a member
     * change this tree.
     */
    private final JsonObject data;
    /**
     * Holds what the posts add: devices keyed by UUID, plus the lists pesquisas, aceites,
     * logsChamada, favoritos and reservas.
     */
    private final JsonObject state = new JsonObject();
    /**
     * An entry leaves only at logout, or when a request with its hash finds it idle too long. The
     * member stored is the object inside data itself.
     */
    private final Map<String, Object[]> sessoes = new HashMap<>(); // hash -> {member, last use (ms)}
    /**
     * Insertion order is queue order. A card already queued cannot be added twice, which add
     * reports by returning false.
     */
    private final Set<String> fila = new LinkedHashSet<>();         // cards waiting for immediate care
    /**
     * Each key is the method, a space, and the path with numeric segments written as '#'.
     */
    private final Map<String, Function<Req, JsonObject>> rotas = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    /**
     * Counts the authorization requests since start; it numbers both the protocol suffix and
     * autorizacaoId.
     */
    private int protocolos;
    private final JsonObject tele;                                       // telemedicina.json: professionals, appointments
    private final Map<String, JsonObject> salas = new LinkedHashMap<>(); // open call rooms -> {carteira, profissionalId, consultaId}
    private final Map<String, String> sintomasFila = new HashMap<>();    // card -> symptoms told before joining the queue
    /**
     * Counts the immediate-care rooms ever opened and names them sala-1, sala-2 and so on. Names
     * are not reused when a room closes.
     */
    private int salasAbertas;
    /**
     * Set by start. getUrl, stop and every dashboard answer read it, so they must follow start.
     */
    private HttpServer http;

    /** One request: the session's member (null when anonymous), body, query, first number in the path. */
    private static class Req {
        JsonObject m, in;
        Map<String, String> q;
        long id;
        /**
         * The raw hash header, or the empty string when it is absent; logout uses it to drop the
         * session.
         */
        String hash;
    }

    /**
     * Both fixtures are read as resources from this class's package. A missing one makes
     * getResourceAsStream return null, and the constructor then throws.
     */
    public StandInServer() {
        data = JsonParser.parseReader(new InputStreamReader(StandInServer.class.getResourceAsStream("data.json"),
                StandardCharsets.UTF_8)).getAsJsonObject();
        // State starts empty on each construction; posts made to an earlier server are not kept.
        state.add("devices", new JsonObject());
        for (String k : new String[]{"pesquisas", "aceites", "logsChamada"}) state.add(k, new JsonArray());
        for (String k : new String[]{"favoritos", "reservas"}) state.add(k, new JsonArray());
        tele = JsonParser.parseReader(new InputStreamReader(StandInServer.class.getResourceAsStream("telemedicina.json"),
                StandardCharsets.UTF_8)).getAsJsonObject();
        // Appointments are placed relative to startup: each inicio becomes this minute plus its
        // emMinutos. A start at 14:07:42 with emMinutos 30 gives 14:37 today, -90 gives 12:37, and
        // a missing emMinutos reads as 0. The times stay fixed afterwards, so minutosAte shrinks
        // as the server runs.
        LocalDateTime partida = LocalDateTime.now().withSecond(0).withNano(0);
        for (JsonElement e : tele.getAsJsonArray("consultas"))
            e.getAsJsonObject().addProperty("inicio", partida.plusMinutes(num(e.getAsJsonObject(), "emMinutos")).format(DIA_HORA));
        // Login is the only route always open without a session; its path number is the coopId
        // that login checks against data.
        rotas.put("POST /login/#", c -> login(c.id, c.in));
        // This route is not anonymous, so it is reached only with a live session, which route has
        // just renewed. ok merely confirms it.
        rotas.put("GET /relogin", c -> ok(null));
        rotas.put("POST /logout", c -> logout(c.hash, c.q.get("deviceUUID")));
        // Also open anonymously; in that case the device is stored with pessoaId 0.
        rotas.put("POST /device", c -> device(c.m, c.in));
        rotas.put("GET /dashboard", c -> ok(dashboard(c.m)));
        rotas.put("GET /dashboard/cards/#", c -> ok(cards(c.m, (int) c.id)));
        rotas.put("GET /notificacoes", c -> ok(c.m.get("notificacoes")));
        // The card query names a family member's card; passing true gives the reduced back side.
        rotas.put("GET /carteira", c -> carteira(c.m, c.q.get("carteira"), false));
        rotas.put("GET /carteira/verso", c -> carteira(c.m, c.q.get("carteira"), true));
        rotas.put("GET /url-externa", c -> urlExterna(c.m, c.q.get("servico")));
        rotas.put("GET /pesquisa-satisfacao", c -> pesquisa(c.m));
        rotas.put("POST /pesquisa-satisfacao", c -> responderPesquisa(c.m, c.in));
        rotas.put("POST /aceite-termo", c -> aceite(c.m, c.in));
        rotas.put("GET /telemedicina/fila", c -> fila(c.m, c.q));
        // The invalid flag is worked out here: a call log needs both callId and evento, or
        // registra refuses it without recording.
        rotas.put("POST /telemedicina/log-acesso", c -> registra(c.m, c.in, "logsChamada", str(c.in, "callId").isEmpty() || str(c.in, "evento").isEmpty()));
        // A card with no digits, including the default "", asks for the whole family's
        // appointments.
        rotas.put("GET /telemedicina/compromissos", c -> compromissos(c.m, c.q.getOrDefault("carteira", "")));
        rotas.put("GET /telemedicina/medico/#/status", c -> statusMedico(c.id));
        rotas.put("POST /telemedicina/cancelar", c -> cancelar(c.m, c.in));
        rotas.put("GET /telemedicina/prescricao/#", c -> reenviarPrescricao(c.m, c.id));
        rotas.put("POST /telemedicina/confirmar", c -> confirmar(c.m, c.in));
        rotas.put("POST /telemedicina/checkin", c -> checkin(c.m, c.in));
        rotas.put("POST /telemedicina/anexo", c -> anexo(c.m, c.in));
        rotas.put("POST /telemedicina/finalizar", c -> finalizar(c.m));
        rotas.put("GET /telemedicina/sintomas", c -> sintomas());
        rotas.put("POST /telemedicina/sintomas", c -> informaSintomas(c.m, c.q));
        rotas.put("GET /telemedicina/profissoes", c -> profissoes());
        rotas.put("GET /telemedicina/especialidades", c -> especialidades());
        rotas.put("GET /telemedicina/prestadores", c -> prestadores(c.q));
        rotas.put("GET /telemedicina/prestadores/#/datas", c -> datas(c.id));
        rotas.put("GET /telemedicina/prestadores/#/horarios", c -> horarios(c.id, c.q.getOrDefault("data", "")));
        rotas.put("POST /telemedicina/agendar", c -> agendar(c.m, c.q, c.in));
        rotas.put("GET /telemedicina/dependentes", c -> dependentes(c.m, "true".equals(c.q.get("prontoAtendimento"))));
        rotas.put("GET /autorizacoes", c -> autorizacoes(c.m, c.q));
        rotas.put("POST /autorizacoes/prorrogar", c -> prorrogar(c.m, c.q.get("senha")));
        // The path number is the list type and the id query is the parent. Anonymous callers have
        // m null, so they get every plan.
        rotas.put("GET /guia-medico/#", c -> guia(c.m, (int) c.id, c.q.getOrDefault("id", "")));
        rotas.put("POST /guia-medico/consulta", c -> consulta(c.m, c.in));
        // favorito "S" adds the provider; any other value, or none, removes it.
        rotas.put("POST /guia-medico/favorito", c -> favoritar(c.m, c.q.getOrDefault("codigoPrestador", ""), c.q.get("favorito")));
        rotas.put("GET /agendamento/prestadores", c -> agendaPrestadores(c.m, c.q));
        rotas.put("GET /agendamento/horarios", c -> agendaHorarios(c.m, c.q));
        rotas.put("POST /agendamento/reservar", c -> reservar(c.m, c.q, c.in));
        rotas.put("POST /solicitacao-autorizacao", c -> solicitacao(c.m, c.in));
        rotas.put("GET /solicitacao-autorizacao/alerta", c -> alerta(c.m, c.q.get("carteira")));
    }

    /**
     * Port 0 lets the system pick a free port, which getUrl reads back. The one context on "/"
     * sends every path to handle, where unknown paths become 404.
     */
    public void start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public String getUrl() { return "http://127.0.0.1:" + http.getAddress().getPort(); }

    public void stop() { http.stop(0); }

    /** A copy of what the posts recorded: devices, survey answers, acceptances, call logs. */
    public synchronized JsonObject getState() { return state.deepCopy(); }

    /**
     * The body is read outside the lock and parsed inside it. A blank body becomes an empty
     * object; a body that is not a JSON object throws and is answered with 500.
     */
    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        JsonObject answer;
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String hash = ex.getRequestHeaders().getFirst("hash");
            synchronized (this) {
                answer = route(ex.getRequestMethod(), ex.getRequestURI(), body.isBlank() ? new JsonObject()
                        : JsonParser.parseString(body).getAsJsonObject(), hash == null ? "" : hash);
            }
            // route answers null only for an unknown method and path.
            if (answer == null) code = 404;
        } catch (RuntimeException e) {
            answer = res(0, "Erro no servidor: " + e, null);
            code = 500;
        }
        byte[] out = answer == null ? new byte[0] : gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        // -1 tells HttpServer there is no body, since 0 would announce a chunked one; this happens
        // only in the 404 case.
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    /**
     * Example: GET /telemedicina/prestadores/12/horarios gives the key GET
     * /telemedicina/prestadores/#/horarios with id 12. The route is looked up before the session,
     * so an unknown path answers 404 and never touches or renews a session.
     */
    private JsonObject route(String metodo, java.net.URI uri, JsonObject in, String hash) {
        Req c = new Req();
        StringBuilder k = new StringBuilder(metodo + " ");
        for (String seg : uri.getPath().substring(1).split("/")) {
            // Eighteen digits always fit in a long. A longer run of digits stays a literal
            // segment, so it matches no route instead of overflowing parseLong.
            boolean numero = seg.matches("\\d{1,18}");
            // Only the first number is kept as id; later numbers still become '#' in the key.
            if (numero && c.id == 0) c.id = Long.parseLong(seg);
            k.append('/').append(numero ? "#" : seg);
        }
        Function<Req, JsonObject> rota = rotas.get(k.toString());
        if (rota == null) return null;
        Object[] s = sessoes.get(hash);
        long agora = System.currentTimeMillis();
        // Expiry slides: a session idle longer than sessaoMinutos minutes (30 gives 1,800,000 ms)
        // is dropped when its hash next arrives. Each request that finds it alive resets its clock
        // on the next line.
        if (s != null && agora - (long) s[1] > num(data, "sessaoMinutos") * 60000) {
            sessoes.remove(hash);
            s = null;
        }
        if (s != null) s[1] = agora;
        // The login route is always open and the listed anonymous routes are open only with an
        // empty hash. Every other route needs a live session, or it answers 99.
        if (s == null && !k.toString().equals("POST /login/#") && !(hash.isEmpty() && ANONIMOS.contains(k.toString())))
            return res(99, "Sessão expirada. Faça login novamente.", null);
        c.m = s == null ? null : (JsonObject) s[0];
        c.in = in;
        c.hash = hash;
        c.q = new HashMap<>();
        // The raw query is split before decoding, so an encoded '&' or '=' stays inside its value.
        // Pairs without '=' or with an empty name are dropped, names are used undecoded, and a
        // repeated name keeps its last value.
        if (uri.getRawQuery() != null) for (String par : uri.getRawQuery().split("&")) {
            int i = par.indexOf('=');
            if (i > 0) c.q.put(par.substring(0, i), URLDecoder.decode(par.substring(i + 1), StandardCharsets.UTF_8));
        }
        return rota.apply(c);
    }

    // ---- session ----

    private JsonObject login(long coopId, JsonObject in) {
        // Checks run in this order and the first failure answers: cooperative, CPF or card and
        // password present, app version, member found, password, contract end, contract choice.
        // Only after all of them is a session made. Because the version check comes before the
        // member lookup, an old app gets 6 whatever credentials it sends.
        if (coopId != num(data, "coopId")) return res(0, "Cooperativa não atendida por este aplicativo.", null);
        // Only the digits of cpfCarteira are compared, so 111.444.777-35 and 11144477735 find the
        // same member.
        String login = digitos(str(in, "cpfCarteira")), senha = str(in, "senha"), versao = str(in, "appVersion");
        if (login.isEmpty() || senha.isEmpty()) return res(0, "Informe o CPF ou a carteirinha e a senha.", null);
        // An empty appVersion skips this check. Otherwise versao turns both strings into one
        // number: 1.2 becomes 1002000, which is below 1.10.0 at 1010000.
        if (!versao.isEmpty() && versao(versao) < versao(str(data, "versaoMinima"))) {
            JsonObject r = res(6, "Há uma nova versão do aplicativo.", null);
            r.add("AlertData", o("fullScreenData", o("title", "Nova versão disponível", "message", "Atualize o aplicativo para continuar.",
                    "okTitle", "Atualizar", "image", "", "navigation", o("id", 2509, "navId", "market://details"))));
            return r;
        }
        JsonObject m = null;
        // The loop does not stop at a match, so when several members match, the last one in data
        // wins.
        for (JsonElement e : data.getAsJsonArray("membros"))
            if (login.equals(digitos(str(e.getAsJsonObject(), "cpf"))) || login.equals(digitos(str(e.getAsJsonObject(), "carteira")))) m = e.getAsJsonObject();
        if (m == null) return res(0, "CPF ou carteirinha não cadastrado.", null);
        if (!senha.equals(str(m, "senha"))) return res(0, "Senha incorreta. Tente novamente.", null);
        JsonObject contrato = m.getAsJsonObject("contrato");
        String fim = str(contrato, "dtValidade");
        // A contract ending today still logs in; only an end date before today answers 5.
        if (dia(fim).isBefore(LocalDate.now())) {
            JsonObject r = res(5, "Seu contrato terminou em " + fim + ".", null);
            r.add("NavigationData", o("modalData", o("title", "Contrato encerrado", "message", "Seu contrato terminou em " + fim
                    + ". Como podemos ajudar?", "options", arr(o("text", "Falar pelo WhatsApp", "navigation", o("id", 2508, "navId",
                    str(data.getAsJsonObject("operadora"), "whatsapp"))), o("text", "Conhecer os planos", "navigation", o("id", 2026, "navId", "0"))))));
            return r;
        }
        JsonObject p = plano(m), op = data.getAsJsonObject("operadora");
        // an ended contract was answered above
        JsonArray contratos = arr(o("contratante", str(contrato, "contratante"), "plano", str(p, "plano"), "carteira", str(m, "carteira"), "status", "ATIVO"));
        if (m.has("outroContrato")) contratos.add(m.get("outroContrato").deepCopy());
        // With one contract the body's carteira is ignored. With two, it must equal one contract's
        // carteira as written, punctuation included, because this compares whole strings rather
        // than digits as beneficiario does.
        String escolhida = contratos.size() == 1 ? str(m, "carteira") : str(in, "carteira");
        boolean achou = false;
        for (JsonElement e : contratos) {
            e.getAsJsonObject().addProperty("selecionado", escolhida.equals(str(e.getAsJsonObject(), "carteira")));
            achou |= escolhida.equals(str(e.getAsJsonObject(), "carteira"));
        }
        // Result 97 sends the contract list back so the app can ask which one to use and log in
        // again with its carteira; no session is made.
        if (!achou) return res(97, "Escolha o contrato que deseja acessar.", arr(o("contratos", contratos)));
        // 130 random bits written in base 32 give a hash of at most 26 characters.
        String hash = new BigInteger(130, random).toString(32);
        sessoes.put(hash, new Object[]{m, System.currentTimeMillis()});
        // The login answer carries the whole dashboard built for this member, and echoes
        // cpfCarteira as the app sent it.
        JsonObject d = o("pessoaTipoId", 1, "primeiroNome", primeiroNome(m), "fone", str(m, "celular"), "tipoPlano", str(p, "tipo"),
                "plano", str(p, "plano"), "codPlano", str(m, "plano"), "isPlanoOdonto", p.has("odonto"), "titular", 1,
                "titularQrCode", new BigInteger(64, random).toString(16), "coopId", coopId, "login", str(in, "cpfCarteira"),
                "hashLogin", hash, "nomeFantasiaOperadora", str(op, "nome"), "msgSaudacao", "Olá, " + primeiroNome(m) + "!",
                "logoOperadora", Base64.getEncoder().encodeToString(str(op, "logoSvg").getBytes(StandardCharsets.UTF_8)),
                "telemedicina", o("clinicas", arr(o("clinicaId", str(op, "clinicaId"), "tipoAtendimento", 0))),
                "push", o("projectNumber", str(op, "projectNumber")), "dashboard", dashboard(m));
        // Every other plain field of the member not yet set is copied in, except senha, via and
        // termoPendente. Arrays and objects such as dependentes are not copied, hence the list
        // built next.
        copia(m, d, "senha", "via", "termoPendente");
        JsonArray deps = new JsonArray();
        for (JsonElement e : m.getAsJsonArray("dependentes")) {
            JsonObject b = e.getAsJsonObject();
            // Tokens are new random values on each login. A minor dependent gets service 2020
            // hidden, with its message.
            deps.add(o("nome", str(b, "nome"), "carteira", str(b, "carteira"), "titular", false, "menor", menor(b),
                    "token", new BigInteger(64, random).toString(16), "servicesToHide", menor(b)
                            ? arr(o("id", 2020, "message", "Agendamento disponível para maiores de 18 anos.")) : arr()));
        }
        d.add("dependentes", deps);
        d.add("contratos", contratos);
        d.addProperty("carteira", escolhida);
        boolean aceitou = false;
        // Only an acceptance of tipo 1 for the holder's pessoaId counts. The term is therefore
        // shown while the member has termoPendente and no such aceite has been posted.
        for (JsonElement e : state.getAsJsonArray("aceites"))
            aceitou |= num(e.getAsJsonObject(), "tipo") == 1 && num(e.getAsJsonObject(), "pessoaId") == num(m, "pessoaId");
        d.add("termoAceite", o("exibirTermo", m.has("termoPendente") && !aceitou, "startActivityTermo", false, "descricao", str(op, "termoUso")));
        // The member's data goes out as the only item of an array.
        return ok(arr(d));
    }

    /**
     * The session is dropped even when the hash is unknown. The device keeps its token but loses
     * its person, and a missing deviceUUID is looked up as the key "null".
     */
    private JsonObject logout(String hash, String deviceUUID) {
        sessoes.remove(hash);
        JsonObject dev = state.getAsJsonObject("devices").getAsJsonObject(String.valueOf(deviceUUID));
        if (dev != null) dev.addProperty("pessoaId", 0);
        return res(1, "Sessão encerrada.", null);
    }

    private JsonObject device(JsonObject m, JsonObject in) {
        // The token comes from token, or from firebaseToken when token is absent. Registering the
        // same UUID again replaces its entry.
        String uuid = str(in, "deviceUUID"), token = in.has("token") ? str(in, "token") : str(in, "firebaseToken");
        if (uuid.isEmpty() || token.isEmpty()) return res(0, "Dispositivo sem identificação.", null);
        state.getAsJsonObject("devices").add(uuid, o("token", token, "pessoaId", m == null ? 0 : num(m, "pessoaId")));
        return res(1, "Dispositivo registrado.", null);
    }

    // ---- dashboard ----

    /** The anonymous dashboard, or the member's: greeting, rows of cards to load, unread count, open slip, operator not integrated. */
    private JsonObject dashboard(JsonObject m) {
        // Serializing the fixture, replacing {url} with this server's address and parsing again
        // gives a new object on each call, so the changes below never reach data.
        JsonObject d = json(gson.toJson(data.get("dashboard")).replace("{url}", getUrl())).getAsJsonObject();
        if (m == null) return d;
        JsonObject dm = data.getAsJsonObject("dashboardMembro"), boleto = boletoAberto(m);
        d.addProperty("msgSaudacao", str(dm, "msgSaudacao").replace("{primeiroNome}", primeiroNome(m)));
        d.add("menusHorizontais", json(gson.toJson(dm.get("menusHorizontais")).replace("{url}", getUrl())));
        int naoLidas = 0;
        // Counts the notifications whose lido is false; the count goes out as a string.
        for (JsonElement e : m.getAsJsonArray("notificacoes")) naoLidas += e.getAsJsonObject().get("lido").getAsBoolean() ? 0 : 1;
        d.add("notificacao", o("qtdNotificacoes", String.valueOf(naoLidas)));
        // With no unpaid slip, both fields are empty.
        d.addProperty("financeiroValor", boleto == null ? "" : str(boleto, "valor"));
        d.addProperty("financeiroVencimento", boleto == null ? "" : str(boleto, "vencimento"));
        d.addProperty("unimedNaoIntegrada", m.has("operadoraNaoIntegrada"));
        return d;
    }

    /**
     * Returns the first unpaid slip in list order, or null.
     */
    private JsonObject boletoAberto(JsonObject m) {
        for (JsonElement e : m.getAsJsonArray("financeiro")) if (!e.getAsJsonObject().get("pago").getAsBoolean()) return e.getAsJsonObject();
        return null;
    }

    /** The card of one service, computed from the member: 2019 card, 2001 open slip, 2034 latest authorization. */
    private JsonArray cards(JsonObject m, int servicoId) {
        // Picks the latest authorization by dtSolicitacao. On equal dates the earlier one in the
        // list stays, since isAfter is strict.
        JsonObject b = boletoAberto(m), a = null, card;
        for (JsonElement e : m.getAsJsonArray("autorizacoes"))
            if (a == null || dia(str(e.getAsJsonObject(), "dtSolicitacao")).isAfter(dia(str(a, "dtSolicitacao")))) a = e.getAsJsonObject();
        // Service 2019 always has a card, 2001 only with an unpaid slip, and 2034 only with some
        // authorization. Any other case answers an empty array.
        if (servicoId == 2019) {
            card = o("titulo", "Carteirinha", "orientacao", 1, "extraName", "carteira", "extraObject", str(m, "carteira"), "itens", arr(item("VALOR",
                    str(m, "carteira")), item("DETALHE", str(m, "nome")), item("COR", str(data.getAsJsonObject("dashboard").getAsJsonObject("cores"), "cor_carteira_cima"))));
        } else if (servicoId == 2001 && b != null) {
            // A slip due today is not yet overdue.
            boolean vencido = dia(str(b, "vencimento")).isBefore(LocalDate.now());
            card = o("titulo", "Boleto", "itens", arr(item("VALOR", str(b, "valor")), item("DETALHE", (vencido ? "Vencido em " : "Vence em ")
                    + str(b, "vencimento")), item("COR", vencido ? "#C62828" : "#00995D")));
        } else if (servicoId == 2034 && a != null) {
            JsonArray procs = a.getAsJsonArray("procedimentos");
            // PROC is the first procedure's name, or the authorization's tipo when it has no
            // procedures.
            card = o("tipo", 1, "titulo", "Autorizações", "itens", arr(item("DT", str(a, "dtSolicitacao")), item("PROC", procs.size() > 0
                    ? str(procs.get(0).getAsJsonObject(), "nome") : str(a, "tipo")), item("MEDICO", str(a, "medico")),
                    item("STATUS", str(a, "status")), item("STATUS_COR", str(a, "cor"))));
        } else {
            return arr();
        }
        // Defaults fill only what the card lacks. The 2019 card keeps its orientacao 1 and
        // extraName carteira, while 2001 and 2034 take orientacao 0 and empty extras. Tipo 2
        // reaches 2019 and 2001, but 2034 keeps its tipo 1.
        copia(o("servicoId", servicoId, "tipo", 2, "orientacao", 0, "carregar", 0, "exigeLogin", 1, "extraName", "", "extraObject", ""), card);
        return arr(card);
    }

    // ---- card, external url, survey, terms ----

    private JsonObject carteira(JsonObject m, String carteira, boolean verso) {
        // The card may be any family member's, found by its digits.
        JsonObject b = beneficiario(m, carteira), op = data.getAsJsonObject("operadora");
        if (b == null) return res(0, NAO_ENCONTRADA, null);
        // Waiting periods always come from the holder's plan, whichever card is shown.
        JsonObject d = o("carteira", str(b, "carteira"), "carencias", plano(m).get("carencias"), "nomeOperadora", str(op, "nome"),
                "ans", o("operadora", str(op, "ans")));
        // The back side stops here, with card, waiting periods, operator name and ANS data.
        if (!verso) {
            d.add("telefones", op.get("telefones"));
            // nomeTitular is always the holder, while beneficiario is the card's owner.
            copia(o("beneficiario", str(b, "nome"), "nomeSocial", str(b, "nomeSocial"), "dtNascimento", str(b, "dtNasc"), "CNS", str(b, "cns"),
                    "via", str(b, "via"), "nomeTitular", str(m, "nome"), "contratoEmpresaContratante", str(m.getAsJsonObject("contrato"), "contratante")), d);
            // The plan's fields other than tipo and odonto, then the contract's fields, fill only
            // names not already set, so the values above win.
            copia(plano(m), d, "tipo", "odonto");
            copia(m.getAsJsonObject("contrato"), d);
        }
        return ok(d);
    }

    private JsonObject urlExterna(JsonObject m, String servico) {
        JsonObject urls = data.getAsJsonObject("urlsExternas");
        // A missing service, or one absent from urlsExternas, is refused with Result 0.
        if (servico == null || !urls.has(servico)) return res(0, "Serviço indisponível no momento.", null);
        String url = str(urls, servico);
        // Anonymous callers may open URLs without {carteira}; one that needs the card answers 99
        // instead.
        if (url.contains("{carteira}") && m == null) return res(99, "Sessão expirada. Faça login novamente.", null);
        url = url.replace("{carteira}", m == null ? "" : str(m, "carteira"));
        // The mime type depends only on whether the URL ends in .pdf.
        return ok(o("url", url, "mimeType", url.endsWith(".pdf") ? "application/pdf" : "text/html"));
    }

    private boolean respondeu(JsonObject m) {
        // A person has answered when any stored answer carries the holder's pessoaId.
        for (JsonElement e : state.getAsJsonArray("pesquisas")) if (num(e.getAsJsonObject(), "pessoaId") == num(m, "pessoaId")) return true;
        return false;
    }

    private JsonObject pesquisa(JsonObject m) {
        JsonObject p = data.getAsJsonObject("pesquisa").deepCopy();
        // Removing secoes from a deep copy leaves nothing to answer in this reply, while data
        // keeps the sections.
        if (respondeu(m)) p.remove("secoes");
        return ok(p);
    }

    private JsonObject responderPesquisa(JsonObject m, JsonObject in) {
        // A second answer from the same person is refused.
        if (respondeu(m)) return res(0, "Você já respondeu esta pesquisa.", null);
        state.getAsJsonArray("pesquisas").add(o("pessoaId", num(m, "pessoaId"), "resposta", in));
        return res(1, "Obrigado pela sua avaliação!", null);
    }

    private JsonObject aceite(JsonObject m, JsonObject in) {
        boolean daFamilia = false;
        // The body's pessoaId must belong to the holder or to a dependent.
        for (JsonObject b : familia(m)) daFamilia |= num(b, "pessoaId") == num(in, "pessoaId");
        if (num(in, "tipo") <= 0 || !daFamilia) return res(0, "Tipo de termo ou beneficiário inválido.", null);
        // Tipo 2 also needs detalhe to name a family card.
        if (num(in, "tipo") == 2 && beneficiario(m, str(in, "detalhe")) == null) return res(0, NAO_ENCONTRADA, null);
        return registra(m, in, "aceites", false);
    }

    /** Records a post in the state; refused when invalid. */
    private JsonObject registra(JsonObject m, JsonObject in, String lista, boolean invalido) {
        if (invalido) return res(0, "Dados incompletos.", null);
        // A copy of the body is stored. pessoaId defaults to the holder's, and recebido is stamped
        // as an ISO-8601 UTC instant.
        JsonObject r = in.deepCopy();
        if (!r.has("pessoaId")) r.addProperty("pessoaId", num(m, "pessoaId"));
        r.addProperty("recebido", Instant.now().toString());
        state.getAsJsonArray(lista).add(r);
        return res(1, "Registrado.", null);
    }

    // ---- telemedicine ----

    /**
     * The appointment's room (idAtendimento), or the immediate-care queue and room of the member's family
     * (entrarFila=true joins it). The on-duty doctors take the queue's first ones at a later look, not at the joining one.
     */
    private JsonObject fila(JsonObject m, Map<String, String> q) {
        // idAtendimento must be a number; any other text throws and answers 500.
        long id = Long.parseLong(q.getOrDefault("idAtendimento", "0"));
        if (id > 0) return salaConsulta(m, id);
        boolean entrou = false;
        if ("true".equals(q.get("entrarFila"))) {
            if (beneficiario(m, q.get("carteira")) == null) return res(0, NAO_ENCONTRADA, null);
            // Joining is refused when the family already has a room, and the short circuit then
            // skips add. add is false when the card is already queued.
            entrou = sala(m) == null && fila.add(str(beneficiario(m, q.get("carteira")), "carteira"));
        }
        // The joining request never calls the queue, so it always sees a position first; any other
        // poll lets free doctors take cards. Example: with two doctors on duty, one immediate room
        // open and queue A, B, the next poll moves A to a room and B becomes position 1.
        if (!entrou) chamaFila();
        String sala = sala(m);
        // The room found may belong to another family card; that card goes back with it.
        if (sala != null) return ok(o("carteira", str(salas.get(sala), "carteira"), "chamada", sala));
        int pos = 0;
        // Positions count from 1 over the whole queue, and only the first family card found is
        // reported. Third in line with minutosPorPaciente 15 gives "45 minutos".
        for (String carteira : fila) {
            pos++;
            if (beneficiario(m, carteira) != null)
                return ok(o("carteira", carteira, "tempoEstimado", pos * num(data, "minutosPorPaciente") + " minutos"));
        }
        // With no room and no queued card, Data is null.
        return ok(null);
    }

    /** On-duty doctors free of an immediate-care call take the first ones of the queue into a room. */
    private void chamaFila() {
        // Starts from the doctors on duty less the immediate-care rooms still open. Appointment
        // rooms, whose consultaId is set, don't count, and zero or fewer leaves the queue
        // untouched.
        long livres = num(tele, "medicosPlantao");
        for (JsonObject s : salas.values()) if (num(s, "consultaId") == 0) livres--;
        for (Iterator<String> it = fila.iterator(); livres > 0 && it.hasNext(); livres--) {
            String carteira = it.next();
            it.remove();
            // The room keeps the symptoms told for that card, or ""; the sintomasFila entry itself
            // stays.
            salas.put("sala-" + (++salasAbertas), o("carteira", carteira, "sintomas", sintomasFila.getOrDefault(carteira, "")));
        }
    }

    /** The open room of someone of the family. */
    private String sala(JsonObject m) {
        // Rooms are searched in opening order, and appointment rooms count too.
        for (Map.Entry<String, JsonObject> e : salas.entrySet()) if (beneficiario(m, str(e.getValue(), "carteira")) != null) return e.getKey();
        return null;
    }

    /** An appointment's room opens once the patient has checked in; before that, the wait is the time to its start. */
    private JsonObject salaConsulta(JsonObject m, long id) {
        JsonObject c = consulta(m, id);
        if (c == null) return res(0, "Consulta não encontrada.", null);
        String st = str(c, "status");
        // Each poll after check-in stores the room again under the same name sala-consulta-id,
        // replacing it. The status stays CHECKIN until finalizar.
        if (st.equals("CHECKIN")) {
            String sala = "sala-consulta-" + id;
            salas.put(sala, o("carteira", str(c, "carteira"), "profissionalId", num(c, "profissionalId"), "consultaId", id));
            return ok(o("carteira", str(c, "carteira"), "chamada", sala));
        }
        // Before check-in the wait is the minutes to the start, never below 1, even after the
        // start has passed.
        if (st.equals("AGENDADA") || st.equals("CONFIRMADA"))
            return ok(o("carteira", str(c, "carteira"), "tempoEstimado", Math.max(1, minutosAte(c)) + " minutos"));
        return res(0, "Esta consulta não está mais disponível.", null);
    }

    /** Ends the family's calls; an appointment's call leaves it done. */
    private JsonObject finalizar(JsonObject m) {
        // Every room of the family closes, not only one; removing through the values iterator
        // removes the map entry.
        for (Iterator<JsonObject> it = salas.values().iterator(); it.hasNext(); ) {
            JsonObject s = it.next();
            if (beneficiario(m, str(s, "carteira")) == null) continue;
            JsonObject c = consulta(m, num(s, "consultaId"));
            // Immediate rooms carry no consultaId, which reads as 0, so in practice only an
            // appointment room finds a consultation to mark FINALIZADA.
            if (c != null) c.addProperty("status", "FINALIZADA");
            it.remove();
        }
        // The answer is Result 1 also when no room was open.
        return res(1, "Atendimento encerrado.", null);
    }

    private JsonObject sintomas() {
        JsonArray r = new JsonArray();
        // Each symptom string serves as both id and name.
        for (JsonElement e : tele.getAsJsonArray("sintomas")) r.add(o("id", e.getAsString(), "nome", e.getAsString()));
        return ok(r);
    }

    private JsonObject informaSintomas(JsonObject m, Map<String, String> q) {
        JsonObject b = beneficiario(m, q.get("carteira"));
        if (b == null) return res(0, NAO_ENCONTRADA, null);
        if (q.getOrDefault("sintomas", "").isBlank()) return res(0, "Informe ao menos um sintoma.", null);
        // Stored under the card as written in data, and replaced by a later call; only chamaFila
        // reads it, when it calls that card.
        sintomasFila.put(str(b, "carteira"), q.get("sintomas"));
        return res(1, "", null);
    }

    // ---- telemedicine: appointments ----

    /** The appointments of the card given, or of the whole family; cancelled ones are left out. */
    private JsonObject compromissos(JsonObject m, String carteira) {
        JsonObject b = beneficiario(m, carteira);
        // A card with no digits means the whole family; digits that name no family card are
        // refused.
        if (!digitos(carteira).isEmpty() && b == null) return res(0, NAO_ENCONTRADA, null);
        JsonArray r = new JsonArray();
        for (JsonObject c : consultas(m))
            if (!str(c, "status").equals("CANCELADA") && (b == null || beneficiario(m, str(c, "carteira")) == b)) r.add(o("appointment", appointment(m, c)));
        // An empty list still has Result 1, with a message.
        return res(1, r.size() == 0 ? "Nenhuma consulta de telemedicina." : "", r);
    }

    /** One appointment as the app reads it: the buttons follow from its status and from the time to its start. */
    private JsonObject appointment(JsonObject m, JsonObject c) {
        JsonObject p = profissional(num(c, "profissionalId")), b = beneficiario(m, str(c, "carteira"));
        String st = str(c, "status");
        // aberta covers the statuses still to happen; antes is aberta before check-in.
        boolean aberta = st.equals("AGENDADA") || st.equals("CONFIRMADA") || st.equals("CHECKIN"), antes = aberta && !st.equals("CHECKIN");
        long minutos = minutosAte(c);
        // Example with checkinMinutosAntes 30: an AGENDADA appointment starting in 20 minutes
        // shows cancel, reschedule, confirm and check-in, with check-in enabled. Five minutes past
        // its start, cancel, reschedule and confirm are hidden while check-in stays shown and
        // enabled. Twenty-five hours ahead, check-in is hidden.
        JsonObject a = o("id", num(c, "id"), "patientId", num(b, "pessoaId"), "patientName", str(b, "nome"), "doctorId", num(p, "id"),
                "doctorName", str(p, "nome"), "doctorSpecialtyId", str(p, "especialidadeId"), "doctorSpecialty", str(p, "especialidade"),
                "doctorCRM", str(p, "crm"), "appointmentDate", str(c, "inicio"), "appointmentStatus", st, "status", STATUS_CONSULTA.get(st),
                "clinicaId", str(c, "clinicaId"), "exibirCancelar", antes && minutos > 0, "exibirReagendar", antes && minutos > 0,
                "exibirConfirmar", st.equals("AGENDADA") && minutos > 0, "exibirCheckIn", antes && minutos <= 24 * 60,
                "enableCheckIn", antes && minutos <= num(tele, "checkinMinutosAntes"), "exibirAcessar", st.equals("CHECKIN"),
                "enableAcessar", st.equals("CHECKIN"), "exibirStatusMedico", aberta, "exibirAnexar", aberta);
        // No state tracks the NPS answer, so every read of a finished appointment reports it as
        // pending.
        if (st.equals("FINALIZADA")) {
            a.add("prescriptions", c.has("prescricoes") ? c.get("prescricoes") : arr());
            a.addProperty("NPSPendente", "S");
            a.add("NPS", o("atendimentoId", num(c, "id"), "status", "PENDENTE"));
        }
        return a;
    }

    /** In a call, on duty (a working day, between the first time and the end of the last) or away. */
    private JsonObject statusMedico(long doctorId) {
        JsonObject p = profissional(doctorId);
        if (p == null) return res(0, "Profissional não encontrado.", null);
        // Only appointment rooms carry profissionalId, so immediate-care calls never make a doctor
        // busy here.
        for (JsonObject s : salas.values()) if (num(s, "profissionalId") == doctorId) return ok("Em atendimento");
        LocalDateTime agora = LocalDateTime.now();
        JsonArray horas = p.getAsJsonArray("horas");
        // The window runs from the first entry of horas to the last entry plus minutosConsulta.
        // With 08:00 … 11:30 and 30 minutes, 08:00 counts and 12:00 no longer does.
        LocalTime de = LocalTime.parse(horas.get(0).getAsString()), ate = LocalTime.parse(horas.get(horas.size() - 1).getAsString()).plusMinutes(num(tele, "minutosConsulta"));
        boolean hoje = false;
        // dias holds ISO day numbers, Monday 1 to Sunday 7, as DayOfWeek.getValue gives them.
        for (JsonElement e : p.getAsJsonArray("dias")) hoje |= e.getAsInt() == agora.getDayOfWeek().getValue();
        return ok(hoje && !agora.toLocalTime().isBefore(de) && agora.toLocalTime().isBefore(ate) ? "Disponível" : "Indisponível");
    }

    private JsonObject cancelar(JsonObject m, JsonObject in) {
        JsonObject c = consulta(m, num(in, "id"));
        if (c == null) return res(0, "Consulta não encontrada.", null);
        // Reads as: neither AGENDADA nor CONFIRMADA, or already started. Only a pending
        // appointment still ahead can be cancelled.
        if (!str(c, "status").equals("AGENDADA") && !str(c, "status").equals("CONFIRMADA") || minutosAte(c) <= 0)
            return res(0, "Esta consulta não pode mais ser cancelada.", null);
        // A cancelled appointment frees its time in horariosLivres and drops out of compromissos.
        c.addProperty("status", "CANCELADA");
        return res(1, "Consulta cancelada.", null);
    }

    private JsonObject reenviarPrescricao(JsonObject m, long id) {
        JsonObject c = consulta(m, id);
        if (c == null) return res(0, "Consulta não encontrada.", null);
        if (!c.has("prescricoes") || c.getAsJsonArray("prescricoes").size() == 0) return res(0, "Esta consulta não tem prescrições.", null);
        // Nothing is sent; the answer only names the holder's email.
        return res(1, "Prescrições reenviadas para " + str(m, "email") + ".", null);
    }

    private JsonObject confirmar(JsonObject m, JsonObject in) {
        JsonObject c = consulta(m, num(in, "id"));
        if (c == null) return res(0, "Consulta não encontrada.", null);
        // Only AGENDADA with its start still ahead qualifies; a CONFIRMADA appointment cannot be
        // confirmed again.
        if (!str(c, "status").equals("AGENDADA") || minutosAte(c) <= 0) return res(0, "Esta consulta não pode ser confirmada.", null);
        c.addProperty("status", "CONFIRMADA");
        return res(1, "Presença confirmada para " + str(c, "inicio") + ".", null);
    }

    /** Check-in from checkinMinutosAntes before the start: code 1 in time, code 2 past the tolerance (the appointment is lost). */
    private JsonObject checkin(JsonObject m, JsonObject in) {
        JsonObject c = consulta(m, num(in, "id"));
        if (c == null) return res(0, "Consulta não encontrada.", null);
        if (!str(c, "status").equals("AGENDADA") && !str(c, "status").equals("CONFIRMADA")) return res(0, "Check-in indisponível para esta consulta.", null);
        long minutos = minutosAte(c);
        // Example with checkinMinutosAntes 30 and toleranciaMinutos 10: 45 minutes ahead is
        // refused, 20 ahead gives CHECKIN, and 12 minutes late gives PERDIDA. After that, the
        // status check refuses any further try.
        if (minutos > num(tele, "checkinMinutosAntes"))
            return res(0, "O check-in abre " + num(tele, "checkinMinutosAntes") + " minutos antes da consulta.", null);
        if (-minutos > num(tele, "toleranciaMinutos")) {
            c.addProperty("status", "PERDIDA");
            // A late check-in still answers Result 1; code 2 in Data is what tells the lost
            // appointment apart.
            return res(1, "Check-in fora do horário.", o("code", 2));
        }
        c.addProperty("status", "CHECKIN");
        return res(1, "Check-in feito.", o("code", 1));
    }

    private JsonObject anexo(JsonObject m, JsonObject in) {
        JsonObject c = consulta(m, num(in, "idAtendimento"));
        if (c == null || !List.of("AGENDADA", "CONFIRMADA", "CHECKIN").contains(str(c, "status"))) return res(0, "Consulta não encontrada ou encerrada.", null);
        if (str(in, "nomeArquivo").isEmpty() || str(in, "arquivoBase64").isEmpty()) return res(0, "Arquivo vazio.", null);
        if (!c.has("anexos")) c.add("anexos", new JsonArray());
        // Only the name and the decoded size are kept. Text that is not valid Base64 throws and
        // answers 500.
        c.getAsJsonArray("anexos").add(o("nome", str(in, "nomeArquivo"), "bytes", Base64.getDecoder().decode(str(in, "arquivoBase64")).length));
        return res(1, "Arquivo " + str(in, "nomeArquivo") + " recebido.", null);
    }

    // ---- telemedicine: booking ----

    /** The professions that have a professional. */
    private JsonObject profissoes() {
        JsonArray r = new JsonArray();
        // Calling profissionais with empty specialty and name tests the profession alone.
        for (JsonElement e : tele.getAsJsonArray("profissoes"))
            if (!profissionais(str(e.getAsJsonObject(), "id"), "", "").isEmpty()) r.add(e);
        return ok(r);
    }

    /** The doctors' specialties. */
    private JsonObject especialidades() {
        Map<String, String> r = new LinkedHashMap<>();
        // Specialties are deduplicated by id in first-seen order; for a repeated id, the last name
        // read wins.
        for (JsonObject p : profissionais("DOCTOR", "", "")) r.put(str(p, "especialidadeId"), str(p, "especialidade"));
        JsonArray a = new JsonArray();
        r.forEach((id, nome) -> a.add(o("id", id, "nome", nome)));
        return ok(a);
    }

    private JsonObject prestadores(Map<String, String> q) {
        JsonArray r = new JsonArray();
        for (JsonObject p : profissionais(q.getOrDefault("profissao", ""), q.getOrDefault("especialidade", ""), q.getOrDefault("nome", "")))
            r.add(o("id", num(p, "id"), "nome", str(p, "nome"), "especialidade", str(p, "especialidade"), "crm", str(p, "crm")));
        // No match still answers Result 1, with a message.
        return res(1, r.size() == 0 ? "Nenhum profissional encontrado." : "", r);
    }

    /** The next diasAgenda days on which the professional has a free time. */
    private JsonObject datas(long id) {
        JsonObject p = profissional(id);
        if (p == null) return res(0, "Profissional não encontrado.", null);
        JsonArray r = new JsonArray();
        // Covers today through diasAgenda − 1 days ahead. Today lists only times still to come,
        // and a day with no free time is left out.
        for (int i = 0; i < num(tele, "diasAgenda"); i++) {
            LocalDate d = LocalDate.now().plusDays(i);
            // id is the date as dd/MM/yyyy, the form horarios takes back; nome adds the short
            // weekday in Portuguese.
            if (!horariosLivres(p, d).isEmpty()) r.add(o("id", d.format(DIA), "nome", d.getDayOfWeek().getDisplayName(TextStyle.SHORT, PT_BR) + ", " + d.format(DIA)));
        }
        return res(1, r.size() == 0 ? "Sem datas disponíveis." : "", r);
    }

    /** The free times of a day; a time's id is yyyyMMddHHmm followed by the professional's three digits. */
    private JsonObject horarios(long id, String dia) {
        JsonObject p = profissional(id);
        if (p == null) return res(0, "Profissional não encontrado.", null);
        JsonArray r = new JsonArray();
        for (LocalDateTime h : horariosLivres(p, dia(dia)))
            r.add(o("id", Long.parseLong(h.format(DateTimeFormatter.ofPattern("yyyyMMddHHmm"))) * 1000 + id, "horario",
                    h.format(DateTimeFormatter.ofPattern("HH:mm")), "appointmentDate", h.format(DIA_HORA)));
        return res(1, r.size() == 0 ? "Sem horários disponíveis nesta data." : "", r);
    }

    /** Books the time the id names, when still free, for the card given (the holder's by default). */
    private JsonObject agendar(JsonObject m, Map<String, String> q, JsonObject in) {
        // A card with no digits books for the holder.
        JsonObject b = digitos(q.get("carteira")).isEmpty() ? m : beneficiario(m, q.get("carteira"));
        if (b == null) return res(0, NAO_ENCONTRADA, null);
        long id = num(in, "id");
        JsonObject p = profissional(id % 1000);
        // An id below 1000 holds no time and is refused. A number whose digits form no valid time
        // throws and answers 500.
        LocalDateTime h = id < 1000 ? null : LocalDateTime.parse(String.valueOf(id / 1000), DateTimeFormatter.ofPattern("yyyyMMddHHmm"));
        // The time is checked free again here, so of two bookings of one slot only the first
        // succeeds.
        if (p == null || h == null || !horariosLivres(p, h.toLocalDate()).contains(h)) return res(0, "Este horário não está mais disponível.", null);
        long nova = 0;
        // The new id is one more than the highest so far.
        for (JsonElement e : tele.getAsJsonArray("consultas")) nova = Math.max(nova, num(e.getAsJsonObject(), "id"));
        tele.getAsJsonArray("consultas").add(o("id", nova + 1, "carteira", str(b, "carteira"), "profissionalId", num(p, "id"),
                "inicio", h.format(DIA_HORA), "status", "AGENDADA", "clinicaId", q.getOrDefault("clinicaId", "")));
        return res(1, "Consulta de " + str(b, "nome") + " com " + str(p, "nome") + " agendada para " + h.format(DIA_HORA) + ".", null);
    }

    private List<JsonObject> consultas(JsonObject m) {
        List<JsonObject> r = new ArrayList<>();
        // Collects the appointments of any family card, in fixture order followed by later
        // bookings.
        for (JsonElement e : tele.getAsJsonArray("consultas")) if (beneficiario(m, str(e.getAsJsonObject(), "carteira")) != null) r.add(e.getAsJsonObject());
        return r;
    }

    private JsonObject consulta(JsonObject m, long id) {
        // The search is limited to the family, so another family's id reads as not found.
        for (JsonObject c : consultas(m)) if (num(c, "id") == id) return c;
        return null;
    }

    /**
     * Positive while the start is ahead, negative once past. toMinutes truncates, so 59 seconds
     * ahead gives 0.
     */
    private static long minutosAte(JsonObject c) { return Duration.between(LocalDateTime.now(), LocalDateTime.parse(str(c, "inicio"), DIA_HORA)).toMinutes(); }

    private JsonObject profissional(long id) {
        for (JsonElement e : tele.getAsJsonArray("profissionais")) if (num(e.getAsJsonObject(), "id") == id) return e.getAsJsonObject();
        return null;
    }

    /** The professionals of a profession, a specialty and a part of the name, each when given. */
    private List<JsonObject> profissionais(String profissao, String especialidade, String nome) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonElement e : tele.getAsJsonArray("profissionais")) {
            JsonObject p = e.getAsJsonObject();
            // An empty nome matches every name, since contains("") is true.
            if ((profissao.isEmpty() || str(p, "profissao").equals(profissao)) && (especialidade.isEmpty() || str(p, "especialidadeId").equals(especialidade))
                    && str(p, "nome").toLowerCase(PT_BR).contains(nome.toLowerCase(PT_BR))) r.add(p);
        }
        return r;
    }

    /** The professional's times of a day that are ahead and not taken. */
    private List<LocalDateTime> horariosLivres(JsonObject p, LocalDate d) {
        List<LocalDateTime> r = new ArrayList<>();
        boolean atende = false;
        for (JsonElement e : p.getAsJsonArray("dias")) atende |= e.getAsInt() == d.getDayOfWeek().getValue();
        for (JsonElement e : p.getAsJsonArray("horas")) {
            LocalDateTime h = d.atTime(LocalTime.parse(e.getAsString()));
            // A time on a day not worked, or not strictly after now, is never free.
            boolean livre = atende && h.isAfter(LocalDateTime.now());
            // A time is taken by any non-cancelled appointment of this professional whose inicio
            // is the same text.
            for (JsonElement c : tele.getAsJsonArray("consultas"))
                livre &= !(num(c.getAsJsonObject(), "profissionalId") == num(p, "id") && str(c.getAsJsonObject(), "inicio").equals(h.format(DIA_HORA))
                        && !str(c.getAsJsonObject(), "status").equals("CANCELADA"));
            if (livre) r.add(h);
        }
        return r;
    }

    private JsonObject dependentes(JsonObject m, boolean prontoAtendimento) {
        // Refused only when the holder's plan says NÃO for teleatendimento; an absent field allows
        // it.
        if (str(plano(m), "teleatendimento").equals("NÃO")) return res(0, "O seu plano não inclui telemedicina.", null);
        JsonArray r = new JsonArray();
        for (JsonObject b : familia(m)) {
            // id_responsavel is empty for the holder and holds the holder's pessoaId for
            // dependents.
            JsonObject d = o("carteira", str(b, "carteira"), "nome", str(b, "nome"), "id_responsavel", b == m ? "" : str(m, "pessoaId"));
            // The warning about a minor is added only for immediate care.
            if (prontoAtendimento && menor(b)) d.add("modal", o("titulo", "Atendimento de menor", "descricao", str(b, "nome")
                    + " é menor de idade: um responsável deve acompanhar a consulta.", "botaoNao", o("descricao", "Cancelar"), "botaoSim", o("descricao", "Estou ciente")));
            r.add(d);
        }
        return ok(r);
    }

    // ---- authorizations, doctor guide ----

    private JsonObject autorizacoes(JsonObject m, Map<String, String> q) {
        JsonObject b = beneficiario(m, q.get("carteira"));
        if (b == null) return res(0, NAO_ENCONTRADA, null);
        // Both ends of the date range are inclusive, and each is optional.
        String ini = q.getOrDefault("inicio", ""), fim = q.getOrDefault("fim", "");
        JsonArray r = new JsonArray();
        for (JsonElement e : m.getAsJsonArray("autorizacoes")) {
            LocalDate dt = dia(str(e.getAsJsonObject(), "dtSolicitacao"));
            // Filters the holder's list by card, so a dependent's authorizations live in the
            // holder's list too. The stored objects themselves go out.
            if (beneficiario(m, str(e.getAsJsonObject(), "carteira")) == b && (ini.isEmpty() || !dt.isBefore(dia(ini))) && (fim.isEmpty() || !dt.isAfter(dia(fim))))
                r.add(e);
        }
        return ok(r);
    }

    private JsonObject prorrogar(JsonObject m, String senha) {
        for (JsonElement e : m.getAsJsonArray("autorizacoes")) {
            JsonObject a = e.getAsJsonObject();
            // The first authorization with that senha decides.
            if (!str(a, "senha").equals(senha)) continue;
            if (num(a, "exibirBotaoProrrogarSenha") != 1) return res(0, "Esta senha não pode ser prorrogada.", null);
            LocalDate ate = dia(str(a, "dtValidadeSenha"));
            // The new validity is 30 days from the later of the current validity and today; a
            // validity already past restarts from today.
            String nova = (ate.isAfter(LocalDate.now()) ? ate : LocalDate.now()).plusDays(30).format(DIA);
            a.addProperty("dtValidadeSenha", nova);
            // Clearing the flag allows only one extension.
            a.addProperty("exibirBotaoProrrogarSenha", 0);
            a.getAsJsonArray("historico").add(o("dtEvento", LocalDate.now().format(DIA), "detalhe", "Senha prorrogada até " + nova, "status", str(a, "status"), "cor", str(a, "cor")));
            // Data is the new date as text.
            return res(1, "Validade da senha prorrogada até " + nova + ".", nova);
        }
        return res(0, "Autorização não encontrada.", null);
    }

    private JsonObject solicitacao(JsonObject m, JsonObject in) {
        if (beneficiario(m, str(in, "carteira")) == null) return res(0, NAO_ENCONTRADA, null);
        // The app asks for contact data, state, city and an attachment; doctor and specialty are optional.
        if (str(in, "email").isEmpty() || str(in, "telefone").isEmpty() || str(in, "cidade").isEmpty() || str(in, "fileStr64").isEmpty())
            return res(0, "Informe o contato, a cidade e ao menos um anexo.", null);
        // The protocol is today as yyyyMMdd, a dash, and this run's counter in four digits. The
        // seventh request gives -0007 and autorizacaoId 6007.
        String hoje = LocalDate.now().format(DIA), protocolo = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + String.format("-%04d", ++protocolos);
        // The request is stored in the holder's list under the given card and starts EM ANÁLISE,
        // which alerta then reports. Its history counts the characters of fileStr64.
        m.getAsJsonArray("autorizacoes").add(o("carteira", str(in, "carteira"), "medico", str(in, "medico"), "especialidade", str(in, "especialidade"),
                "autorizacaoId", 6000 + protocolos, "protocolo", protocolo, "dtSolicitacao", hoje, "tipo", "SOLICITAÇÃO", "status", "EM ANÁLISE",
                "cor", "#F9A825", "aprovada", false, "senha", "", "guia", "", "exibirBotaoProrrogarSenha", 0, "procedimentos", arr(), "autorizacoes", arr(),
                "historico", arr(o("dtEvento", hoje, "detalhe", "Recebida pelo aplicativo com " + str(in, "fileStr64").length() + " bytes de anexos",
                        "status", "EM ANÁLISE", "cor", "#F9A825"))));
        return res(1, "Solicitação enviada. Protocolo " + protocolo + ".", o("protocolo", protocolo));
    }

    private JsonObject alerta(JsonObject m, String carteira) {
        JsonObject b = beneficiario(m, carteira);
        if (b == null) return res(0, NAO_ENCONTRADA, null);
        for (JsonElement e : m.getAsJsonArray("autorizacoes")) {
            JsonObject a = e.getAsJsonObject();
            // Only the first request still EM ANÁLISE for that card is reported; without one, Data
            // is null.
            if (beneficiario(m, str(a, "carteira")) == b && str(a, "status").equals("EM ANÁLISE"))
                return ok(o("title", "Solicitação em análise", "messageLine1", "O protocolo " + str(a, "protocolo") + " de " + str(b, "nome")
                        + " ainda está em análise.", "messageLine2", "Deseja fazer uma nova solicitação mesmo assim?",
                        "primaryButton", "Acompanhar", "secondaryButton", "Nova solicitação"));
        }
        return ok(null);
    }

    /** Items of one list of the doctor guide (tipo 1..7), those of the parent id given (or of every parent); a member's planos are his own. */
    private JsonObject guia(JsonObject m, int tipo, String pai) {
        JsonArray r = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("guia")) {
            JsonObject g = e.getAsJsonObject();
            // Items without a parent pass the parent test, and so does any item when pai is empty.
            // Tipo 4 items are cut to the member's own plan, while anonymous callers get them all.
            if (num(g, "t") == tipo && (!g.has("p") || pai.isEmpty() || str(g, "p").equals(pai)) && (tipo != 4 || m == null || str(g, "id").equals(str(m, "plano"))))
                r.add(o("id", str(g, "id"), "nome", str(g, "nome")));
        }
        return ok(r);
    }

    // ---- provider search, booking ----

    /** The name of a doctor-guide item (tipo, id), or the id when unknown. */
    private String nomeGuia(int tipo, String id) {
        for (JsonElement e : data.getAsJsonArray("guia"))
            if (num(e.getAsJsonObject(), "t") == tipo && str(e.getAsJsonObject(), "id").equals(id)) return str(e.getAsJsonObject(), "nome");
        // An unknown id is shown as the id itself.
        return id;
    }

    private String nomesGuia(int tipo, JsonArray ids) {
        StringBuilder r = new StringBuilder();
        // Names are joined with ", " in the list's order.
        for (JsonElement id : ids) r.append(r.length() > 0 ? ", " : "").append(nomeGuia(tipo, id.getAsString()));
        return r.toString();
    }

    private static boolean tem(JsonObject p, String lista, String id) {
        // Requires an exact match of a string element; numbers in the list never equal the string
        // id.
        return p.has(lista) && p.getAsJsonArray(lista).contains(new JsonPrimitive(id));
    }

    private static String semAcento(String s) {
        // NFD splits each accented letter into its base letter and a combining mark, which \p{M}
        // removes: "São" becomes "sao".
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase();
    }

    private boolean favorito(JsonObject m, String codigo) {
        // Favorites are stored as pessoaId/codigo text; an anonymous caller has none.
        return m != null && state.getAsJsonArray("favoritos").contains(new JsonPrimitive(num(m, "pessoaId") + "/" + codigo));
    }

    /** Does the provider pass one filter of the request? Unknown keys filter nothing. */
    private boolean atende(JsonObject p, String chave, String valor) {
        switch (chave) {
            // The search text may match any part of the name, ignoring accents, case and
            // surrounding spaces.
            case "SEARCH": return semAcento(str(p, "nome")).contains(semAcento(valor.trim()));
            case "ESTADO": return str(p, "estado").equals(valor);
            case "CIDADE": return str(p, "cidade").equals(valor);
            case "BAIRRO": return str(p, "bairro").equals(valor);
            case "PLANO": return tem(p, "planos", valor);
            case "REDE": return tem(p, "redes", valor);
            case "ESPECIALIDADE": return tem(p, "especialidades", valor);
            case "TIPO_RECURSO": return tem(p, "recursos", valor);
            // "S" selects providers with urgency, and any other value those without. A provider
            // without the field fails either way.
            case "URGENCIA_EMERGENCIA": return p.has("urgencia") && p.get("urgencia").getAsBoolean() == "S".equals(valor);
            default: return true;
        }
    }

    /** The providers that pass every filter, nearest first (with geo) or best score first, 20 a page. */
    private JsonObject consulta(JsonObject m, JsonObject in) {
        List<JsonObject> achados = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("prestadores")) {
            JsonObject p = e.getAsJsonObject();
            boolean passa = true;
            // Every filter must pass; a request with no filters keeps all providers.
            if (in.has("filters")) for (JsonElement f : in.getAsJsonArray("filters"))
                passa &= atende(p, str(f.getAsJsonObject(), "key"), str(f.getAsJsonObject(), "value"));
            if (passa) achados.add(p);
        }
        JsonObject geo = in.has("geo") && in.get("geo").isJsonObject() ? in.getAsJsonObject("geo") : null;
        // Distance order needs both a geo object and DISTANCIA_ASC. It sorts by squared
        // differences of latitude and longitude, which orders like flat distance without a square
        // root.
        if (geo != null && str(in, "ordenacao").equals("DISTANCIA_ASC")) {
            double lat = Double.parseDouble(str(geo, "latitude")), lng = Double.parseDouble(str(geo, "longitude"));
            achados.sort(Comparator.comparingDouble(p -> Math.pow(p.get("lat").getAsDouble() - lat, 2) + Math.pow(p.get("lng").getAsDouble() - lng, 2)));
        } else {
            // Otherwise the highest score comes first.
            achados.sort((a, b) -> Double.compare(b.get("score").getAsDouble(), a.get("score").getAsDouble()));
        }
        // page counts from 0, with 20 a page: page 2 gives items 40 to 59. A page past the end is
        // empty, while total still counts every match.
        int pagina = (int) num(in, "page");
        JsonArray r = new JsonArray();
        for (int i = pagina * 20; i < Math.min(achados.size(), pagina * 20 + 20); i++) {
            JsonObject p = achados.get(i);
            JsonArray quals = new JsonArray();
            for (JsonElement q : p.getAsJsonArray("qualificacoes")) quals.add(o("tipo", q.getAsString()));
            // Specialty and resource ids are named from guia lists 6 and 7, bairro and cidade from
            // lists 3 and 2.
            r.add(o("prestador", o("codigoPrestador", str(p, "codigo"), "nomePrestador", str(p, "nome"),
                    "especialidadesFormatadas", nomesGuia(6, p.getAsJsonArray("especialidades")), "areaAtuacaoFormatada", str(p, "areaAtuacao"),
                    "gruposServicoFormatados", nomesGuia(7, p.getAsJsonArray("recursos")), "observacao", str(p, "observacao"),
                    "favorito", favorito(m, str(p, "codigo")) ? "S" : "N", "flags", o("iconeUrgenciaEmergencia", p.get("urgencia").getAsBoolean() ? "S" : "N"),
                    "qualificacoes", quals, "enderecos", arr(o("bairro", nomeGuia(3, str(p, "bairro")),
                            "cidade", o("nmCidade", nomeGuia(2, str(p, "cidade")), "sgUF", str(p, "estado")),
                            "fonesWhatsApp", arr(o("numero", str(p, "whatsapp"))))))));
        }
        return ok(o("page", o("page", pagina, "total", achados.size()), "prestadores", r));
    }

    private JsonObject favoritar(JsonObject m, String codigo, String favorito) {
        if (prestador(codigo) == null) return res(0, "Prestador não encontrado.", null);
        JsonArray favoritos = state.getAsJsonArray("favoritos");
        // Removing first means a repeated "S" leaves one entry; JsonArray.remove drops the first
        // equal element.
        favoritos.remove(new JsonPrimitive(num(m, "pessoaId") + "/" + codigo));
        if ("S".equals(favorito)) favoritos.add(num(m, "pessoaId") + "/" + codigo);
        return res(1, "S".equals(favorito) ? "Prestador incluído nos favoritos." : "Prestador retirado dos favoritos.", null);
    }

    private JsonObject prestador(String codigo) {
        for (JsonElement e : data.getAsJsonArray("prestadores")) if (str(e.getAsJsonObject(), "codigo").equals(codigo)) return e.getAsJsonObject();
        return null;
    }

    /** Providers with an agenda for the place, specialty and service given (empty = any); in telemedicine, the professionals of the specialty. */
    private JsonObject agendaPrestadores(JsonObject m, Map<String, String> q) {
        if (beneficiario(m, q.get("carteira")) == null) return res(0, NAO_ENCONTRADA, null);
        String local = q.getOrDefault("local", ""), especialidade = q.getOrDefault("especialidade", ""), servico = q.getOrDefault("servico", "");
        JsonArray r = new JsonArray();
        // Telemedicine lists the professionals of the specialty, with their id as text and their
        // specialty in the address slot.
        if ("true".equals(q.get("telemedicina"))) {
            for (JsonObject p : profissionais("", especialidade, ""))
                r.add(o("prestadorId", String.valueOf(num(p, "id")), "nome", str(p, "nome"), "endereco", str(p, "especialidade")));
            return ok(r);
        }
        for (JsonElement e : data.getAsJsonArray("prestadores")) {
            JsonObject p = e.getAsJsonObject();
            // Only providers with an agenda qualify. Place, specialty and service each filter only
            // when given, matched as the CIDADE, ESPECIALIDADE and TIPO_RECURSO search filters.
            if (p.has("agenda") && (local.isEmpty() || atende(p, "CIDADE", local)) && (especialidade.isEmpty() || atende(p, "ESPECIALIDADE", especialidade))
                    && (servico.isEmpty() || atende(p, "TIPO_RECURSO", servico)))
                r.add(o("prestadorId", str(p, "codigo"), "nome", str(p, "nome"),
                        "endereco", nomeGuia(3, str(p, "bairro")) + " - " + nomeGuia(2, str(p, "cidade")) + " / " + str(p, "estado")));
        }
        return ok(r);
    }

    /**
     * Compares zero-padded HH:mm text: 09:30 is MANHA and 12:00 is already TARDE. This needs
     * two-digit hours, since 9:30 would compare after 12:00.
     */
    private static String turno(String hora) { return hora.compareTo("12:00") < 0 ? "MANHA" : "TARDE"; }

    /** The provider's free times on the next weekdays from tomorrow: its agenda hours less the booked ones. */
    private JsonArray livres(JsonObject p) {
        JsonArray r = new JsonArray();
        LocalDate d = LocalDate.now().plusDays(1);
        // Counts diasAgenda weekdays from tomorrow, skipping Saturdays and Sundays without
        // counting them. With 5, run on a Thursday, Friday and Monday to Thursday are offered. A
        // day whose times are all booked still uses up one of the count.
        for (int dias = 0; dias < num(data, "diasAgenda"); d = d.plusDays(1)) {
            if (d.getDayOfWeek().getValue() > 5) continue;
            dias++;
            JsonArray horas = new JsonArray();
            for (JsonElement h : p.getAsJsonArray("agenda")) {
                // agendaId is codigo|dd/MM/yyyy|HH:mm, which reservar splits back into its three
                // parts.
                String id = str(p, "codigo") + "|" + d.format(DIA) + "|" + h.getAsString();
                if (reserva(id) == null) horas.add(o("agendaId", id, "hora", h.getAsString(), "turno", turno(h.getAsString()), "tipoHorario", "PRESENCIAL"));
            }
            if (horas.size() > 0) r.add(o("data", d.format(DIA), "horarios", horas));
        }
        return r;
    }

    private JsonObject reserva(String agendaId) {
        // A time counts as booked whoever booked it.
        for (JsonElement e : state.getAsJsonArray("reservas")) if (str(e.getAsJsonObject(), "agendaId").equals(agendaId)) return e.getAsJsonObject();
        return null;
    }

    /** Free times by date; in telemedicine, the professional's dates and times of the telemedicine agenda. */
    private JsonObject agendaHorarios(JsonObject m, Map<String, String> q) {
        if (beneficiario(m, q.get("carteira")) == null) return res(0, NAO_ENCONTRADA, null);
        if ("true".equals(q.get("telemedicina"))) {
            // The leading 0 keeps parseLong from failing on a missing or digitless prestadorId.
            // Such a value reads as professional 0, which is not found.
            long id = Long.parseLong("0" + digitos(q.get("prestadorId")));
            JsonObject datas = datas(id);
            // An error from datas goes back unchanged.
            if (num(datas, "Result") != 1) return datas;
            JsonArray r = new JsonArray();
            for (JsonElement d : datas.getAsJsonArray("Data")) {
                JsonArray horas = new JsonArray();
                for (JsonElement h : horarios(id, str(d.getAsJsonObject(), "id")).getAsJsonArray("Data")) {
                    String hora = str(h.getAsJsonObject(), "horario");
                    // agendaId here is the numeric time id from horarios, as text, which reservar
                    // hands on to agendar.
                    horas.add(o("agendaId", String.valueOf(num(h.getAsJsonObject(), "id")), "hora", hora, "turno", turno(hora), "tipoHorario", "TELEMEDICINA"));
                }
                r.add(o("data", str(d.getAsJsonObject(), "id"), "horarios", horas));
            }
            return ok(r);
        }
        JsonObject p = prestador(q.getOrDefault("prestadorId", ""));
        // An unknown provider, or one without an agenda, is refused.
        if (p == null || !p.has("agenda")) return res(0, "Prestador sem agenda.", null);
        return ok(livres(p));
    }

    /**
     * Books one free time for a card of the session's family; the time is then no longer offered. A telemedicine time
     * becomes an appointment of the telemedicine agenda.
     */
    private JsonObject reservar(JsonObject m, Map<String, String> q, JsonObject in) {
        JsonObject b = beneficiario(m, str(in, "carteira"));
        if (b == null) return res(0, NAO_ENCONTRADA, null);
        if ("true".equals(q.get("telemedicina")))
            return agendar(m, Map.of("carteira", str(b, "carteira"), "clinicaId", str(data.getAsJsonObject("operadora"), "clinicaId")),
                    o("id", Long.parseLong("0" + digitos(str(in, "agendaId")))));
        String[] id = str(in, "agendaId").split("\\|");
        JsonObject p = id.length == 3 ? prestador(id[0]) : null;
        // agendaId must split into three parts, and its date must equal the body's data.
        if (p == null || !id[1].equals(str(in, "data"))) return res(0, "Horário inválido.", null);
        // Presential booking is refused for minors.
        if (menor(b)) return res(0, "Agendamento disponível para maiores de 18 anos.", null);
        boolean livre = false;
        // A time counts as free only if livres offers it now, so a time already in reservas is
        // refused.
        for (JsonElement d : livres(p))
            for (JsonElement h : d.getAsJsonObject().getAsJsonArray("horarios")) livre |= str(h.getAsJsonObject(), "agendaId").equals(str(in, "agendaId"));
        if (!livre) return res(0, "Este horário não está mais disponível. Escolha outro.", null);
        JsonObject r = in.deepCopy();
        // The stored copy gets the card owner's pessoaId, the provider's name and the time.
        r.addProperty("pessoaId", num(b, "pessoaId"));
        r.addProperty("prestador", str(p, "nome"));
        r.addProperty("hora", id[2]);
        state.getAsJsonArray("reservas").add(r);
        return res(1, "Consulta agendada com " + str(p, "nome") + " em " + id[1] + " às " + id[2] + ".", o("agendaId", str(in, "agendaId")));
    }

    // ---- helpers ----

    private List<JsonObject> familia(JsonObject m) {
        List<JsonObject> r = new ArrayList<>();
        // The holder comes first, then the dependents, as the very objects of data.
        r.add(m);
        for (JsonElement e : m.getAsJsonArray("dependentes")) r.add(e.getAsJsonObject());
        return r;
    }

    private JsonObject beneficiario(JsonObject m, String carteira) {
        // Only digits are compared, so punctuation in either card does not matter; a null or
        // digitless card finds no one.
        for (JsonObject b : familia(m)) if (!digitos(carteira).isEmpty() && digitos(carteira).equals(digitos(str(b, "carteira")))) return b;
        return null;
    }

    /**
     * Looked up by the holder's plan code; callers pass the holder, so dependents share that plan.
     */
    private JsonObject plano(JsonObject m) { return data.getAsJsonObject("planos").getAsJsonObject(str(m, "plano")); }

    /**
     * Counts full years with Period: someone born 18 years ago today is already an adult, and
     * someone born one day later is still a minor.
     */
    private static boolean menor(JsonObject b) { return Period.between(dia(str(b, "dtNasc")), LocalDate.now()).getYears() < 18; }

    private static String primeiroNome(JsonObject m) { return str(m, "nome").split(" ")[0]; }

    /**
     * Only the first 10 characters are parsed, so a dd/MM/yyyy HH:mm value also yields its day.
     */
    private static LocalDate dia(String s) { return LocalDate.parse(s.length() > 10 ? s.substring(0, 10) : s, DIA); }

    private static long versao(String v) {
        // Appending .0.0 pads missing parts, only the first three parts are read, and each keeps
        // only its digits. So 2.10.3-beta gives 2 × 1000000 + 10 × 1000 + 3 = 2010003.
        String[] p = (v + ".0.0").split("\\.");
        return Long.parseLong("0" + digitos(p[0])) * 1000000 + Long.parseLong("0" + digitos(p[1])) * 1000 + Long.parseLong("0" + digitos(p[2]));
    }

    private static String digitos(String s) { return s == null ? "" : s.replaceAll("\\D", ""); }

    /**
     * An absent or JSON-null field reads as ""; numbers come back as their text.
     */
    private static String str(JsonObject o, String k) { return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : ""; }

    /**
     * An absent or JSON-null field reads as 0; a numeric string such as "5" parses to 5.
     */
    private static long num(JsonObject o, String k) { return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsLong() : 0; }

    private static JsonElement json(String s) { return JsonParser.parseString(s); }

    /** Copies the plain members of one object that the other lacks, but the names given. */
    private static void copia(JsonObject de, JsonObject para, String... exceto) {
        for (Map.Entry<String, JsonElement> e : de.entrySet())
            if (e.getValue().isJsonPrimitive() && !para.has(e.getKey()) && !List.of(exceto).contains(e.getKey())) para.add(e.getKey(), e.getValue());
    }

    private JsonObject o(Object... kv) {
        JsonObject r = new JsonObject();
        // Arguments alternate name and value. A JsonElement value goes in as is and any other
        // value through Gson, with null becoming JsonNull; a repeated name keeps the later value.
        for (int i = 0; i < kv.length; i += 2) r.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : gson.toJsonTree(kv[i + 1]));
        return r;
    }

    private static JsonArray arr(JsonElement... itens) {
        JsonArray r = new JsonArray();
        for (JsonElement e : itens) r.add(e);
        return r;
    }

    private JsonObject item(String chave, String valor) { return o("chave", chave, "valor", valor); }

    private JsonObject ok(Object data) { return res(1, "", data); }

    /**
     * Every answer shares this envelope, and Data may be any value that o accepts.
     */
    private JsonObject res(int result, String message, Object data) { return o("Result", result, "Message", message, "Data", data); }
}
