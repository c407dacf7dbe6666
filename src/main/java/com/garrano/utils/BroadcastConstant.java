/*
 * Holds fixed string keys, each a dotted name grouped under a heading for one area such as adult
 * content, application, network, token, subscriptions, player and login. A nested class adds two
 * more keys, one for a plain-string value and one for a JSON value.
 */
package com.garrano.utils;

public class BroadcastConstant
{
	//Adult	
	public static final String UUX_ADULT_LAST_ENTER = "uux.adult.last_enter";
	
	//Application
	public static final String UUX_APP_LAST_OPEN = "uux.app.last_open";
	
	//Network	
	public static final String UUX_NETWORK_USAGE = "uux.network.detail";	
	public static final String UUX_NETWORK_DETAIL_EMPTY = "uux.network_detail_empty";	
	
	//Token
	public static final String UUX_TOKEN_RENEWED_SUCCESSFULLY = "uux.token.renewed_successfully";
	
	//Subscriptions
	public static final String UUX_SUBSCRIPTION_SUBSCRIBED_PACKAGE = "uux.subscription.subscribed_package";	
	public static final String UUX_SUBSCRIPTION_UNSUBSCRIBED_PACKAGE = "uux.subscription.unsubscribed_package";

	//Player
	public static final String UUX_VIDEO_DETAIL = "uux.player.video_detail";	
	public static final String UUX_VIDEO_WATCHED_TYPE = "uux.player.watched_type";
	
	//Login
	public static final String UUX_LOGIN_FINISHED = "uux.login.finished";

	/**
	 * The two keys differ only in the format of the value they name, one plain text and one JSON.
	 */
	public static class VALUE_TAGS
	{
		public static final String STRING_VALUE = "broadcast_string";
		public static final String JSON_VALUE = "broadcast_json";
	}
}
