package cn.drabevo.tftpay.plugin.card;

/**
 * The payment session TFT_Application creates at start.
 */
public class PaySession {
}
