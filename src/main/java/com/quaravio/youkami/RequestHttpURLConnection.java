/*
 * Sends a form-encoded POST to a URL and returns the response text as one string. The parameter
 * string is built before the connection opens and is written as UTF-8. The status code is checked
 * before the body is read, and the connection is disconnected on every exit path.
 */
package com.quaravio.youkami;

import android.content.ContentValues;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

public class RequestHttpURLConnection {

    /**
     * POSTs values as key=value pairs joined by &, each value encoded as a form field (UTF-8), and
     * returns the response body. Returns null on a non-200 status or any I/O failure.
     */
    public String request(String urlStr, ContentValues values){
        HttpURLConnection urlConnection = null;

        StringBuffer sbParams = new StringBuffer();
        String result = "";

        // A null map still sends a POST, with an empty body.
        if(values == null){
            sbParams.append("");
        }else{
            boolean isAnd = false;
            String key;
            String value;

            for (Map.Entry<String, Object> parameter : values.valueSet()){
                key = parameter.getKey();
                value = parameter.getValue().toString();

                // A separator goes before every entry after the first. isAnd turns on after the
                // first entry only when there are at least two, and a single entry needs no
                // separator. For a=1 and b=2 the body is a=1&b=2, in whatever order valueSet
                // yields them.
                if(isAnd){
                    sbParams.append("&");
                }

                sbParams.append(key).append(("="))
                        .append(Uri.encode(value));

                if(!isAnd){
                    if(values.size() >= 2){
                        isAnd = true;
                    }
                }
            }
        }

        try{
            URL url = new URL(urlStr);

            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);
            urlConnection.setRequestProperty("Accept-Charset", "UTF-8");
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");

            String strParams = sbParams.toString();
            // The body must be written and the stream closed before asking for the response code,
            // since the status only exists once the request has been sent.
            OutputStream os = urlConnection.getOutputStream();
            os.write(strParams.getBytes("UTF-8"));
            os.flush();
            os.close();

            if(urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK){
                return null;
            }

            BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));

            String line;

            // readLine strips line endings, so a multi-line body comes back joined with no
            // separators.
            while ((line = reader.readLine()) != null){
                result += line;
            }

            return result;
        } catch (MalformedURLException e){
            e.printStackTrace();
            return null;
        } catch (IOException e){
            e.printStackTrace();
            return null;
        } finally {
            if(urlConnection != null)
                urlConnection.disconnect();
        }
    }
}
