/*
 * Sends a SendVerifyCodeMessage to a PayServer and checks what its callback delivers. send()
 * starts the given server, points the tftpay.server property at it, sends the message and waits up
 * to 20 s for the reply. Three cases are tested: a valid signed reply, a reply changed after
 * signing, and a port where nothing listens.
 */
package payserver;

import static org.junit.Assert.assertEquals;

import java.net.ServerSocket;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.drabevo.tftpay.plugin.message.MessageCallback;
import cn.drabevo.tftpay.plugin.message.SendVerifyCodeMessage;
import cn.drabevo.tftpay.plugin.message.TftMessage;

/**
 * A message goes out through TftMessage.send (FuncTransController, SendHandler, mutual TLS) and
 * comes back through its callback. In package payserver to tamper a signed reply of the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageLayerTest {
	PayServer server;
	/**
	 * Capacity 1: offer() returns false if a second reply arrives before the first is taken, and
	 * the callback reports that back.
	 */
	final BlockingQueue replies = new ArrayBlockingQueue(1);

	@After
	public void stop() {
		// server stays null when the test passed none in, as in the server-down case.
		if (server != null) {
			server.stop();
		}
		System.clearProperty("tftpay.server");
	}

	SendVerifyCodeMessage send(PayServer s, boolean signed) throws Exception {
		// A null server means the test has already set the property itself.
		if (s != null) {
			server = s;
			server.start();
			System.setProperty("tftpay.server", server.clientSetting());
		}
		SendVerifyCodeMessage m = new SendVerifyCodeMessage(new MessageCallback() {
			public boolean onResponse(TftMessage message) {
				return replies.offer(message);
			}
		});
		// 561130 is unsigned in the program; signed here, its reply goes through the signature check
		m.setSigned(signed);
		m.phoneNumber = "13912345678";
		m.verifyType = "0";
		m.send();
		// The callback must hand back the same message object; if nothing comes within 20 s, poll
		// gives null and the assertion fails.
		assertEquals(m, replies.poll(20, TimeUnit.SECONDS));
		return m;
	}

	@Test
	public void replyIsVerifiedAndParsedIntoTheMessage() throws Exception {
		SendVerifyCodeMessage m = send(new PayServer(), true);
		assertEquals("0000000000", m.getErrorCode());
		// The expected code is the one the server derives for this phone and verify type "0".
		assertEquals(server.verifyCode("13912345678", "0"), m.verifyCode);
	}

	@Test
	public void replyWithBrokenSignatureBecomes9000000002() throws Exception {
		SendVerifyCodeMessage m = send(new PayServer() {
			void sign(JSONObject r) throws Exception {
				super.sign(r);
				// Verifycode is changed after signing, so the signature no longer matches the
				// reply.
				r.put("Verifycode", "000000");
			}
		}, true);
		assertEquals("9000000002", m.getErrorCode());
	}

	@Test
	public void serverDownGivesNetworkError() throws Exception {
		// Binding to port 0 takes a free port, and closing it leaves that port with nothing
		// listening.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("tftpay.server", "127.0.0.1,6677=" + closed.getLocalPort());
		// The message is sent unsigned and must come back with the network error code, not hang.
		assertEquals("9000000001", send(null, false).getErrorCode());
	}
}
