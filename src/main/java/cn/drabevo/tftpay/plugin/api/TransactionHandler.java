/*
 * Base type for handlers that run one TftMessage transaction, reporting success from process.
 */
package cn.drabevo.tftpay.plugin.api;

import cn.drabevo.tftpay.plugin.message.TftMessage;
import cn.drabevo.tftpay.plugin.util.Logger;

public abstract class TransactionHandler {
	protected static final Logger log = new Logger();
	
	public abstract boolean process(TftMessage msg);
}
