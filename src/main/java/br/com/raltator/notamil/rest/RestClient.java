package br.com.raltator.notamil.rest;

import br.com.raltator.notamil.Constants;
import br.com.raltator.notamil.control.SessionManager;
import br.com.raltator.notamil.rest.interfaces.RestService;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;

/**
 * Holds the Retrofit service. The endpoint is Constants.PRODUCTION_DOMAIN unless the system
 * property "notamil.api.url" names another one.
 */
public class RestClient {

    public static final String API_URL_PROPERTY = "notamil.api.url";

    private static RestClient mInstance;
    private RestService service;

    private RestClient() {
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(System.getProperty(API_URL_PROPERTY, Constants.PRODUCTION_DOMAIN))
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        // Context-free lookup: the temp token or the cached user's token.
                        request.addHeader("token", SessionManager.instance().getAccessToken(null));
                    }
                })
                .build();
        service = restAdapter.create(RestService.class);
    }

    public static RestClient instance() {
        if (mInstance == null) {
            mInstance = new RestClient();
        }
        return mInstance;
    }

    public RestService getService() {
        return service;
    }

    /**
     * Uploads go through the same service.
     */
    public RestService getUploadService() {
        return service;
    }
}
