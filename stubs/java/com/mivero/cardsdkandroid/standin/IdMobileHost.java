/*
 * Stand-in for the card SDK's host (Configuration.host, the back office the SDK talks to), which
 * can't be had here: a small HTTPS server on 127.0.0.1 with its own self-signed certificate (made
 * by the JDK's keytool; sslContext() trusts it), keeping everything in memory. It does the host's
 * work for the SDK's requests: enrolment (initenroll: a user and its first transaction),
 * authentication transactions (read, start), the user's ids with OTPs (the OTP "sent" is kept in
 * an outbox, otpSentTo), the password policy and its checks, push token enrolment (at most
 * two devices a user), the terms of use, and the card scenario that the native engine runs: one
 * ISO 7816-4 command a round (select, access code, PIN, read), each judged on the card's answer.
 * Requests are routed on their path only: HttpURLConnection sends a GET that has a body as a POST.
 */
package com.mivero.cardsdkandroid.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class IdMobileHost implements AutoCloseable {
    public static final String AF_CARD_ACCESS = "AFT-CARD-PACA";
    public static final String AF_CARD_PIN = "AFT-CARD-PIN";
    private static final String OK = "S_OK";
    private static final String PASS = "changeit";

    private final HttpsServer server;
    private final SSLContext sslContext;
    private final String[] enrolSuite;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Transaction> transactions = new ConcurrentHashMap<>();
    private final Map<String, User> users = new ConcurrentHashMap<>();
    private final Map<String, String> outbox = new ConcurrentHashMap<>();
    private final int maxDevices = 2;
    // the password policy (pfcp)
    private final int minLength = 8, maxLength = 32, minUpper = 1, minLower = 1, minNumber = 1, minSpecial = 1, maxRepeat = 2;
    private final String specChars = "!@#$%&*?-_";

    private static final class Transaction {
        final String asid = UUID.randomUUID().toString();
        final String sessionId = UUID.randomUUID().toString();
        final String[] suite;
        boolean started;
        int authStatus;
        List<Step> steps;
        int step = -1;

        Transaction(String[] suite) {
            this.suite = suite;
        }
    }

    private static final class User {
        final String bsid = UUID.randomUUID().toString();
        final Map<String, String[]> ids = new HashMap<>(); // type -> {value, status}
        final Map<String, String> otps = new HashMap<>(); // type -> OTP
        final Map<String, String> devices = new HashMap<>(); // token -> mobile id
        String password;
    }

    /** a step of the card scenario: the command, what the engine fills in, what it shows */
    private enum Step {
        SELECT_APP(2, null, 0x00, 0xA4, 0x04, 0x0C, 0x06, 0xA0, 0x00, 0x00, 0x07, 0x77, 0x01),
        ACCESS_CODE(2, "CAN", 0x00, 0x20, 0x00, 0x82),
        PIN(3, "PIN", 0x00, 0x20, 0x00, 0x81),
        SELECT_HOLDER(4, null, 0x00, 0xA4, 0x02, 0x0C, 0x02, 0x01, 0x01),
        READ_HOLDER(4, null, 0x00, 0xB0, 0x00, 0x00, 0x00);

        final int status;
        final String append;
        final byte[] apdu;

        Step(int status, String append, int... bytes) {
            this.status = status;
            this.append = append;
            apdu = new byte[bytes.length];
            for (int i = 0; i < bytes.length; i++) apdu[i] = (byte) bytes[i];
        }
    }

    private interface Route {
        JsonObject answer(Matcher path, Map<String, String> query, JsonObject body);
    }

    private final Map<Pattern, Route> routes = new HashMap<>();

    /** enrolSuite: the factor suite of the transaction that each enrolment starts */
    public IdMobileHost(String... enrolSuite) throws IOException, GeneralSecurityException {
        this.enrolSuite = enrolSuite;
        sslContext = selfSigned();
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        route("/api/authentication/afm/mobile/initenroll", (p, q, b) -> initEnroll());
        route("/api/authenticator/external/transactions/([^/]+)", (p, q, b) -> transaction(p.group(1)));
        route("/api/authenticator/transaction/start", (p, q, b) -> start(b));
        route("/api/authentication/afm/([^/]+)/user/afs", (p, q, b) -> userAfs(p.group(1)));
        route("/api/authentication/afm/([^/]+)/user/ids/modify", (p, q, b) -> modifyId(p.group(1), b));
        route("/api/authentication/afm/([^/]+)/idotp/verify/(email|sms)/([^/]+)", (p, q, b) -> verifyOtp(p.group(1), p.group(2), p.group(3)));
        route("/api/authentication/afm/([^/]+)/push/fcm/token", (p, q, b) -> pushToken(p.group(1), b));
        route("/api/authentication/afm/cluf", (p, q, b) -> terms(q.getOrDefault("lang", "fr")));
        route("/api/authentication/afm/pwd/policy/pfcp", (p, q, b) -> policy());
        route("/api/authentication/afm/pwd/([^/]+)/association/perform", (p, q, b) -> setPassword(p.group(1), b));
        route("/api/authenticator/card/scenario/([^/]+)", (p, q, b) -> cardScenario(p.group(1), b));
        server.createContext("/", this::handle);
        server.start();
    }

    /** the server_domain to give the SDK */
    public String domain() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    /** an SSL context that trusts this host's certificate */
    public SSLContext sslContext() {
        return sslContext;
    }

    /** the back office starts an authentication with this factor suite; the app gets its ASID by push */
    public String createTransaction(String... suite) {
        Transaction t = new Transaction(suite);
        transactions.put(t.asid, t);
        return t.asid;
    }

    /** the last OTP sent to this mail address or phone number, or null */
    public String otpSentTo(String destination) {
        return outbox.get(destination);
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void route(String path, Route route) {
        routes.put(Pattern.compile(path), route);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
            JsonObject body = text.startsWith("{") ? JsonParser.parseString(text).getAsJsonObject() : new JsonObject();
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    String[] kv = pair.split("=", 2);
                    query.put(kv[0], kv.length > 1 ? kv[1] : "");
                }
            }
            JsonObject answer = null;
            for (Map.Entry<Pattern, Route> r : routes.entrySet()) {
                Matcher m = r.getKey().matcher(exchange.getRequestURI().getPath());
                if (m.matches()) {
                    answer = r.getValue().answer(m, query, body);
                    break;
                }
            }
            byte[] out = answer == null ? new byte[0] : answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(answer == null ? 404 : 200, answer == null ? -1 : out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        }
    }

    private static JsonObject result(String result) {
        JsonObject o = new JsonObject();
        o.addProperty("Result", result);
        return o;
    }

    private static JsonObject status(int status) {
        JsonObject o = new JsonObject();
        o.addProperty("Status", status);
        return o;
    }

    private static JsonArray array(String... values) {
        JsonArray a = new JsonArray();
        for (String v : values) a.add(v);
        return a;
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private JsonObject initEnroll() {
        User user = new User();
        users.put(user.bsid, user);
        String asid = createTransaction(enrolSuite);
        JsonObject o = result(OK);
        o.addProperty("BSID", user.bsid);
        o.addProperty("ASID", asid);
        return o;
    }

    private JsonObject transaction(String asid) {
        Transaction t = transactions.get(asid);
        if (t == null) return status(2);
        JsonObject o = status(0);
        o.addProperty("SessionID", t.sessionId);
        o.add("AuthMethods", array("PhysicalCardOnPC"));
        JsonArray suites = new JsonArray();
        suites.add(array(t.suite));
        o.add("AFSuiteConfigs", suites);
        o.add("SelectedAFSuite", t.started ? array(t.suite) : new JsonArray());
        return o;
    }

    private JsonObject start(JsonObject body) {
        String session = text(body, "SessionID");
        for (Transaction t : transactions.values()) {
            if (t.sessionId.equals(session)) {
                t.started = true;
                t.authStatus = 1;
                JsonObject o = status(0);
                o.addProperty("SessionID", t.sessionId);
                o.addProperty("AuthStatus", t.authStatus);
                return o;
            }
        }
        return status(2);
    }

    private JsonObject userAfs(String bsid) {
        User user = users.get(bsid);
        if (user == null) return result("E_USER_UNKNOWN");
        JsonObject o = result(OK);
        o.addProperty("UserStatus", user.password == null ? "SELFCREATED" : "ACTIVE");
        JsonObject ids = new JsonObject();
        user.ids.forEach((type, id) -> {
            JsonObject s = new JsonObject();
            s.addProperty("Type", type);
            s.addProperty("Status", id[1]);
            s.addProperty("Value", id[0]);
            ids.add(type, s);
        });
        o.add("IDsStatus", ids);
        return o;
    }

    private JsonObject modifyId(String bsid, JsonObject body) {
        User user = users.get(bsid);
        if (user == null) return result("E_USER_UNKNOWN");
        String type = text(body, "ConcernedId");
        String value = text(body, "Value");
        boolean valid = type.equals("EMAIL") ? value.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")
            : type.equals("PHONENUMBER") && value.replace(" ", "").matches("\\+?[0-9]{8,15}");
        if (!valid || !text(body, "Action").equals("Activate")) return result("E_ID_INVALID_VALUE");
        String otp = String.format("%06d", random.nextInt(1_000_000));
        synchronized (user) {
            user.ids.put(type, new String[] {value, "PENDING"});
            user.otps.put(type, otp);
        }
        outbox.put(value, otp);
        return result(OK);
    }

    private JsonObject verifyOtp(String bsid, String channel, String otp) {
        User user = users.get(bsid);
        if (user == null) return result("E_USER_UNKNOWN");
        String type = channel.equals("email") ? "EMAIL" : "PHONENUMBER";
        synchronized (user) {
            String expected = user.otps.get(type);
            if (expected == null) return result("E_OTP_NOT_SENT");
            if (!expected.equals(otp)) return result("E_OTP_WRONG_OTP");
            user.otps.remove(type);
            user.ids.get(type)[1] = "ACTIVATED";
        }
        return result(OK);
    }

    private JsonObject pushToken(String bsid, JsonObject body) {
        User user = users.get(bsid);
        if (user == null) return result("E_USER_UNKNOWN");
        String token = text(body, "Token");
        if (token.isEmpty()) return result("E_PUSH_NO_TOKEN");
        synchronized (user) {
            if (!user.devices.containsKey(token) && user.devices.size() >= maxDevices) {
                return result("E_MOBILE_POLICY_MAXENROLLEDREACHED");
            }
            user.devices.putIfAbsent(token, UUID.randomUUID().toString());
            JsonObject o = result(OK);
            o.addProperty("MobileId", user.devices.get(token));
            return o;
        }
    }

    private JsonObject terms(String lang) {
        JsonObject cluf = new JsonObject();
        cluf.addProperty("Text", lang.startsWith("fr")
            ? "Conditions générales d'utilisation : la carte est lue avec l'accord de son titulaire."
            : "Terms of use: the card is read with its holder's consent.");
        cluf.addProperty("Format", "TEXT");
        JsonObject o = result(OK);
        o.add("Cluf", cluf);
        return o;
    }

    private JsonObject policy() {
        JsonObject p = new JsonObject();
        p.addProperty("maxconsecutivelyrepeating", maxRepeat);
        p.addProperty("maxpwdlength", maxLength);
        p.addProperty("minlowercase", minLower);
        p.addProperty("minnumerical", minNumber);
        p.addProperty("minpwdlength", minLength);
        p.addProperty("minspecial", minSpecial);
        p.addProperty("minuppercase", minUpper);
        p.addProperty("specchars", specChars);
        JsonObject o = new JsonObject();
        o.add("authpasswordpolicypfcp", p);
        return o;
    }

    private JsonObject setPassword(String bsid, JsonObject body) {
        User user = users.get(bsid);
        if (user == null) return result("E_USER_UNKNOWN");
        String pwd = text(body, "Pwd");
        String broken = brokenRule(user, pwd);
        if (broken != null) return result(broken);
        user.password = pwd;
        return result(OK);
    }

    /** the first rule of the policy that the password breaks, or null */
    private String brokenRule(User user, String pwd) {
        if (pwd.length() < minLength) return "E_PWD_POLICY_TOOSHORT";
        if (pwd.length() > maxLength) return "E_PWD_POLICY_TOOLONG";
        if (pwd.chars().filter(Character::isUpperCase).count() < minUpper) return "E_PWD_POLICY_NOT_ENOUGH_UPPERCASE";
        if (pwd.chars().filter(Character::isLowerCase).count() < minLower) return "E_PWD_POLICY_NOT_ENOUGH_LOWERCASE";
        if (pwd.chars().filter(Character::isDigit).count() < minNumber) return "E_PWD_POLICY_NOT_ENOUGH_NUM";
        if (pwd.chars().filter(c -> specChars.indexOf(c) >= 0).count() < minSpecial) return "E_PWD_POLICY_NOT_ENOUGH_SPEC_CHAR";
        String[] email = user.ids.get("EMAIL");
        if (email != null && pwd.toLowerCase().contains(email[0].split("@")[0].toLowerCase())) return "E_PWD_POLICY_CANT_CONTAIN_LOGIN";
        for (int i = 0, run = 1; i + 1 < pwd.length(); i++) {
            run = pwd.charAt(i) == pwd.charAt(i + 1) ? run + 1 : 1;
            if (run > maxRepeat) return "E_PWD_POLICY_TOO_MANY_REPEATED_CHAR";
        }
        if (pwd.equals(user.password)) return "E_PWD_RENEWPOLICY_HISTORY_PWD";
        return null;
    }

    /** one round of the card scenario: judges the card's answer to the last command, sends the next */
    private JsonObject cardScenario(String asid, JsonObject body) {
        Transaction t = transactions.get(asid);
        if (t == null || !t.started) return end("NO_DATA", null);
        JsonArray answers = body.has("Responses") ? body.getAsJsonArray("Responses") : new JsonArray();
        synchronized (t) {
            if (answers.size() == 0) {
                t.steps = new ArrayList<>();
                t.steps.add(Step.SELECT_APP);
                List<String> suite = Arrays.asList(t.suite);
                if (suite.contains(AF_CARD_ACCESS)) t.steps.add(Step.ACCESS_CODE);
                if (suite.contains(AF_CARD_PIN)) t.steps.add(Step.PIN);
                t.steps.add(Step.SELECT_HOLDER);
                t.steps.add(Step.READ_HOLDER);
                t.step = 0;
            } else {
                if (t.step < 0) return end("NO_DATA", null);
                byte[] answer = Base64.getDecoder().decode(answers.get(answers.size() - 1).getAsString());
                int sw = answer.length < 2 ? 0 : (answer[answer.length - 2] & 0xFF) << 8 | answer[answer.length - 1] & 0xFF;
                Step step = t.steps.get(t.step);
                if (sw != 0x9000) {
                    t.authStatus = 3;
                    t.step = -1;
                    if (step == Step.ACCESS_CODE) return end("BAD_ACCESS_CODE", null);
                    if (step == Step.PIN) return end(sw == 0x6983 ? "PIN_BLOCKED" : "BAD_PIN", null);
                    return end("NO_DATA", null);
                }
                if (step == Step.READ_HOLDER) {
                    t.authStatus = 2;
                    t.step = -1;
                    String holder = new String(answer, 0, answer.length - 2, StandardCharsets.UTF_8);
                    return end("OK", JsonParser.parseString(holder).getAsJsonObject());
                }
                t.step++;
            }
            Step next = t.steps.get(t.step);
            JsonObject command = new JsonObject();
            command.addProperty("Apdu", Base64.getEncoder().encodeToString(next.apdu));
            if (next.append != null) command.addProperty("Append", next.append);
            JsonArray commands = new JsonArray();
            commands.add(command);
            JsonObject o = new JsonObject();
            o.addProperty("Status", next.status);
            o.add("Commands", commands);
            return o;
        }
    }

    private static JsonObject end(String result, JsonObject cardData) {
        JsonObject o = new JsonObject();
        o.addProperty("End", true);
        o.addProperty("Result", result);
        if (cardData != null) o.add("CardData", cardData);
        return o;
    }

    /** a key pair and a self-signed certificate for 127.0.0.1, made by keytool */
    private static SSLContext selfSigned() throws IOException, GeneralSecurityException {
        File dir = Files.createTempDirectory("idmobile-host").toFile();
        File store = new File(dir, "host.p12");
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "host", "-keyalg", "EC",
            "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-validity", "2",
            "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", PASS, "-keypass", PASS)
            .redirectErrorStream(true).start();
        try {
            p.getInputStream().readAllBytes();
            if (p.waitFor() != 0) throw new IOException("keytool failed");
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            ks.load(in, PASS.toCharArray());
        }
        store.delete();
        dir.delete();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASS.toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ks);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        return context;
    }
}
