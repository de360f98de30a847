/* Stand-in for the SIP engine's account (no SIP on the wire): the settings the app sets. */
package com.csipsimple.data;

/**
 * Setters only store values, and apart from getAccId nothing reads them back.
 */
public class SipProfile {
	private String displayName, accId, regUri, realm, username, data, scheme;
	private String[] proxies;
	private int datatype, transport;

	public void setDisplayName(String displayName) { this.displayName = displayName; }
	public String getAccId() { return accId; }
	public void setAccId(String accId) { this.accId = accId; }
	public void setRegUri(String regUri) { this.regUri = regUri; }
	public void setProxies(String[] proxies) { this.proxies = proxies; }
	public void setRealm(String realm) { this.realm = realm; }
	public void setUsername(String username) { this.username = username; }
	public void setData(String data) { this.data = data; }
	public void setScheme(String scheme) { this.scheme = scheme; }
	public void setDatatype(int datatype) { this.datatype = datatype; }
	public void setTransport(int transport) { this.transport = transport; }
}
