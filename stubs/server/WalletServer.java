// Stand-in for the SMS Wallet backend, which can't be had here: a small working replacement that keeps
// accounts, points, pay and refer histories and an SMS outbox in memory (the SMS gateway itself is not
// rebuilt). Its settings are wallet.properties beside it. Run: java stubs/server/WalletServer.java PORT
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringJoiner;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class WalletServer {
    /** Shared with the app's CryptoHelper. */
    private static final String KEY = "SmsWalletKey2017";
    private static final String IV = "SmsWalletIv20170";
    private static final Map<String, Integer> REDEEM_POINTS = Map.of("15", 100, "25", 200, "50", 300);

    public static class Account {
        public String apiKey, mobile, email, referCode;
        public int points;
        public final List<Map<String, Object>> pays = new ArrayList<>();
        public final List<Map<String, Object>> refers = new ArrayList<>();
    }

    public final Properties settings = new Properties();
    public final Map<String, Account> accounts = new LinkedHashMap<>();
    /** Each sent message as {from mobile, to, text}. */
    public final List<String[]> outbox = new ArrayList<>();
    private final HttpServer http;
    private int serial = 1000;

    public WalletServer(int port, Path settingsFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(settingsFile)) {
            settings.load(reader);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static void main(String[] args) throws IOException {
        WalletServer server = new WalletServer(Integer.parseInt(args[0]),
                Path.of(args.length > 1 ? args[1] : "stubs/server/wallet.properties"));
        System.out.println("WalletServer on http://127.0.0.1:" + server.port());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        Map<String, Object> reply;
        synchronized (this) {
            reply = answer(exchange.getRequestURI().getPath(), form);
        }
        byte[] body = (reply == null ? "{}" : json(reply)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Map<String, Object> answer(String path, Map<String, String> form) {
        if (path.equals("/SDK/include/register.php")) {
            return register(form.getOrDefault("mobile", ""), form.getOrDefault("email", ""), form.getOrDefault("refer", ""));
        }
        String key = form.get("key");
        if (path.equals("/SDK/include/add_point_6.php")) {
            key = decryptApiKey(key);
        }
        Account account = key == null ? null : accounts.get(key);
        if (account == null) {
            return status("FAILURE", "Invalid api key");
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        switch (path) {
            case "/SDK/include/get_info_new.php":
                reply.put("status", "SUCCESS");
                reply.put("Amount", String.valueOf(account.points));
                reply.put("referCode", account.referCode);
                copySettings(reply, "notice", "color", "app_id", "app_unit_id", "banner_ad", "app_version",
                        "update_note", "redeem1", "redeem2", "redeem3");
                return reply;
            case "/SDK/include/earninfo.php":
                copySettings(reply, "Earnnotice", "Earnbutton", "Earnnotice2", "Ad_click_toast_1", "Ad_click_toast_2",
                        "Ad_click_toast_3", "Ad_click_toast_4");
                reply.put("Amount", String.valueOf(account.points));
                return reply;
            case "/SDK/include/add_point_6.php":
                int earned = Integer.parseInt(settings.getProperty("earn_amount"));
                account.points += earned;
                return status("SUCCESS", earned + " Points Added");
            case "/SDK/include/redeem.php":
                Integer cost = REDEEM_POINTS.get(form.get("Amount"));
                if (cost == null) {
                    return status("FAILURE", "Unknown redeem amount");
                }
                if (account.points < cost) {
                    return status("FAILURE", "You need " + cost + " points for this payout");
                }
                account.points -= cost;
                account.pays.add(row("tr_mobile", account.mobile, "tr_status", "Pending", "tr_amount", form.get("Amount"),
                        "tr_id", "TR" + (++serial)));
                return status("SUCCESS", "Payout of Rs " + form.get("Amount") + " requested");
            case "/SDK/include/sendsms.php":
                if (account.points < 1) {
                    return status("FAILURE", "Not enough points");
                }
                account.points--;
                outbox.add(new String[]{account.mobile, form.get("to"), form.get("sms")});
                return status("Success", "Sms sent");
            case "/SDK/include/delete.php":
                accounts.remove(account.apiKey);
                return status("SUCCESS", "Account deleted");
            case "/SDK/refer_info.php":
                reply.put("refercode", account.referCode);
                copySettings(reply, "refer_notice");
                return reply;
            case "/SDK/pay_history.php":
                reply.put("PAY_LIST", account.pays);
                return reply;
            case "/SDK/refer_list.php":
                reply.put("REFER_LIST", account.refers);
                return reply;
            default:
                return null;
        }
    }

    /** Creates an account; a known refer code credits its owner with the refer bonus. */
    public synchronized Map<String, Object> register(String mobile, String email, String refer) {
        if (mobile.isEmpty() || email.isEmpty()) {
            return status("FAILURE", "Please enter your details");
        }
        if (accountByMobile(mobile) != null) {
            return status("FAILURE", "This mobile number is already registered");
        }
        Account account = new Account();
        account.apiKey = UUID.randomUUID().toString().replace("-", "");
        account.mobile = mobile;
        account.email = email;
        account.referCode = "SW" + (++serial);
        account.points = Integer.parseInt(settings.getProperty("start_points"));
        for (Account referrer : accounts.values()) {
            if (referrer.referCode.equals(refer)) {
                String bonus = settings.getProperty("refer_bonus");
                referrer.points += Integer.parseInt(bonus);
                referrer.refers.add(row("to_mobile", mobile, "payout_status", "Credited", "ref_datetime",
                        LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")), "refer_amt", bonus));
            }
        }
        accounts.put(account.apiKey, account);
        Map<String, Object> reply = status("SUCCESS", "Registered");
        reply.put("apikey", account.apiKey);
        reply.put("Amount", String.valueOf(account.points));
        return reply;
    }

    public synchronized Account accountByMobile(String mobile) {
        for (Account account : accounts.values()) {
            if (account.mobile.equals(mobile)) {
                return account;
            }
        }
        return null;
    }

    /** The add-point key is the hex of the app's AES encryption of {"id1","key","id2","id"}. */
    private static String decryptApiKey(String hex) {
        try {
            byte[] data = new byte[hex.length() / 2];
            for (int i = 0; i < data.length; i++) {
                data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
            Matcher key = Pattern.compile("\"key\":\"([^\"]*)\"")
                    .matcher(new String(cipher.doFinal(data), StandardCharsets.UTF_8));
            return key.find() ? key.group(1) : null;
        } catch (Exception e) {
            return null;
        }
    }

    private void copySettings(Map<String, Object> reply, String... names) {
        for (String name : names) {
            if (settings.containsKey(name)) {
                reply.put(name, settings.getProperty(name));
            }
        }
    }

    private static Map<String, Object> status(String status, String message) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("status", status);
        reply.put("statusMessage", message);
        return reply;
    }

    private static Map<String, Object> row(String... pairs) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            row.put(pairs[i], pairs[i + 1]);
        }
        row.put("color", "#2E7D32");
        return row;
    }

    private static String json(Object value) {
        if (value instanceof Map || value instanceof List) {
            boolean map = value instanceof Map;
            StringJoiner joiner = new StringJoiner(",", map ? "{" : "[", map ? "}" : "]");
            for (Object item : map ? ((Map<?, ?>) value).entrySet() : (List<?>) value) {
                joiner.add(map ? json(((Map.Entry<?, ?>) item).getKey()) + ":" + json(((Map.Entry<?, ?>) item).getValue())
                        : json(item));
            }
            return joiner.toString();
        }
        StringBuilder text = new StringBuilder("\"");
        for (char c : String.valueOf(value).toCharArray()) {
            text.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return text.append('"').toString();
    }
}
