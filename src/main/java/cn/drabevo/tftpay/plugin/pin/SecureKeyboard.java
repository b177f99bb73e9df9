/*
 * Builds a PIN entry dialog in code and makes it the content of the given Activity. show shuffles
 * the ten digits with SecureRandom, lays them out with a backspace and a clear key in a 4 × 3 grid
 * of buttons whose ids are their label indices, and adds OK and close buttons. Every button shares
 * one click listener, so button ids are how presses are told apart. The password EditText and a
 * hidden TextView are package-visible; KeyboardTouchListener reads the EditText.
 */
package cn.drabevo.tftpay.plugin.pin;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cn.drabevo.tftpay.plugin.R;
import cn.drabevo.tftpay.plugin.util.DisplayUtils;

import java.security.SecureRandom;
import java.util.Random;

public final class SecureKeyboard {
    public SecureKeyboard() {
    }

    Activity activity;
    /**
     * Package-visible so KeyboardTouchListener can change its input type.
     */
    EditText edt_pwd;
    private String labels[];
    TextView hiddenView;
    private String netLib;
    private int hiddenId;
    private LinearLayout layout1;
    private LinearLayout ll1;
    private LinearLayout ll2;
    private TableLayout keyTable;
    private ScrollView scrollView;
    private Button closeBtn;
    private Button okBtn;


    /**
     * Shuffles the array in place and returns the same array, so the caller's array is reordered
     * too.
     */
    private static String[] shuffle(String arr[]) {
        Random rnd = new SecureRandom();

        int j = arr.length;
        for (int i = 0; i < j; i++) {
            // 从 i..j-1 中随机选取交换位置
            int swapIndex = (int) (i + (double) (j - i) * rnd.nextDouble());
            String temp = arr[i];
            arr[i] = arr[swapIndex];
            arr[swapIndex] = temp;
        }
        return arr;
    }

    /**
     * Each call builds a new view tree with a new digit order and replaces the whole content of
     * the Activity.
     */
    public final void show(Activity act) {

        activity = act;
        netLib = "SoftKeyboard";
        hiddenId = 111;
        //主窗口
        scrollView = new ScrollView(activity);
        scrollView.setBackgroundResource(R.drawable.dailog_background);
        //线性布局
        LinearLayout.LayoutParams layOut = new LinearLayout.LayoutParams((int) (act.getWindowManager().getDefaultDisplay().getWidth() * 0.9), LinearLayout.LayoutParams.WRAP_CONTENT);
        layout1 = new LinearLayout(activity);
        layout1.setLayoutParams(layOut);
        layout1.setPadding(5, 5, 5, 5);
        ll1 = new LinearLayout(activity);
        ll1.setGravity(17);
        ll1.setBackgroundResource(R.color.titleColor);
        LinearLayout.LayoutParams layOut1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, DisplayUtils.dp2px(act));
        ll1.setLayoutParams(layOut1);
        scrollView.addView(layout1);

        layout1.setOrientation(1);

        final String digits[] = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};
        ll2 = new LinearLayout(activity);
        ll2.setPadding(5, 5, 5, 5);
        ll2.setOrientation(1);

        // Shuffling here gives a different digit layout every time the keyboard is shown.
        String strSource[] = shuffle(digits);
        // Twelve labels fill the 4 × 3 grid exactly; indices 10 and 11 are fixed because there are
        // always ten digits.
        labels = new String[strSource.length + 2];
        for (int i = 0; i < strSource.length; i++) {
            labels[i] = strSource[i];
        }
        labels[10] = "←";
        labels[11] = "C";

        TextView tv1 = new TextView(activity);
        String title = "双重保障 支付无忧";

        tv1.setText(title);
        tv1.setTextColor(Color.WHITE);
        tv1.setTextSize(22);

        ll1.addView(tv1);
        layout1.addView(ll1);
        layout1.addView(ll2);
        TextView tv2 = new TextView(activity);
        tv2.setText("请输入取款密码:");
        tv2.setTextColor(Color.parseColor("#231f20"));
        tv2.setTextSize(16);
        ll2.addView(tv2);
        edt_pwd = new EditText(activity);
        edt_pwd.setClickable(false);
        LinearLayout.LayoutParams layOut2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, DisplayUtils.dp2px(activity), 1.0F);
        edt_pwd.setLayoutParams(layOut2);
        edt_pwd.setCursorVisible(false);//隐藏光标
        edt_pwd.setBackgroundResource(R.drawable.editbox_button_selector);
        edt_pwd.setOnTouchListener(new KeyboardTouchListener(this));
        hiddenView = new TextView(activity);
        // Id 111 differs from every button id (0 to 11, 100 and 200).
        hiddenView.setId(hiddenId);
        hiddenView.setVisibility(View.GONE);//隐藏
        LinearLayout ll = new LinearLayout(activity);
        ll.setPadding(0, 5, 0, 0);
        ll.addView(edt_pwd);
        ll2.addView(ll);

        TextView tv3 = new TextView(activity);
        tv3.setText("安全键盘，请点击数字输入密码:");
        tv3.setTextColor(Color.parseColor("#231f20"));
        tv3.setTextSize(16);
        ll2.addView(tv3);

        keyTable = new TableLayout(activity);
        keyTable.setStretchAllColumns(true);
        keyTable.setPadding(0, 5, 0, 5);
        int k = 0;
        // Labels are placed row by row, so the shuffled digits fill ids 0 to 9 and the last two
        // keys are always ← (id 10) and C (id 11).
        for (int row = 0; row < 4; row++) {
            TableRow keyRow = new TableRow(activity);
            for (int j = 0; j < 3; j++) {
                Button but = new Button(activity);
                // The id equals the index into labels, which lets the shared listener find the
                // pressed key's label.
                but.setId(k);
                but.setText(labels[k]);
                but.setTextColor(Color.parseColor("#231f20"));
                but.setTextSize(16);
                but.setOnClickListener(keyClickListener);
                keyRow.addView(but);
                k++;
            }
            keyTable.addView(keyRow);
        }
        ll2.addView(keyTable);
        closeBtn = new Button(activity);
        closeBtn.setWidth(270);
        // Ids 100 and 200 lie outside the key ids 0 to 11, so close and OK can be told apart from
        // digit keys.
        closeBtn.setId(100);
        closeBtn.setText("关闭");
        closeBtn.setBackgroundResource(R.drawable.nonal_button_selector);
        closeBtn.setTextSize(18);
        closeBtn.setOnClickListener(keyClickListener);
        okBtn = new Button(activity);
        okBtn.setWidth(270);
        okBtn.setId(200);
        okBtn.setText("确定");
        okBtn.setBackgroundResource(R.drawable.next_button_selector);
        okBtn.setPadding(0, 5, 0, 5);
        okBtn.setTextSize(18);
        okBtn.setOnClickListener(keyClickListener);
        ll2.addView(okBtn);
        ll2.addView(closeBtn);
        ll2.addView(hiddenView);

        // Replaces whatever the Activity was showing with the keyboard dialog.
        activity.setContentView(scrollView);
    }

    /**
     * Field initializers run when the object is constructed, so the listener exists before show
     * attaches it to the buttons.
     */
    private View.OnClickListener keyClickListener = new PinKeypadListener(this);

}
