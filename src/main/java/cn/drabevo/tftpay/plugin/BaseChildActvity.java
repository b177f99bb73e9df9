package cn.drabevo.tftpay.plugin;

/**
 * 父类，没有任何意思
 */
public class BaseChildActvity extends BaseActivity {
}
