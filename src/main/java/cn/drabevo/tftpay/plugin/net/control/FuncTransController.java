package cn.drabevo.tftpay.plugin.net.control;

import cn.drabevo.tftpay.plugin.api.SendHandler;
import cn.drabevo.tftpay.plugin.message.TftMessage;

/**
 * Sends each message on its own thread and hands it, with the reply parsed into it, to its
 * callback on that thread; the screens post on to their own Handlers.
 */
public class FuncTransController {
	private static final FuncTransController instance = new FuncTransController();

	public static FuncTransController getInstance() {
		return instance;
	}

	public void send(final TftMessage msg) {
		new Thread() {
			public void run() {
				new SendHandler().process(msg);
				if (msg.callback != null) {
					msg.callback.onResponse(msg);
				}
			}
		}.start();
	}
}
