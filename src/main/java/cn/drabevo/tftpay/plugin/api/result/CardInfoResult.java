package cn.drabevo.tftpay.plugin.api.result;

/** 561114 may the card be edited: Editflag. */
public class CardInfoResult extends BaseResult {
	public static final String SUCCESS_TYPE = "1";
	public String editFlag;
}
