/*
 * Plain record of a transaction's name, code and float amount.
 */
package cn.drabevo.tftpay.plugin.model;

public class Transaction {

	public String name;
	public String code;
	public float  amount;
	
}
