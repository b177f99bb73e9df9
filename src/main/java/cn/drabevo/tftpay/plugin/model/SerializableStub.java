/*
 * Empty Serializable type with no fields or behaviour of its own.
 */
package cn.drabevo.tftpay.plugin.model;

import java.io.Serializable;

public class SerializableStub implements Serializable {
	
}
