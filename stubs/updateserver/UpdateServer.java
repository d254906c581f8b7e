/*
 * STAND-IN for the app's update server (UpdateAppClass GETs <base>it.zenreno.appmanager.xml, then
 * <base><filename>). A small HTTP server on 127.0.0.1 that, on each request, computes the XML from
 * a real APK file (SHA-1, size, file date, the version code given) and serves the APK itself.
 * Start: java stubs/updateserver/UpdateServer.java [apk-file] [version-code] [port]
 * (without an APK file it builds one of this package with aapt2), then run the app with
 * -Dit.zenreno.appmanager.update.baseurl=http://127.0.0.1:<port>/
 */
package updateserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class UpdateServer {

    public static final String XML_NAME = "it.zenreno.appmanager.xml";

    private final File apk;
    private final int versionCode;
    private final HttpServer server;

    /** Serves apk as version versionCode on 127.0.0.1:port (0 = a free port). */
    public UpdateServer(File apk, int versionCode, int port) throws IOException {
        this.apk = apk;
        this.versionCode = versionCode;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The XML that UpdateAppClass.parseByDOM reads, computed from the APK file as it is now. */
    public String appInfoXml() throws IOException {
        byte[] bytes = Files.readAllBytes(apk.toPath());
        String date = new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date(apk.lastModified()));
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<appinfo>\n"
                + "<versionname>" + versionCode + "</versionname>\n"
                + "<versionstring>" + versionCode + "</versionstring>\n"
                + "<filename>" + apk.getName() + "</filename>\n"
                + "<filesize>" + bytes.length + "</filesize>\n"
                + "<checksum>" + sha1(bytes) + "</checksum>\n"
                + "<minsdkversion>21</minsdkversion>\n"
                + "<filedate>" + date + "</filedate>\n"
                + "<whatsnew>Version " + versionCode + "</whatsnew>\n</appinfo>\n";
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        if (path.equals("/" + XML_NAME)) {
            body = appInfoXml().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        } else if (path.equals("/" + apk.getName())) {
            body = Files.readAllBytes(apk.toPath());
            exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String sha1(byte[] bytes) throws IOException {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(bytes)) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    /**
     * Builds a real (resource-only) APK of package pkg with the given version code and version
     * name, with Debian's aapt2 against the framework resources.
     */
    public static File buildApk(File dir, String pkg, int versionCode, String versionName) throws IOException, InterruptedException {
        File manifest = new File(dir, "AndroidManifest.xml");
        Files.write(manifest.toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"" + pkg
                + "\"><uses-sdk android:minSdkVersion=\"21\"/><application android:hasCode=\"false\"/></manifest>").getBytes(StandardCharsets.UTF_8));
        File apkFile = new File(dir, pkg + ".apk");
        Process aapt2 = new ProcessBuilder("aapt2", "link", "-o", apkFile.getPath(), "-I", "/usr/share/android-framework-res/framework-res.apk",
                "--manifest", manifest.getPath(), "--version-code", String.valueOf(versionCode), "--version-name", versionName)
                .inheritIO().start();
        if (aapt2.waitFor() != 0) {
            throw new IOException("aapt2 link failed for " + apkFile);
        }
        return apkFile;
    }

    public static void main(String[] args) throws Exception {
        int versionCode = args.length > 1 ? Integer.parseInt(args[1]) : 19;
        File apkFile = args.length > 0 ? new File(args[0])
                : buildApk(Files.createTempDirectory("updateserver").toFile(), "it.zenreno.appmanager", versionCode, String.valueOf(versionCode));
        UpdateServer server = new UpdateServer(apkFile, versionCode, args.length > 2 ? Integer.parseInt(args[2]) : 8080);
        System.out.println("Update server stand-in: " + server.baseUrl() + XML_NAME + " -> " + apkFile);
    }
}
