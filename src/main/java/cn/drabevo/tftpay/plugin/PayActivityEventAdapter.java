/*
 * A PosListener bound to one SelfCheckActivity; it declares no methods of its own.
 */
package cn.drabevo.tftpay.plugin;

import cn.drabevo.tftpay.plugin.pos.control.PosListener;

class PayActivityEventAdapter implements PosListener {
	final SelfCheckActivity owner;

	PayActivityEventAdapter(SelfCheckActivity owner) {
		this.owner = owner;
	}
}
