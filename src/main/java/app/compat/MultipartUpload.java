/*
 * Builds the whole multipart body in memory, text fields first and then the file part under a
 * random boundary, and sends it with the JDK HttpClient. Caller headers are added after
 * Content-Type. A non-2xx status becomes an IOException carrying the status and the body.
 */
package app.compat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.UUID;

/**
 * POSTs text fields and one file as multipart/form-data and returns the answer's body.
 */
class MultipartUpload {
    static String post(String url, Map<String, String> headers, Map<String, String> fields, String fileField, File file)
            throws IOException, InterruptedException {
        // A random UUID makes it unlikely that the boundary appears inside the file bytes.
        String boundary = "----" + UUID.randomUUID();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            write(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field.getKey() + "\"\r\n\r\n"
                    + field.getValue() + "\r\n");
        }
        // The file part is labelled application/zip whatever the file holds.
        write(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fileField + "\"; filename=\""
                + file.getName() + "\"\r\nContent-Type: application/zip\r\n\r\n");
        // The whole file is read into memory and copied again by toByteArray, so peak memory is
        // about twice the file size.
        body.write(Files.readAllBytes(file.toPath()));
        // The CRLF ends the file data, and the final boundary carries the trailing double dash.
        write(body, "\r\n--" + boundary + "--\r\n");

        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url))
                .timeout(Duration.ofMinutes(5))
                .header("Content-Type", "multipart/form-data; boundary=" + boundary)
                .POST(HttpRequest.BodyPublishers.ofByteArray(body.toByteArray()));
        // header adds a value rather than replacing one, so a caller's Content-Type would be sent
        // alongside the multipart one.
        headers.forEach(request::header);
        HttpResponse<String> response = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(15)).build()
                .send(request.build(), HttpResponse.BodyHandlers.ofString());
        // Integer division groups all of 200–299 as 2: for example, 204/100 = 2 passes, while
        // 301/100 = 3 throws.
        if (response.statusCode() / 100 != 2) {
            throw new IOException("HTTP " + response.statusCode() + " " + response.body());
        }
        return response.body();
    }

    private static void write(ByteArrayOutputStream out, String text) {
        out.writeBytes(text.getBytes(StandardCharsets.UTF_8));
    }
}
