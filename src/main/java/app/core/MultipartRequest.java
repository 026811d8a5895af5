/*
 * Builds a Volley POST whose multipart/form-data body is written by hand. getBody writes each
 * getParams entry as a text part, then each getFileParams entry as a file part, then the closing
 * boundary. getBodyContentType announces the same boundary so the server can split the parts.
 * Responses pass through whole with their cache headers parsed, and results and errors go to the
 * two listeners given to the constructor.
 */
package app.core;

import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Map;
import com.android.volley.Cache;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

public class MultipartRequest extends Request<NetworkResponse> {
    /**
     * Set once per request from the clock, and every part line and the content type must use this
     * same value.
     */
    public final String boundary;
    public Response.Listener<NetworkResponse> listener;
    public Response.ErrorListener errorListener;

    // Subclasses that upload files override this.
    public Map<String, CryptoBundle> getFileParams() {
        // The base version raises a NullPointerException through throw null, and getBody catches
        // only IOException, so that exception reaches whoever asked for the body.
        throw null;
    }

    @Override
    public final void deliverError(VolleyError error) {
        errorListener.onErrorResponse(error);
    }

    @Override
    public final void deliverResponse(NetworkResponse response) {
        listener.onResponse(response);
    }

    public final void writeTextPart(DataOutputStream out, String k, String v) throws IOException {
        // Each part is a boundary line, a disposition header, a blank line, then the value and
        // CRLF. The value is written as UTF-8; writeBytes keeps only the low byte of each char.
        out.writeBytes("--" + boundary + "\r\n");
        out.writeBytes("Content-Disposition: form-data; name=\"" + k + "\"\r\n");
        out.writeBytes("\r\n");
        out.write(v.getBytes("UTF-8"));
        out.writeBytes("\r\n");
    }

    public final void writeFilePart(DataOutputStream out, Map<String, CryptoBundle> filenameMap) throws IOException {
        // Each map key becomes the form field name and the bundle's text becomes the file name. A
        // Content-Type line is written only when the label is non-blank.
        for (String key : filenameMap.keySet()) {
            CryptoBundle cb = filenameMap.get(key);
            out.writeBytes("--" + boundary + "\r\n");
            out.writeBytes("Content-Disposition: form-data; name=\"" + key
                    + "\"; filename=\"" + cb.text + "\"\r\n");
            if (cb.label != null && !cb.label.trim().isEmpty()) {
                out.writeBytes("Content-Type: " + cb.label + "\r\n");
            }
            out.writeBytes("\r\n");

            ByteArrayInputStream fis = new ByteArrayInputStream(cb.bytes);
            // The bundle bytes are copied in chunks of at most 2 MiB. For a 5 MiB array the loop
            // writes 2 MiB, 2 MiB, then 1 MiB, and reading available again after each chunk lets
            // the last read ask for 0 bytes and end the loop.
            int bufferSize = 2 * 1024 * 1024;// 2MiB
            int bytesAvailable = Math.min(fis.available(), bufferSize);
            byte[] buffer = new byte[bytesAvailable];
            int read2 = 0;
            while ((read2 = fis.read(buffer, 0, bytesAvailable)) > 0) {
                out.write(buffer, 0, bytesAvailable);
                bytesAvailable = Math.min(fis.available(), bufferSize);
            }
            // This CRLF ends the file part before the next boundary line.
            out.writeBytes("\r\n");
        }
    }

    @Override
    public final String getBodyContentType() {
        return "multipart/form-data;boundary=" + boundary;
    }

    public final void writeTextParts(DataOutputStream dos, Map<String, String> stringMap) throws IOException {
        String k;
        String v;
        try {
            for (Map.Entry<String, String> entry : stringMap.entrySet()) {
                k = entry.getKey();
                v = entry.getValue();
                writeTextPart(dos, k, v);
            }

        } catch (UnsupportedEncodingException e) {
            // Only the encoding failure is rewrapped as an unchecked exception. Other IOExceptions
            // from writing pass up to getBody.
            throw new RuntimeException("Encoding not supported: " + "UTF-8", e);
        }
    }


    @Override
    public final byte[] getBody() throws AuthFailureError {
        // The body is built in memory, so the whole upload, files included, is held in one byte
        // array.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        try {
            Map<String, String> stringParams = getParams();
            // Null or empty maps are skipped, so a request with no params and no files yields only
            // the closing boundary line.
            if ((stringParams != null) && (stringParams.size() > 0)) {
                writeTextParts(dos, stringParams);
            }

            Map<String, CryptoBundle> fileParams = getFileParams();
            if ((fileParams != null) && (fileParams.size() > 0)) {
                writeFilePart(dos, fileParams);
            }

            // The closing delimiter is the boundary with two trailing dashes, and it marks the end
            // of the last part.
            dos.writeBytes("--" + boundary + "--" + "\r\n");
            return bos.toByteArray();
        } catch (IOException e) {
            // On an IOException the stack trace is printed and the method returns null instead of
            // a body.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public final Map<String, String> getHeaders() {
        // No extra headers are sent; the multipart content type comes from getBodyContentType
        // instead.
        return Collections.emptyMap();
    }

    // Constructor with forced multipart.
    public MultipartRequest(String url, Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        // For example, a clock reading of 12345 gives the boundary apiclient-12345.
        this.boundary = "apiclient-" + System.currentTimeMillis();
        this.listener = listener;
        this.errorListener = errorListener;
    }

    @Override
    public final Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            // An exception while reading cache headers becomes a ParseError result instead of
            // propagating.
            Cache.Entry customCache = HttpHeaderParser.parseCacheHeaders(response);
            return Response.success(response, customCache);
        } catch (Exception e) {
            ParseError error = new ParseError(e);
            return Response.error(error);
        }
    }
}
