/*
 * Serves HTTP/1.1 requests over one pair of streams. In handle's loop, parseRequest reads the
 * request line, headers and a small body into an HttpRequest, and the RequestRouter writes the
 * response. The loop continues while the response keeps the connection alive. A malformed request
 * gets a 400 or 413 and ends the loop. Any Throwable raised while handling becomes a 500 whose
 * body holds the stack trace. The static helpers split and decode name=value text and read values
 * from the lowercased header map.
 */
package com.alvero.http;

import com.alvero.ProfilerConfig;
import com.alvero.util.Assertions;
import com.alvero.util.FileUtils2;
import com.alvero.util.StringUtils;
import com.alvero.util.http.ContentType;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class HttpRequestHandler {
  /**
   * The connection stays open only when the request did not ask to close and gzipAllowed is true.
   * The router may still change response.keepAlive, which the loop reads after routing. Gzip
   * output follows the client's accept-encoding.
   */
  public void handle(InputStream in, OutputStream out, RequestRouter router, boolean gzipAllowed) throws IOException {
    if (in == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else if (out == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    } else if (router == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    } else {
      try {
        boolean keepAlive = true;

        while(keepAlive) {
          HttpRequest request = parseRequest(in, out);
          if (request == null) {
            return;
          }

          HttpResponse response = new HttpResponse(out);
          response.keepAlive = request.keepAlive && gzipAllowed;
          response.gzipEncoded = request.acceptsGzip;
          // Only GET and POST reach the router. Other methods get a 501, and the loop carries on
          // if the connection is kept alive.
          if (!request.method.equals("GET") && !request.method.equals("POST")) {
            response.sendStatus(HttpStatus.NOT_IMPLEMENTED);
          } else if (!router.route(request, response)) {
            response.sendStatus(HttpStatus.NOT_FOUND);
          }

          keepAlive = response.keepAlive;
        }
      } catch (Throwable t) {
        (new HttpResponse(out)).sendText(HttpStatus.INTERNAL_SERVER_ERROR, ContentType.TEXT_PLAIN, HttpStatus.INTERNAL_SERVER_ERROR.text + "\n\n" + Assertions.stackTraceOf(t));
      }

    }
  }

  /**
   * Returns null when the connection should end: the first line could not be read, or a 400 or 413
   * has already been sent. An I/O error in a header line, or a target that is not a valid URI, is
   * thrown instead and reaches the 500 path in handle.
   */
  private static HttpRequest parseRequest(InputStream in, OutputStream out) throws IOException, URISyntaxException {
    if (in == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else if (out == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    } else {
      String firstLine;
      try {
        firstLine = readLine(in);
      } catch (IOException e) {
        return null;
      }

      // Expects exactly method, target and version separated by single spaces. "GET /a HTTP/1.1"
      // passes, while a doubled space gives four parts and a 400.
      String[] parts = firstLine.split(" ");
      if (parts.length != 3) {
        (new HttpResponse(out)).sendStatus(HttpStatus.BAD_REQUEST);
        return null;
      } else {
        HashMap<String, String> params = new HashMap();
        String method = parts[0];
        String url = parts[1];
        URI uri = new URI(url);
        // Query parameters go in first, so form fields with the same name overwrite them.
        parseUrlEncoded(uri.getQuery(), params);
        HashMap<String, String> headers = new HashMap();

        String line;
        // Stops at the empty line that ends the headers. Names are trimmed and lowercased. A line
        // without a colon becomes a name with an empty value, and a repeated header keeps its last
        // value.
        for(line = readLine(in); !StringUtils.isNullOrEmpty(line); line = readLine(in)) {
          int colon = line.indexOf(':');
          String name = colon > 0 ? line.substring(0, colon) : line;
          String value = colon > 0 && line.length() > colon + 1 ? line.substring(colon + 1) : "";
          headers.put(name.trim().toLowerCase(), value.trim());
        }

        // A length that cannot be parsed falls back to the default 0 passed here. A negative
        // length gets a 400 and one above 256000 bytes gets a 413, both before any body is read.
        long contentLength = getLongHeader(headers, "content-length");
        String contentType = getHeader(headers, "content-type").toLowerCase();
        if (contentLength < 0L) {
          (new HttpResponse(out)).sendStatus(HttpStatus.BAD_REQUEST);
          return null;
        } else if (contentLength > 256000L) {
          (new HttpResponse(out)).sendStatus(HttpStatus.PAYLOAD_TOO_LARGE);
          return null;
        } else {
          String body = null;
          // The form type must match exactly, while JSON uses startsWith, so a JSON type followed
          // by parameters still matches. Bodies of any other type are skipped unread.
          if (contentType.equals(ContentType.APPLICATION_X_WWW_FORM_URLENCODED.mimeType)) {
            byte[] bytes = new byte[(int)contentLength];
            FileUtils2.readFullyBytes(in, bytes);
            parseUrlEncoded(new String(bytes, StringUtils.CHARSET), params);
          } else if (contentType.startsWith(ContentType.APPLICATION_JSON.mimeType)) {
            byte[] bytes = new byte[(int)contentLength];
            FileUtils2.readFullyBytes(in, bytes);
            body = StringUtils.fromBytes(bytes);
          } else {
            in.skip(contentLength);
          }

          return new HttpRequest(method, uri, params, headers, body);
        }
      }
    }
  }

  // Reads one ASCII line ended by CRLF and returns it without the terminator.
  private static String readLine(InputStream in) throws IOException {
    if (in == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else {
      StringBuilder b = new StringBuilder();
      char prevOrig = 0;
      boolean eol = false;

      int i;
      char c;
      // Reading stops at end of stream or at a zero byte, and if no CRLF was seen first the method
      // throws. A byte above 127 throws at once. A lone CR or LF stays inside the line.
      while((i = in.read()) > 0) {
        if (i > 127) {
          throw new IOException("Unexpected character: " + i);
        }

        c = (char)i;
        b.append(c);
        if (prevOrig == '\r' && c == '\n') {
          eol = true;
          break;
        }

        prevOrig = c;
      }

      if (!eol) {
        throw new IOException("End of stream");
      } else {
        // Drops the final CR and LF. Example: "Host: x\r\n" returns "Host: x".
        b.setLength(b.length() - 2);
        String line = b.toString();
        if (line == null) {
          throw new IllegalStateException("Method must not return null");
        } else {
          return line;
        }
      }
    }
  }

  /**
   * Splits on & before decoding, so an encoded %26 inside a value does not split it. URLDecoder
   * also turns + into a space. Example: "a=1&b=x%20y" maps a to "1" and b to "x y". A null or
   * empty query adds nothing.
   */
  private static void parseUrlEncoded(String query, Map<String, String> result) throws UnsupportedEncodingException {
    if (result == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    } else if (!StringUtils.isNullOrEmpty(query)) {
      HashMap<String, String> parsed = new HashMap();
      parsePairs(query, "&", parsed);
      Iterator<Map.Entry<String, String>> iterator = parsed.entrySet().iterator();

      while(iterator.hasNext()) {
        Map.Entry<String, String> entry = iterator.next();
        String name = URLDecoder.decode(entry.getKey(), ProfilerConfig.UTF8_CHARSET.name());
        String value = URLDecoder.decode(entry.getValue(), ProfilerConfig.UTF8_CHARSET.name());
        result.put(name, value);
      }

    }
  }

  /**
   * The separator is a regular expression for String.split; & and ; are literal there. Empty
   * pieces are skipped. A piece with no = or with = first becomes a name with an empty value, and
   * a later duplicate name overwrites an earlier one. Example: " a = 1 ;b" maps a to "1" and b to
   * "".
   */
  public static void parsePairs(String text, String separator, Map<String, String> out) {
    if (text == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else if (separator == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    } else if (out == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    } else if (!text.isEmpty()) {
      String[] split = text.split(separator);
      int i = 0;

      for(int len = split.length; i < len; ++i) {
        String s = split[i];
        if (!s.isEmpty()) {
          int eq = s.indexOf('=');
          String name = eq > 0 ? s.substring(0, eq) : s;
          String value = eq > 0 && s.length() > eq + 1 ? s.substring(eq + 1) : "";
          out.put(name.trim(), value.trim());
        }
      }

    }
  }

  public static long getLongHeader(Map<String, String> headers, String name) {
    if (headers == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else if (name == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    } else {
      return StringUtils.parseLongOrDefault(getHeader(headers, name), 0L);
    }
  }

  /**
   * Never returns null: a missing name gives an empty string. Lookups are exact, so callers must
   * pass lowercase names to match the header map.
   */
  public static String getHeader(Map<String, String> headers, String name) {
    if (headers == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else if (name == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    } else {
      String value = StringUtils.nullToEmpty(headers.get(name));
      if (value == null) {
        throw new IllegalStateException("Method must not return null");
      } else {
        return value;
      }
    }
  }
}
