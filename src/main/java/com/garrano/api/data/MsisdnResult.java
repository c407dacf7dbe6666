/*
 * Carries the result of an MSISDN lookup: the number, a token object read from "Content", and the
 * server status fields. toString(boolean) renders them as indented text for logging.
 */
package com.garrano.api.data;

import com.google.gson.annotations.SerializedName;

public class MsisdnResult extends AbstractModel {
	
	@SerializedName("msisdn")
	public String msisdn;
	
	@SerializedName("Content")
	public Token token;
	
	@SerializedName("HttpStatusCode")
	public String httpStatusCode;

	@SerializedName("Severity")
	public String serverity;

	@SerializedName("StatusCode")
	public String statusCode;

	@SerializedName("StatusMessage")
	public String statusMessage;

	/**
	 * Blank defaults survive keys that are absent from the JSON; token stays null until Gson fills
	 * it.
	 */
	public MsisdnResult(){
		this.msisdn = "";
		this.httpStatusCode = "";
		this.serverity = "";
		this.statusCode = "";
		this.statusMessage = "";
	}
	
	/**
	 * With success true the token block comes before the status lines; with false only the four
	 * status lines are written. Values are printed without quotes.
	 */
	public String toString(boolean success){
		// When no token was parsed, each token value prints as a pair of double quotes instead of
		// failing on null.
		String customerId = (token == null) ? "\"\"" : token.customerId;
		String customerToken = (token == null) ? "\"\"" : token.customerId;
		String tokenExpiration = (token == null) ? "\"\"" : token.tokenExpiration;
		String refreshToken = (token == null) ? "\"\"" : token.refreshToken;
		
		String log = "";
		if(success){
			log+="{\n";
			
			log+="  Content: {";
			log+="    CustomerId:"+customerId+"\n";
			log+="    Token: "+customerToken+"\n";
			log+="    RefreshToken: "+refreshToken+"\n";
			log+="    TokenExpiration: "+tokenExpiration+"\n";
			log+="  }\n";
		
			log+="  HttpStatusCode: "+httpStatusCode+"\n";
			log+="  Severity: "+serverity+"\n";
			log+="  StatusCode: "+statusCode+"\n";
			log+="  StatusMessage: "+statusMessage+"\n";
			
			log+="}";
		}else{
			log+="{\n";
		
			log+="  HttpStatusCode: "+httpStatusCode+"\n";
			log+="  Severity: "+serverity+"\n";
			log+="  StatusCode: "+statusCode+"\n";
			log+="  StatusMessage: "+statusMessage+"\n";
			
			log+="}";
		}
		return log;
	}
}
