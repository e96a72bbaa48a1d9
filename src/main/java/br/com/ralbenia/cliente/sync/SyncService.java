/*
 * Wraps one Retrofit 1 REST client behind plain methods, one per server endpoint. The constructor
 * picks the base URL once and builds the client from the annotated interface Api. The public
 * methods pass their arguments straight to Api, reordering them only in getTelemedicinaDatas and
 * getTelemedicinaHorarios. Request bodies are written and responses read by the RestAdapter's
 * default converter, which in Retrofit 1 is Gson. A result or error reaches the caller only
 * through the Callback it passes in, so every endpoint method returns at once.
 */
package br.com.ralbenia.cliente.sync;

import android.content.Context;

import br.com.ralbenia.cliente.BuildConfig;
import br.com.ralbenia.cliente.entity.AceiteEntity;
import br.com.ralbenia.cliente.entity.AgendamentoPrestador;
import br.com.ralbenia.cliente.entity.AlertaSolicitacaoEntity;
import br.com.ralbenia.cliente.entity.AutorizacaoEntity;
import br.com.ralbenia.cliente.entity.CardEntity;
import br.com.ralbenia.cliente.entity.CarteiraEntity;
import br.com.ralbenia.cliente.entity.CarteiraVersoEntity;
import br.com.ralbenia.cliente.entity.CheckinResponseEntity;
import br.com.ralbenia.cliente.entity.DashboardEntity;
import br.com.ralbenia.cliente.entity.DefaultResponseEntity;
import br.com.ralbenia.cliente.entity.GuiaConsultaRequestEntity;
import br.com.ralbenia.cliente.entity.GuiaConsultaResponseEntity;
import br.com.ralbenia.cliente.entity.GuiaMedicoEntity;
import br.com.ralbenia.cliente.entity.HorariosConsultaEntity;
import br.com.ralbenia.cliente.entity.LoginEntity;
import br.com.ralbenia.cliente.entity.LogoutEntity;
import br.com.ralbenia.cliente.entity.MedicoStatusEntity;
import br.com.ralbenia.cliente.entity.NotificacoesEntity;
import br.com.ralbenia.cliente.entity.PesquisaSatisfacaoEntity;
import br.com.ralbenia.cliente.entity.PostOkEntity;
import br.com.ralbenia.cliente.entity.PostRegistrarDeviceEntity;
import br.com.ralbenia.cliente.entity.ReenvioPrescricaoEntity;
import br.com.ralbenia.cliente.entity.ReservarConsultaEntity;
import br.com.ralbenia.cliente.entity.SelecaoDependenteResponseEntity;
import br.com.ralbenia.cliente.entity.SolicitacaoAutorizacaoEntity;
import br.com.ralbenia.cliente.entity.TelemedicinaAgendaCancelarEntity;
import br.com.ralbenia.cliente.entity.TelemedicinaAgendarEntity;
import br.com.ralbenia.cliente.entity.TelemedicinaCompromissosEntity;
import br.com.ralbenia.cliente.entity.TelemedicinaFilaOuSalaAtendimentoEntity;
import br.com.ralbenia.cliente.entity.TelemedicinaFinalizarChamadaEntity;
import br.com.ralbenia.cliente.entity.TelemedicinaLogAcessoChamadaEntity;
import br.com.ralbenia.cliente.entity.TelemedicinaPrestadorEntity;
import br.com.ralbenia.cliente.entity.TelemedicinaPrestadorHorariosEntity;
import br.com.ralbenia.cliente.entity.TelemedicinaSalaAtendimentoEntity;
import br.com.ralbenia.cliente.entity.URLExternaEntity;
import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * The app's server calls. Each one sends the session hash (Globals.hashLogin) in the "hash" header
 * and answers on the main thread through the Retrofit callback. The server is BuildConfig's
 * SERVER_URL (the _DEV or _HML one when DESENVOLVIMENTO or HOMOLOGACAO is set), or the system
 * property server.url when it is set.
 */
public class SyncService {

