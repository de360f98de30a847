package com.sellalor.netcall;

import android.app.Application;
import android.app.ProgressDialog;

public class MyApplication extends Application {
	// Made by the main screen for itself; HttpLinkExe dismisses it when a reply comes.
	private ProgressDialog progressDialog = null;
	// 公告的更新时间, from the login reply
	private String newsUpdateTime = "";

	public ProgressDialog getProgressDialog() {
		return progressDialog;
	}

	public void setProgressDialog(ProgressDialog progressDialog) {
		this.progressDialog = progressDialog;
	}

	public String getNewsUpdateTime() {
		return newsUpdateTime;
	}

	public void setNewsUpdateTime(String newsUpdateTime) {
		this.newsUpdateTime = newsUpdateTime;
	}
}
