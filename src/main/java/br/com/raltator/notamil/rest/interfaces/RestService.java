/*
 * Declares the REST endpoints as a Retrofit service interface. Each method maps to one HTTP call,
 * with the path, headers and body taken from its annotations. Each method returns void, and its
 * last Callback parameter receives the parsed result asynchronously. Calls on one student's data
 * send the user's email in a username header, as the image upload handler does. Login, signup,
 * theme listing and token calls send no such header.
 */
package br.com.raltator.notamil.rest.interfaces;

import br.com.raltator.notamil.rest.model.CorretoresResultVO;
import br.com.raltator.notamil.rest.model.CreateRedacaoRequestVO;
import br.com.raltator.notamil.rest.model.DeleteRedacaoResultVO;
import br.com.raltator.notamil.rest.model.GetRedacaoResultVO;
import br.com.raltator.notamil.rest.model.LaudoResultVO;
import br.com.raltator.notamil.rest.model.LoginRequestVO;
import br.com.raltator.notamil.rest.model.LoginResultVO;
import br.com.raltator.notamil.rest.model.MinhasRedacoesResultVO;
import br.com.raltator.notamil.rest.model.RefreshTokenRequestVO;
import br.com.raltator.notamil.rest.model.RefreshTokenResultVO;
import br.com.raltator.notamil.rest.model.SaveRedacaoResultVO;
import br.com.raltator.notamil.rest.model.SendRedacaoRequestVO;
import br.com.raltator.notamil.rest.model.SendRedacaoResultVO;
import br.com.raltator.notamil.rest.model.SignupRequestVO;
import br.com.raltator.notamil.rest.model.SignupResultVO;
import br.com.raltator.notamil.rest.model.SocialLoginRequestVO;
import br.com.raltator.notamil.rest.model.TemasListResultVO;
import br.com.raltator.notamil.rest.model.UpdateRedacaoRequestVO;
import br.com.raltator.notamil.rest.model.UploadImageRedacaoResultVO;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.mime.TypedFile;

public interface RestService {
    /**
     * The body is the login object and the result maps to a local user through
     * LoginResultVO.toLocalUser.
     */
    @POST("/v1/usuario/login")
    void loginStudent(@Body LoginRequestVO request, Callback<LoginResultVO> response);

    @POST("/v1/usuario/login/social")
    void loginStudentSocial(@Body SocialLoginRequestVO request, Callback<LoginResultVO> response);

    @POST("/v1/aluno/cadastra")
    void signupStudent(@Body SignupRequestVO request, Callback<SignupResultVO> response);

    @POST("/v1/aluno/cadastra/social")
    void signupStudentSocial(@Body SignupRequestVO request, Callback<SignupResultVO> response);

    /**
     * Path segments are filled in order of the annotations: listTemas(10, 2, cb) requests
     * /v1/tema/lista/10/2.
     */
    @GET("/v1/tema/lista/{pageSize}/{pageIndex}")
    void listTemas(@Path("pageSize") int pageSize,
                   @Path("pageIndex") int pageIndex,
                   Callback<TemasListResultVO> response);

    /**
     * Same base path as listTemas but with no page segments and a trailing slash.
     */
    @GET("/v1/tema/lista/")
    void getTemaSemana(Callback<TemasListResultVO> response);

    /**
     * For example, listMinhasRedacoes(name, 20, 0, 7, cb) requests /v1/redacao/lista/20/0/aluno/7
     * with name in the username header.
     */
    @GET("/v1/redacao/lista/{pageSize}/{pageIndex}/aluno/{studentId}")
    void listMinhasRedacoes(@Header("username") String userName,
                            @Path("pageSize") int pageSize,
                            @Path("pageIndex") int pageIndex,
                            @Path("studentId") int studentId,
                            Callback<MinhasRedacoesResultVO> response);

    /**
     * Returns the list of candidate reviewers for one essay.
     */
    @GET("/v1/redacao/obter/{redacaoId}/corretores/candidatos")
    void getCorretores(@Header("username") String userName,
                                        @Path("redacaoId") int redacaoId,
                                        Callback<CorretoresResultVO> response);

    @GET("/v1/laudo/obter/{redacaoId}")
    void getLaudoRedacao(@Header("username") String userName,
            @Path("redacaoId") int redacaoId ,
            Callback<LaudoResultVO> response);

    /**
     * Sends neither a header nor a body; the token result carries its lifetime in seconds.
     */
    @GET("/v1/token/generate")
    void generateToken(Callback<RefreshTokenResultVO> response);

    @POST("/v1/token/refresh")
    void refreshToken(@Body RefreshTokenRequestVO request, Callback<RefreshTokenResultVO> response);

    @DELETE("/v1/redacao/exclui/{redacaoId}")
    void deleteRedacao(@Header("username") String userName,
                       @Path("redacaoId") int redacaoId,
                       Callback<DeleteRedacaoResultVO> response);

    /**
     * saveRedacao and updateRedacao post to the same path and differ only in body type; the update
     * body adds an id.
     */
    @POST("/v1/redacao/grava")
    void saveRedacao(@Header("username") String userName,
                     @Body CreateRedacaoRequestVO request,
                     Callback<SaveRedacaoResultVO> response);

    @GET("/v1/redacao/obter/{redacaoId}")
    void getRedacao(@Header("username") String userName,
                    @Path("redacaoId") int redacaoId,
                    Callback<GetRedacaoResultVO> response);

    @POST("/v1/redacao/grava")
    void updateRedacao(@Header("username") String userName,
                       @Body UpdateRedacaoRequestVO request,
                       Callback<SaveRedacaoResultVO> response);

    /**
     * Multipart PUT; the file travels as the part named "attachment" and the result carries the
     * stored image URL.
     */
    @Multipart
    @PUT("/v1/redacao/enviaImagem/{redacaoId}")
    void uploadImageRedacao(@Header("username") String userName,
                            @Path("redacaoId") int redacaoId,
                            @Part("attachment") TypedFile photo,
                            Callback<UploadImageRedacaoResultVO> callback);

    /**
     * The body type is declared as the base SendRedacaoRequestVO, which
     * SendRedacaoWithCorretorRequestVO extends.
     */
    @PUT("/v1/redacao/enviaParaCorrecao")
    void sendRedacao(@Header("username") String userName,
                            @Body SendRedacaoRequestVO request,
                            Callback<SendRedacaoResultVO> callback);
}
