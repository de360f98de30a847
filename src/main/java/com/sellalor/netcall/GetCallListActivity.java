package com.sellalor.netcall;

/**
 * 通话记录: the server's call records for the account, one a row.
 */
public class GetCallListActivity extends GetRechargeListActivity {

	public GetCallListActivity() {
		NetPageNameString = "GetCallList.jsp";
	}
}
