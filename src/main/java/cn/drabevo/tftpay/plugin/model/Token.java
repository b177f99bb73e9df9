/*
 * Mutable holder for a single string value, with no behaviour.
 */
package cn.drabevo.tftpay.plugin.model;

public class Token {
	public String value;
}
