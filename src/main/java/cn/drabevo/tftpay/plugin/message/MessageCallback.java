/*
 * Hook that receives a TftMessage and answers with a boolean; TftMessage stores one per instance.
 */
package cn.drabevo.tftpay.plugin.message;

/**
 * 派发接口
 *
 */
public interface MessageCallback {
	public boolean onResponse(final TftMessage message);
}
