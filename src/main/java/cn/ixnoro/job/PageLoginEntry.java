/*
 * Entry screen with two buttons: one opens PageRegister and the other PageLogin. Neither handler
 * calls finish(), so this screen stays on the back stack behind them.
 */
package cn.ixnoro.job;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * 登录注册入口界面
 * 
 * 
 */
public class PageLoginEntry extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.page_login_entry);

		View reg = findViewById(R.id.page_login_entry_reg);
		reg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PageLoginEntry.this,
						PageRegister.class);
				startActivity(intent);
			}
		});

		View login = findViewById(R.id.page_login_entry_login);
		login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PageLoginEntry.this, PageLogin.class);
				startActivity(intent);
			}
		});
	}

}
