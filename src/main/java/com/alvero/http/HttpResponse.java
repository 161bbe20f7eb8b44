/*
 * Writes one HTTP/1.1 response onto a connection stream that the caller keeps. Callers set the
 * public fields first. They then call sendText or sendStatus, or call beginBody and write the
 * returned stream themselves. beginBody builds the status line and headers, chooses content-length
 * or chunked framing, and adds a gzip wrapper when needed. Writes go through
 * NonClosingOutputStream, so closing a body stream ends the body without closing the connection.
 */
package com.alvero.http;

import com.alvero.util.FileUtils;
import com.alvero.util.StringUtils;
import com.alvero.util.http.ContentType;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class HttpResponse {
  /**
   * gzipAllowed and gzipEncoded together pick the body path. Equal values pass bytes through
   * unchanged. gzipEncoded alone gzips the output, and gzipAllowed alone gunzips the input in
   * sendStream.
   */
  public boolean gzipAllowed;
  public boolean keepAlive;
  public boolean gzipEncoded;
  /**
   * A positive value sends max-age caching; zero or less sends no-cache.
   */
  public int maxAge;
  public String etag;
  public String location;
  /**
   * Sent as content-length only when positive and the gzip flags agree; otherwise the body is
   * chunked.
   */
  public long contentLength;
  private final NonClosingOutputStream out;
  /**
   * Created on the first addHeader. Its lines are written verbatim after the built-in headers.
   */
  private ArrayList<String> extraHeaders;

  public HttpResponse(OutputStream outputStream) {
    if (outputStream == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else {
      this.out = new NonClosingOutputStream(outputStream);
    }
  }

  public void setCookie(String name, String value) {
    if (name == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else if (value == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    } else {
      // Every cookie is scoped to path / and has no expiry set.
      String cookie = "set-cookie: " + name + "=" + value + "; Path=/;";
      this.addHeader(cookie);
    }
  }

  public void addHeader(String header) {
    if (header == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else {
      if (this.extraHeaders == null) {
        this.extraHeaders = new ArrayList();
      }

      this.extraHeaders.add(header);
    }
  }

  public void sendText(HttpStatus status, ContentType contentType, String text) throws IOException {
    if (status == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else if (contentType == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    } else if (text == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    } else {
      byte[] bytes = StringUtils.toBytes(text);
      // This is the encoded byte count, not the character count, and it is set before the headers
      // are written. Example: with both gzip flags false, a 5-byte text goes out with
      // content-length: 5, while an empty text has length 0 and is sent chunked.
      this.contentLength = (long)bytes.length;
      ByteArrayInputStream in = new ByteArrayInputStream(bytes);

      try {
        this.sendStream(status, contentType, in);
      } finally {
        in.close();
      }

    }
  }

  public void sendStatus(HttpStatus status) throws IOException {
    if (status == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else {
      this.sendText(status, ContentType.TEXT_PLAIN, status.text);
    }
  }

  private void sendStream(HttpStatus status, ContentType contentType, InputStream in) throws IOException {
    if (status == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else if (contentType == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    } else if (in == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    } else {
      OutputStream out = this.beginBody(status, contentType);
      // gzip input is unpacked when the response itself is not gzip-encoded
      if (!this.gzipEncoded && this.gzipAllowed) {
        in = new GZIPInputStream(in);
      }

      // The input is closed even when copying fails.
      try {
        FileUtils.copy(in, out);
      } finally {
        in.close();
      }

      // Closing ends the framing. A gzip wrapper writes its trailer and closes the chunked stream
      // under it, a chunked stream writes the last chunk, and the plain stream only flushes.
      out.flush();
      out.close();
    }
  }

  public OutputStream beginBody(HttpStatus status, ContentType contentType) throws IOException {
    if (status == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else {
      StringBuilder b = new StringBuilder();
      appendLine(b, "HTTP/1.1 " + status.text);
      if (contentType != null) {
        appendLine(b, "content-type: " + contentType.getHeaderValue());
      }

      if (this.location != null) {
        appendLine(b, "location: " + this.location);
      }

      if (this.etag != null) {
        appendLine(b, "etag: " + this.etag);
      }

      // A connection header is written only for close, since keep-alive is the HTTP/1.1 default.
      if (!this.keepAlive) {
        appendLine(b, "connection: close");
      }

      if (this.gzipEncoded) {
        appendLine(b, "content-encoding: gzip");
      }

      if (this.maxAge > 0) {
        appendLine(b, "cache-control: max-age=" + this.maxAge);
      } else {
        appendLine(b, "cache-control: no-cache, must-revalidate");
      }

      if (this.extraHeaders != null) {
        Iterator<String> iterator = this.extraHeaders.iterator();

        while(iterator.hasNext()) {
          String header = iterator.next();
          appendLine(b, header);
        }
      }

      // 204 and 304 responses carry no body, so no framing header is written and the raw stream is
      // returned.
      boolean hasContent = status != HttpStatus.NO_CONTENT && status != HttpStatus.NOT_MODIFIED;
      // Example: gzipEncoded true, gzipAllowed false and contentLength 500 give chunked framing,
      // because the gzipped size is not known in advance.
      boolean canSendRaw = this.gzipEncoded == this.gzipAllowed;
      boolean useChunked;
      if (!hasContent) {
        useChunked = false;
      } else if (this.contentLength > 0L && canSendRaw) {
        useChunked = false;
        appendLine(b, "content-length: " + this.contentLength);
      } else {
        useChunked = true;
        appendLine(b, "transfer-encoding: chunked");
      }

      // The empty line ends the headers, which are flushed before any body bytes.
      appendLine(b, "");
      this.out.write(b.toString().getBytes(StringUtils.CHARSET));
      this.out.flush();
      if (!hasContent) {
        if (this.out != null) {
          return this.out;
        }
      } else {
        OutputStream maybeChunked = useChunked ? new ChunkedOutputStream(this.out) : this.out;
        // Gzip wraps outside the chunking, so the compressed bytes are what get chunked.
        OutputStream maybeGzip = !this.gzipEncoded || this.gzipAllowed ? maybeChunked : new GZIPOutputStream(maybeChunked);
        if (maybeGzip != null) {
          return maybeGzip;
        }
      }

      throw new IllegalStateException("Method must not return null");
    }
  }

  /**
   * Every header line is ended with CRLF.
   */
  public static void appendLine(StringBuilder b, String line) {
    if (b == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else if (line == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    } else {
      b.append(line).append("\r\n");
    }
  }
}
