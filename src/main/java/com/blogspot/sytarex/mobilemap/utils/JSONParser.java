/*
 * Sends one HTTP request and turns the whole answer into a single JSONObject. encode builds a
 * UTF-8 URL-encoded query string, and makeHttpRequest puts it after "?" in the URL or writes it as
 * the request body. The response is then read line by line into one string for parsing. A null
 * parameter list, name or value throws a NullPointerException, which is not caught.
 */
package com.blogspot.sytarex.mobilemap.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the map server for a JSON object. The parameters go URL-encoded into the query for GET and
 * into the body for POST. Returns null when the request or the JSON fails.
 */
public class JSONParser {
    
    private static final String LOG_TAG = JSONParser.class.getSimpleName();
    
    public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params){
        
        try {
            String query = encode(params);
            HttpURLConnection connection;
            // Only the exact string "POST" sends a body; every other method, "post" included, puts
            // the query in the URL, and a null method throws.
            if (method.equals("POST")){
                connection = (HttpURLConnection) new URL(url).openConnection();
                // setDoOutput must come before getOutputStream, and with it HttpURLConnection
                // sends the request as POST.
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(query.getBytes("UTF-8"));
                out.close();
            }else{
                // With no parameters the URL still ends in a bare "?".
                connection = (HttpURLConnection) new URL(url + "?" + query).openConnection();
            }
            
            // getInputStream throws an IOException for HTTP error codes such as 404, so those
            // answers also end in null.
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder json = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null){
                // readLine drops line endings, so each one is put back as '\n', which JSON treats
                // as whitespace.
                json.append(line).append('\n');
            }
            reader.close();
            
            return new JSONObject(json.toString());
        }catch(IOException e){
            Log.e(LOG_TAG, "Request failed: " + e);
        }catch(JSONException e){
            Log.e(LOG_TAG, "No JSON in the answer: " + e);
        }
        
        return null;
    }
    
    private String encode(List<NameValuePair> params) throws UnsupportedEncodingException{
        
        StringBuilder query = new StringBuilder();
        // The '&' goes only between pairs, so ("nome","Carta è") then ("a&b","1=2") gives
        // "nome=Carta+%C3%A8&a%26b=1%3D2", and an empty list gives the empty string.
        for (NameValuePair param : params){
            if (query.length() > 0){
                query.append('&');
            }
            query.append(URLEncoder.encode(param.getName(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(param.getValue(), "UTF-8"));
        }
        
        return query.toString();
    }
}
