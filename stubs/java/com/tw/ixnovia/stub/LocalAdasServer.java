/*
 * Stand-in for the vendor's licence and billing server that OkhttpUtils talks to (its base URL is
 * taken from the system property persist.dvr.api_url when set). A small HTTP server on 127.0.0.1;
 * every answer is the JSON {code,msg,data} that OkhttpUtils parses as Result<T>.
 * Billing: /adas/trade/qrcode opens an order for the version asked (a QR text pointing at the
 * order's payment page, the price of that version, a new order number); /adas/trade/polling never
 * sees a payment (code "0" without an activation code, which the app reads as unpaid).
 * Licences: /adas/active/getDevId, /checkActiveImeiTwo and /getDeviceData always refuse with
 * ResponseCodeHelper.UNAUTHORIZED_CODE, so no activation code is ever handed out.
 * Reports: /adas/active/reportActivationSuccessRecord and /reportActivationFailRecord are accepted.
 */
package com.tw.ixnovia.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tw.ixnovia.http.ResponseCodeHelper;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class LocalAdasServer {
    /** This server's price list, by the versionType the app asks for. */
    private static final Map<String, String> PRICES = new HashMap<>();

    static {
        PRICES.put("basics", "99.00");
        PRICES.put("senior", "199.00");
    }

    private static final String[] LICENCE_PATHS = {
            "/adas/active/getDevId",
            "/adas/active/checkActiveImeiTwo",
            "/adas/active/getDeviceData",
    };

    private static final String[] REPORT_PATHS = {
            "/adas/active/reportActivationSuccessRecord",
            "/adas/active/reportActivationFailRecord",
    };

    private final Gson mGson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final AtomicInteger mOrderCount = new AtomicInteger();
    private String mBaseUrl;

    /**
     * Starts serving on 127.0.0.1 (port 0 picks a free one) and returns the base URL to set as
     * persist.dvr.api_url.
     */
    public String start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/adas/trade/qrcode", this::createOrder);
        server.createContext("/adas/trade/polling",
                exchange -> answer(exchange, ResponseCodeHelper.SUCCESS_CODE, "unpaid", null));
        for (String path : LICENCE_PATHS) {
            server.createContext(path,
                    exchange -> answer(exchange, ResponseCodeHelper.UNAUTHORIZED_CODE, "unauthorized", null));
        }
        for (String path : REPORT_PATHS) {
            server.createContext(path, exchange -> answer(exchange, ResponseCodeHelper.SUCCESS_CODE, "recorded", true));
        }
        server.start();
        mBaseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        return mBaseUrl;
    }

    private void createOrder(HttpExchange exchange) throws IOException {
        JsonObject request = mGson.fromJson(
                new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
        String versionType = request.get("versionType").getAsString();
        String orderNo = String.format(Locale.ROOT, "%d%04d", System.currentTimeMillis(),
                mOrderCount.incrementAndGet() % 10000);
        Map<String, String> order = new LinkedHashMap<>();
        order.put("qrCode", mBaseUrl + "/adas/trade/pay?orderNo=" + orderNo);
        order.put("price", PRICES.get(versionType));
        order.put("orderNo", orderNo);
        answer(exchange, ResponseCodeHelper.SUCCESS_CODE, "ok", order);
    }

    private void answer(HttpExchange exchange, String code, String msg, Object data) throws IOException {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("code", code);
        result.put("msg", msg);
        result.put("data", data);
        byte[] body = mGson.toJson(result).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
