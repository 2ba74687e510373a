/*
 * Asks a fixed web service, by HTTP POST, for a status for one package name and cuts the reply
 * down to a single character. getAdStatus builds an Accept header and a packageName form field.
 * send turns headers and parameters into a GET with a query string or a POST with a form body.
 * execute runs the request on a fresh client, records the status line and body in the public
 * fields, and returns the body. Those fields keep the values of the last response, so one instance
 * should not serve calls from several threads at once.
 */
package com.pelrovan.com.pelrovan.gen;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class AdClient {

    /**
     * Set only when the response has an entity, so a failed call or one without a body leaves the
     * previous body in place.
     */
    public String responseBody;
    /**
     * Stays 0 until a response arrives; after that it holds the code of the latest response, even
     * when that response had no body.
     */
    public int statusCode = 0;
    public String reasonPhrase;
    /**
     * Returns the body text from execute, or null when execute fails or the response has no
     * entity.
     */
    private String send(HttpMethod method, String url,
                        ArrayList<NameValuePair> headers,
                        ArrayList<NameValuePair> params) throws UnsupportedEncodingException {
        switch (method) {
            case GET:
                //add parameters
                String combinedParams = "";
                // A null params list adds nothing to the URL, but an empty list still appends a
                // bare "?".
                if (params != null) {
                    combinedParams += "?";
                    for (NameValuePair p : params) {
                        String paramString = p.getName() + "="
                                + URLEncoder.encode(p.getValue(), "UTF-8");
                        // combinedParams is just "?" for the first field, so that field gets no
                        // ampersand; a=1 then b=2 gives "?a=1&b=2". Only values are URL-encoded in
                        // UTF-8, and names are appended as given.
                        if (combinedParams.length() > 1) {
                            combinedParams += "&" + paramString;
                        } else {
                            combinedParams += paramString;
                        }
                    }
                }

                HttpGet get = new HttpGet(url + combinedParams);

                //add headers
                if (headers != null) {
                    // addFormContentType appends to the caller's own list, so even a GET is sent
                    // with a form Content-Type, and the list keeps that extra entry afterwards.
                    for (NameValuePair h : addFormContentType(headers))
                        get.addHeader(h.getName(), h.getValue());
                }

                return execute(get, url);
            case POST:
                HttpPost post = new HttpPost(url);
                //add headers
                if (headers != null) {
                    for (NameValuePair h : addFormContentType(headers))
                        post.addHeader(h.getName(), h.getValue());
                }

                //add parameters
                if (params != null)
                    post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

                return execute(post, url);


        }
        return null;
    }

    /**
     * Rebuilds the text line by line and ends every line with "\n", whatever the original line
     * ending, so any non-empty body comes back ending in a newline. Decoding uses the platform
     * default charset. A read error stops the loop quietly and returns whatever was read up to
     * that point.
     */
    private static String readStream(final InputStream input) {

        final BufferedReader reader = new BufferedReader(
                new InputStreamReader(input));
        StringBuilder builder = new StringBuilder();
        String line = "";
        try {
            while ((line = reader.readLine()) != null) {
                builder.append(line + "\n");
            }
            input.close();
        } catch (IOException e) {
        }
        return builder.toString();
    }

    /**
     * Each call creates its own client and shuts its connection manager down in finally, so no
     * connection is reused between calls. Any exception is printed and the method returns null;
     * url is not used.
     */
    private String execute(HttpUriRequest request, String url) {
        final HttpClient httpClient = new DefaultHttpClient();
        try {
            final HttpResponse response = httpClient.execute(request);
            statusCode = response.getStatusLine().getStatusCode();
            reasonPhrase = response.getStatusLine().getReasonPhrase();
            HttpEntity entity = response.getEntity();

            if (entity != null) {
                // Read the contents of an entity and return it as a String.
                InputStream instream = entity.getContent();
                responseBody = readStream(instream);
                instream.close();
                return responseBody;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        return null;
    }

    /**
     * Mutates and returns the same list it is given rather than building a copy.
     */
    private ArrayList<NameValuePair> addFormContentType(
            ArrayList<NameValuePair> params) {
        params.add(new BasicNameValuePair("Content-Type",
                "application/x-www-form-urlencoded"));
        return params;
    }

    public String getAdStatus(String packageName) {
        String result = "0";
        String url = "http://webservice.ads.example/ads.svc/gbm/";
        ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
        ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
        headers.add(new BasicNameValuePair("Accept", "application/json"));
        postParameters.add(new BasicNameValuePair("packageName", packageName));

        try {
            result = send(HttpMethod.POST, url, headers, postParameters);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // A non-null body is cut to its second character, so a body of "\"0\"\n" gives "0". A null
        // body, from a failed request or one with no entity, gives "1".
        if (result != null)
            result = result.subSequence(1, 2).toString();
        else
            result = "1";
        return result;
    }
}
