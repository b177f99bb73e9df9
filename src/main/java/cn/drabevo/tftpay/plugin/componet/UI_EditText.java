package cn.drabevo.tftpay.plugin.componet;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.drabevo.tftpay.plugin.R;

@SuppressLint("ResourceAsColor")
public class UI_EditText extends LinearLayout {
	
	EditText editText;
	
	ImageView clearButton;
	
	EditTextChangeListener upperListener;
	
	boolean selected = false;

	private TextView titleView;
	
	private String text;
	
	
	public UI_EditText(Context context) {
		this(context, null);
	}

	public UI_EditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		titleView = new TextView(context);
		
		editText = new EditText(context, attrs);
		
		clearButton = new ImageView(context);

		setOrientation(LinearLayout.HORIZONTAL);

		TypedArray array = context.obtainStyledAttributes(attrs,
				R.styleable.MyEditText);

		String title = array.getString(R.styleable.MyEditText_inputName);
		String hint = array.getString(R.styleable.MyEditText_hintString);
		float textSize = array.getDimension(R.styleable.MyEditText_textSize, 15.0f);
		int inputType = array.getInt(R.styleable.MyEditText_inputType,
				InputType.TYPE_CLASS_TEXT);
		boolean isPwd = array.getBoolean(R.styleable.MyEditText_password, false);
		titleView.setText(title);
		titleView.setTextSize(15.0f);
		titleView.setTextColor(Color.parseColor("#4d4d4f"));
		
		editText.setBackgroundResource(R.drawable.empty);
		editText.setHint(hint);
		editText.setHintTextColor(context.getResources().getColor(R.color.hint_color));
		editText.setTextSize(15.0f);
		editText.setSingleLine(true);
		editText.setInputType(inputType);
		if (isPwd) {
			editText
					.setTransformationMethod(PasswordMask.getInstance());
		}else{
			editText
			.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		}
		editText.setCursorVisible(true);
		editText.addTextChangedListener(new ClearVisibilityWatcher(this));
		editText.setOnFocusChangeListener(new FocusWatcher(this));
		
		clearButton.setBackgroundResource(R.drawable.close_btn);
		clearButton.setVisibility(View.GONE);
		clearButton.setOnClickListener(new ClearClickListener(this));
		
		array.recycle();
		LinearLayout.LayoutParams pt1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,
				1.0f);
		
		addView(titleView);
		addView(editText, pt1);
		addView(clearButton); 
	}
	
	public String getText() {
		text = editText.getText().toString();
		if(text!=null && !"".equals(text))
			return text;
		else
			return "";
	}

	public EditText getmEditText() {
		return editText;
	}

	public ImageView getmImageView() {
		return clearButton;
	}
	
	public EditTextChangeListener getmUpperTw() {
		return upperListener;
	}

	@Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
	}
	
    public void setAddTextChangeListener(TextWatcher watcher){
        editText.addTextChangedListener(watcher);
    }

	@Override
	public void setEnabled(boolean enabled) {
		editText.setEnabled(enabled);
		super.setEnabled(enabled);
	}

	public void setHint(int resID) {
		editText.setHint(resID);
	}

	public void setInputType(int type){
		editText.setInputType(type);
	}
	
	public void setPassword(boolean isPwd){
		if (isPwd) {
			editText
					.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		}else{
			editText
			.setTransformationMethod(PasswordMask.getInstance());
		}
	}
	
	@Override
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void setText(int resID) {
		editText.setText(resID);
	}

	public void setText(String text) {
		editText.setText(text);
	}

	public void setTitleText(int resID) {
		titleView.setText(resID);
	}
	public void setTitleText(String text) {
		titleView.setText(text);
	}

	public void setmUpperTw(EditTextChangeListener linstener_upper) {
		this.upperListener = linstener_upper;
	}

	public void setmaxLength(int maxLength) {
		MaxLengthWatcher filter = new MaxLengthWatcher(this, maxLength); 
		editText.addTextChangedListener(filter); 
	}

}
