/*
 * Stand-in of the app's server (state and rules), used by AppServer: the enrolment and
 * authentication sessions that drive the card reading (PDF417, then the chip files with their
 * cryptograms), the basket (mail and phone with OTPs, password rules, operation codes), the
 * enrolment requests, the OIDC transactions with their tokens, and the PUK requests. Every answer
 * follows from the calls before it; nothing is canned.
 *
 * Shapes, as the app parses them (com.dramevik.portail_citoyen_android.utils): RespFromServer for
 * the reader calls, UserInfo inside RespFromServer.data (a JSON text), StatusResponse for the
 * enrolment and PUK checks, RequestNumber for the requests and the PUK, Pfcp for the password
 * rules, Token for the OIDC token.
 *
 * The PDF417 payload (Base64 of the barcode's bytes) is read as a JSON object with UserInfo's
 * fields (cnie required). The card's read keys are derived from its card id (see cardKey), and a
 * cryptogram is the card's challenge enciphered with that key (DESede, ECB), so a card double can
 * check it.
 */
package stubs.appserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

final class Core {

    /** One answer: HTTP status, JSON body, and the basket cookie when one is set. */
    static final class Reply {
        final int code;
        final JsonObject body;
        String cookie;

        Reply(int code, JsonObject body) {
            this.code = code;
            this.body = body;
        }
    }

    // settings
    String publishedVersion = "2.0.2";
    boolean mandatoryUpdate = false;
    long reviewMillis = 0;
    long transactionMillis = 5 * 60_000L;
    long tokenMillis = 10 * 60_000L;
    long pukMillis = 24 * 3600_000L;
    int scoreThreshold = 3500;
    int maxPasswordTries = 3;
    int maxOtpTries = 3;
    int maxFaceTries = 3;
    int maxCitizensPerDevice = 3;
    int maxDevicesPerCard = 3;

    private static final String ENROLL_FILES = "F001,F002,F003";
    /** the identity, and the photo that the face capture of an authentication is matched against */
    private static final String AUTH_FILES = "F001,F003";
    private static final Set<String> COMMON_PASSWORDS = new HashSet<>(Arrays.asList(
        "password", "motdepasse", "azerty", "qwerty", "admin", "welcome", "bonjour", "soleil"));

    private final Consumer<String> log;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, JsonObject> identities = new HashMap<>();
    private final Map<String, String> cardOwners = new HashMap<>();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Basket> baskets = new HashMap<>();
    private final Map<String, OperationCode> operationCodes = new HashMap<>();
    private final Map<String, EnrollRequest> requests = new LinkedHashMap<>();
    private final Map<String, Transaction> byAsid = new HashMap<>();
    private final Map<String, Transaction> byState = new HashMap<>();
    private final Map<String, Token> tokens = new HashMap<>();
    private final Map<String, PukRequest> pukRequests = new LinkedHashMap<>();
    private final Map<String, String> otps = new HashMap<>();
    private long lastNumber = 0;

    Core(Consumer<String> log) {
        this.log = log;
    }

    // ------------------------------------------------------------------ state

    private static final class Session {
        String id;
        boolean auth;
        Transaction transaction;
        List<String> files;
        int next;
        String expected = "getPDF";
        JsonObject identity;
        String cnie;
        String cardId;
        final Map<String, JsonObject> read = new HashMap<>();
        int faceTries;
        boolean failed;
    }

    private static final class Account {
        String cnie;
        String password;
        String email;
        String phone;
        final Set<String> devices = new HashSet<>();
        int wrongPasswords;
    }

    private static final class Basket {
        String cnie;
        String email;
        boolean emailValid;
        String phone;
        boolean phoneValid;
        String password;
        final Map<String, Integer> tries = new HashMap<>();
    }

    private static final class OperationCode {
        String code;
        String cnie;
        String type;
        String email;
        String phone;
        String password;
        boolean used;
        long created;
    }

    private static final class EnrollRequest {
        String number;
        String sessionId;
        String cnie;
        String type;
        String email;
        String phone;
        String password;
        String deviceId;
        boolean photoIsImage;
        String status = "pending";
        long created;
    }

    private static final class Transaction {
        String asid;
        String state;
        OperationCode operation;
        String sessionId;
        String cnie;
        String status = "open";
        long created;
        Token token;
    }

    private static final class Token {
        String value;
        String cnie;
        long expiry;
    }

    private static final class PukRequest {
        String number;
        String cnie;
        String puk;
        boolean done;
        long created;
    }

    // ------------------------------------------------------------------ version, sessions

