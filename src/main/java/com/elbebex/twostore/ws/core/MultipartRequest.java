/*
 * Builds a Volley POST whose body is multipart/form-data. Each entry of params becomes a text
 * part, the file's bytes follow as one binary part named by fileKey, and a closing boundary ends
 * the body. getBodyContentType announces the same boundary that getBody writes between the parts,
 * which is how the server splits them. The reply bytes are decoded as text and handed to the
 * listener on delivery.
 */
package com.elbebex.twostore.ws.core;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * A multipart/form-data POST: every param as a text part and the file under fileKey.
 */
public class MultipartRequest extends Request<String> {
    /**
     * Static, so it is fixed once per class load from the clock and every request in the process
     * shares it; the header and the body must carry the same value.
     */
    private static final String BOUNDARY = "TwoStoreBoundary" + System.currentTimeMillis();
    private final Response.Listener<String> listener;
    private final File file;
    private final String fileKey;
    private final Map<String, String> params;

    public MultipartRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener,
                            File file, String fileKey, Map<String, String> params) {
        super(Method.POST, url, errorListener);
        this.listener = listener;
        this.file = file;
        this.fileKey = fileKey;
        this.params = params;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + BOUNDARY;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            for (Map.Entry<String, String> param : params.entrySet()) {
                // Each text part is a delimiter line, its header, a blank line, then the value and
                // CRLF; key "a" with value "1" gives --BOUNDARY, CRLF, Content-Disposition:
                // form-data; name="a", CRLF, CRLF, 1, CRLF.
                write(body, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + param.getKey() + "\"\r\n\r\n"
                        + param.getValue() + "\r\n");
            }
            write(body, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + fileKey + "\"; filename=\""
                    + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
            InputStream in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            // Copies the file in 8 KB chunks; read returns -1 at end of file, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            // The leading CRLF ends the file's data, and the "--" after the boundary marks the
            // last part.
            write(body, "\r\n--" + BOUNDARY + "--\r\n");
        } catch (IOException e) {
            // AuthFailureError is the only checked exception getBody declares, so a read failure
            // is rethrown as one with the file named.
            throw new AuthFailureError("Could not read " + file, e);
        }
        return body.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) throws UnsupportedEncodingException {
        // UTF-8 keeps non-ASCII keys, values and file names intact as bytes.
        byte[] bytes = text.getBytes("UTF-8");
        out.write(bytes, 0, bytes.length);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // UTF-8 is the default when the headers name no charset; an unknown named charset
            // falls back to the platform default instead.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        listener.onResponse(response);
    }
}
