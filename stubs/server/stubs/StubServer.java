/*
 * Stand-in for the app's servers, which can't be had here: the backend (/api) and the AEPS
 * backend (/aeps). One small HTTP server on localhost that keeps its state in memory (members,
 * balances, operators, plans, AEPS customers and accounts) and computes every reply from the
 * request and that state. Tests start it in-process; StartApp starts it for the README's start
 * command.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubServer {
    /** The one port; R.string.domain_name and ApiConstants.BaseUrlAEPS name it too. */
    public static final int PORT = 18089;

    private static HttpServer server;

    static final class Member {
        String memberId, myCode, mobile, password, pin, name, email;
        double balance, aepsBalance;
    }

    static final Map<String, Member> members = new HashMap<>();
    /** OperatorCode -> {OperatorName, ServiceTypeID, opcname} */
    static final Map<String, String[]> operators = new LinkedHashMap<>();
    /** OperatorCode -> its plans as {category, amount, validity, desc} */
    static final Map<String, String[][]> plans = new HashMap<>();
    /** AEPS customers: mobile -> name */
    public static final Map<String, String> customers = new HashMap<>();
    /** bank accounts reached through AEPS: Aadhaar number -> balance */
    public static final Map<String, Double> accounts = new HashMap<>();
    /** card transactions the app posted to the backend's "mpos" operation */
    public static final List<JSONObject> mposTransactions = new ArrayList<>();
    private static long sequence;
    /** While true, the backends answer every form with 503, as when they are down. */
    public static volatile boolean down;

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        reset();
        server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
        server.createContext("/api", new FormHandler() {
            @Override
            JSONObject reply(String operation, Map<String, String> form) throws JSONException {
                return api(operation, form);
            }
        });
        server.createContext("/aeps", new FormHandler() {
            @Override
            JSONObject reply(String operation, Map<String, String> form) throws JSONException {
                return aeps(operation, form);
            }
        });
        server.createContext("/mpaysdk/V1.2/payment/", new PaymentHost());
        server.start();
    }

    /** Puts the seed data back, so that each test starts from the same state. */
    public static synchronized void reset() {
        down = false;
        members.clear();
        Member member = new Member();
        member.memberId = "M1001";
        member.myCode = "MC1001";
        member.mobile = "9000000000";
        member.password = "YOUR_PASSWORD";
        member.pin = "1234";
        member.name = "Asha Traders";
        member.email = "asha@example.com";
        member.balance = 1000;
        member.aepsBalance = 500;
        members.put(member.myCode, member);

        operators.clear();
        operators.put("AT", new String[]{"Airtel", "1", "airtel"});
        operators.put("JO", new String[]{"Jio", "1", "jio"});
        operators.put("ATP", new String[]{"Airtel Postpaid", "2", "airtel"});
        operators.put("JDC", new String[]{"JioFi", "3", "jio"});
        operators.put("ADC", new String[]{"Airtel Data Card", "3", "airtel"});

        plans.clear();
        plans.put("AT", new String[][]{
                {"SMS Pack", "29", "28 days", "300 SMS"},
                {"Topup", "100", "Unlimited", "Talktime 81.75"},
                {"Other", "49", "1 day", "6 GB data"}});
        plans.put("JO", new String[][]{
                {"SMS Pack", "22", "28 days", "100 SMS"},
                {"Topup", "50", "Unlimited", "Talktime 39.37"}});

        mposTransactions.clear();
        customers.clear();
        customers.put("9876543210", "Ravi Kumar");
        accounts.clear();
        accounts.put("123412341234", 5000.0);
        accounts.put("432143214321", 50.0);
        PaymentHost.reset();
    }

    public static synchronized double balance(String myCode) {
        return members.get(myCode).balance;
    }

    public static synchronized double aepsBalance(String myCode) {
        return members.get(myCode).aepsBalance;
    }

    static synchronized JSONObject api(String operation, Map<String, String> form) throws JSONException {
        Member member = members.get(form.get("mcode"));
        JSONObject result = new JSONObject();
        if ("login".equals(operation)) {
            Member found = null;
            for (Member m : members.values()) {
                if (m.mobile.equals(form.get("mobile")) && m.password.equals(form.get("password")) && m.pin.equals(form.get("transpin"))) {
                    found = m;
                }
            }
            JSONObject login = new JSONObject().put("ResponseCode", found == null ? "0" : "1");
            if (found == null) {
                return result.put("login", new JSONArray().put(login.put("Message", "Invalid login details")));
            }
            login.put("Memberid", found.memberId).put("MyCode", found.myCode).put("Mobile", found.mobile).put("Balance", money(found.balance));
            result.put("login", new JSONArray().put(login));
            result.put("mpin", new JSONArray().put(new JSONObject().put("Email", found.email).put("Memberid", found.memberId)
                    .put("MemberName", found.name).put("MemberImage", "")
                    .put("Msrno", found.memberId.substring(1))));
            result.put("news", new JSONArray().put(new JSONObject().put("NewsName", "Welcome " + found.name)
                    .put("NewsDesc", "your balance is Rs " + money(found.balance))));
            return result.put("lastseen", new JSONArray().put(new JSONObject().put("LastLogin", now())));
        }
        if ("bal".equals(operation)) {
            JSONObject bal = new JSONObject().put("ResponseCode", member == null ? "0" : "1");
            if (member != null) {
                bal.put("balance", money(member.balance)).put("aepsbalance", money(member.aepsBalance));
            }
            return result.put("bal", new JSONArray().put(bal));
        }
        if ("optrs".equals(operation)) {
            JSONArray list = new JSONArray();
            for (Map.Entry<String, String[]> operator : operators.entrySet()) {
                list.put(new JSONObject().put("OperatorCode", operator.getKey()).put("OperatorName", operator.getValue()[0])
                        .put("ServiceTypeID", operator.getValue()[1]).put("opcname", operator.getValue()[2]));
            }
            return result.put("optrs", list);
        }
        if ("plans".equals(operation)) {
            JSONArray list = new JSONArray();
            String[][] operatorPlans = plans.get(form.get("op_code"));
            for (int i = 0; operatorPlans != null && i < operatorPlans.length; i++) {
                list.put(new JSONObject().put("category", operatorPlans[i][0]).put("amount", operatorPlans[i][1])
                        .put("validity", operatorPlans[i][2]).put("desc", operatorPlans[i][3]));
            }
            return result.put("plans", list);
        }
        if ("recharge".equals(operation)) {
            JSONObject recharge = new JSONObject();
            double amount = parse(form.get("amount"));
            String refusal = member == null ? "Invalid member"
                    : !operators.containsKey(form.get("op_code")) ? "Invalid operator"
                    : amount <= 0 ? "Invalid amount"
                    : amount > member.balance ? "Insufficient balance" : null;
            if (refusal != null) {
                recharge.put("ResponseCode", "0").put("Status", "Failed").put("OpMessage", refusal);
            } else {
                member.balance -= amount;
                recharge.put("ResponseCode", "1").put("Status", "Success").put("OpMessage", "Recharge of Rs " + money(amount)
                        + " to " + form.get("number") + " done, txn " + (++sequence) + ", balance Rs " + money(member.balance));
            }
            return result.put("recharge", new JSONArray().put(recharge));
        }
        if ("mpos".equals(operation)) {
            Member owner = null;
            for (Member m : members.values()) {
                if (m.memberId.equals(form.get("memberid"))) {
                    owner = m;
                }
            }
            JSONObject mpos = new JSONObject().put("ResponseCode", owner == null || form.get("json") == null ? "0" : "1");
            if (owner != null && form.get("json") != null) {
                mposTransactions.add(new JSONObject().put("memberid", owner.memberId).put("type", form.get("type")).put("json", form.get("json")));
                mpos.put("Message", "Transaction saved");
            }
            return result.put("mpos", new JSONArray().put(mpos));
        }
        return result.put(operation == null ? "error" : operation, new JSONArray().put(new JSONObject().put("ResponseCode", "0")));
    }

    static synchronized JSONObject aeps(String operation, Map<String, String> form) throws JSONException {
        Member member = members.get(form.get("mcode"));
        JSONObject result = new JSONObject();
        if (member == null) {
            return result.put(operation, new JSONObject().put("status", "Invalid member"));
        }
        String mobile = form.get("CUSTOMER_MOBILE");
        if ("search".equals(operation)) {
            String name = customers.get(mobile);
            return result.put(operation, name == null
                    ? new JSONObject().put("RESP_MSG", "New customer, please register").put("DATA", new JSONArray())
                    : new JSONObject().put("RESP_MSG", "Customer found").put("DATA", new JSONObject().put("SEDNER_FNAME", name)));
        }
        if ("custmerreg".equals(operation)) {
            String name = form.get("CustmerName");
            if (mobile == null || mobile.length() != 10 || name == null || name.trim().isEmpty()) {
                return result.put(operation, new JSONObject().put("status", "Mobile number and name are required"));
            }
            if (customers.containsKey(mobile)) {
                return result.put(operation, new JSONObject().put("status", "Customer already registered"));
            }
            customers.put(mobile, name.trim());
            return result.put(operation, new JSONObject().put("RESP_MSG", "Customer " + name.trim() + " registered"));
        }
        if ("getrd".equals(operation)) {
            String device = form.get("Device");
            if (device == null || !device.endsWith("_PROTOBUF")) {
                return result.put(operation, new JSONObject().put("status", "Unknown device"));
            }
            String pidOpt = "<PidOptions ver=\"1.0\"><Opts fCount=\"1\" fType=\"0\" iCount=\"0\" pCount=\"0\" format=\"" + (device.startsWith("MANTRA") ? "0" : "1")
                    + "\" pidVer=\"2.0\" timeout=\"10000\" posh=\"UNKNOWN\" env=\"P\" /></PidOptions>";
            return result.put(operation, new JSONObject().put("RESP_MSG", "Place the finger on the device").put("DATA", new JSONObject().put("pidOpt", pidOpt)));
        }
        if ("balinfo".equals(operation) || "withdrawal".equals(operation)) {
            String aadhaar = form.get("AadharNumber");
            String pid = form.get("BiometricData");
            Double account = accounts.get(aadhaar);
            double amount = "withdrawal".equals(operation) ? parse(form.get("amount")) : 0;
            String refusal = pid == null || !pid.contains("errCode=\\\"0\\\"") ? "Biometric data not captured"
                    : form.get("IIN") == null || form.get("IIN").isEmpty() ? "Select a bank"
                    : account == null ? "No account linked to this Aadhaar"
                    : "withdrawal".equals(operation) && amount < 100 ? "Invalid amount"
                    : amount > account ? "Insufficient funds in the account" : null;
            if (refusal != null) {
                return result.put(operation, new JSONObject().put("status", refusal));
            }
            accounts.put(aadhaar, account - amount);
            member.aepsBalance += amount;
            sequence++;
            JSONObject data = new JSONObject().put("txnDate", now()).put("RetailerTxnId", "AEPS" + sequence)
                    .put("BalanceAmountActual", money(account - amount)).put("RRN", String.format("%012d", 800000000000L + sequence))
                    .put("STAN", String.format("%06d", sequence)).put("Status", "2");
            String message = amount > 0 ? "Withdrawal of Rs " + money(amount) + " successful" : "Balance enquiry successful";
            return result.put(operation, new JSONObject().put("RESP_MSG", message).put("DATA", data));
        }
        return result.put(operation == null ? "error" : operation, new JSONObject().put("status", "Unknown operation"));
    }

    static String money(double value) {
        return String.format("%.2f", value);
    }

    static double parse(String amount) {
        try {
            return Double.parseDouble(amount);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static String now() {
        return new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date());
    }

    static String body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    static void send(HttpExchange exchange, int code, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** A form POST whose operation is in OperationName (or OPERATIONNAME); replies with JSON. */
    abstract static class FormHandler implements HttpHandler {
        abstract JSONObject reply(String operation, Map<String, String> form) throws JSONException;

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            Map<String, String> form = new HashMap<>();
            for (String pair : body(exchange).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            String operation = form.containsKey("OperationName") ? form.get("OperationName") : form.get("OPERATIONNAME");
            if (down) {
                send(exchange, 503, "Service unavailable");
                return;
            }
            try {
                send(exchange, 200, reply(operation, form).toString());
            } catch (JSONException e) {
                send(exchange, 500, e.toString());
            }
        }
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("stand-in server on http://localhost:" + PORT);
    }
}