    interface Api {
        /**
         * The cooperative id is a path segment, so coopId 7 posts the credentials body to
         * /login/7.
         */
        @POST("/login/{coopId}")
        void login(@Header("hash") String hash, @Path("coopId") long coopId, @Body LoginEntity.Request body, Callback<LoginEntity> cb);

        @GET("/relogin")
        void getReLogin(@Header("hash") String hash, Callback<PostOkEntity> cb);

        /**
         * A POST with no body: the device UUID travels only in the query, e.g.
         * /logout?deviceUUID=abc.
         */
        @POST("/logout")
        void logout(@Header("hash") String hash, @Query("deviceUUID") String deviceUUID, Callback<LogoutEntity> cb);

        @POST("/device")
        void postRegistrarDevice(@Header("hash") String hash, @Body PostRegistrarDeviceEntity.Resquest body, Callback<PostRegistrarDeviceEntity.Response> cb);

        @GET("/dashboard")
        void getDashboard(@Header("hash") String hash, Callback<DashboardEntity> cb);

        /**
         * servicoId is an int path segment, so servicoId 3 requests /dashboard/cards/3.
         */
        @GET("/dashboard/cards/{servicoId}")
        void getDashboardCards(@Header("hash") String hash, @Path("servicoId") int servicoId, Callback<CardEntity> cb);

        @GET("/notificacoes")
        void notificacao(@Header("hash") String hash, Callback<NotificacoesEntity> cb);

        /**
         * Front and back of the card are two separate GETs that take the same carteira query
         * value.
         */
        @GET("/carteira")
        void carteira(@Header("hash") String hash, @Query("carteira") String carteira, Callback<CarteiraEntity> cb);

        @GET("/carteira/verso")
        void carteiraVerso(@Header("hash") String hash, @Query("carteira") String carteira, Callback<CarteiraVersoEntity> cb);

        @GET("/url-externa")
        void getURLExterna(@Header("hash") String hash, @Query("servico") String servico, Callback<URLExternaEntity> cb);

        @GET("/pesquisa-satisfacao")
        void getPesquisaSatisfacao(@Header("hash") String hash, Callback<PesquisaSatisfacaoEntity.Get> cb);

        @POST("/pesquisa-satisfacao")
        void postPesquisaSatisfacao(@Header("hash") String hash, @Body PesquisaSatisfacaoEntity.Post body, Callback<PesquisaSatisfacaoEntity> cb);

        @POST("/aceite-termo")
        void postAceiteTermo(@Header("hash") String hash, @Body AceiteEntity.AceiteRequest body, Callback<AceiteEntity> cb);

        /**
         * The booleans are sent as the text true or false. So idAtendimento 12 with entrarFila
         * false gives ?idAtendimento=12&clinicaId=...&entrarFila=false&carteira=..., and the
         * primitive id and flag are always present.
         */
        @GET("/telemedicina/fila")
        void getTelemedicinaFilaOuSalaAtendimento(@Header("hash") String hash, @Query("idAtendimento") long idAtendimento,
                @Query("clinicaId") String clinicaId, @Query("entrarFila") boolean entrarFila, @Query("carteira") String carteira,
                Callback<TelemedicinaFilaOuSalaAtendimentoEntity> cb);

        @POST("/telemedicina/log-acesso")
        void postTelemedicinaLogAcessoChamada(@Header("hash") String hash, @Body TelemedicinaLogAcessoChamadaEntity.Request body, Callback<DefaultResponseEntity> cb);

        /**
         * prontoAtendimento is a primitive, so it is always in the query as true or false.
         */
        @GET("/telemedicina/dependentes")
        void getTelemedicinaSelecaoDependente(@Header("hash") String hash, @Query("prontoAtendimento") boolean prontoAtendimento,
                Callback<SelecaoDependenteResponseEntity> cb);

        /**
         * inicio and fim are sent as text exactly as the caller formats them; no date conversion
         * happens on this side.
         */
        @GET("/autorizacoes")
        void getAutorizacoesPeriodo(@Header("hash") String hash, @Query("inicio") String inicio, @Query("fim") String fim,
                @Query("carteira") String carteira, Callback<AutorizacaoEntity> cb);

