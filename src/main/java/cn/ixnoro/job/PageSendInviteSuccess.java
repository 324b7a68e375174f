/*
 * Shows the phone number passed in the "phone" extra and offers a button that calls that number;
 * the back button reports RESULT_OK and closes the page.
 */
package cn.ixnoro.job;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.gc.materialdesign.views.ButtonRectangle;

/**
 * 发送面试邀约成功
 */
public class PageSendInviteSuccess extends BaseActivity {
	private View backButton;
	private ButtonRectangle callButton;
	private TextView phoneText;
	
	private String phone;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_send_invite_success);
		
		backButton = findViewById(R.id.page_send_invite_success_back);
		phoneText = (TextView) findViewById(R.id.page_send_invite_success_phone);
		callButton = (ButtonRectangle) findViewById(R.id.page_send_invite_success_call);
		
		// Expects the launching Intent to carry extras that include "phone"; the same string is
		// both displayed and later dialled.
		phone = getIntent().getExtras().getString("phone");
		phoneText.setText(phone);
		
		backButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Back reports RESULT_OK, not a cancel, to the calling page.
				setResult(RESULT_OK);
				finish();
			}
		});
		callButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// 拨打电话
				Intent intent = new Intent(Intent.ACTION_CALL);  
		        // ACTION_CALL places the call directly instead of opening the dialer with the
		        // number filled in; the number is wrapped as a tel: URI.
		        intent.setData(Uri.parse("tel:" + phone));  
		        startActivity(intent); 
			}
		});
		
	}
}
