/*
 * Checks JSONParser against a local HttpServer that echoes the raw query and body back inside a
 * JSON object, so a test sees exactly what was sent. One test compares the GET and POST encodings
 * of the same parameters. The other expects null for a plain-text answer and for a stopped server.
 */
package com.blogspot.sytarex.mobilemap.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JSONParserTest {

    private HttpServer server;

    /** Answers /echo with the query and body it got, as JSON, and /text with plain text. */
    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which url reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // The raw query and body are pasted into the JSON unescaped, which works because URL
            // encoding leaves no quotes in them; for POST the URL has no query, so the answer
            // holds the text null, which the test doesn't read.
            String answer = exchange.getRequestURI().getPath().equals("/text") ? "nessun JSON"
                    : "{\"query\":\"" + exchange.getRequestURI().getRawQuery() + "\",\"body\":\"" + body + "\"}";
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Test
    public void getEncodesParamsIntoTheQueryAndPostIntoTheBody() throws Exception {
        List<NameValuePair> params = Arrays.<NameValuePair>asList(
                new BasicNameValuePair("nome", "Carta è"), new BasicNameValuePair("a&b", "1=2"));

        JSONObject get = new JSONParser().makeHttpRequest(url("/echo"), "GET", params);
        JSONObject post = new JSONParser().makeHttpRequest(url("/echo"), "POST", params);

        assertEquals("nome=Carta+%C3%A8&a%26b=1%3D2", get.getString("query"));
        // The GET request sends no body, so the echoed body is empty.
        assertEquals("", get.getString("body"));
        assertEquals("nome=Carta+%C3%A8&a%26b=1%3D2", post.getString("body"));
    }

    @Test
    public void noJsonOrNoAnswerGivesNull() {
        List<NameValuePair> none = Collections.emptyList();

        assertNull(new JSONParser().makeHttpRequest(url("/text"), "GET", none));
        // Once the server is stopped nothing listens on the port, so the connection fails with an
        // IOException and the result is null.
        server.stop(0);
        assertNull(new JSONParser().makeHttpRequest(url("/echo"), "GET", none));
    }
}