        /**
         * Extending a password is a POST with no body; the senha value goes only in the query
         * string.
         */
        @POST("/autorizacoes/prorrogar")
        void autorizacaoProrrogarSenha(@Header("hash") String hash, @Query("senha") String senha, Callback<AutorizacaoEntity.ResponseProrrogaSenha> cb);

        /**
         * GuiaMedicoEntity is the response type here and for the telemedicine symptom, profession,
         * specialty and date calls below. tipo picks the path segment, e.g. tipo 2 with id "10"
         * requests /guia-medico/2?id=10.
         */
        @GET("/guia-medico/{tipo}")
        void getGuiaMedico(@Header("hash") String hash, @Path("tipo") int tipo, @Query("id") String id, Callback<GuiaMedicoEntity> cb);

        @POST("/solicitacao-autorizacao")
        void postSolicitacaoAutorizacao(@Header("hash") String hash, @Body SolicitacaoAutorizacaoEntity.Request body,
                Callback<SolicitacaoAutorizacaoEntity.Response> cb);

        @GET("/solicitacao-autorizacao/alerta")
        void getAlertaSolicitacao(@Header("hash") String hash, @Query("carteira") String carteira, Callback<AlertaSolicitacaoEntity> cb);

        /**
         * This is a POST even though the method is named get, because the search criteria go out
         * as a JSON body rather than as query parameters.
         */
        @POST("/guia-medico/consulta")
        void getGuiaConsulta(@Header("hash") String hash, @Body GuiaConsultaRequestEntity body, Callback<GuiaConsultaResponseEntity> cb);

        /**
         * favorito is sent as text in the query, not as a boolean, so the caller decides its exact
         * form.
         */
        @POST("/guia-medico/favorito")
        void postGuiaMedicoFavorito(@Header("hash") String hash, @Query("codigoPrestador") String codigoPrestador, @Query("favorito") String favorito,
                Callback<DefaultResponseEntity> cb);

        /**
         * Retrofit 1 drops any of carteira, local, especialidade or servico that is null from the
         * query. telemedicina is a primitive, so it is always sent.
         */
        @GET("/agendamento/prestadores")
        void getAgendamentoPrestadores(@Header("hash") String hash, @Query("carteira") String carteira, @Query("local") String local,
                @Query("especialidade") String especialidade, @Query("servico") String servico, @Query("telemedicina") boolean telemedicina,
                Callback<AgendamentoPrestador> cb);

        @GET("/agendamento/horarios")
        void getAgendamentoHorarios(@Header("hash") String hash, @Query("carteira") String carteira, @Query("prestadorId") String prestadorId,
                @Query("telemedicina") boolean telemedicina, Callback<HorariosConsultaEntity> cb);

        /**
         * Mixes a query flag with a JSON body: the telemedicina flag rides in the URL while the
         * reservation request is the body.
         */
        @POST("/agendamento/reservar")
        void postReservarConsulta(@Header("hash") String hash, @Query("telemedicina") boolean telemedicina, @Body ReservarConsultaEntity.Request body,
                Callback<ReservarConsultaEntity.Response> cb);

        /**
         * doctorId is spliced into the middle of the path, e.g. 55 gives
         * /telemedicina/medico/55/status.
         */
        @GET("/telemedicina/medico/{doctorId}/status")
        void getStatusMedico(@Header("hash") String hash, @Path("doctorId") long doctorId, Callback<MedicoStatusEntity> cb);

        /**
         * timeZoneId and carteira are plain text query values; nothing is converted here.
         */
        @GET("/telemedicina/compromissos")
        void getTelemedicinaCompromissos(@Header("hash") String hash, @Query("timeZoneId") String timeZoneId, @Query("carteira") String carteira,
                Callback<TelemedicinaCompromissosEntity> cb);

