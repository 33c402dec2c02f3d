/*
 * Builds and runs an HTTPS GET. The query map is URL-encoded and appended to the base URL, and any
 * added headers are set on the connection. The response body is then read as UTF-8 text into an
 * HttpResult with the status code. Headers must be added through addHeader before execute, because
 * execute reads the header map only once, while it sets up the connection.
 */
package app.net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import app.logger.Logger;

public class HttpGet {
  private final String url;
  private final Map params;
  private final Map headers;

  public HttpGet(String url, Map params) {
    this.url = url;
    this.params = params;
    this.headers = new HashMap();
  }

  /**
   * Joins the entries as key=value pairs separated by '&', in the map's iteration order. Only
   * values are URL-encoded; keys go in raw, and a null value leaves the right side empty. For
   * example, {a:"x y", b:null} gives "a=x+y&b=". Keys and non-null values must be Strings or the
   * casts throw ClassCastException.
   */
  private String encodeParams(Map params) throws UnsupportedEncodingException {
    StringBuilder result = new StringBuilder();

    Iterator iterator = params.entrySet().iterator();
    if (!iterator.hasNext()) {
      return "";
    }

    Map.Entry entry = (Map.Entry)iterator.next();
    result.append((String)entry.getKey());
    result.append("=");
    result.append(entry.getValue() != null ? URLEncoder.encode((String)entry.getValue(), "UTF-8") : "");


    while(iterator.hasNext()) {
      Map.Entry nextEntry = (Map.Entry)iterator.next();
      result.append("&");
      result.append((String)nextEntry.getKey());
      result.append("=");
      result.append(nextEntry.getValue() != null ? URLEncoder.encode((String)nextEntry.getValue(), "UTF-8") : "");
    }

    return result.toString();
  }

  /**
   * If the URL already has a '?', the pairs are joined with '&' unless it already ends with '&'.
   * Otherwise '?' starts the query. For example, base "h?x=1" with a=2 gives "h?x=1&a=2".
   */
  private String buildUrl(String url, Map params) throws UnsupportedEncodingException {
    String paramString = this.encodeParams(params);
    if (paramString.isEmpty()) {
      return url;
    } else if (url.contains("?")) {
      if (!url.endsWith("&")) {
        paramString = "&" + paramString;
      }

      return url + paramString;
    } else {
      return url + "?" + paramString;
    }
  }

  private String readStream(InputStream inputStream) throws IOException {
    Reader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
    char[] chars = new char[8192];
    StringBuilder out = new StringBuilder();

    while(true) {
      int rsz = reader.read(chars);
      if (rsz == -1) {
        return out.toString();
      }

      out.append(chars, 0, rsz);
    }
  }

  public HttpResult execute() throws IOException {
    InputStream inputStream = null;
    HttpsURLConnection conn = null;

    HttpResult result;
    try {
      String url = this.buildUrl(this.url, this.params);
      Logger.info("SFSDK", "GET Request URL: " + url);
      URL requestUrl = new URL(url);
      // The cast needs an https URL; an http URL yields a connection of another type and throws
      // ClassCastException.
      conn = (HttpsURLConnection)requestUrl.openConnection();
      // Each read and the connect step are limited to ten seconds.
      conn.setReadTimeout(10000);
      conn.setConnectTimeout(10000);
      conn.setRequestMethod("GET");
      Iterator iterator = this.headers.entrySet().iterator();

      while(iterator.hasNext()) {
        Map.Entry entry = (Map.Entry)iterator.next();
        conn.addRequestProperty((String)entry.getKey(), (String)entry.getValue());
      }

      conn.connect();
      int responseCode = conn.getResponseCode();
      // For error status codes this call throws IOException, so such responses leave execute as an
      // exception rather than an HttpResult.
      inputStream = conn.getInputStream();
      String response = null;
      if (inputStream != null) {
        response = this.readStream(inputStream);
      }

      result = new HttpResult(responseCode, response);
    } finally {
      if (inputStream != null) {
        inputStream.close();
      }

      if (conn != null) {
        conn.disconnect();
      }

    }

    return result;
  }

  public HttpGet addHeader(String key, String value) {
    this.headers.put(key, value);
    return this;
  }
}
