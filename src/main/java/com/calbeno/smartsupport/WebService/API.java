/*
 * Runs one HTTP GET or POST off the main thread and reports the outcome to an APIListener on the
 * main thread. doInBackground reads the URL, body, content type and optional header pairs from its
 * parameters and hands them to get or post. Those open the connection through setupConnection,
 * send the request, and store the status code, status message and body in fields. onPostExecute
 * then passes those fields to the listener's onComplete, unless handleAuthFailure has set
 * authFailure from a listener callback. Along the way, a body mentioning an expired session
 * triggers sessionExpired, and a reply carrying access_token updates the stored token.
 */
package com.calbeno.smartsupport.WebService;

import android.os.AsyncTask;

import com.calbeno.smartsupport.R;
import com.calbeno.smartsupport.SmartSupport;
import com.calbeno.smartsupport.SmartSupportApplication;
import com.calbeno.smartsupport.utils.LogUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.Iterator;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class API extends AsyncTask<String, Void, String> {

    /**
     * Receives every callback; onPostExecute skips the call when it is null.
     */
    private APIListener apiListener;

    /**
     * Body of the reply, written on the background thread and read in onPostExecute; it stays null
     * when the server answers 401, because neither get nor post reads a body then.
     */
    private String jsonResponse;

    private int httpResultCode;
    private String httpResultString;

    private boolean useHTTPGet;
    /**
     * Set true when a listener failure handler returns true, which suppresses onComplete in
     * onPostExecute.
     */
    private boolean authFailure = false;

    /**
     * Defaults to POST.
     */
    public API(APIListener _apiListener) {
        this(_apiListener, false);
    }

    public API(APIListener _apiListener, boolean _useHTTPGet) {
        apiListener = _apiListener;
        useHTTPGet = _useHTTPGet;
    }

    @Override
    protected String doInBackground(String... params) {

        // params must hold at least the URL, body and content type; GET ignores the body, but it
        // is still expected at index 1.
        String urlString = params[0];
        String modifiedBody = params[1];
        String contentType = params[2];

        LogUtils.d("Calbeno", "call url --" + urlString);
        LogUtils.d("Calbeno", "req body --" + modifiedBody);
        LogUtils.d("Calbeno", "req content type --" + contentType);

        // Remaining params are optional header key/value pairs
        Properties props = new Properties();
        // Entries after index 2 are read as key/value pairs: the inner i++ moves from the key to
        // the value, and the loop's i++ moves past the value. With five params the loop runs once
        // and stores params[3] as key and params[4] as value; only an Authorization entry is later
        // applied to the request.
        if(params.length > 3) {
            for(int i = 3 ; i < params.length; i++) {
                LogUtils.d("Calbeno", "req optional header key--" + params[i]);
                props.put(params[i++], params[i]);
                // params[i - 1] is the key here, so Authorization values are masked in the log.
                LogUtils.d("Calbeno", "req optional header value--" + ("Authorization".equalsIgnoreCase(params[i - 1]) ? "<hidden>" : params[i]));
            }
        }

        if(useHTTPGet) {
            LogUtils.d("Calbeno", "GET");
            return get(urlString, contentType, props);
        } else {
            LogUtils.d("Calbeno", "POST");
            return post(urlString, modifiedBody, contentType, props);
        }

    }

    /**
     * Returns an empty string in every case; the outcome reaches the listener only through
     * httpResultCode, httpResultString and jsonResponse. Any exception is printed and leaves those
     * fields as they were.
     */
    protected String get(String urlString, String contentType, Properties props) {

        try {
            HttpURLConnection urlConnection = setupConnection(urlString, contentType);

            setAuthorizationHeader(props, urlConnection);

            try {
                // getResponseCode sends the request, so the Authorization header must already be
                // set at this point.
                httpResultCode = urlConnection.getResponseCode();
                httpResultString = urlConnection.getResponseMessage();
                if (httpResultCode != HttpURLConnection.HTTP_UNAUTHORIZED) {
                    // For codes of 400 and above the body is on the error stream, because
                    // getInputStream throws for them.
                    jsonResponse = readStream((httpResultCode >= HttpURLConnection.HTTP_BAD_REQUEST) ? new BufferedInputStream(urlConnection.getErrorStream()) : new BufferedInputStream(urlConnection.getInputStream()));
                    // Login and register calls are exempt, so the session-expired check applies
                    // only to calls that rely on an existing session.
                    if (!urlString.contains("Api/V1/Users/Login") && !urlString.contains("Api/v1/Users/Register") && jsonResponse.contains("session expired")) {
                        handleSessionExpired();
                    }
                }

                // Runs for every status, including 401, so auth-failure headers are seen even when
                // no body was read.
                handleAuthFailure(urlConnection);

            } finally {
                urlConnection.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Same result contract as get. Headers and Content-Length must be set before sendPostBody,
     * because opening the output stream starts the request.
     */
    protected String post(String urlString, String modifiedBody, String contentType, Properties props) {

        try {
            HttpURLConnection urlConnection = setupConnection(urlString, contentType);

            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);
            // The length is the byte count of the body in the platform default charset.
            urlConnection.setRequestProperty("Content-Length", Integer.toString(modifiedBody.getBytes().length));

            setAuthorizationHeader(props, urlConnection);

            try {
                sendPostBody(modifiedBody, urlConnection);
                httpResultCode = urlConnection.getResponseCode();
                httpResultString = urlConnection.getResponseMessage();
                if (httpResultCode != HttpURLConnection.HTTP_UNAUTHORIZED) {
                    jsonResponse = readStream((httpResultCode >= HttpURLConnection.HTTP_BAD_REQUEST) ? new BufferedInputStream(urlConnection.getErrorStream()) : new BufferedInputStream(urlConnection.getInputStream()));
                }

                // The null check covers a 401 reply, where no body was read.
                if (jsonResponse != null && !urlString.contains("Api/V1/Users/Login") && !urlString.contains("Api/v1/Users/Register") && jsonResponse.contains("session expired")) {
                    handleSessionExpired();
                }

                if (jsonResponse != null) {
                    // Any body, from the input or the error stream, that is a JSON object with a
                    // non-empty access_token replaces the stored token.
                    setTokenIfExists(jsonResponse);
                }
                handleAuthFailure(urlConnection);

            } finally {
                urlConnection.disconnect();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Shared setup for both methods: 15-second connect and read timeouts, redirects followed, and
     * the given Content-type header. GET is the connection's default method, so get needs no
     * setRequestMethod call. When the smartsupport.server setting is given, its scheme, host and
     * port replace those of the URL.
     */
    private HttpURLConnection setupConnection(String urlString, String contentType) throws IOException{
        URL url = new URL(urlString);
        String server = System.getProperty("smartsupport.server");
        if (server != null) {
            url = new URL(new URL(server), url.getFile());
        }
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        urlConnection.setReadTimeout(15000);
        urlConnection.setConnectTimeout(15000);
        urlConnection.setInstanceFollowRedirects(true);
        urlConnection.setRequestProperty("Content-type", contentType);
        return urlConnection;
    }

    /**
     * Of all optional headers passed to doInBackground, only Authorization is copied onto the
     * request; other keys are ignored.
     */
    private void setAuthorizationHeader(Properties props, HttpURLConnection urlConnection){
        if (props.getProperty("Authorization") != null) {
            urlConnection.setRequestProperty("Authorization", props.getProperty("Authorization"));
        }
    }

    private void sendPostBody(String modifiedBody, HttpURLConnection urlConnection) throws IOException {

        DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
        wr.write(modifiedBody.getBytes());
        wr.flush();
        wr.close();
    }

    private void handleSessionExpired() {
        apiListener.sessionExpired();
    }

    /**
     * The X-AUTHFAILURECODE value is trimmed and upper-cased, so case and surrounding spaces do
     * not matter. The listener's return value decides whether onComplete is suppressed. If
     * authFailure is already true, the disabled-account callback still runs, but its result is
     * ignored and the flag stays set.
     */
    private void handleAuthFailure(HttpURLConnection urlConnection) {
        if (urlConnection.getHeaderFields().containsKey("X-AUTHFAILURECODE")) {
            String failureCode = urlConnection.getHeaderField("X-AUTHFAILURECODE").trim().toUpperCase();
            if (failureCode.equals("MISSING_EULA_ACCEPTANCE")) {
                authFailure =  apiListener.eulaAcceptanceFailure();
            }
            if(failureCode.equals("ACCOUNT_DISABLED")) {
                if(authFailure) {
                    apiListener.disabledAccountFailure();
                } else {
                    authFailure = apiListener.disabledAccountFailure();
                }
            }
        }
    }

    /**
     * optString gives an empty string when the key is absent, so only a non-empty token is stored.
     * A body that is not a JSON object throws JSONException, which is printed and ignored.
     */
    private void setTokenIfExists(String jsonResponse) {
        JSONObject jsonToken;
        try {
            jsonToken = new JSONObject(jsonResponse);
            String token = jsonToken.optString("access_token");
            if (token != null && !token.isEmpty()) {
                SmartSupport.getInstance().setAccessToken(SmartSupportApplication.getGlobalContext(), token);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the stream one byte at a time until end of stream and decodes the bytes with the
     * platform default charset. A read failure yields an empty string, so callers cannot tell it
     * apart from an empty body.
     */
    private String readStream(InputStream is) {
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            int i = is.read();
            while(i != -1) {
                bo.write(i);
                i = is.read();
            }
            return bo.toString();
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Runs on the main thread after doInBackground. The argument is always the empty string
     * returned by get or post, so the result is taken from the fields.
     */
    @Override
    protected void onPostExecute(String s) {
        LogUtils.d("Calbeno", "API response --" + jsonResponse);
        if(apiListener != null && !authFailure) {
            apiListener.onComplete(httpResultCode, httpResultString, jsonResponse);
        }
    }

    // Format network error string
    public static String buildErrorMessage(String errorJSON)
    {
        String message = "";
        JSONObject jsonMessage = null;

        // Null or empty input, or input that is not a JSON object, yields the localized
        // communication-failure text.
        if (errorJSON == null || errorJSON.isEmpty())
            return SmartSupportApplication.getGlobalContext().getString(R.string.communication_failure);

        try {
            jsonMessage = new JSONObject(errorJSON);

            // This top-level message plus a newline is the result when there is no modelState; a
            // missing message gives a lone newline.
            message = jsonMessage.optString("message") + "\n";

        } catch (JSONException e) {
            return SmartSupportApplication.getGlobalContext().getString(R.string.communication_failure);
        }

		/*
		 * {
				  "message": "The request is invalid.",
				  "modelState": {
				    "request.AddressLine2": [
				      "The field AddressLine2 is invalid."
				    ],
				    "request.AddressLine1": [
				      "The field AddressLine1 is invalid."
				    ],
				    "request.City": [
				      "The field City is invalid."
				    ]
				  }
				}
		 */

        try {

            // getJSONObject throws when modelState is absent, and the empty catch below then
            // returns the top-level message. When modelState is present, its field lines replace
            // that message entirely. With the sample above the result is three lines such as
            // Request.City The field City is invalid., in the order keys() returns them. A later
            // JSONException leaves only the lines built so far.
            JSONObject errors = jsonMessage.getJSONObject("modelState");
            message = "";

            if (errors != null) {
            /*
			 * Build one "Field message" line for each error of each field
			 */
                for (@SuppressWarnings("unchecked")
                     Iterator<String> keys = errors.keys(); keys.hasNext(); ) {

                    String keyName = keys.next();

                    JSONArray field = errors.getJSONArray(keyName);
                    if (field != null) {
                        for (int i = 0; i < field.length(); i++) {
                            // Only the first character of the key is upper-cased, so request.City
                            // becomes Request.City and the prefix is kept.
                            message = message + String.format("%s %s\n", keyName.substring(0, 1).toUpperCase() + keyName.substring(1), field.getString(i));
                        }
                    }
                }

            }
        }
        catch (JSONException e) {
        }
        return message;
    }

    /**
     * Rebuilds the URL through the seven-argument URI constructor, which percent-quotes characters
     * not legal in each component; for example, a space in the path becomes %20. A port of -1 from
     * getPort means none. A malformed URL or URI yields an empty string.
     */
    static public String URLEncode(String url) {
        URL u;
        try {
            u = new URL(url);
            URI uri = new URI(u.getProtocol(), u.getUserInfo(), u.getHost(), u.getPort(), u.getPath(), u.getQuery(), u.getRef());
            LogUtils.d("Calbeno", "URLEncode--" + uri.toString());
            return uri.toString();
        }  catch (Exception uhe) {
            return "";
        }
    }
}
