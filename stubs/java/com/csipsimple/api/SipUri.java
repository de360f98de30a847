/* Stand-in for the SIP engine's SipUri (no SIP on the wire): the two helpers the app calls. */
package com.csipsimple.api;

import android.net.Uri;

public class SipUri {

	/** Escapes the user part of a SIP address. */
	public static String encodeUser(String user) {
		return Uri.encode(user, "-_.!~*'()&=+$,;?/");
	}

	/** The user part of a contact such as "Name" <sip:10086@host>, or the text itself. */
	public static String getDisplayedSimpleContact(String contact) {
		int start = contact.indexOf("sip:");
		if (start < 0) {
			return contact;
		}
		String user = contact.substring(start + 4);
		for (String end : new String[] { "@", ">", ";" }) {
			if (user.contains(end)) {
				user = user.substring(0, user.indexOf(end));
			}
		}
		return Uri.decode(user);
	}
}
