/*
 * Stand-in for the card-payment host, which can't be had here: the paths PaymentProcessor posts to
 * under /mpaysdk/V1.2/payment/ (serverTime, isPinPromptNeeded, onlineSale, preAuth, emiSale,
 * emiSaleWithPaymentOption, chipResponse), JSON bodies through Jackson 1. It keeps a ledger of card
 * transactions in memory and computes each reply from the request and that ledger: a PIN is wanted
 * when the card's service code asks for one, a PIN block must decode against the card number,
 * amounts are approved up to LIMIT, a chip transaction waits in the ledger for its chip response.
 * It also answers the payment SDK's calls after a transaction (transactionStatus, transactionDetails,
 * void, saleCompletion) from that ledger. A refusal answers 400 with {"message": ...}.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.newland.mtypex.tlv.SimpleTLVPackage;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

public class PaymentHost implements HttpHandler {
    /** The highest amount the host approves. */
    public static final BigDecimal LIMIT = new BigDecimal("50000.00");

    /** One card transaction: path is the host path it came to, status APPROVED, PENDING (a chip
     *  transaction awaiting its chip response) or REVERSED (the card declined what the host approved). */
    public static final class Entry {
        public String id, rrn, authCode, path, type, amount, cashback, maskedPan, terminalId, customerId, status, cardHolderName;
        public boolean chip, pinVerified;
        public long emiOption;
        public long time;
    }

    /** The ledger, by transaction id, in the order taken. */
    public static final Map<String, Entry> ledger = new LinkedHashMap<>();
    private static long sequence;
    private static final ObjectMapper mapper = new ObjectMapper();

    public static synchronized void reset() {
        ledger.clear();
        sequence = 0;
    }

    static class Refusal extends Exception {
        Refusal(String message) {
            super(message);
        }
    }

    /** A transaction that still waits for its chip response: answered 202 with {"message": ...}. */
    static final class Pending extends Refusal {
        Pending(String message) {
            super(message);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            JsonNode request = mapper.readTree(StubServer.body(exchange));
            StubServer.send(exchange, 200, reply(path.substring(path.lastIndexOf('/') + 1), request).toString());
        } catch (Refusal | IOException | RuntimeException e) {
            ObjectNode refusal = mapper.createObjectNode();
            refusal.put("message", e.getMessage());
            StubServer.send(exchange, e instanceof Pending ? 202 : 400, refusal.toString());
        }
    }

    static synchronized JsonNode reply(String operation, JsonNode request) throws Refusal {
        ObjectNode reply = mapper.createObjectNode();
        switch (operation) {
            case "serverTime":
                reply.put("serverTime", System.currentTimeMillis());
                return reply;
            case "isPinPromptNeeded":
                reply.put("pinFlag", needsPin(text(request, "serviceCode")));
                return reply;
            case "onlineSale":
            case "preAuth":
            case "emiSale":
            case "emiSaleWithPaymentOption":
                return sale(operation, request);
            case "chipResponse":
                return chipResponse(request);
            case "transactionStatus":
                return status(request);
            case "transactionDetails":
                return details(request);
            case "void":
                return voidTransaction(request);
            case "saleCompletion":
                return saleCompletion(request);
            default:
                throw new Refusal("Unknown request " + operation);
        }
    }

    /** Service codes whose third digit is 0, 3, 5, 6 or 7 ask for a PIN. */
    static boolean needsPin(String serviceCode) {
        return serviceCode != null && serviceCode.length() == 3 && "03567".indexOf(serviceCode.charAt(2)) >= 0;
    }

    static ObjectNode sale(String path, JsonNode request) throws Refusal {
        Entry entry = new Entry();
        entry.path = path;
        entry.type = text(request, "transactionType");
        entry.terminalId = text(request, "terminalId");
        entry.customerId = text(request, "customerId");
        entry.emiOption = request.path("emiDetails").path("paymentOptionCode").getLongValue();
        entry.amount = text(request, "amount");
        entry.cashback = text(request, "cashbackAmount");
        entry.maskedPan = text(request, "maskedPan");
        byte[] icc = binary(request, "iccData");
        byte[] arqc = null;
        if (icc != null) {
            // chip: the amounts and the masked number come from the card data
            SimpleTLVPackage tags = tlv(icc);
            SimpleTLVPackage card = tlv(tags.getValue(0xC2));
            if (card.getValue(0x9F27) == null || card.getValue(0x9F27)[0] != (byte) 0x80) {
                throw new Refusal("The card did not ask for an online authorisation");
            }
            arqc = card.getValue(0x9F26);
            entry.chip = true;
            entry.amount = amount(tags.getValue(0x9F02));
            entry.cashback = entry.cashback != null ? entry.cashback : amount(tags.getValue(0x9F03));
            entry.maskedPan = Hex.encodeHexString(tags.getValue(0xC4), false);
            byte[] holder = card.getValue(0x5F20) != null ? card.getValue(0x5F20) : tags.getValue(0x5F20);
            entry.cardHolderName = holder == null ? null : new String(holder, StandardCharsets.US_ASCII);
        } else {
            String track2 = text(request, "track2");
            int separator = track2 == null ? -1 : track2.indexOf('D');
            if (separator < 0) {
                throw new Refusal("No card data");
            }
            String pan = track2.substring(0, separator);
            String track1 = text(request, "track1");
            try {
                // track 1: B, the card number, ^, the holder's name, ^, ...
                entry.cardHolderName = track1 == null ? null : new String(Hex.decodeHex(track1), StandardCharsets.US_ASCII).split("\\^")[1];
            } catch (DecoderException | ArrayIndexOutOfBoundsException e) {
                throw new Refusal("Bad track 1");
            }
            String pinBlock = text(request, "pinData");
            if (needsPin(track2.substring(separator + 5, separator + 8))) {
                if (pinBlock == null) {
                    throw new Refusal("PIN required");
                }
                entry.pinVerified = pinOf(pinBlock, pan) != null;
                if (!entry.pinVerified) {
                    throw new Refusal("Incorrect PIN");
                }
            }
        }
        if (entry.amount == null || new BigDecimal(entry.amount).compareTo(LIMIT) > 0) {
            throw new Refusal("Amount exceeds the limit of " + LIMIT);
        }
        if ("emiSaleWithPaymentOption".equals(path) && entry.emiOption <= 0) {
            throw new Refusal("Choose an EMI plan");
        }
        record(entry, entry.chip ? "PENDING" : "APPROVED");
        ObjectNode reply = entryReply(entry);
        if (entry.chip) {
            // the issuer's answer for the card: authorisation code (89), response code (8A) and
            // issuer authentication data (91): eight bytes over the ARQC and the response code
            byte[] responseCode = "00".getBytes(StandardCharsets.US_ASCII);
            SimpleTLVPackage issuer = new SimpleTLVPackage();
            issuer.append(0x89, entry.authCode.getBytes(StandardCharsets.US_ASCII));
            issuer.append(0x8A, responseCode);
            issuer.append(0x91, ByteBuffer.allocate(10).put(sha256(arqc, responseCode), 0, 8).put(responseCode).array());
            reply.put("iccdata", issuer.pack());
        }
        return reply;
    }

    /** Numbers the entry and puts it in the ledger. */
    static void record(Entry entry, String status) {
        sequence++;
        entry.id = String.valueOf(sequence);
        entry.rrn = String.format("%012d", 600000000000L + sequence);
        entry.authCode = String.format("%06d", Math.abs((entry.rrn + entry.maskedPan).hashCode()) % 1000000);
        entry.status = status;
        entry.time = System.currentTimeMillis();
        ledger.put(entry.id, entry);
    }

    /** The ledger's records with the asked transaction id (0 for any) and RRN (empty for any). */
    static ArrayNode status(JsonNode request) throws Refusal {
        long id = request.path("transactionId").getLongValue();
        String rrn = text(request, "referenceNumber");
        ArrayNode records = mapper.createArrayNode();
        for (Entry entry : ledger.values()) {
            if ((id == 0 || entry.id.equals(String.valueOf(id))) && (rrn == null || rrn.isEmpty() || rrn.equals(entry.rrn))) {
                ObjectNode record = records.addObject();
                ObjectNode transaction = record.putObject("transactionVO");
                transaction.put("merchantRefInvoiceNo", entry.id);
                transaction.put("status", entry.status);
                transaction.put("approved", !"PENDING".equals(entry.status) && !"REVERSED".equals(entry.status));
                record.put("hostResponse", entryReply(entry));
            }
        }
        if (records.size() == 0) {
            throw new Refusal("No transaction found");
        }
        return records;
    }

    static ObjectNode details(JsonNode request) throws Refusal {
        Entry entry = ledger.get(text(request, "transactionId"));
        if (entry == null) {
            throw new Refusal("No transaction found");
        }
        if ("PENDING".equals(entry.status)) {
            throw new Pending("Transaction " + entry.id + " is ");
        }
        return entryReply(entry);
    }

    static Entry byRrn(String rrn, String status) throws Refusal {
        for (Entry entry : ledger.values()) {
            if (entry.rrn.equals(rrn) && entry.status.equals(status)) {
                return entry;
            }
        }
        throw new Refusal("No " + status.toLowerCase() + " transaction with RRN " + rrn);
    }

    /** Voids an approved transaction: a new entry for the void, the original marked VOIDED. */
    static ObjectNode voidTransaction(JsonNode request) throws Refusal {
        Entry original = byRrn(text(request, "rrn"), "APPROVED");
        original.status = "VOIDED";
        return entryReply(copy(original, "void", "Void", original.amount));
    }

    /** Completes an approved pre-authorisation for at most its amount. */
    static ObjectNode saleCompletion(JsonNode request) throws Refusal {
        Entry preAuth = byRrn(text(request, "rrn"), "APPROVED");
        String amount = text(request, "amount");
        if (!"preAuth".equals(preAuth.path)) {
            throw new Refusal("Transaction " + preAuth.id + " is not a pre-authorisation");
        }
        if (amount == null || !amount.matches("\\d+(\\.\\d{1,2})?") || new BigDecimal(amount).compareTo(new BigDecimal(preAuth.amount)) > 0) {
            throw new Refusal("Amount must be at most the pre-authorised " + preAuth.amount);
        }
        preAuth.status = "COMPLETED";
        return entryReply(copy(preAuth, "saleCompletion", "Sale Completion", new BigDecimal(amount).setScale(2).toPlainString()));
    }

    static Entry copy(Entry original, String path, String type, String amount) {
        Entry entry = new Entry();
        entry.path = path;
        entry.type = type;
        entry.amount = amount;
        entry.maskedPan = original.maskedPan;
        entry.terminalId = original.terminalId;
        entry.customerId = original.customerId;
        entry.cardHolderName = original.cardHolderName;
        record(entry, "APPROVED");
        return entry;
    }

    /** The chip session's end: the terminal's pending transaction is approved on a TC, else reversed. */
    static ObjectNode chipResponse(JsonNode request) throws Refusal {
        Entry pending = null;
        for (Entry entry : ledger.values()) {
            if ("PENDING".equals(entry.status) && entry.terminalId.equals(text(request, "terminalId"))) {
                pending = entry;
            }
        }
        byte[] icc = binary(request, "iccData");
        if (pending == null || icc == null) {
            throw new Refusal("No chip transaction awaits this response");
        }
        byte[] cid = tlv(tlv(icc).getValue(0xC2)).getValue(0x9F27);
        if (request.path("transactionApproved").getBooleanValue() && cid != null && cid[0] == 0x40) {
            pending.status = "APPROVED";
            return entryReply(pending);
        }
        pending.status = "REVERSED";
        throw new Refusal("Transaction declined by the card");
    }

    static ObjectNode entryReply(Entry entry) {
        ObjectNode reply = mapper.createObjectNode();
        reply.put("transactionId", entry.id);
        reply.put("rrn", entry.rrn);
        reply.put("amount", entry.amount);
        reply.put("pinVerifiedFlag", entry.pinVerified);
        reply.put("cardHolderName", entry.cardHolderName);
        return reply;
    }

    /**
     * The PIN in an ISO 9564 format 0 PIN block: the block XOR "0000" and the twelve rightmost digits
     * of the card number without its check digit gives "0", the PIN's length, its digits and F's;
     * null when it does not.
     */
    static String pinOf(String pinBlock, String pan) {
        try {
            byte[] block = Hex.decodeHex(pinBlock);
            byte[] account = Hex.decodeHex("0000" + pan.substring(pan.length() - 13, pan.length() - 1));
            for (int i = 0; i < block.length && i < account.length; i++) {
                block[i] ^= account[i];
            }
            String field = Hex.encodeHexString(block, false);
            int length = Character.digit(field.charAt(1), 16);
            return field.length() == 16 && field.charAt(0) == '0' && length >= 4 && length <= 12
                    && field.substring(2, 2 + length).matches("[0-9]+")
                    && field.substring(2 + length).matches("F*") ? field.substring(2, 2 + length) : null;
        } catch (DecoderException e) {
            return null;
        }
    }

    static String text(JsonNode request, String name) {
        JsonNode value = request.get(name);
        return value == null || value.isNull() ? null : value.getTextValue();
    }

    /** A byte[] property (base64 in the JSON). */
    static byte[] binary(JsonNode request, String name) throws Refusal {
        try {
            JsonNode value = request.get(name);
            return value == null || value.isNull() ? null : value.getBinaryValue();
        } catch (IOException e) {
            throw new Refusal("Bad " + name);
        }
    }

    /** Twelve BCD digits in paise as rupees with two decimals; null when absent. */
    static String amount(byte[] bcd) {
        return bcd == null ? null : new BigDecimal(Hex.encodeHexString(bcd)).movePointLeft(2).toPlainString();
    }

    /** BER-TLV data objects, by tag (constructed ones kept whole); none for no data. */
    static SimpleTLVPackage tlv(byte[] data) {
        SimpleTLVPackage tags = new SimpleTLVPackage();
        if (data != null) {
            tags.unpack(data);
        }
        return tags;
    }

    static byte[] sha256(byte[]... parts) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            for (byte[] part : parts) {
                digest.update(part);
            }
            return digest.digest();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