    synchronized Reply version() {
        JsonObject version = new JsonObject();
        version.addProperty("published", publishedVersion);
        version.addProperty("mandatory", mandatoryUpdate);
        JsonObject body = new JsonObject();
        body.add("version", version);
        return new Reply(200, body);
    }

    synchronized Reply createEnrollSession() {
        Session s = newSession(false, ENROLL_FILES);
        log.accept("enrolment session " + s.id);
        return command(s, "getPDF");
    }

    synchronized Reply createAuthSession(JsonObject req) {
        String asid = text(req.has("auth_data") && req.get("auth_data").isJsonObject()
            ? req.getAsJsonObject("auth_data") : new JsonObject(), "session_id");
        Transaction t = byAsid.get(asid);
        if (t == null || t.sessionId != null || expired(t)) {
            return error(500, "E_AUTH_TRANSACTION_EXPIRED");
        }
        Session s = newSession(true, AUTH_FILES);
        s.transaction = t;
        t.sessionId = s.id;
        log.accept("authentication session " + s.id + " for asid " + asid);
        Reply r = command(s, "getPDF");
        r.body.addProperty("number_of_file", s.files.size());
        JsonArray methods = new JsonArray();
        methods.add("password");
        methods.add("facial");
        r.body.add("method_allowed", methods);
        return r;
    }

    private Session newSession(boolean auth, String files) {
        Session s = new Session();
        s.id = java.util.UUID.randomUUID().toString();
        s.auth = auth;
        s.files = Arrays.asList(files.split(","));
        sessions.put(s.id, s);
        return s;
    }

    synchronized Reply storePdf417(JsonObject req) {
        Session s = sessions.get(text(req, "session_id"));
        if (s == null || s.failed || !"getPDF".equals(s.expected)) {
            return error(400, "E_GENERAL_ERROR");
        }
        JsonObject identity;
        try {
            byte[] bytes = Base64.getDecoder().decode(text(req, "data"));
            identity = JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            return error(400, "E_GENERAL_ERROR");
        }
        String cnie = text(identity, "cnie");
        if (cnie.isEmpty()) {
            return error(400, "E_ENROLL_WRONG_CITIZENID");
        }
        s.identity = identity;
        s.cnie = cnie;
        identities.put(cnie, identity);
        s.expected = fileCommand(s.files.get(0));
        Reply r = command(s, s.expected);
        r.body.addProperty("data", identity.toString());
        r.body.addProperty("number_of_file", s.files.size());
        return r;
    }

    synchronized Reply storeCryptogram(JsonObject req) {
        Session s = sessions.get(text(req, "session_id"));
        if (s == null || s.failed || s.cnie == null || s.next >= s.files.size()) {
            return error(400, "E_GENERAL_ERROR");
        }
        String file = s.files.get(s.next);
        String cardId = text(req, "card_id").replace("\u0000", "").trim();
        byte[] challenge;
        try {
            challenge = hex(text(req, "challenge"));
        } catch (RuntimeException e) {
            return error(400, "E_GENERAL_ERROR");
        }
        if (!file.equalsIgnoreCase(text(req, "file_id")) || cardId.isEmpty() || challenge.length != 8
            || (s.cardId != null && !s.cardId.equals(cardId))) {
            return error(400, "E_GENERAL_ERROR");
        }
        String owner = cardOwners.get(cardId);
        if (owner != null && !owner.equals(s.cnie)) {
            return error(412, "E_ENROLL_WRONG_CITIZENID");
        }
        cardOwners.put(cardId, s.cnie);
        s.cardId = cardId;
        if (s.next > 0 && !keepFile(s, s.files.get(s.next - 1), text(req, "data_content"))) {
            return error(400, "E_GENERAL_ERROR");
        }
        s.next++;
        s.expected = s.next < s.files.size() ? fileCommand(s.files.get(s.next)) : "sendLastNFCResult";
        Reply r = command(s, s.expected);
        r.body.addProperty("cryptogram", toHex(cryptogram(cardId, file, challenge)));
        return r;
    }

