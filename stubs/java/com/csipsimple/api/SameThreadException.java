/* Stand-in for the SIP engine's SameThreadException (no SIP on the wire). */
package com.csipsimple.api;

public class SameThreadException extends Exception {
	private static final long serialVersionUID = 1L;
}
