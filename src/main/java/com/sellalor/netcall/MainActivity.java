/*
 * Hosts the main screen. Two fragments share one container, and a recharge amount list sits beside
 * them; each tab click chooses which of these is visible. Creating the screen also hands a
 * ProgressDialog to MyApplication, which HttpLinkExe dismisses on every reply, and starts the SIP
 * session manager. The back key opens an exit dialog instead of closing the screen.
 */
package com.sellalor.netcall;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.sellalor.dialog.DialogUtil;
import com.zenvonex.SessionManager;

/**
 * Three tabs: 拨号 (FragmentTabPg1), 充值 (the amounts) and 更多 (FragmentTabPg5).
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {
	private FragmentTabPg1 tabPg1 = new FragmentTabPg1();
	private FragmentTabPg5 tabPg5 = new FragmentTabPg5();
	private ListView rechargeListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		((MyApplication) getApplication()).setProgressDialog(new ProgressDialog(this));
		// SIP引擎开始接收来电
		SessionManager.getInstance().initConfig(this);

		final String[] amountStrings = getResources().getStringArray(R.array.recharge_amounts);
		rechargeListView = (ListView) findViewById(R.id.listview_recharge);
		rechargeListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, amountStrings));
		rechargeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MainActivity.this, RechargeMethodActivity.class);
				// Amounts are read as text such as "50元"; removing 元 leaves 50, which is passed as
				// the int "val" extra. Text that is still not a number after this throws
				// NumberFormatException.
				intent.putExtra("val", Integer.parseInt(amountStrings[position].replace("元", "")));
				startActivity(intent);
			}
		});

		findViewById(R.id.main_tab_1).setOnClickListener(this);
		findViewById(R.id.main_tab_4).setOnClickListener(this);
		findViewById(R.id.main_tab_5).setOnClickListener(this);
		// Both fragments are added once and the second is hidden, so a tab switch only shows and
		// hides them and their state is kept.
		getSupportFragmentManager().beginTransaction().add(R.id.main_content, tabPg1).add(R.id.main_content, tabPg5).hide(tabPg5).commit();
	}

	@Override
	public void onClick(View v) {
		// Both fragments are hidden first, so tab 4 leaves neither shown and the recharge list
		// takes the space.
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().hide(tabPg1).hide(tabPg5);
		if (v.getId() == R.id.main_tab_1) {
			transaction.show(tabPg1);
		} else if (v.getId() == R.id.main_tab_5) {
			transaction.show(tabPg5);
		}
		transaction.commit();
		// The list is visible only for tab 4 and gone for the other two tabs.
		rechargeListView.setVisibility(v.getId() == R.id.main_tab_4 ? View.VISIBLE : View.GONE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning true consumes the key, so the system's default back handling does not run.
			DialogUtil.DialogInfoShowExitSysem(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