    synchronized Reply storeLastResult(JsonObject req) {
        Session s = sessions.get(text(req, "session_id"));
        if (s == null || s.failed || !"sendLastNFCResult".equals(s.expected)) {
            return error(400, "E_GENERAL_ERROR");
        }
        if (!keepFile(s, s.files.get(s.files.size() - 1), text(req, "data_content"))) {
            return error(400, "E_GENERAL_ERROR");
        }
        JsonObject chip = s.read.get("F001");
        for (String field : new String[] {"lastname", "date_of_birth"}) {
            String printed = text(s.identity, field);
            if (!printed.isEmpty() && !printed.trim().equalsIgnoreCase(text(chip, field).trim())) {
                log.accept("session " + s.id + ": the chip's " + field + " is not the barcode's");
                return error(401, "E_ENROLL_WRONG_CITIZENID");
            }
        }
        s.expected = s.auth ? "getPassword" : "getFacialCapture";
        Reply r = command(s, s.expected);
        r.body.add("config", livenessConfig());
        return r;
    }

    synchronized Reply storePassword(JsonObject req) {
        Session s = sessions.get(text(req, "session_id"));
        if (s == null || !s.auth || s.failed || !"getPassword".equals(s.expected)) {
            return error(403, "E_GENERAL_ERROR");
        }
        if (expired(s.transaction)) {
            return error(403, "E_AUTH_TRANSACTION_EXPIRED");
        }
        Account a = accounts.get(s.cnie);
        if (a == null) {
            return error(403, "E_AUTH_AF_NOT_REGISTERED");
        }
        if (a.wrongPasswords >= maxPasswordTries) {
            return error(403, "E_AUTH_AF_LOCKED");
        }
        if (!a.password.equals(text(req, "password"))) {
            a.wrongPasswords++;
            log.accept("wrong password for " + a.cnie + " (" + a.wrongPasswords + ")");
            return error(403, a.wrongPasswords >= maxPasswordTries ? "E_AUTH_AF_LOCKED" : "E_AUTH_AF_PWD_WRONGCREDENTIALS");
        }
        a.wrongPasswords = 0;
        s.expected = "getFacialScore";
        Reply r = command(s, s.expected);
        r.body.add("config", livenessConfig());
        return r;
    }

    synchronized Reply storeFacialScore(JsonObject req) {
        Session s = sessions.get(text(req, "session_id"));
        if (s == null || !s.auth || s.failed || !"getFacialScore".equals(s.expected)) {
            return error(400, "E_GENERAL_ERROR");
        }
        if (expired(s.transaction)) {
            return error(403, "E_AUTH_TRANSACTION_EXPIRED");
        }
        s.faceTries++;
        if (number(req, "score") < scoreThreshold) {
            if (s.faceTries >= maxFaceTries) {
                fail(s);
            }
            return error(403, "E_GENERAL_ERROR");
        }
        s.expected = "authentication completed";
        s.transaction.status = "authenticated";
        s.transaction.cnie = s.cnie;
        log.accept("authenticated " + s.cnie + " (state " + s.transaction.state + ")");
        return command(s, s.expected);
    }

    synchronized Reply authFailed(JsonObject req) {
        Session s = sessions.get(text(req, "session_id"));
        if (s == null) {
            return error(404, "E_GENERAL_ERROR");
        }
        log.accept("session " + s.id + " abandoned: " + text(req, "error_msg"));
        fail(s);
        JsonObject body = new JsonObject();
        body.addProperty("result", "OK");
        return new Reply(200, body);
    }

    private void fail(Session s) {
        s.failed = true;
        if (s.transaction != null && !"authenticated".equals(s.transaction.status)) {
            s.transaction.status = "failed";
        }
    }

