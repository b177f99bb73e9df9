/*
 * Hosts four activity-backed tabs in a TabHost and drives them from a bottom RadioGroup instead of
 * the TabHost's own indicators. onCreate builds the tabs, tagged PYA, CARD, SECU and SERVER. It
 * publishes the "PageType_keys" extra to AppState.pageType and can preselect the card tab. Each
 * check change in the group runs onCheckedChanged, which highlights the new button, greys the one
 * recorded in currentIndex through resetTabStyle, and switches the TabHost by tag. While
 * AppState.pageType is "payCenter", the card and security tabs are refused and the selection is
 * forced back to the pay button.
 */
package cn.drabevo.tftpay.plugin;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import cn.drabevo.tftpay.plugin.util.AccountManager;
import cn.drabevo.tftpay.plugin.util.AppState;
import cn.drabevo.tftpay.plugin.util.DialogUtils;

/***
 * 主Activity
 */
public class MainTabActvity extends BaseActivity
        implements RadioGroup.OnCheckedChangeListener //底部RadioGroup点击监听
{
    private Dialog dialog;
    /**
     * Index of the button last drawn as selected. It starts at 0 because the first tab added, PYA,
     * is the one TabHost shows first.
     */
    private int currentIndex = 0;
    /**
     * Copy of the "PageType_keys" extra; the tab gate reads the AppState.pageType copy, which
     * OpenTFTSuccssActivity later clears.
     */
    private String pageType = "";
    private RadioGroup tabGroup;
    private TabHost tabHost;

    /**
     * Greys the tab button at index (0 pay, 1 card, 2 security, 3 service) and restores its
     * "_1" icon; any other index does nothing. The indices are positions of the children in
     * tabGroup.
     */
    private void resetTabStyle(int index) { //恢复对应RadioButton的未选中图片和字体颜色
        // Casting getChildAt to RadioButton requires the first four children of tabGroup to be
        // RadioButtons in pay, card, security, service order.
        switch (index) {
            case 0: {               //支付中心
                RadioButton payButton = (RadioButton) this.tabGroup
                        .getChildAt(index);
                payButton.setTextColor(Color.parseColor("#7a7a7b"));
                payButton.setCompoundDrawablesWithIntrinsicBounds(
                        0, R.drawable.bottom_bt_pay_1, 0, 0);
                break;
            }

            case 1: {               //支付工具管理
                RadioButton cardButton = (RadioButton) this.tabGroup
                        .getChildAt(index);
                cardButton.setTextColor(Color.parseColor("#7a7a7b"));
                cardButton.setCompoundDrawablesWithIntrinsicBounds(
                        0, R.drawable.bottom_bt_card_1, 0, 0);
                break;
            }

            case 2: {               //安全中心
                RadioButton safeButton = (RadioButton) this.tabGroup
                        .getChildAt(index);
                safeButton.setTextColor(Color.parseColor("#7a7a7b"));
                safeButton.setCompoundDrawablesWithIntrinsicBounds(
                        0, R.drawable.bottom_bt_safe_1, 0, 0);
                break;

            }

            case 3: {               //客户服务
                RadioButton serviceButton = (RadioButton) this.tabGroup
                        .getChildAt(index);
                serviceButton.setTextColor(Color.parseColor("#7a7a7b"));
                serviceButton.setCompoundDrawablesWithIntrinsicBounds(
                        0, R.drawable.bottom_bt_customer_1, 0, 0);
                break;

            }
        }
    }


    /**
     * Every accepted case follows the same order: highlight the new button (the "_2" icon and
     * #93c11f), grey the previous one with resetTabStyle(currentIndex), switch the tab, then store
     * the new index. The reset must run before currentIndex is overwritten, otherwise it would
     * grey the button just highlighted.
     */
    public void onCheckedChanged(RadioGroup radiogroup, int checkedId) {
        switch (checkedId) {

            // Ids other than the four tab buttons leave styles, tab and currentIndex unchanged.
            default:
                return;

            case R.id.payCenter: { //点击到了  支付中心

                RadioButton payButton = (RadioButton) this.tabGroup.getChildAt(0);

                payButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bottom_bt_pay_2, 0, 0); //点亮底部按钮

                payButton.setTextColor(Color.parseColor("#93c11f")); //点亮底部按钮


                resetTabStyle(this.currentIndex); //恢复上一个按钮的样式为灰色

                // The tag strings here must match the newTabSpec tags in onCreate, or
                // setCurrentTabByTag does not find the tab.
                this.tabHost.setCurrentTabByTag("PYA"); //切换到支付中心Tag

                this.currentIndex = 0; //支付中心对应索引为 0
                return;
            }


            case R.id.cardManager: { //点击到了  支付工具管理

                RadioButton cardButton = (RadioButton) this.tabGroup.getChildAt(1);

                // pageType holds the "PageType_keys" extra from onCreate; "payCenter" means
                // payment is not yet opened, so the tab is refused and selection goes back to pay
                // center.
                if ("payCenter".equals(AppState.pageType)) { //未开通时点击到了  支付工具管理
                    this.dialog = DialogUtils.createMessageDialog(this, "您的手机尚未开通腾付通手机支付，暂时没有资金卡管理，请先开通！", null, false);

                    cardButton.setChecked(false);
                    // Trace from the pay tab (currentIndex 0): this greys pay and stores 1 without
                    // ever showing CARD. Checking pay below then runs the payCenter case, which
                    // re-highlights pay, greys index 1 (the card button) and stores 0 again.
                    resetTabStyle(this.currentIndex);
                    this.currentIndex = 1;

                    //切回支付中心按钮
                    RadioButton payButton = (RadioButton) this.tabGroup.getChildAt(0);
                    // Checking the pay button changes the group's selection, so this listener runs
                    // again under R.id.payCenter; the TabHost itself never left PYA.
                    payButton.setChecked(true);
                }

                else {     //已开通时点击到了  支付工具管理
                    cardButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bottom_bt_card_2, 0, 0);
                    cardButton.setTextColor(Color.parseColor("#93c11f"));
                    resetTabStyle(this.currentIndex);
                    this.tabHost.setCurrentTabByTag("CARD");
                    this.currentIndex = 1;
                }


                return;
            }

            case R.id.secuCenter: {  //点击到了  安全中心

                RadioButton safeButton = (RadioButton) this.tabGroup.getChildAt(2);

                // Same gate and restore sequence as the card tab, with index 2 stored before
                // falling back to pay.
                if ("payCenter".equals(AppState.pageType)) { //未开通时点击到了  安全中心
                    this.dialog = DialogUtils.createMessageDialog(this, "您的手机尚未开通腾付通手机支付，暂时没有安全中心，请先开通！", null, false);

                    safeButton.setChecked(false);
                    resetTabStyle(this.currentIndex);
                    this.currentIndex = 2;

                    //切回支付中心按钮
                    RadioButton payButton = (RadioButton) this.tabGroup.getChildAt(0);
                    payButton.setChecked(true);
                }

                else {                        //已开通时点击到了  安全中心
                    safeButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bottom_bt_safe_2, 0, 0);
                    safeButton.setTextColor(Color.parseColor("#93c11f"));
                    resetTabStyle(this.currentIndex);
                    this.tabHost.setCurrentTabByTag("SECU");
                    this.currentIndex = 2;

                }


                return;
            }

            // The service tab has no pageType gate, so it opens even while payment is not yet
            // opened.
            case R.id.serverCenter: { //点击到了  客户服务
                RadioButton serviceButton = (RadioButton) this.tabGroup.getChildAt(3);
                serviceButton.setCompoundDrawablesWithIntrinsicBounds(
                        0, R.drawable.bottom_bt_customer_2, 0, 0);
                serviceButton.setTextColor(Color.parseColor("#93c11f"));
                resetTabStyle(this.currentIndex);
                this.tabHost.setCurrentTabByTag("SERVER");
                this.currentIndex = 3;
                return;
            }
        }
    }

    /**
     * The tab group's listener is registered before the tabs are added, so the cardCenter
     * preselection at the end already goes through onCheckedChanged.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main_tab);

        AccountManager.init(this.context);

        this.tabHost = ((TabHost) findViewById(R.id.tabhost));
        // setup with the LocalActivityManager has to happen before any addTab, because every tab's
        // content is an activity Intent.
        this.tabHost.setup(getLocalActivityManager());

        this.tabGroup = ((RadioGroup) findViewById(R.id.mainTabGroup));
        this.tabGroup.setOnCheckedChangeListener(this);

        Intent intent = getIntent();
        // A missing extra gives null; "payCenter".equals(null) is false, so the card and security
        // tabs are then open.
        this.pageType = intent.getStringExtra("PageType_keys");

        AppState.pageType = this.pageType;

        if (intent.getExtras() != null) {
            Log.i("UUUUUUmobile--" + intent.getExtras().getString("PhoneNumber"), "OOOOOOpageType--" + this.pageType);
        }

        // The pay tab receives every extra of this activity's intent, which is how PhoneNumber and
        // the order fields reach OpenTFTpayActivity's bundle.
        Intent payIntent = new Intent(this, OpenTFTpayActivity.class);
        if (intent.getExtras() != null)
            payIntent.putExtras(intent.getExtras());

        //支付中心
        this.tabHost.addTab(this.tabHost.newTabSpec("PYA")
                .setIndicator(getString(R.string.payCenter))
                .setContent(payIntent));

        //支付工具管理
        this.tabHost
                .addTab(this.tabHost
                        .newTabSpec("CARD")
                        .setIndicator(getString(R.string.cardManager))
                        .setContent(new Intent(this,
                                PayCardManagerActivity.class)));

        //安全中心
        this.tabHost.addTab(this.tabHost.newTabSpec("SECU")
                .setIndicator(getString(R.string.secuCenter))
                .setContent(new Intent(this, SafetyCenterActivity.class)));

        //客户服务
        this.tabHost.addTab(this.tabHost
                .newTabSpec("SERVER")
                .setIndicator(getString(R.string.serverCenter))
                .setContent(new Intent(this, CustomerServiceCenterActivity.class)));


        // Checking the card button runs onCheckedChanged, which opens CARD. The gate passes
        // because pageType is "cardCenter" here, not "payCenter".
        if ("cardCenter".equals(this.pageType)) {  //如果是cardCenter则直接进入支付工具管理
            RadioButton cardButton = (RadioButton) this.tabGroup.getChildAt(1);
            cardButton.setChecked(true);
        }


    }

    protected void onDestroy() {

        super.onDestroy();
    }


}
