/*
 * Holds one entry of the version list. All six values are set once by the constructor and there is
 * no setter, so an instance never changes after it is built.
 */
package com.garrano.api.data;

/**
 * One app version of the version list, per OS and brand
 */
public class VersionVariant {

	private String os;
	private String brand;
	private String version;
	private String url;
	private String apkurl;
	private String mandatory;

	public VersionVariant(String os, String brand, String version, String url, String apkurl, String mandatory) {
		this.os = os;
		this.brand = brand;
		this.version = version;
		this.url = url;
		this.apkurl = apkurl;
		this.mandatory = mandatory;
	}

	public String getBrand() {
		return brand;
	}

	public String getVersion() {
		return version;
	}

	public String getUrl() {
		return url;
	}

	public String getMandatory() {
		return mandatory;
	}
}
