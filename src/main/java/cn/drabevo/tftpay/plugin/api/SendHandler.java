/*
 * Sends one message's request and feeds the reply back into that message. The request goes either
 * to ResponseMocker or, through SecureSocketClient, to the address HostResolver gives. For signed
 * messages the reply's signature is checked before parseResponse runs. The reply stays in the
 * response field between calls.
 */
package cn.drabevo.tftpay.plugin.api;

import cn.drabevo.tftpay.plugin.TFT_Application;
import cn.drabevo.tftpay.plugin.api2.SecureSocketClient;
import cn.drabevo.tftpay.plugin.message.TftMessage;
import cn.drabevo.tftpay.plugin.common.CertCrypto;

import org.json.JSONObject;

public class SendHandler extends TransactionHandler {
	boolean mockMode=false;
	
	private String response=null;
	
	public SendHandler(){
	}
	
	@Override
	public boolean process(TftMessage msg) {
		String sendMessage = msg.buildRequest();	
		boolean parsedOk=false;
		// A null request sends nothing, and process then returns false.
		if(sendMessage !=null){			
			log.debug("SEND:"+sendMessage);
			
			if(mockMode) {
				response = ResponseMocker.buildResponse(sendMessage);
			} else {
				String host = HostResolver.getHost(msg.getBusinessCode());
				int port = HostResolver.getPort(msg.getBusinessCode());
				log.debug("destination host:"+host+", port"+port);
				response = new SecureSocketClient(host,port,TFT_Application.getInstance(),sendMessage).getResponse();
			}
			
			if(response !=null){
				log.debug("GET:"+ response);
				try {
					JSONObject obj = new JSONObject(response);
					log.debug("msg.getIsmIsVerify()----" + msg.isSigned());
					if (msg.isSigned()){
						// the response names the fields whose concatenated values are signed
						String signMsg = obj.getString(TftMessage.signMessageKey);
						String[]paramNames = obj.getString(TftMessage.signMessageKeyName).split(",");
						String verifyStr = "";
						// Values are joined in the listed order with no separator. For example,
						// names Ordernumber,Transdate with values 123 and 2010 give 1232010.
						for(String p:paramNames){
							verifyStr += obj.getString(p);
						}
						boolean isSign =  CertCrypto.verifySignature(verifyStr, signMsg);
						log.debug("isSign:"+isSign+"---signString--"+signMsg);
						if(!isSign){
							 response = "{\"Errorcode\":\"9000000002\",\"Errormsg\":\"验签失败\"}";
						}
					} 
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure while parsing or verifying replaces the reply only for signed
					// messages. An unsigned reply that cannot be parsed goes to parseResponse
					// unchanged.
					if (msg.isSigned()){
						response = "{\"Errorcode\":\"9000000002\",\"Errormsg\":\"验签失败\"}";
					}
				}
				parsedOk=msg.parseResponse(response);				
			}
		}	
		return parsedOk;
	}
}
