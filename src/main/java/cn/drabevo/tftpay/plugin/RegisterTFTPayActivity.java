package cn.drabevo.tftpay.plugin;

/**
 * Opening the wallet account (started by OpenTFTpayActivity with extra "mobile"). For now only the
 * screen; its steps (561101, 561102, 561110, 561116) come with the certificate issue.
 */
public class RegisterTFTPayActivity extends BaseActivity {
}
