/*
 * Sends GET requests or JSON POST requests over HttpURLConnection and wraps each outcome in a
 * ResponceDao. Every public method funnels into request: a null body means GET, a non-null body
 * means a UTF-8 JSON POST, and the signup and update variants only append a method query
 * parameter. A URL that starts with BACKEND is moved onto AmazonClientManager.CLOUD when that is
 * set. errcode holds the HTTP status once one is received.
 */
package com.obrevio.famcal.httprequest;

import com.amazonaws.util.IOUtils;
import com.obrevio.famcal.aws.db.AmazonClientManager;
import com.obrevio.famcal.dao.ResponceDao;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Calls the app's backend. A request counts as a success when the backend answers 200; then
 * responce holds the answer, else errorstring tells what went wrong (responce is then "").
 */
public class RestClient {
    private static final String BACKEND = "http://backend.example";
    /**
     * Milliseconds, so 15 seconds, used for both the connect timeout and the read timeout.
     */
    private static final int TIMEOUT = 15000;

    public ResponceDao execute(String url) {
        return execute(url, TIMEOUT);
    }

    public ResponceDao execute(String url, int timeout) {
        return request(url, null, timeout);
    }

    public ResponceDao executepost(String url, String json) {
        return request(url, json, TIMEOUT);
    }

    public ResponceDao executepostsignup(String url, String json, int timeout) {
        return request(url + "?method=signup", json, timeout);
    }

    public ResponceDao executepostdata(String url, String json, int timeout) {
        return request(url + "?method=update", json, timeout);
    }

    private ResponceDao request(String url, String json, int timeout) {
        ResponceDao responceDao = new ResponceDao();
        // Starts empty so that a failed call gives callers "" and not null.
        responceDao.setResponce("");
        if (AmazonClientManager.CLOUD != null && url.startsWith(BACKEND)) {
            url = AmazonClientManager.CLOUD + url.substring(BACKEND.length());
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            if (json != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(json.getBytes("UTF-8"));
                out.close();
            }
            // For a POST, the body has already been written and closed; this call waits for the
            // status.
            int code = connection.getResponseCode();
            responceDao.setErrcode(code);
            if (code == HttpURLConnection.HTTP_OK) {
                responceDao.setResponce(IOUtils.toString(connection.getInputStream()));
                responceDao.setIssuccess(true);
            } else {
                // Any status but 200, other 2xx codes included, is handled as a failure, and
                // issuccess is not set to true.
                responceDao.setErrorstring(url + " answered " + code);
            }
        } catch (Exception e) {
            // Covers bad URLs, timeouts and I/O errors; if only reading the body fails, errcode
            // already holds 200.
            responceDao.setErrorstring(url + " " + e.toString());
        } finally {
            // Runs on every path, success, error status or exception.
            if (connection != null) {
                connection.disconnect();
            }
        }
        return responceDao;
    }
}
