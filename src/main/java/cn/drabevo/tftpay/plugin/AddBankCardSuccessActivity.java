package cn.drabevo.tftpay.plugin;

/**
 * Bank card bound (opened by BindBankCardHandler). For now only the screen, so that the
 * certificate-password check (CertiCheckPasswordHandler, which also leads to AddBankCardActivity)
 * compiles; its content comes with the bank-card issue.
 */
public class AddBankCardSuccessActivity extends BaseChildActvity {
}