        /**
         * The body comes before the query argument in this signature. Retrofit matches arguments
         * by annotation, not by position, so the request is the same either way.
         */
        @POST("/telemedicina/cancelar")
        void postTelemedicinaAgendaCancelar(@Header("hash") String hash, @Body TelemedicinaAgendaCancelarEntity.Request body,
                @Query("clinicaId") String clinicaId, Callback<TelemedicinaAgendaCancelarEntity.Response> cb);

        /**
         * A GET carrying the appointment id in the path and clinicaId in the query; it sends no
         * body.
         */
        @GET("/telemedicina/prescricao/{appointmentId}")
        void getResendPrescricao(@Header("hash") String hash, @Path("appointmentId") long appointmentId, @Query("clinicaId") String clinicaId,
                Callback<ReenvioPrescricaoEntity> cb);

        /**
         * Confirm, check-in and finish all post the same
         * TelemedicinaFinalizarChamadaEntity.Request body with the caller's time zone id in the
         * query. They differ only in path and in response type, which is CheckinResponseEntity for
         * check-in alone.
         */
        @POST("/telemedicina/confirmar")
        void postConfirmar(@Header("hash") String hash, @Query("timeZoneId") String timeZoneId, @Body TelemedicinaFinalizarChamadaEntity.Request body,
                Callback<DefaultResponseEntity> cb);

        @POST("/telemedicina/checkin")
        void postCheckin(@Header("hash") String hash, @Query("timeZoneId") String timeZoneId, @Body TelemedicinaFinalizarChamadaEntity.Request body,
                Callback<CheckinResponseEntity> cb);

        /**
         * The GET and the POST below share the path /telemedicina/sintomas; the GET takes no
         * arguments beyond the hash and reads into GuiaMedicoEntity.
         */
        @GET("/telemedicina/sintomas")
        void getTelemedicinaSintomas(@Header("hash") String hash, Callback<GuiaMedicoEntity> cb);

        /**
         * The chosen symptoms go as the sintomas query text, not as a body, alongside carteira.
         */
        @POST("/telemedicina/sintomas")
        void postTelemedicinaSintomas(@Header("hash") String hash, @Query("carteira") String carteira, @Query("sintomas") String sintomas,
                Callback<DefaultResponseEntity> cb);

        @GET("/telemedicina/profissoes")
        void getTelemedicinaProfissoes(@Header("hash") String hash, @Query("clinicaId") String clinicaId, Callback<GuiaMedicoEntity> cb);

        @GET("/telemedicina/especialidades")
        void getTelemedicinaEspecialidades(@Header("hash") String hash, @Query("clinicaId") String clinicaId, Callback<GuiaMedicoEntity> cb);

        /**
         * Profession, specialty and name filters are each dropped from the query when null, and
         * clinicaId is passed the same way.
         */
        @GET("/telemedicina/prestadores")
        void getTelemedicinaPrestadores(@Header("hash") String hash, @Query("clinicaId") String clinicaId, @Query("profissao") String profissao,
                @Query("especialidade") String especialidade, @Query("nome") String nome, Callback<TelemedicinaPrestadorEntity> cb);

        /**
         * In this declaration prestadorId comes first, as a path segment, and clinicaId second;
         * the public wrapper takes them the other way round.
         */
        @GET("/telemedicina/prestadores/{prestadorId}/datas")
        void getTelemedicinaDatas(@Header("hash") String hash, @Path("prestadorId") long prestadorId, @Query("clinicaId") String clinicaId,
                Callback<GuiaMedicoEntity> cb);

        /**
         * Same argument order as the dates call, plus the chosen date as the data query value,
         * URL-encoded by Retrofit.
         */
        @GET("/telemedicina/prestadores/{prestadorId}/horarios")
        void getTelemedicinaHorarios(@Header("hash") String hash, @Path("prestadorId") long prestadorId, @Query("clinicaId") String clinicaId,
                @Query("data") String data, Callback<TelemedicinaPrestadorHorariosEntity> cb);

        /**
         * Two query values plus a JSON body; the reply uses the shared DefaultResponseEntity.
         */
        @POST("/telemedicina/agendar")
        void postTelemedicinaAgendar(@Header("hash") String hash, @Query("clinicaId") String clinicaId, @Query("carteira") String carteira,
                @Body TelemedicinaAgendarEntity.Request body, Callback<DefaultResponseEntity> cb);

