/*
 * Maps short X.500 attribute names to the lowercase names used elsewhere, turning PNO into
 * uniqueidentifier and G into givenname; matching is case-sensitive.
 */
package cn.com.ixvolio.online;

import org.spongycastle.asn1.x500.style.BCStyle;

public class X500NameTransfromer extends BCStyle{
	public static String tranform(String shortName) {
		switch (shortName) {
		case "CN":
			return "cn";
		case "PNO":
			return "uniqueidentifier";
		case "PostalCode":
			return "postalcode";
		case "STREET":
			return "street";
		case "OU":
			return "ou";
		 case "O":
			return "o";
		 case "L":
			return "l";
		 case "ST":
			 return "st";
		case "TelephoneNumber":
			return "telephonenumber";
		case "C":
			return "c";
		case "E":
			return "e";
		case "G":
			return "givenname";
		// Any other name, such as lowercase "cn", gives null; a null argument throws
		// NullPointerException, since switch on a String cannot take null.
		default:
			return null;
		}
	}
}
