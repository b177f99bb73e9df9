package cn.drabevo.tftpay.plugin.model;

/**
 * Adds label, cardIndex and level. The AccountType copy constructor copies none of them.
 */
public class ExtendedAccountType extends AccountType {
	public String label;
	public String cardIndex;
	public int level;
}
