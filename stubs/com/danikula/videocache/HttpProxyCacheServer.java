package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.danikula.videocache.sourcestorage.SourceInfoStorage;
import com.danikula.videocache.sourcestorage.SourceInfoStorageFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stand-in (stubs/) for AndroidVideoCache's proxy cache server, which no registry serves. A small
 * HTTP server on a loopback port: the player reads a media URL through it, it fetches the source,
 * passes the bytes on and writes them to the app's cache folder; once a source has been read
 * whole, getProxyUrl gives the local copy, with its url, length and mime kept in the source info
 * storage.
 */
public class HttpProxyCacheServer {

    private static final String TAG = "ProxyCache";

    private final File cacheDir;
    private final SourceInfoStorage storage;
    private final ServerSocket serverSocket;

    public HttpProxyCacheServer(Context context) {
        cacheDir = new File(context.getCacheDir(), "video-cache");
        cacheDir.mkdirs();
        storage = SourceInfoStorageFactory.newSourceInfoStorage(context);
        try {
            serverSocket = new ServerSocket(0, 16, InetAddress.getLoopbackAddress());
        } catch (IOException e) {
            throw new IllegalStateException("proxy cache cannot listen", e);
        }
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                accept();
            }
        }, "ProxyCacheServer");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /**
     * The local copy (a file URI) when the URL was read whole before, else the URL through the
     * proxy.
     */
    public String getProxyUrl(String url) {
        File file = cacheFile(url);
        SourceInfo info = storage.get(url);
        if (info != null && file.exists() && file.length() == info.length) {
            return Uri.fromFile(file).toString();
        }
        try {
            return "http://" + serverSocket.getInetAddress().getHostAddress() + ":" + serverSocket.getLocalPort()
                    + "/" + URLEncoder.encode(url, "UTF-8");
        } catch (IOException e) {
            return url;
        }
    }

    private File cacheFile(String url) {
        try {
            StringBuilder name = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8))) {
                name.append(String.format("%02x", b));
            }
            // The name is the MD5 hex of the url with no extension, unlike the library's default
            // name generator, which adds the url's file extension to the MD5.
            return new File(cacheDir, name.toString());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private void accept() {
        while (!serverSocket.isClosed()) {
            try {
                final Socket socket = serverSocket.accept();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serve(socket);
                    }
                }, "ProxyCacheClient").start();
            } catch (IOException e) {
                Log.w(TAG, "accept failed: " + e.getMessage());
            }
        }
    }

    /**
     * Answers one GET with the source's answer. A whole (200) answer is also written to the cache,
     * to its end even if the player stops reading; a range is passed on only.
     */
    private void serve(Socket socket) {
        try (Socket client = socket) {
            String[] request = readHead(client.getInputStream()).split("\r\n");
            String path = request[0].split(" ")[1];
            String url = URLDecoder.decode(path.substring(1), "UTF-8");
            HttpURLConnection source = (HttpURLConnection) new URL(url).openConnection();
            for (String header : request) {
                if (header.toLowerCase().startsWith("range:")) {
                    source.setRequestProperty("Range", header.substring(6).trim());
                }
            }
            int code = source.getResponseCode();
            long length = source.getContentLengthLong();
            String mime = source.getContentType();
            StringBuilder head = new StringBuilder("HTTP/1.1 " + code + " " + source.getResponseMessage() + "\r\n");
            if (mime != null) head.append("Content-Type: ").append(mime).append("\r\n");
            if (length >= 0) head.append("Content-Length: ").append(length).append("\r\n");
            String contentRange = source.getHeaderField("Content-Range");
            if (contentRange != null) head.append("Content-Range: ").append(contentRange).append("\r\n");
            head.append("Accept-Ranges: bytes\r\nConnection: close\r\n\r\n");
            OutputStream out = client.getOutputStream();
            out.write(head.toString().getBytes(StandardCharsets.UTF_8));
            InputStream in = code < 400 ? source.getInputStream() : source.getErrorStream();
            File temp = code == 200 ? File.createTempFile("source", ".download", cacheDir) : null;
            long count = 0;
            try (InputStream body = in; OutputStream copy = temp != null ? new FileOutputStream(temp) : null) {
                byte[] buffer = new byte[8192];
                int n;
                while (body != null && (n = body.read(buffer)) > 0) {
                    if (out != null) {
                        try {
                            out.write(buffer, 0, n);
                        } catch (IOException gone) {
                            out = null;
                        }
                    }
                    if (copy == null && out == null) break;
                    if (copy != null) copy.write(buffer, 0, n);
                    count += n;
                }
            }
            if (temp != null && (length < 0 || count == length) && temp.renameTo(cacheFile(url))) {
                storage.put(url, new SourceInfo(url, count, mime));
            } else if (temp != null) {
                temp.delete();
            }
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "proxy failed: " + e.getMessage());
        }
    }

    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int b;
        int last = 0;
        // up to the blank line (CR LF CR LF) that ends the head
        while ((b = in.read()) != -1 && (last = (last << 8) | b) != 0x0d0a0d0a) {
            head.write(b);
        }
        return new String(head.toByteArray(), StandardCharsets.UTF_8);
    }
}
