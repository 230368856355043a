/*
 * Stand-in for the web services the input method talks to, none of which can be had:
 * - www.inputservice.example: the account and phrase service (SOAP 1.1, .asmx style, at /UserOP/WebService1.asmx):
 *   Register, Login, UpFile, DownFile, updateInfoEx2, getRecentSimpleHotList;
 * - www.service.example: the text-picture template service (SOAP GetTemplateList) and the files its list points at;
 * - www.inputapp.example: the update service (/UserOP/Download.aspx?id=...).
 * Sign-in is not rebuilt: accounts and uploaded files are kept in memory while it runs. The hot list, the template
 * list and the files come from stubs/host/data (read relative to the working directory, the project folder).
 * stubs/host/hosts points the host names at this machine (-Djdk.net.hosts.file in surefire's argLine). It speaks
 * HTTPS (port 443) with the self-signed certificate in stubs/host/standin.p12 (password "standin"), which
 * surefire's argLine also gives the test JVM as its trust store.
 */
package com.sellarel.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class StandInServer {
    static final File DATA = new File("stubs/host/data");

    private static HttpServer server;

    // user name -> password
    private static final Map<String, String> accounts = new HashMap<>();
    // user name + "/" + type -> file
    private static final Map<String, byte[]> files = new HashMap<>();
    // "host method" of every call answered, for the tests
    private static final List<String> calls = Collections.synchronizedList(new ArrayList<>());

    private StandInServer() {
    }

    // Each Robolectric sandbox loads its own copy of this class; the listening server is kept JVM-wide under this
    // key, so a start in one sandbox takes over the port from a server another sandbox left running.
    private static final String RUNNING = "com.sellarel.host.StandInServer.running";

    public static synchronized void start() throws IOException {
        Object running = System.getProperties().get(RUNNING);
        if (server != null && running == server) {
            return;
        }
        if (running != null) {
            ((HttpServer) running).stop(0);
        }
        // Listens where the hosts file points the service names (all three share one address).
        HttpsServer https = HttpsServer.create(new InetSocketAddress(java.net.InetAddress.getByName("www.inputservice.example"), 443), 0);
        char[] password = "standin".toCharArray();
        try (java.io.InputStream in = Files.newInputStream(new File("stubs/host/standin.p12").toPath())) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, password);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, password);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
        server = https;
        server.createContext("/", StandInServer::handle);
        server.start();
        System.getProperties().put(RUNNING, server);
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            System.getProperties().remove(RUNNING, server);
            server = null;
        }
        accounts.clear();
        files.clear();
        calls.clear();
    }

    /** The calls answered since start, each "host method-or-path". */
    public static List<String> calls() {
        return new ArrayList<>(calls);
    }

    private static void handle(HttpExchange ex) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host");
        host = (host == null) ? "" : host.replaceFirst(":\\d+$", "");
        String path = ex.getRequestURI().getPath();
        try {
            if ("POST".equals(ex.getRequestMethod()) && "/UserOP/WebService1.asmx".equals(path)) {
                soap(ex, host);
            } else if ("www.inputapp.example".equals(host) && "/UserOP/Download.aspx".equals(path)) {
                String query = ex.getRequestURI().getQuery();
                String id = (query != null && query.startsWith("id=")) ? query.substring(3) : "";
                calls.add(host + " Download.aspx?id=" + id);
                sendFile(ex, new File(DATA, host + "/download/" + id));
            } else {
                calls.add(host + " " + path);
                sendFile(ex, new File(DATA, host + path));
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void sendFile(HttpExchange ex, File file) throws IOException {
        if (!file.isFile()) {
            send(ex, 404, "text/plain", new byte[0]);
        } else {
            send(ex, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    // A SOAP 1.1 call: <Body><Method xmlns="ns"><param>value</param>...</Method></Body>
    private static void soap(HttpExchange ex, String host) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document doc = factory.newDocumentBuilder().parse(ex.getRequestBody());
        Element body = (Element) doc.getElementsByTagNameNS("*", "Body").item(0);
        Element call = firstElement(body);
        String method = call.getLocalName();
        Map<String, String> p = new HashMap<>();
        for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                p.put(n.getLocalName(), n.getTextContent());
            }
        }
        calls.add(host + " " + method);

        String result = null;
        if ("www.service.example".equals(host) && "GetTemplateList".equals(method)) {
            result = templateList(p.get("Type"));
        } else if (!"www.inputservice.example".equals(host)) {
            fault(ex, "no such method: " + method);
            return;
        } else if ("Register".equals(method)) {
            result = register(p.get("UserName"), p.get("Password"), p.get("Email"));
        } else if ("Login".equals(method)) {
            result = signedIn(p) ? p.get("UserName") : "-1";
        } else if ("UpFile".equals(method)) {
            if (signedIn(p)) {
                files.put(p.get("UserName") + "/" + p.get("type"), Base64.getMimeDecoder().decode(p.get("FileStream")));
                result = "OK";
            } else {
                result = "wrong user name or password";
            }
        } else if ("DownFile".equals(method)) {
            if (!signedIn(p)) {
                fault(ex, "wrong user name or password");
                return;
            }
            // no result (null) while nothing has been uploaded
            byte[] file = files.get(p.get("UserName") + "/" + p.get("Type"));
            result = (file == null) ? null : Base64.getEncoder().encodeToString(file);
        } else if ("getRecentSimpleHotList".equals(method)) {
            result = Base64.getEncoder().encodeToString(
                Files.readAllBytes(new File(DATA, host + "/hotlist.txt").toPath()));
        } else if (!"updateInfoEx2".equals(method)) {
            fault(ex, "no such method: " + method);
            return;
        }

        String ns = call.getNamespaceURI() == null ? "" : call.getNamespaceURI();
        send(ex, 200, "text/xml; charset=utf-8", envelope("<" + method + "Response xmlns=\"" + escape(ns) + "\">"
            + (result == null ? "" : "<" + method + "Result>" + escape(result) + "</" + method + "Result>")
            + "</" + method + "Response>"));
    }

    private static synchronized String register(String name, String password, String email) {
        if (name == null || name.isEmpty() || accounts.containsKey(name)) {
            return "-1";
        }
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+")) {
            return "-2";
        }
        accounts.put(name, password);
        return "1";
    }

    private static synchronized boolean signedIn(Map<String, String> p) {
        String password = accounts.get(p.get("UserName"));
        return password != null && password.equals(p.get("Password"));
    }

    // The list's <item>s whose type is the one asked for, as the bytes of an XML document, in base64
    private static String templateList(String type) throws Exception {
        DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        Document doc = builder.parse(new File(DATA, "www.service.example/templates.xml"));
        NodeList items = doc.getDocumentElement().getElementsByTagName("item");
        for (int i = items.getLength() - 1; i >= 0; i--) {
            Element item = (Element) items.item(i);
            if (!item.getAttribute("type").equals(type)) {
                item.getParentNode().removeChild(item);
            }
        }
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.ENCODING, "utf-8");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        t.transform(new DOMSource(doc), new StreamResult(out));
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    private static void fault(HttpExchange ex, String message) throws IOException {
        send(ex, 500, "text/xml; charset=utf-8", envelope("<soap:Fault><faultcode>soap:Client</faultcode><faultstring>"
            + escape(message) + "</faultstring></soap:Fault>"));
    }

    private static byte[] envelope(String body) {
        return ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope"
            + " xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
            + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
            + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>" + body
            + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
    }

    private static Element firstElement(Node parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
