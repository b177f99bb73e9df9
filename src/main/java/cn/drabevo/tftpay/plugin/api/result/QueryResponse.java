/*
 * Holds the 561120 account query reply as public strings: identity, six card-number fields, states
 * and times.
 */
package cn.drabevo.tftpay.plugin.api.result;

/** 561120 account query. */
public class QueryResponse extends BaseResult {
	public String userName, engName, idNo, email;
	public String cardNo1, cardNo2, cardNo3, cardNo4, cardNo5, cardNo6;
	public String realTime, realState, activeState, registTime, activeTime;
}
