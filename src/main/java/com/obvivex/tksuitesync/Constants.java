package com.obvivex.tksuitesync;

/**
 * Defines constants for the entire package
 *
 */
public class Constants {
	/**
	 * Account type
	 */
	public static String ACCOUNT_TYPE = "de.briveno.tksuite";

	/**
	 * Authtoken types
	 */
	public static String AUTHTOKEN_TYPE = "de.briveno.tksuite";
}