        /**
         * The attachment is sent as a whole TelemedicinaSalaAtendimentoEntity.Sala serialized into
         * the body, with clinicaId in the query.
         */
        @POST("/telemedicina/anexo")
        void postTelemedicinaAnexo(@Header("hash") String hash, @Query("clinicaId") String clinicaId, @Body TelemedicinaSalaAtendimentoEntity.Sala body,
                Callback<DefaultResponseEntity> cb);

        @POST("/telemedicina/finalizar")
        void postFinalizarChamada(@Header("hash") String hash, @Query("timeZoneId") String timeZoneId, @Body TelemedicinaFinalizarChamadaEntity.Request body,
                Callback<DefaultResponseEntity> cb);
    }

    /**
     * Built once in the constructor and final, so a SyncService always talks to the base URL
     * chosen when it was created; changing the URL needs a new instance.
     */
    private final Api api;

    public SyncService(Context context) {
        // DESENVOLVIMENTO is tested first, so when both build flags are true the development URL
        // wins. HOMOLOGACAO is consulted only when DESENVOLVIMENTO is false, and SERVER_URL is
        // used when both are false.
        String url = BuildConfig.DESENVOLVIMENTO ? BuildConfig.SERVER_URL_DEV
                : BuildConfig.HOMOLOGACAO ? BuildConfig.SERVER_URL_HML : BuildConfig.SERVER_URL;
        // The property is read on every construction, so a value set before the next new
        // SyncService takes effect. A null or empty value leaves the build-config URL in place;
        // any other value replaces it as given, with no check of its form.
        String override = System.getProperty("server.url");
        if (override != null && !override.isEmpty()) url = override;
        // Only the endpoint is set on the builder (no converter, client or log level), so
        // Retrofit's defaults apply; the Api proxy is then created from the built adapter.
        api = new RestAdapter.Builder().setEndpoint(url).build().create(Api.class);
    }

    /**
     * Each public method forwards its arguments to the Api method of the same name and adds no
     * validation, retries or caching. What a null argument does is decided by Retrofit, as
     * described on Api.
     */
    public void login(String hash, long coopId, LoginEntity.Request body, Callback<LoginEntity> cb) { api.login(hash, coopId, body, cb); }

    public void getReLogin(String hash, Callback<PostOkEntity> cb) { api.getReLogin(hash, cb); }

    public void logout(String hash, String deviceUUID, Callback<LogoutEntity> cb) { api.logout(hash, deviceUUID, cb); }

    public void postRegistrarDevice(String hash, PostRegistrarDeviceEntity.Resquest body, Callback<PostRegistrarDeviceEntity.Response> cb) {
        api.postRegistrarDevice(hash, body, cb);
    }

    public void getDashboard(String hash, Callback<DashboardEntity> cb) { api.getDashboard(hash, cb); }

    public void getDashboardCards(String hash, int servicoId, Callback<CardEntity> cb) { api.getDashboardCards(hash, servicoId, cb); }

    public void notificacao(String hash, Callback<NotificacoesEntity> cb) { api.notificacao(hash, cb); }

    public void carteira(String hash, String carteira, Callback<CarteiraEntity> cb) { api.carteira(hash, carteira, cb); }

    public void carteiraVerso(String hash, String carteira, Callback<CarteiraVersoEntity> cb) { api.carteiraVerso(hash, carteira, cb); }

    public void getURLExterna(String hash, String servico, Callback<URLExternaEntity> cb) { api.getURLExterna(hash, servico, cb); }

    public void getPesquisaSatisfacao(String hash, Callback<PesquisaSatisfacaoEntity.Get> cb) { api.getPesquisaSatisfacao(hash, cb); }

    public void postPesquisaSatisfacao(String hash, PesquisaSatisfacaoEntity.Post body, Callback<PesquisaSatisfacaoEntity> cb) {
        api.postPesquisaSatisfacao(hash, body, cb);
    }

