/* Stand-in for the SIP engine's call (no SIP or audio on the wire). */
package com.csipsimple.data;

public class SipCallSessionImpl {
	private String remoteContact;

	public SipCallSessionImpl(String remoteContact) {
		this.remoteContact = remoteContact;
	}

	public String getRemoteContact() {
		return remoteContact;
	}
}
