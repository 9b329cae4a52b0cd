package com.tw.ixnovia.bean;

/**
 * Payment order from /adas/trade/qrcode: qrCode is the text shown as a QR code, price the amount
 * shown after the currency sign, orderNo the order that is then polled.
 */
public class QrCodeBean {
    private String qrCode;
    private String price;
    private String orderNo;

    public String getQrCode() {
        return qrCode;
    }

    public String getPrice() {
        return price;
    }

    public String getOrderNo() {
        return orderNo;
    }
}
