package com.garrano.api.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Access token of the security API. Parcelable, because the refresh broadcast carries it as an
 * extra. TokenExpiration is in epoch seconds, kept as the digits the server sends.
 */
public class Token implements Parcelable {

	@SerializedName("Token")
	public String token;

	@SerializedName("RefreshToken")
	public String refreshToken;

	@SerializedName("TokenExpiration")
	public String tokenExpiration;

	@SerializedName("CustomerId")
	public String customerId;

	public Token() {
	}

	protected Token(Parcel in) {
		token = in.readString();
		refreshToken = in.readString();
		tokenExpiration = in.readString();
		customerId = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(token);
		dest.writeString(refreshToken);
		dest.writeString(tokenExpiration);
		dest.writeString(customerId);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<Token> CREATOR = new Creator<Token>() {
		@Override
		public Token createFromParcel(Parcel in) {
			return new Token(in);
		}

		@Override
		public Token[] newArray(int size) {
			return new Token[size];
		}
	};
}
