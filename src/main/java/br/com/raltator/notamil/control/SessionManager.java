/*
 * Manages the logged-in session: the user record, holding its access token and expiry time, is
 * kept in a SQLite table through Cupboard and cached in memory in currentUser. Token lookups use
 * the cache first and fall back to the database, while tempToken holds a token received before any
 * user was loaded and takes priority in getAccessToken. A server refresh replaces the token and
 * rewrites the stored row, and logout clears the Facebook session, the table and both caches
 * before opening the login screen. Callers share one lazily created instance.
 */
package br.com.raltator.notamil.control;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import br.com.raltator.notamil.db.DbHelper;
import br.com.raltator.notamil.rest.RestClient;
import br.com.raltator.notamil.rest.model.RefreshTokenResultVO;
import br.com.raltator.notamil.rest.model.User;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.orhanobut.logger.Logger;

import static nl.qbusict.cupboard.CupboardFactory.cupboard;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SessionManager {

    /**
     * Safety margin in seconds: a token counts as valid only when more than 500 seconds remain, so
     * 600 remaining passes and 400 fails.
     */
    private static final int EXPIRATION_BUFFER = 500;
    /**
     * Static, while savedAppContext belongs to the instance; the helper is rebuilt whenever this
     * instance has not yet saved a context.
     */
    private static DbHelper initializedDbHelperReference;
    private static SessionManager mInstance;
    Context savedAppContext;
    private String tempToken;
    private User currentUser;
    private long rowIndex;

    public SessionManager() {
        Logger.d("SessionManager lastResult created.");
    }

    /**
     * Uses the application context so the helper never keeps an activity alive.
     */
    private DbHelper getDbHelper(Context context) {
        if (initializedDbHelperReference == null || savedAppContext == null) {
            savedAppContext = context.getApplicationContext();
            initializedDbHelperReference = new DbHelper(savedAppContext);

        }
        return initializedDbHelperReference;
    }

    /**
     * The cached user wins; otherwise the first User row is loaded and cached. A missing row or a
     * read error yields User.makeEmptyToken() rather than null.
     */
    private User.Token getActiveTokenWithContext(Context context) {
        User.Token activeToken;

        if (currentUser != null) {
            return currentUser.getToken();
        } else {
            try {

                SQLiteDatabase db = getDbHelper(context).getReadableDatabase();
                currentUser = cupboard().withDatabase(db).query(User.class).get();
                if (currentUser != null) {
                    activeToken = currentUser.getToken();
                } else {
                    Logger.e("ERROR: could not read token data from db");
                    activeToken = User.makeEmptyToken();
                }
            } catch (Exception e) {
                Logger.e(e.getMessage());
                activeToken = User.makeEmptyToken();
            }
        }
        return activeToken;
    }

    /**
     * The cache is updated before the write, and rowIndex keeps the id that put returns.
     */
    public void saveLogin(Context context, User user) {

        this.currentUser = user;
        SQLiteDatabase db = getDbHelper(context).getWritableDatabase();
        rowIndex = cupboard().withDatabase(db).put(user);
        Logger.d("user saved with db id: " + String.valueOf(rowIndex));

    }

    /**
     * Also refreshes the cache from the database, so a missing row leaves currentUser null and
     * later token checks report no valid token.
     */
    public Boolean isUserLoggedIn(Context context) {
        SQLiteDatabase db = getDbHelper(context).getReadableDatabase();
        currentUser = cupboard().withDatabase(db).query(User.class).get();
        Boolean isLoggedIn = false;
        if (currentUser != null) {
            Logger.d("Email from db: " + currentUser.email);
            isLoggedIn = true;
        } else {
            Logger.d("Login data on startup is null");
        }

        return isLoggedIn;
    }

    public void dumpDbData(Context context) {

        User userData = null;

        Logger.d("Reading user from db...");

        SQLiteDatabase db = getDbHelper(context).getReadableDatabase();
        userData = cupboard().withDatabase(db).query(User.class).get();

        if (userData != null) {
            Logger.d("user mail from db: " + userData.email);
            Logger.d("tokenData.access_token present: " + (userData.token != null));
            Logger.d("tokenData.expires_in: " + userData.tokenExpirationTime);

        } else {
            Logger.d("No user data found on db");
        }
    }

    public void logoutUser(Context context) {

        if (isLoggedInWithFacebook()){
            LoginManager.getInstance().logOut();
        }

        Logger.d("Erasing user from db...");
        SQLiteDatabase db = getDbHelper(context).getWritableDatabase();
        // A null selection deletes every User row.
        cupboard().withDatabase(db).delete(User.class, null);
        // The cached user and temp token go too, so the old token is no longer handed out.
        currentUser = null;
        tempToken = null;

        // Logs the table after deletion, which should report that no user is found.
        dumpDbData(context);
        context.startActivity(Intents.goToLogin(context));
    }

    public boolean isLoggedInWithFacebook() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null;
    }

    private void scheduleTokenCheck() {
    }

    /**
     * Needs currentUser loaded; the result turns negative once the token has expired, e.g. expiry
     * 1000 at time 900 gives 100.
     */
    public long getSecondsUntilTokenExpiration(Context context) {

        // Both values are whole Unix seconds, matching what calExpirationTime stores.
        long curUnixTime = System.currentTimeMillis() / 1000;
        long unixTimeInSec = currentUser.tokenExpirationTime;

        return unixTimeInSec - curUnixTime;
    }

    public Boolean hasValidToken(Context context) {

        if (currentUser == null){
            return false;
        }

        long secondsRemaining = getSecondsUntilTokenExpiration(context);
        Logger.d("[retrofit related] - Token sec remaining: " + String.valueOf(secondsRemaining));

        return (secondsRemaining - EXPIRATION_BUFFER > 0);
    }

    /**
     * tempToken wins over everything. With a null context only the cache is used, and a missing
     * user lands in the catch, which returns the empty token; with a context the database is
     * consulted as well.
     */
    public String getAccessToken(Context context) {

        String tempTokenBuffer = null;

        if (this.tempToken != null) {
            tempTokenBuffer = this.tempToken;
        } else {
            if (context == null) {
                try {
                    tempTokenBuffer = currentUser.getToken().accessToken;
                } catch (Exception e) {
                    Logger.e(e.getMessage());
                    tempTokenBuffer = User.makeEmptyToken().accessToken;
                }
            } else {
                tempTokenBuffer = getActiveTokenWithContext(context).accessToken;
            }
        }


        return tempTokenBuffer;
    }

    /**
     * Runs asynchronously through the Retrofit callback: success stores the new token via
     * updateToken, while failure only logs and keeps the old token.
     */
    public void requestFreshTokenSilent(final Context context) {

        RestClient.instance().getService().generateToken(new Callback<RefreshTokenResultVO>() {
            @Override
            public void success(RefreshTokenResultVO result, Response response) {
                Logger.d("**** a new token was successfully retrieved");
                updateToken(context, result.access_token, result.expires_in);
            }

            @Override
            public void failure(RetrofitError error) {
                Logger.d("ERROR:  The token refresh call has failed.");
            }
        });

    }

    /**
     * Reads straight from the database and neither uses nor updates the cache.
     */
    public User getUser(Context context) {
        SQLiteDatabase db = getDbHelper(context).getReadableDatabase();
        return cupboard().withDatabase(db).query(User.class).get();
    }

    /**
     * With a user loaded, the token and expiry go to the cache, and the table is emptied before
     * put so it holds a single row. Without one, the token lives only in tempToken and is gone
     * once the process ends.
     */
    public void updateToken(Context context, String newTokenStr, int expiresIn) {

        Logger.d("Received new token");

        if (currentUser != null) {
            this.tempToken = null;
            this.currentUser.token = newTokenStr;
            this.currentUser.tokenExpirationTime = calExpirationTime(expiresIn);
            SQLiteDatabase db = getDbHelper(context).getWritableDatabase();
            cupboard().withDatabase(db).delete(User.class, null);
            rowIndex = cupboard().withDatabase(db).put(currentUser);
        } else {
            // no user loaded yet: keep the token in memory only
            this.tempToken = newTokenStr;
        }


    }

    /**
     * Turns a lifetime in seconds into an absolute expiry, e.g. a current time of 1,000,000 with
     * expiresIn 3600 gives 1,003,600.
     */
    public static long calExpirationTime(int expiresIn) {
        long curUnixTime = System.currentTimeMillis() / 1000;

        return curUnixTime + expiresIn;
    }

    /**
     * Creates the manager on the first call; later calls return that same instance and its cached
     * user.
     */
    public static SessionManager instance() {
        if (mInstance == null) {
            mInstance = new SessionManager();
        }
        return mInstance;
    }

}