    public void postAceiteTermo(String hash, AceiteEntity.AceiteRequest body, Callback<AceiteEntity> cb) { api.postAceiteTermo(hash, body, cb); }

    /**
     * All five values are passed in the same order they arrive.
     */
    public void getTelemedicinaFilaOuSalaAtendimento(String hash, long idAtendimento, String clinicaId, boolean entrarFila, String carteira,
                                                     Callback<TelemedicinaFilaOuSalaAtendimentoEntity> cb) {
        api.getTelemedicinaFilaOuSalaAtendimento(hash, idAtendimento, clinicaId, entrarFila, carteira, cb);
    }

    public void postTelemedicinaLogAcessoChamada(String hash, TelemedicinaLogAcessoChamadaEntity.Request body, Callback<DefaultResponseEntity> cb) {
        api.postTelemedicinaLogAcessoChamada(hash, body, cb);
    }

    public void getTelemedicinaSelecaoDependente(String hash, boolean prontoAtendimento, Callback<SelecaoDependenteResponseEntity> cb) {
        api.getTelemedicinaSelecaoDependente(hash, prontoAtendimento, cb);
    }

    public void getAutorizacoesPeriodo(String hash, String inicio, String fim, String carteira, Callback<AutorizacaoEntity> cb) {
        api.getAutorizacoesPeriodo(hash, inicio, fim, carteira, cb);
    }

    public void autorizacaoProrrogarSenha(String hash, String senha, Callback<AutorizacaoEntity.ResponseProrrogaSenha> cb) {
        api.autorizacaoProrrogarSenha(hash, senha, cb);
    }

    public void getGuiaMedico(String hash, int tipo, String id, Callback<GuiaMedicoEntity> cb) { api.getGuiaMedico(hash, tipo, id, cb); }

    public void postSolicitacaoAutorizacao(String hash, SolicitacaoAutorizacaoEntity.Request body, Callback<SolicitacaoAutorizacaoEntity.Response> cb) {
        api.postSolicitacaoAutorizacao(hash, body, cb);
    }

    public void getAlertaSolicitacao(String hash, String carteira, Callback<AlertaSolicitacaoEntity> cb) { api.getAlertaSolicitacao(hash, carteira, cb); }

    public void getGuiaConsulta(String hash, GuiaConsultaRequestEntity body, Callback<GuiaConsultaResponseEntity> cb) { api.getGuiaConsulta(hash, body, cb); }

    public void postGuiaMedicoFavorito(String hash, String codigoPrestador, String favorito, Callback<DefaultResponseEntity> cb) {
        api.postGuiaMedicoFavorito(hash, codigoPrestador, favorito, cb);
    }

    /**
     * The same endpoint serves both modes; only the telemedicina flag in the query tells them
     * apart.
     */
    public void getAgendamentoPrestadores(String hash, String carteira, String local, String especialidade, String servico, boolean telemedicina,
                                          Callback<AgendamentoPrestador> cb) {
        api.getAgendamentoPrestadores(hash, carteira, local, especialidade, servico, telemedicina, cb);
    }

    public void getAgendamentoHorarios(String hash, String carteira, String prestadorId, boolean telemedicina, Callback<HorariosConsultaEntity> cb) {
        api.getAgendamentoHorarios(hash, carteira, prestadorId, telemedicina, cb);
    }

    public void postReservarConsulta(String hash, boolean telemedicina, ReservarConsultaEntity.Request body, Callback<ReservarConsultaEntity.Response> cb) {
        api.postReservarConsulta(hash, telemedicina, body, cb);
    }

    public void getStatusMedico(String hash, long doctorId, Callback<MedicoStatusEntity> cb) { api.getStatusMedico(hash, doctorId, cb); }

    public void getTelemedicinaCompromissos(String hash, String timeZoneId, String carteira, Callback<TelemedicinaCompromissosEntity> cb) {
        api.getTelemedicinaCompromissos(hash, timeZoneId, carteira, cb);
    }

