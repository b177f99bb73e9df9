/*
 * Shows the findpassword layout, whose call button opens the dialer with a fixed tel: number
 * already filled in; ACTION_DIAL only fills in the number, so the user still places the call.
 */
package cn.drabevo.tftpay.plugin;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

public class FindCertiPasswordActivity extends BaseChildActvity implements OnClickListener {

	private Button callButton;

	public void onClick(View v) {
		Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000000"));
		startActivity(callIntent);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findpassword);
		callButton = (Button) findViewById(R.id.callButton);
		callButton.setOnClickListener(this);
	}
}
