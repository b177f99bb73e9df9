/*
 * Reads the stored certificate once when the screen opens. On success it fills five text fields;
 * on failure it shows the reply's message and leaves them as the layout has them.
 */
package cn.drabevo.tftpay.plugin;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.drabevo.tftpay.plugin.pin.CertUtil;
import cn.drabevo.tftpay.plugin.pin.model.CertDetail;

/**
 * 查看证书: the stored certificate's subject, issuer, validity, serial and algorithm (opened by
 * CertiCheckPasswordHandler once the certificate password has opened the key).
 */
public class ShowCerActivity extends BaseChildActvity implements View.OnClickListener {

	public void onClick(View v) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showcer);
		// Set before the certificate is read, so back still works when the read fails.
		findViewById(R.id.backButton).setOnClickListener(this);
		CertDetail cert = CertUtil.readCert(context);
		// Any error code other than "0000000000" counts as failure, including null.
		if (!"0000000000".equals(cert.errorCode)) {
			Toast.makeText(context, cert.returnMessage, Toast.LENGTH_LONG).show();
			return;
		}
		((TextView) findViewById(R.id.cer_subject)).setText(cert.subject);
		((TextView) findViewById(R.id.cer_issuer)).setText(cert.issuer);
		((TextView) findViewById(R.id.cer_validity)).setText(cert.notBefore + " - " + cert.notAfter);
		((TextView) findViewById(R.id.cer_serial)).setText(cert.serialNumber);
		((TextView) findViewById(R.id.cer_algorithm)).setText(cert.version + " " + cert.signatureAlgorithm);
	}
}
