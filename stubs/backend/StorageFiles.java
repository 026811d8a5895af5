// Stand-in for Firebase Cloud Storage's download side (the bucket can't be reached): serves the
// files of the bucket folder stubs/storage over HTTP GET at /storage/<path>, the addresses that
// the Storage stand-in's getDownloadUrl gives (stubs/com/google/firebase/storage).
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

final class StorageFiles {

    static final Path BUCKET = Paths.get("stubs/storage").toAbsolutePath().normalize();

    private StorageFiles() {
    }

    /** A stored file with its type, or 404 for a path that holds no file in the bucket. */
    static void serve(HttpExchange exchange) throws IOException {
        Path file = BUCKET.resolve(exchange.getRequestURI().getPath().substring("/storage/".length())).normalize();
        if (!"GET".equals(exchange.getRequestMethod()) || !file.startsWith(BUCKET) || !Files.isRegularFile(file)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = Files.readAllBytes(file);
        exchange.getResponseHeaders().set("Content-Type", file.toString().endsWith(".png") ? "image/png" : "application/octet-stream");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
