package cn.drabevo.tftpay.plugin.model;

/**
 * Adds label, code2 and level. The AccountType copy constructor copies none of them.
 */
public class ExtendedAccountType extends AccountType {
	public String label;
	public String code2;
	public int level;
}