    private boolean keepFile(Session s, String file, String content) {
        try {
            s.read.put(file, JsonParser.parseString(content).getAsJsonObject());
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static String fileCommand(String file) {
        switch (file) {
            case "F001": return "getIDTC";
            case "F002": return "getIDSP";
            default: return "getPhoto";
        }
    }

    private Reply command(Session s, String command) {
        JsonObject body = new JsonObject();
        body.addProperty("command", command);
        body.addProperty("session_id", s.id);
        return new Reply(200, body);
    }

    private JsonObject livenessConfig() {
        JsonObject config = new JsonObject();
        config.addProperty("liveness", "passive");
        config.addProperty("score_threshold", String.valueOf(scoreThreshold));
        config.addProperty("join_points", "3");
        return config;
    }

    /** The card's read key for a chip file: F001 is read under key file C003, the others under C004. */
    static byte[] cardKey(String cardId, String file) {
        String keyFile = "F001".equalsIgnoreCase(file) ? "C003" : "C004";
        try {
            byte[] d = MessageDigest.getInstance("SHA-256")
                .digest(("card-read-key|" + cardId + "|" + keyFile).getBytes(StandardCharsets.UTF_8));
            byte[] key = new byte[24];
            System.arraycopy(d, 0, key, 0, 16);
            System.arraycopy(d, 0, key, 16, 8);
            return key;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] cryptogram(String cardId, String file, byte[] challenge) {
        try {
            Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(cardKey(cardId, file), "DESede"));
            return cipher.doFinal(challenge);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** What the app sent of a chip file ("F001", ...) in a session, as JSON text, or null. */
    synchronized String chipFile(String sessionId, String file) {
        Session s = sessions.get(sessionId);
        JsonObject read = s == null ? null : s.read.get(file);
        return read == null ? null : read.toString();
    }

    // ------------------------------------------------------------------ basket

    synchronized Reply basketInit(JsonObject req) {
        String cnie = text(req, "UserPID");
        if (!identities.containsKey(cnie)) {
            return error(400, "E_AUTH_USER_NOT_FOUND");
        }
        Basket b = new Basket();
        b.cnie = cnie;
        String id = randomText("0123456789abcdef", 32);
        baskets.put(id, b);
        log.accept("basket " + id + " for " + cnie);
        JsonObject body = new JsonObject();
        body.addProperty("result", "OK");
        Reply r = new Reply(200, body);
        r.cookie = "session=" + id + "; Path=/; Secure; HttpOnly";
        return r;
    }

    synchronized Reply pfcp() {
        JsonObject p = new JsonObject();
        p.addProperty("maxconsecutivelyrepeating", 3);
        p.addProperty("maxpwdlength", 20);
        p.addProperty("minlowercase", 1);
        p.addProperty("minnumerical", 1);
        p.addProperty("minpwdlength", 8);
        p.addProperty("minspecial", 1);
        p.addProperty("minuppercase", 1);
        p.addProperty("namepartofpwd", false);
        p.addProperty("preventdictionarypasswords", true);
        p.addProperty("useridpartofpwd", false);
        return new Reply(200, p);
    }

    synchronized Reply basket(String cookie, String call, JsonObject req, String lang) {
        Basket b = cookie == null ? null : baskets.get(cookie);
        if (b == null) {
            return error(401, "E_GENERAL_ERROR");
        }
        String value = text(req, "value");
        switch (call) {
            case "registeremail":
                if (!value.matches("[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,64}")) {
                    return error(500, "E_GENERAL_ERROR");
                }
                b.email = value;
                b.emailValid = false;
                sendOtp(b, "email", value, lang);
                return ok();
            case "registerphone":
                if (!value.matches("[+]*[0-9]{10,15}")) {
                    return error(500, "E_GENERAL_ERROR");
                }
                b.phone = value;
                b.phoneValid = false;
                sendOtp(b, "phone", value, lang);
                return ok();
            case "validateemail":
            case "validatephone": {
                String kind = call.equals("validateemail") ? "email" : "phone";
                String address = kind.equals("email") ? b.email : b.phone;
                String expected = address == null ? null : otps.get(kind + ":" + address);
                if (expected == null || !expected.equals(value)) {
                    int tries = b.tries.merge(kind, 1, Integer::sum);
                    if (expected != null && tries >= maxOtpTries) {
                        otps.remove(kind + ":" + address);
                    }
                    return error(500, "E_OTP_WRONG_OTP");
                }
                otps.remove(kind + ":" + address);
                if (kind.equals("email")) {
                    b.emailValid = true;
                } else {
                    b.phoneValid = true;
                }
                return ok();
            }
            case "registerpassword": {
                String broken = passwordRule(value, b.cnie);
                Account a = accounts.get(b.cnie);
                if (broken == null && a != null && value.equals(a.password)) {
                    broken = "E_PWD_RENEWPOLICY_HISTORY_PWD";
                }
                if (broken != null) {
                    return error(500, broken);
                }
                b.password = value;
                return ok();
            }
            default:
                return error(404, "E_GENERAL_ERROR");
        }
    }

    private void sendOtp(Basket b, String kind, String address, String lang) {
        String code = randomText("0123456789", 6);
        otps.put(kind + ":" + address, code);
        b.tries.remove(kind);
        log.accept("OTP " + kind + " " + address + " " + code + " (lang " + lang + ")");
    }

    /** The rule that the password breaks, as the server names it, or null. */
    private String passwordRule(String pwd, String cnie) {
        if (pwd.length() < 8) return "E_PWD_POLICY_TOOSHORT";
        if (pwd.length() > 20) return "E_PWD_POLICY_TOOLONG";
        if (!pwd.matches(".*[a-z].*")) return "E_PWD_POLICY_NOT_ENOUGH_LOWERCASE";
        if (!pwd.matches(".*[A-Z].*")) return "E_PWD_POLICY_NOT_ENOUGH_UPPERCASE";
        if (!pwd.matches(".*[0-9].*")) return "E_PWD_POLICY_NOT_ENOUGH_NUM";
        if (!pwd.matches(".*[^A-Za-z0-9].*")) return "E_PWD_POLICY_NOT_ENOUGH_SPEC_CHAR";
        if (pwd.matches(".*(.)\\1{3}.*")) return "E_PWD_POLICY_TOO_MANY_REPEATED_CHAR";
        String lower = pwd.toLowerCase(Locale.ROOT);
        JsonObject who = identities.get(cnie);
        List<String> names = new ArrayList<>(Arrays.asList(cnie, text(who, "lastname"), text(who, "firstname")));
        for (String name : names) {
            if (name.length() >= 3 && lower.contains(name.toLowerCase(Locale.ROOT))) {
                return "E_PWD_POLICY_CANT_CONTAIN_LOGIN";
            }
        }
        if (COMMON_PASSWORDS.contains(lower.replaceAll("[^a-z]", ""))) return "E_PWD_POLICY_COMMON_PWD";
        return null;
    }

    synchronized Reply operationCode(String cookie) {
        Basket b = cookie == null ? null : baskets.get(cookie);
        if (b == null) {
            return error(401, "E_GENERAL_ERROR");
        }
        boolean enrolled = accounts.containsKey(b.cnie);
        if ((b.email != null && !b.emailValid) || (b.phone != null && !b.phoneValid)
            || (!enrolled && b.password == null) || (b.email == null && b.phone == null && b.password == null)) {
            return error(500, "E_GENERAL_ERROR");
        }
        OperationCode oc = new OperationCode();
        oc.code = randomText("ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789", 10);
        oc.cnie = b.cnie;
        oc.type = enrolled ? "selfcare" : "userenroll";
        oc.email = b.emailValid ? b.email : null;
        oc.phone = b.phoneValid ? b.phone : null;
        oc.password = b.password;
        oc.created = now();
        operationCodes.put(oc.code, oc);
        log.accept("operation code " + oc.code + " (" + oc.type + ") for " + oc.cnie);
        JsonObject body = new JsonObject();
        body.addProperty("operationCode", oc.code);
        body.addProperty("type", oc.type);
        return new Reply(200, body);
    }

    // ------------------------------------------------------------------ enrolment requests

    synchronized Reply facialRecoRequest(String type, JsonObject req) {
        Session s = sessions.get(text(req, "session_id"));
        if (s == null || s.auth || s.failed || !"getFacialCapture".equals(s.expected)
            || !(type.equals("new") || type.equals("update"))) {
            return error(400, "E_GENERAL_ERROR");
        }
        OperationCode oc = operationCodes.get(text(req, "operation_code"));
        if (oc == null || oc.used || now() - oc.created > transactionMillis) {
            return error(400, "E_GENERAL_ERROR");
        }
        if (!oc.cnie.equals(s.cnie)) {
            return error(400, "E_ENROLL_WRONG_CITIZENID");
        }
        if (!same(oc.email, text(req, "email")) || !same(oc.phone, text(req, "phone_number"))
            || !same(oc.password, text(req, "password"))) {
            return error(400, "E_GENERAL_ERROR");
        }
        if (type.equals("update") && !accounts.containsKey(s.cnie)) {
            return error(400, "E_AUTH_USER_NOT_FOUND");
        }
        byte[] photo;
        try {
            photo = Base64.getMimeDecoder().decode(text(req, "facial_reco_photo"));
        } catch (IllegalArgumentException e) {
            photo = new byte[0];
        }
        if (photo.length == 0) {
            return error(400, "E_GENERAL_ERROR");
        }
        for (EnrollRequest old : requests.values()) {
            if (old.cnie.equals(s.cnie) && old.status.equals("pending")) {
                if (!bool(req, "overwrite")) {
                    return error(429, "E_GENERAL_ERROR");
                }
                old.status = "cancelled";
            }
        }
        oc.used = true;
        EnrollRequest r = new EnrollRequest();
        r.number = nextNumber();
        r.sessionId = s.id;
        r.cnie = s.cnie;
        r.type = type;
        r.email = oc.email;
        r.phone = oc.phone;
        r.password = oc.password;
        JsonObject mobile = req.has("mobile_params") && req.get("mobile_params").isJsonObject()
            ? req.getAsJsonObject("mobile_params") : new JsonObject();
        r.deviceId = text(mobile, "DeviceId");
        r.photoIsImage = isImage(photo);
        r.created = now();
        requests.put(r.number, r);
        log.accept("enrolment request " + r.number + " (" + type + ") for " + r.cnie);
        JsonObject body = new JsonObject();
        body.addProperty("request_number", r.number);
        body.addProperty("result", 200);
        return new Reply(200, body);
    }

    private static boolean same(String kept, String sent) {
        return kept == null || kept.equals(sent);
    }

    private static boolean isImage(byte[] b) {
        return (b.length > 3 && (b[0] & 0xFF) == 0xFF && (b[1] & 0xFF) == 0xD8)
            || (b.length > 8 && (b[0] & 0xFF) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G')
            || (b.length > 12 && b[4] == 'j' && b[5] == 'P' && b[6] == ' ' && b[7] == ' ')
            || (b.length > 4 && (b[0] & 0xFF) == 0xFF && (b[1] & 0xFF) == 0x4F && (b[2] & 0xFF) == 0xFF);
    }

    /** 0 pending, 1 ready to validate, 2 refused, 3 no such request, 4 already validated. */
    private int status(EnrollRequest r) {
        switch (r.status) {
            case "pending":
                if (now() - r.created < reviewMillis) return 0;
                return r.photoIsImage ? 1 : 2;
            case "validated":
                return 4;
            default:
                return 2;
        }
    }

    synchronized Reply enrollStatus(JsonObject req) {
        EnrollRequest r = requests.get(text(req, "request_number"));
        int result = r == null || !r.sessionId.equals(text(req, "session_id")) ? 3 : status(r);
        String[] messages = {"pending", "ready", "refused", "unknown request", "validated"};
        return statusResponse(result, messages[result]);
    }

    synchronized Reply enrollValidate(String type, JsonObject req) {
        EnrollRequest r = requests.get(text(req, "request_number"));
        if (r == null || !r.sessionId.equals(text(req, "session_id")) || !r.type.equals(type) || status(r) != 1) {
            return error(400, "E_GENERAL_ERROR");
        }
        Account a = accounts.get(r.cnie);
        if (a == null && type.equals("update")) {
            return error(400, "E_AUTH_USER_NOT_FOUND");
        }
        if (!r.deviceId.isEmpty() && (a == null || !a.devices.contains(r.deviceId))) {
            int citizens = 0;
            for (Account other : accounts.values()) {
                if (other.devices.contains(r.deviceId)) citizens++;
            }
            if (citizens >= maxCitizensPerDevice) {
                return error(403, "E_MOBILE_POLICY_MAXENROLLEDREACHED");
            }
            if (a != null && a.devices.size() >= maxDevicesPerCard) {
                return error(403, "E_CARD_POLICY_MAXENROLLEDREACHED");
            }
        }
        if (a == null) {
            a = new Account();
            a.cnie = r.cnie;
            accounts.put(a.cnie, a);
        }
        if (r.password != null) a.password = r.password;
        if (r.email != null) a.email = r.email;
        if (r.phone != null) a.phone = r.phone;
        if (!r.deviceId.isEmpty()) a.devices.add(r.deviceId);
        a.wrongPasswords = 0;
        r.status = "validated";
        log.accept("request " + r.number + " validated: " + r.cnie + " is enrolled");
        return ok();
    }

    /** A request as facialRecoRequest keeps it, for a session that has read this citizen's card. */
    synchronized String[] enrolmentRequest(String cnie, String type) {
        EnrollRequest r = new EnrollRequest();
        r.number = nextNumber();
        r.sessionId = newSession(false, ENROLL_FILES).id;
        r.cnie = cnie;
        r.type = type;
        r.deviceId = "";
        r.photoIsImage = true;
        r.created = now();
        requests.put(r.number, r);
        log.accept("enrolment request " + r.number + " (" + type + ") for " + cnie);
        return new String[] {r.number, r.sessionId};
    }

    // ------------------------------------------------------------------ OIDC

    synchronized Reply oidcInit(String opCode) {
        OperationCode oc = null;
        if (opCode != null) {
            oc = operationCodes.get(opCode);
            if (oc == null || oc.used || now() - oc.created > transactionMillis) {
                return error(404, "E_GENERAL_ERROR");
            }
        }
        Transaction t = new Transaction();
        t.asid = cardHost != null ? cardHost.get() : java.util.UUID.randomUUID().toString();
        t.state = randomText("0123456789abcdef", 32);
        t.operation = oc;
        t.created = now();
        byAsid.put(t.asid, t);
        byState.put(t.state, t);
        log.accept("transaction asid " + t.asid + " state " + t.state + (oc == null ? "" : " for operation " + oc.code));
        JsonObject body = new JsonObject();
        body.addProperty("asid", t.asid);
        body.addProperty("state", t.state);
        body.addProperty("status", 200);
        return new Reply(200, body);
    }

    /** Marks the transaction of this asid as authenticated for this citizen (the card's own web flow). */
    synchronized boolean authenticate(String asid, String cnie) {
        Transaction t = byAsid.get(asid);
        if (t == null || expired(t) || !"open".equals(t.status)) {
            return false;
        }
        t.status = "authenticated";
        t.cnie = cnie;
        log.accept("authenticated " + cnie + " (state " + t.state + ")");
        return true;
    }

    synchronized Reply oidcOperation(String state) {
        Transaction t = byState.get(state);
        JsonObject body = new JsonObject();
        int status;
        if (t == null || t.operation == null) {
            status = 404;
        } else if ("open".equals(t.status)) {
            status = expired(t) ? 500 : 425;
        } else if ("failed".equals(t.status)) {
            status = 500;
        } else if (!t.operation.cnie.equals(t.cnie)) {
            status = 401;
        } else {
            status = 200;
            if (!t.operation.used) {
                t.operation.used = true;
                applyOperation(t.operation);
            }
            body.addProperty("type", t.operation.type);
        }
        body.addProperty("status", status);
        return new Reply(200, body);
    }

    private void applyOperation(OperationCode oc) {
        Account a = accounts.get(oc.cnie);
        if (a == null && oc.password == null) {
            return;
        }
        if (a == null) {
            a = new Account();
            a.cnie = oc.cnie;
            accounts.put(a.cnie, a);
        }
        if (oc.password != null) a.password = oc.password;
        if (oc.email != null) a.email = oc.email;
        if (oc.phone != null) a.phone = oc.phone;
        a.wrongPasswords = 0;
        log.accept("operation " + oc.code + " confirmed for " + oc.cnie);
    }

    synchronized Reply oidcToken(String state) {
        Transaction t = byState.get(state);
        JsonObject body = new JsonObject();
        int status;
        if (t == null) {
            status = 404;
        } else if ("open".equals(t.status)) {
            status = expired(t) ? 500 : 425;
        } else if ("failed".equals(t.status)) {
            status = 401;
        } else {
            status = 200;
            if (t.token == null || t.token.expiry < now()) {
                Token k = new Token();
                k.value = randomText("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789", 40);
                k.cnie = t.cnie;
                k.expiry = now() + tokenMillis;
                tokens.put(k.value, k);
                t.token = k;
            }
            JsonObject token = new JsonObject();
            token.addProperty("access_token", t.token.value);
            token.addProperty("token_type", "bearer");
            token.addProperty("expiry", String.valueOf(t.token.expiry / 1000));
            body.add("token", token);
            for (Map.Entry<String, JsonElement> e : token.entrySet()) {
                body.add(e.getKey(), e.getValue());
            }
            body.addProperty("state", t.state);
            body.addProperty("cnie", t.cnie);
        }
        body.addProperty("status", status);
        return new Reply(200, body);
    }

    private boolean expired(Transaction t) {
        return t == null || now() - t.created > transactionMillis;
    }

    /** Where the transactions of the card's web flow are opened (their asid), when one is set. */
    java.util.function.Supplier<String> cardHost;

    // ------------------------------------------------------------------ PUK

    private String bearer(String authorization) {
        if (authorization == null || !authorization.startsWith("Bearer ")) return null;
        Token k = tokens.get(authorization.substring(7).trim());
        return k == null || k.expiry < now() ? null : k.cnie;
    }

    synchronized Reply pukCreate(String authorization, JsonObject req) {
        String cnie = bearer(authorization);
        if (cnie == null) {
            return result(401, null);
        }
        JsonObject facial = req.has("prerequisite_facial") && req.get("prerequisite_facial").isJsonObject()
            ? req.getAsJsonObject("prerequisite_facial") : new JsonObject();
        if (text(facial, "facial_reco_photo").isEmpty()) {
            return result(400, null);
        }
        for (PukRequest old : pukRequests.values()) {
            if (old.cnie.equals(cnie) && !old.done && now() - old.created <= pukMillis) {
                if (!bool(req, "overwrite")) {
                    return result(429, null);
                }
                old.done = true;
            }
        }
        PukRequest p = new PukRequest();
        p.number = nextNumber();
        p.cnie = cnie;
        p.puk = randomText("0123456789", 8);
        p.created = now();
        pukRequests.put(p.number, p);
        log.accept("PUK request " + p.number + " for " + cnie);
        return result(200, p.number);
    }

    /** 425 pending, 200 ready, 410 expired, 404 no such request (or done). */
    private int pukStatus(PukRequest p) {
        if (p == null || p.done) return 404;
        long age = now() - p.created;
        if (age > pukMillis) return 410;
        return age < reviewMillis ? 425 : 200;
    }

    synchronized Reply pukCheck(JsonObject req) {
        int status = pukStatus(pukRequests.get(text(req, "request_number")));
        return statusResponse(status, status == 200 ? "ready" : status == 425 ? "pending" : status == 410 ? "expired" : "unknown request");
    }

    synchronized Reply pukGet(String authorization, JsonObject req) {
        String cnie = bearer(authorization);
        PukRequest p = pukRequests.get(text(req, "request_number"));
        if (cnie == null) return result(401, null);
        int status = pukStatus(p);
        if (status != 404 && !p.cnie.equals(cnie)) return result(403, null);
        Reply r = result(status, status == 200 ? p.number : null);
        if (status == 200) {
            r.body.addProperty("puc", p.puk);
            log.accept("PUK of request " + p.number + " handed out");
        }
        return r;
    }

    synchronized Reply pukDone(String authorization, JsonObject req) {
        String cnie = bearer(authorization);
        PukRequest p = pukRequests.get(text(req, "request_number"));
        if (cnie == null) return result(401, null);
        if (p == null || p.done) return result(404, null);
        if (!p.cnie.equals(cnie)) return result(403, null);
        p.done = true;
        log.accept("PUK request " + p.number + " done");
        return result(200, p.number);
    }

    // ------------------------------------------------------------------ helpers

    /** The last OTP sent to this address and not yet used ("email" or "phone"). */
    synchronized String otp(String kind, String address) {
        return otps.get(kind + ":" + address);
    }

    /** A citizen who enrolled earlier: the server holds the card holder's identity and account. */
    synchronized void enrolled(String cnie, String lastname, String firstname, String password) {
        JsonObject identity = new JsonObject();
        identity.addProperty("cnie", cnie);
        identity.addProperty("lastname", lastname);
        identity.addProperty("firstname", firstname);
        identities.put(cnie, identity);
        Account a = new Account();
        a.cnie = cnie;
        a.password = password;
        accounts.put(cnie, a);
    }

    /** What a basket holds: its password, or its mail or phone once the OTP validated it (else null). */
    synchronized String basketValue(String id, String what) {
        Basket b = id == null ? null : baskets.get(id);
        if (b == null) return null;
        switch (what) {
            case "email": return b.emailValid ? b.email : null;
            case "phone": return b.phoneValid ? b.phone : null;
            default: return b.password;
        }
    }

    private String nextNumber() {
        lastNumber++;
        return String.format(Locale.ROOT, "%010d", lastNumber);
    }

    private String randomText(String alphabet, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        return sb.toString();
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    private static Reply ok() {
        JsonObject body = new JsonObject();
        body.addProperty("result", "OK");
        return new Reply(200, body);
    }

    static Reply error(int code, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("status", code);
        body.addProperty("result_msg", message);
        return new Reply(code, body);
    }

    private static Reply result(int result, String number) {
        JsonObject body = new JsonObject();
        body.addProperty("result", result);
        if (number != null) body.addProperty("request_number", number);
        return new Reply(200, body);
    }

    private static Reply statusResponse(int result, String message) {
        JsonObject msg = new JsonObject();
        msg.addProperty("Status", result);
        msg.addProperty("Hint", "");
        msg.addProperty("Content", message);
        JsonObject body = new JsonObject();
        body.addProperty("result", result);
        body.addProperty("message", message);
        body.add("result_msg", msg);
        return new Reply(200, body);
    }

    static String text(JsonObject o, String key) {
        if (o == null || !o.has(key) || !o.get(key).isJsonPrimitive()) return "";
        return o.get(key).getAsString();
    }

    private static long number(JsonObject o, String key) {
        try {
            return Long.parseLong(text(o, key));
        } catch (NumberFormatException e) {
            return Long.MIN_VALUE;
        }
    }

    private static boolean bool(JsonObject o, String key) {
        return "true".equals(text(o, key));
    }

    private static byte[] hex(String s) {
        if (s.length() % 2 != 0) throw new IllegalArgumentException("odd hex");
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    static String toHex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02X", x & 0xFF));
        return sb.toString();
    }
}
