/* Stand-in for the SIP engine's session callbacks (no SIP on the wire). */
package com.csipsimple.core;

import com.csipsimple.data.SipCallSessionImpl;

public class SipPjsuaSession {

	public interface IXSipSessionChangeListener {
		public void onSipMediaStateChange();

		/** state: 1 incoming, 2 calling, 5 ringing, 3 answered, 0 or 7 ended. */
		public boolean onSipSessionState(int state, SipCallSessionImpl callSession, String accId);
	}
}