    /**
     * Keeps the body-then-clinicaId order of the Api declaration.
     */
    public void postTelemedicinaAgendaCancelar(String hash, TelemedicinaAgendaCancelarEntity.Request body, String clinicaId,
                                               Callback<TelemedicinaAgendaCancelarEntity.Response> cb) {
        api.postTelemedicinaAgendaCancelar(hash, body, clinicaId, cb);
    }

    public void getResendPrescricao(String hash, long appointmentId, String clinicaId, Callback<ReenvioPrescricaoEntity> cb) {
        api.getResendPrescricao(hash, appointmentId, clinicaId, cb);
    }

    public void postConfirmar(String hash, String timeZoneId, TelemedicinaFinalizarChamadaEntity.Request body, Callback<DefaultResponseEntity> cb) {
        api.postConfirmar(hash, timeZoneId, body, cb);
    }

    public void postCheckin(String hash, String timeZoneId, TelemedicinaFinalizarChamadaEntity.Request body, Callback<CheckinResponseEntity> cb) {
        api.postCheckin(hash, timeZoneId, body, cb);
    }
    public void getTelemedicinaSintomas(String hash, Callback<GuiaMedicoEntity> cb) { api.getTelemedicinaSintomas(hash, cb); }

    public void postTelemedicinaSintomas(String hash, String carteira, String sintomas, Callback<DefaultResponseEntity> cb) {
        api.postTelemedicinaSintomas(hash, carteira, sintomas, cb);
    }

    public void getTelemedicinaProfissoes(String hash, String clinicaId, Callback<GuiaMedicoEntity> cb) { api.getTelemedicinaProfissoes(hash, clinicaId, cb); }

    public void getTelemedicinaEspecialidades(String hash, String clinicaId, Callback<GuiaMedicoEntity> cb) {
        api.getTelemedicinaEspecialidades(hash, clinicaId, cb);
    }

    public void getTelemedicinaPrestadores(String hash, String clinicaId, String profissao, String especialidade, String nome,
                                           Callback<TelemedicinaPrestadorEntity> cb) {
        api.getTelemedicinaPrestadores(hash, clinicaId, profissao, especialidade, nome, cb);
    }

    /**
     * The wrapper takes clinicaId before prestadorId but Api wants prestadorId first, so the
     * forward swaps them. A call with clinicaId "4" and prestadorId 90 produces
     * /telemedicina/prestadores/90/datas?clinicaId=4.
     */
    public void getTelemedicinaDatas(String hash, String clinicaId, long prestadorId, Callback<GuiaMedicoEntity> cb) {
        api.getTelemedicinaDatas(hash, prestadorId, clinicaId, cb);
    }

    /**
     * Swaps the same pair as getTelemedicinaDatas and passes data last, e.g. clinicaId "4",
     * prestadorId 90 and data d give /telemedicina/prestadores/90/horarios?clinicaId=4&data=d.
     */
    public void getTelemedicinaHorarios(String hash, String clinicaId, long prestadorId, String data, Callback<TelemedicinaPrestadorHorariosEntity> cb) {
        api.getTelemedicinaHorarios(hash, prestadorId, clinicaId, data, cb);
    }

    public void postTelemedicinaAgendar(String hash, String clinicaId, String carteira, TelemedicinaAgendarEntity.Request body, Callback<DefaultResponseEntity> cb) {
        api.postTelemedicinaAgendar(hash, clinicaId, carteira, body, cb);
    }

    public void postTelemedicinaAnexo(String hash, String clinicaId, TelemedicinaSalaAtendimentoEntity.Sala body, Callback<DefaultResponseEntity> cb) {
        api.postTelemedicinaAnexo(hash, clinicaId, body, cb);
    }

    /**
     * Shares its body type and timeZoneId query with postConfirmar and postCheckin; only the path
     * /telemedicina/finalizar sets it apart.
     */
    public void postFinalizarChamada(String hash, String timeZoneId, TelemedicinaFinalizarChamadaEntity.Request body, Callback<DefaultResponseEntity> cb) {
        api.postFinalizarChamada(hash, timeZoneId, body, cb);
    }
}
