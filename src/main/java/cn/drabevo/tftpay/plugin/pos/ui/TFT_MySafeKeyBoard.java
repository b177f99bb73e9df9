/*
 * Draws a custom on-screen keyboard as a View and feeds taps into a linked UI_EditText. init sizes
 * the key bitmaps from the screen, then setLetterLayout builds the key list. buildLetterKeys and
 * buildSymbolKeys rebuild keys and positions for the current layer, and onDraw paints them.
 * Touches run DOWN to selectKeyAt and a repeating long-press Timer, MOVE to handleDrag, and UP to
 * triggerKey, which acts by key type. setmTextView must be called before any touch because UP
 * hides popupText unconditionally; without setmEditText, typing and delete are skipped.
 */
package cn.drabevo.tftpay.plugin.pos.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import cn.drabevo.tftpay.plugin.R;
import cn.drabevo.tftpay.plugin.componet.UI_EditText;
import cn.drabevo.tftpay.plugin.util.DateDisplayFormatter;
import cn.drabevo.tftpay.plugin.config.ScreenConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class TFT_MySafeKeyBoard extends View {
	
	/**
	 * These defaults are used as-is on screens wider than 480 and taller than 854; on smaller
	 * screens init recomputes them so ten keys and four rows fill the space.
	 */
	private float keyGapX = 5.0F;
	private float keyGapY = 5.0F;
	/**
	 * Set once a MOVE strays more than 20 px from the down point, and it stays true until the next
	 * DOWN, so the lift types nothing.
	 */
	boolean dragged;
	
	/**
	 * Down point that MOVE distances are measured from.
	 */
	float downX;
	float downY;
	
	private Context context;
	private UI_EditText editText;
	private TextView popupText;
	/**
	 * KeyboardKey objects in layout order. Each build method replaces the whole list, and
	 * selectedIndex indexes into it.
	 */
	private List keys;
	private Drawable popDrawable;
	/**
	 * Half the difference between popup and key widths, so subtracting it from a key's x centers
	 * the popup over the key; for example, a popup of 80 and a key of 44 give 18.
	 */
	private int popupOffsetX;
	private Drawable delPopDrawable;
	private Drawable shiftPopDrawable;

	private Drawable shiftRoundPopDrawable;
	private Bitmap bigFocusBitmap;
	private Bitmap bigUnfocusBitmap;
	private Bitmap delFocusBitmap;
	private Bitmap delUnfocusBitmap;
	private Bitmap focusBitmap;
	
	private Bitmap keyboardFocusBitmap;
	private Bitmap keyboardBitmap;
	
	private Bitmap moreFocusBitmap;
	private Bitmap moreRoundFocusBitmap;
	private Bitmap moreRoundUnfocusBitmap;
	private Bitmap moreUnfocusBitmap;
	private Bitmap shiftFocusBitmap;
	private Bitmap shiftUnfocusBitmap;
	
	private Bitmap shiftRoundFocusBitmap;
	private Bitmap shiftRoundUnfocusBitmap;
	
	private Bitmap keyUnfocusBitmap;
	private Drawable backgroundDrawable;
	private Paint textPaint;
	
	/**
	 * Current key set: 0 from ScreenConfig.keyLabels, 2 from symbolLabels, 3 from
	 * shiftSymbolLabels; triggerKey switches it and rebuilds the keys.
	 */
	private int layer;
	private int keyWidth;
	private int keyHeight;
	
	/**
	 * Left edge of the second symbol row, indented by the difference between a wide more key and a
	 * normal key.
	 */
	private float rowStartX;
	/**
	 * Index in keys of the pressed key, or -1.
	 */
	private int selectedIndex;
	
	public TFT_MySafeKeyBoard(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public TFT_MySafeKeyBoard(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	public TFT_MySafeKeyBoard(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}
	

	private void init() {
		Resources res = context.getResources();
		backgroundDrawable = res.getDrawable(R.drawable.key_background);
		setBackgroundResource(R.drawable.key_background);
		textPaint = new Paint();
		
		// Text size buckets: 320x480 or smaller gets 18, 480x800 gets 25, and 720 wide or 1280
		// tall and above gets 28.
		if(ScreenConfig.screenWidth <= 320 && ScreenConfig.screenHeight <= 480) {
			textPaint.setTextSize(18.0F);
		}else if(ScreenConfig.screenWidth < 720 && ScreenConfig.screenHeight < 1280) {
			textPaint.setTextSize(25.0F);
		}else {
			textPaint.setTextSize(28.0F);
		}
		
		Typeface typeface = Typeface.create(Typeface.DEFAULT_BOLD, Typeface.BOLD);
		textPaint.setTypeface(typeface);
		textPaint.setAntiAlias(true);
		
		// Bitmaps must be loaded before sizing, since key width, height and gaps are read from
		// them.
		loadBitmaps();
		
		// Small screens keep the bitmap sizes and spread the spare space into gaps. Width 480 with
		// 44 px keys gives (480 - 440) / 9 ≈ 4.4 px between ten keys, and a 250 px background with
		// 50 px keys gives (250 - 200) / 5 = 10 px for five vertical gaps around four rows. Larger
		// screens keep the 5 px gaps and scale the bitmaps instead.
		if(ScreenConfig.screenWidth <= 480 || ScreenConfig.screenHeight <= 854) {
			keyWidth = keyUnfocusBitmap.getWidth();
			keyHeight = keyUnfocusBitmap.getHeight();
			keyGapX = (ScreenConfig.screenWidth - (keyWidth * 10.0F)) / 9.0F;
			keyGapY = (backgroundDrawable.getMinimumHeight() - (keyHeight * 4.0F)) / 5.0F;
		}else {
			scaleBitmaps();
			keyWidth = keyUnfocusBitmap.getWidth();
			keyHeight = keyUnfocusBitmap.getHeight();
		}
		
		rowStartX = moreUnfocusBitmap.getWidth() - keyWidth;
		popupOffsetX = (popDrawable.getMinimumWidth() - keyWidth) / 2;
		setLetterLayout(true);
		
	}
	 /**
	  * startLongPress replaces this on each DOWN, because a cancelled java.util.Timer cannot
	  * schedule again.
	  */
	 private Timer longPressTimer = new Timer();

	  /**
	   * The first key hit wins. If nothing is hit, selectedIndex is -1, and ACTION_UP and the
	   * long-press repeat act on no key.
	   */
	  private void selectKeyAt(float x, float y)
	  {
	    int len = this.keys.size();
	    this.selectedIndex = -1;

	    for (int i = 0; i < len; ++i) {
	      KeyboardKey key = (KeyboardKey)keys.get(i);
	      if (key.hitTest(x, y)) {
	        key.setPressed(true);
	        showPopup(key);
	        this.selectedIndex = i;
	        break;
	      }
	    }
	  }
	  
	  /**
	   * True from DOWN until UP or CANCEL; while it is true, triggerKey skips layer changes and
	   * Done.
	   */
	  boolean touching;

	  private void handleDrag(float dx, float dy, float x, float y)
	  {
	    // The threshold is 20 px in any direction; below it the finger still counts as a tap on
	    // the key found at DOWN.
	    if ((dx < -20.0F) || (dx > 20.0F) || (dy < -20.0F) || (dy > 20.0F))
	    {
	      this.dragged = true;
	      this.longPressTimer.cancel();
	      int len = this.keys.size();

	      // Pressed state follows the finger: the key under it is pressed and shown in the popup,
	      // and all others are released. If no key is hit, selectedIndex keeps its old value.
	      for (int i = 0; i < len; ++i) {
	        KeyboardKey key = (KeyboardKey)keys.get(i);
	        if (key.hitTest(x, y)) {
	          key.setPressed(true);
	          showPopup(key);
	          this.selectedIndex = i;
	        } else {
	          key.setPressed(false);
	        }
	      }
	    }
	  }
	  
	  private void showPopup(KeyboardKey key)
	  {
	    // buildLetterKeys passes a null pop drawable for every key, so only the symbol layers show
	    // a popup.
	    if (key.getPopDrawable() == null) {
	      return;
	    }

	    this.popupText.setVisibility(View.VISIBLE);
	    this.popupText.setText(key.getLabel());
	    this.popupText.setBackgroundDrawable(key.getPopDrawable());

	    // Clamped into the screen: centered on the key, then pushed right to 0 or left so the
	    // popup's right edge stays at screenWidth.
	    int locX = (int)(key.getX() - this.popupOffsetX);
	    if (locX < 0) {
	      locX = 0;
	    }

	    if (locX + key.getPopDrawable().getMinimumWidth() > ScreenConfig.screenWidth) {
	      locX = ScreenConfig.screenWidth - key.getPopDrawable().getMinimumWidth();
	    }

	    // One of the screen buckets always overwrites the initial 170; the chosen value goes
	    // through dpToPx and is added to the key's y.
	    int locY = 170;
	    if(ScreenConfig.screenWidth <= 240 && ScreenConfig.screenHeight <= 320){
	    	locY = 140;
        }else if(ScreenConfig.screenWidth <= 320 && ScreenConfig.screenHeight <= 480){
        	locY = 170;
        }else if(ScreenConfig.screenWidth <= 480 && ScreenConfig.screenHeight <= 854){
        	locY = 220;
        }else{
        	locY = 260;
        }

	    locY = (int)key.getY() + DateDisplayFormatter.dpToPx(context, locY);
	    AbsoluteLayout.LayoutParams param = new AbsoluteLayout.LayoutParams(
	      AbsoluteLayout.LayoutParams.WRAP_CONTENT, 
	      AbsoluteLayout.LayoutParams.WRAP_CONTENT, 
	      locX, 
	      locY);
	    this.popupText.setLayoutParams(param);
	  }
	  
	  /**
	   * Runs only for screens over 480 wide and 854 tall, with the default 5 px gaps. On a 1080
	   * wide screen, normal keys get (1080 - 45) / 10 = 103 px. The wide more, shift and del keys
	   * get (1080 - 40 - 103 * 7) / 2 = 159 px, so seven normal and two wide keys with eight gaps
	   * fill a row. Every key's height is (keyBoard_height - 25) / 4.
	   */
	  private void scaleBitmaps()
	  {
	    float keyH = context.getResources().getDimension(R.dimen.keyBoard_height);
	    int w = (int)((ScreenConfig.screenWidth - this.keyGapX * 9.0F) / 10.0F);
	    int h = (int)((keyH - this.keyGapY * 5.0F) / 4.0F);
	    
	    keyUnfocusBitmap = Bitmap.createScaledBitmap(this.keyUnfocusBitmap, w, h, true);
	    focusBitmap = Bitmap.createScaledBitmap(this.focusBitmap, w, h, true);

	    w = (int)((ScreenConfig.screenWidth - this.keyGapX * 8.0F - keyUnfocusBitmap.getWidth() * 7) / 2.0F);
	    moreFocusBitmap = Bitmap.createScaledBitmap(this.moreFocusBitmap, w, h, true);
	    moreUnfocusBitmap = Bitmap.createScaledBitmap(this.moreUnfocusBitmap, w, h, true);
	    moreRoundFocusBitmap = Bitmap.createScaledBitmap(this.moreRoundFocusBitmap, w, h, true);
	    moreRoundUnfocusBitmap = Bitmap.createScaledBitmap(this.moreRoundUnfocusBitmap, w, h, true);
	    shiftFocusBitmap = Bitmap.createScaledBitmap(this.shiftFocusBitmap, w, h, true);
	    shiftUnfocusBitmap = Bitmap.createScaledBitmap(this.shiftUnfocusBitmap, w, h, true);
	    shiftRoundFocusBitmap = Bitmap.createScaledBitmap(this.shiftRoundFocusBitmap, w, h, true);
	    shiftRoundUnfocusBitmap = Bitmap.createScaledBitmap(this.shiftRoundUnfocusBitmap, w, h, true);
	    delFocusBitmap = Bitmap.createScaledBitmap(this.delFocusBitmap, w, h, true);
	    delUnfocusBitmap = Bitmap.createScaledBitmap(this.delUnfocusBitmap, w, h, true);

	    // The keyboard bar takes what is left of a row after two big keys and two gaps; the big
	    // keys keep their width and only take the new height.
	    w = (int)(ScreenConfig.screenWidth - this.bigUnfocusBitmap.getWidth() * 2 - this.keyGapX * 2.0F);
	    this.keyboardBitmap = Bitmap.createScaledBitmap(this.keyboardBitmap, w, h, true);
	    this.keyboardFocusBitmap = Bitmap.createScaledBitmap(this.keyboardFocusBitmap, w, h, true);
	    bigFocusBitmap = Bitmap.createScaledBitmap(this.bigFocusBitmap, bigFocusBitmap.getWidth(), h, true);
	    bigUnfocusBitmap = Bitmap.createScaledBitmap(this.bigUnfocusBitmap, this.bigUnfocusBitmap.getWidth(), h, true);
	  }
	  
	  final void triggerKey(float x, float y)
	  {
	    // Nothing was hit at DOWN or during the drag.
	    if (this.selectedIndex < 0)
	      return;
	    // Type 0 appends the label, 1 and 3 change layer, 2 deletes, 5 hides the keyboard, and 6
	    // toggles shift among symbols; 4 and other values do nothing. Types 1, 3, 5 and 6 are
	    // skipped while touching is true, so only typing and delete run then.
	    switch (((KeyboardKey)this.keys.get(this.selectedIndex)).getType()) {
	    case 0:
	      if (editText != null) {
	    	  String label = ((KeyboardKey)this.keys.get(this.selectedIndex)).getLabel();
	    	  editText.getmEditText().append(label);
	      }
	      break;
	    case 1:
	      if ((!touching) && (this.layer == 0)) {
	        this.layer = 1;
	        buildLetterKeys();
	        invalidate();
	      }
	      break;
	    case 2:
	      if (editText != null) {
	        Editable editable = editText.getmEditText().getEditableText();
	        // Removes the last character by replacing the text; empty or null text is left alone.
	        if ((editable != null) && (editable.length() > 0)) {
	          CharSequence charSequence = editable.subSequence(0, editable.length() - 1);
	          String value = charSequence.toString();
	          editText.getmEditText().setText(value);
	          editText.getmEditText().setSelection(editable.length() - 1);
	        }
	      }
	      break;
	    case 3:
	      if (touching) {
	        break;
	      }
	      // The mode key goes from layer 0 to 2, and from 2 or 3 back to 0.
	      if (layer == 0) {
	        layer = 2;
	        buildSymbolKeys();
	        invalidate();
	      }
	      else if (layer == 2) {
	        layer = 0;
	        buildLetterKeys();
	        invalidate();
	      }
	      else if (layer == 3) {
	        layer = 0;
	        buildLetterKeys();
	        invalidate();
	      }
	      break;
	    case 5:
	      if(touching){
	        break;
	      }
	      setVisibility(GONE);
	      break;
	    case 6:
	      if (touching)
	        break;
	      // Shift flips between 2 and 3 and calls the same build method, which picks the label set
	      // by layer; on layer 0 it does nothing.
	      if (layer == 2) {
	        layer = 3;
	        buildSymbolKeys();
	        invalidate();
	      }
	      else if (layer == 3) {
	        layer = 2;
	        buildSymbolKeys();
	        invalidate();
	      }
	      break;
	    default:
	      break;
	    }
	  }

	/**
	 * Decodes unscaled bitmaps and the three popup drawables; on large screens, scaleBitmaps later
	 * replaces the bitmap fields with resized copies.
	 */
	private void loadBitmaps(){
	    bigFocusBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.key_big_focus);
	    bigUnfocusBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.key_big_unfocus);
	    delFocusBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.key_del_focus);
	    delPopDrawable = context.getResources().getDrawable(R.drawable.key_del_pop);
	    delUnfocusBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.key_del_unfocus);
	    focusBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.key_focus);
	    keyboardFocusBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.key_keyboard_focus);
	    keyboardBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.key_keyboard);
	    moreFocusBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.key_more_focus);
	    moreRoundFocusBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.key_more_round_focus);
	    moreRoundUnfocusBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.key_more_round_unfocus);
	    moreUnfocusBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.key_more_unfocus);
	    popDrawable = context.getResources().getDrawable(R.drawable.key_pop);
	    shiftFocusBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.key_shift_focus);
	    shiftPopDrawable = context.getResources().getDrawable(R.drawable.key_shift_pop);
	    shiftRoundFocusBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.key_shift_round_focus);
	    shiftRoundUnfocusBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.key_shift_round_unfocus);
	    shiftRoundPopDrawable = context.getResources().getDrawable(R.drawable.key_shift_round_pop);
	    shiftUnfocusBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.key_shift_unfocus);
	    keyUnfocusBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.key_unfocus); 
	}
	  
	/**
	 * Always resets layer to 0. Key positions follow the order of ScreenConfig.keyLabels, five
	 * per row.
	 */
	private void buildLetterKeys()
	{
	    this.layer = 0;
	    float startX = 1.0F;
	    float startY = this.keyGapY;
	    String[] labels = ScreenConfig.keyLabels;
	    int len = labels.length;
	    this.keys = new ArrayList();
	    float w = ScreenConfig.screenWidth;
	    float f = this.delFocusBitmap.getWidth() * 2;

	    // Digit keys share a width that fits three of them beside two del-width keys with four
	    // gaps: width 480, del 100 and gap 5 give (480 - 200 - 20) / 3 ≈ 86 px.
	    float factor = w - f - this.keyGapX * 4.0F;

	    factor /= 3.0F;
	    Bitmap actFocusBitmap = Bitmap.createScaledBitmap(bigFocusBitmap, (int)factor, this.bigFocusBitmap.getHeight(), true);
	    Bitmap actUnfocusBitmap = Bitmap.createScaledBitmap(bigUnfocusBitmap, (int)factor, bigUnfocusBitmap.getHeight(), true);
	    int count = 0;
	    for (int i = 0; i < len; ++i) {

	      String label = labels[i];

	      // five keys per row
	      if ((count != 0) && (count % 5 == 0)) {
	        startX = 1.0F;
	        startY = startY + keyHeight + keyGapY;
	      }
	      KeyboardKey key;
	      Bitmap unfoucsBitmap;
	      // Special labels are swapped for display text: del shows a blank, and keyboard, done and
	      // mode get their own captions; the type set on each key drives triggerKey.
	      if ("del".equals(label)) {
	        unfoucsBitmap = delUnfocusBitmap;
	        key = new KeyboardKey(startX, startY, textPaint, 
	          unfoucsBitmap, 
	          delFocusBitmap, 
	          null);
	          label = " ";
	          key.setType(2);
	      }
	      else if ("keyboard".equals(label)) {
	          // Same width as the keyboard bar in scaleBitmaps, at the digit keys' height.
	          unfoucsBitmap = Bitmap.createScaledBitmap(this.keyboardBitmap, (int)(ScreenConfig.screenWidth - 
	            this.bigFocusBitmap.getWidth() * 2 - this.keyGapX * 2.0F), 
	            actFocusBitmap.getHeight(), true);
	          key = new KeyboardKey(startX, startY, textPaint, 
	            unfoucsBitmap, 
	            Bitmap.createScaledBitmap(this.keyboardFocusBitmap, 
	            (int)(ScreenConfig.screenWidth - 
	            this.bigFocusBitmap.getWidth() * 2 - this.keyGapX * 2.0F), 
	            actFocusBitmap.getHeight(), 
	            true), 
	            null);
	          key.setType(4);
	          label = "示例安全键盘";
	      }
	      else if ("done".equals(label)) {
	          unfoucsBitmap = bigUnfocusBitmap;
	          key = new KeyboardKey(startX, startY, textPaint, 
	            unfoucsBitmap, 
	            bigFocusBitmap, 
	            null);
	          key.setType(5);
	          label = "Done";
	      }
	      else if ("mode".equals(label)) {
	          unfoucsBitmap = bigUnfocusBitmap;
	          key = new KeyboardKey(startX, startY, textPaint, 
	            unfoucsBitmap, 
	            bigFocusBitmap, 
	            null);
	          key.setType(3);
	          label = "ABC";
	      }

	      else if (label.matches("[0-9]")) {
	          unfoucsBitmap = actUnfocusBitmap;
	          key = new KeyboardKey(startX, startY, textPaint, 
	            unfoucsBitmap, 
	            actFocusBitmap, 
	            null);
	          key.setType(0);
	      }
	      else {
	          // Any other label is typed like a digit but drawn at del-key size.
	          unfoucsBitmap = Bitmap.createScaledBitmap(actUnfocusBitmap, 
	            this.delFocusBitmap.getWidth(), 
	            this.delFocusBitmap.getHeight(), true);

	          key = new KeyboardKey(startX, startY, textPaint, 
	            unfoucsBitmap, Bitmap.createScaledBitmap(
	            actFocusBitmap, 
	            this.delFocusBitmap.getWidth(), 
	            this.delFocusBitmap.getHeight(), 
	            true), null);
	          key.setType(0);
	      }

	      key.setLabel(label);

	      keys.add(key);

	      // x advances by the key's own bitmap width plus a gap, so keys of different widths pack
	      // without overlap.
	      startX = startX + unfoucsBitmap.getWidth() + keyGapX;
	      ++count;
	    }
	  }
	  
	 private void buildSymbolKeys()
	  {
	    float startX = 1.0F;

	    // Large screens get a 3.5 px left margin instead of 1.
	    if ((ScreenConfig.screenWidth > 480) && (ScreenConfig.screenHeight > 854)) {
	      startX = 3.5F;
	    }
	    float startY = this.keyGapY;
	    String[] labels = null;

	    // Only layers 2 and 3 have a label set here, so callers set layer before calling.
	    if (this.layer == 2) {
	      labels = ScreenConfig.symbolLabels;
	    }
	    else if (this.layer == 3) {
	      labels = ScreenConfig.shiftSymbolLabels;
	    }
	    int len = labels.length;
	    keys = new ArrayList();
	    int count = 0;
	    Bitmap unfocusBitmap = null;
	    KeyboardKey key = null;
	    for (int i = 0; i < len; ++i) {
	      String label = labels[i];

	      // rows start at indexes 10, 19 and 28
	      if (count == 10) {
	        // The second row is indented to rowStartX; the third and fourth start back at the left
	        // margin of 1.
	        startX = rowStartX;
	        startY = startY + keyHeight + keyGapY;
	      }
	      else if ((count == 19) || (count == 28)) {
	        startX = 1.0F;
	        startY = startY + keyHeight + keyGapY;
	      }

	      // On layer 3 shift uses the round bitmaps and popup, so the key shows which symbol set
	      // is active.
	      if ("shift".equals(label)) {
				if (layer == 2) {
					unfocusBitmap = shiftUnfocusBitmap;
					key = new KeyboardKey(startX, startY, textPaint,
							unfocusBitmap, shiftFocusBitmap,
							shiftPopDrawable);
					key.setType(6);
					label = " ";
				} else if (layer == 3) {
					unfocusBitmap = shiftRoundUnfocusBitmap;
					key = new KeyboardKey(startX, startY, textPaint,
							unfocusBitmap, shiftRoundFocusBitmap,
							shiftRoundPopDrawable);
					key.setType(6);
					label = " ";
				}
	      }
	      else if ("del".equals(label)) {
				unfocusBitmap = delUnfocusBitmap;
				key = new KeyboardKey(startX, startY, textPaint,
						unfocusBitmap, delFocusBitmap, delPopDrawable);
				key.setType(2);
				label = " ";
	      }
	      else if ("mode".equals(label)) {
				unfocusBitmap = bigUnfocusBitmap;
				key = new KeyboardKey(startX, startY, textPaint,
						unfocusBitmap, bigFocusBitmap, null);
				key.setType(3);
				label = ".12";
	      }
	      else if ("keyboard".equals(label)) {
				unfocusBitmap = keyboardBitmap;
				key = new KeyboardKey(startX, startY, textPaint,
						unfocusBitmap, keyboardFocusBitmap, null);
				key.setType(4);
				label = "示例安全键盘";
	      }
	      else if ("done".equals(label)) {
				unfocusBitmap = bigUnfocusBitmap;
				key = new KeyboardKey(startX, startY, textPaint,
						unfocusBitmap, bigFocusBitmap, null);
				key.setType(5);
				label = "Done";
	      } else {
				unfocusBitmap = keyUnfocusBitmap;
				key = new KeyboardKey(startX, startY, textPaint,
						unfocusBitmap, focusBitmap, popDrawable);
				key.setType(0);
	      }
	    
	      key.setLabel(label);
	      keys.add(key);
	      // x advances by the key's bitmap width plus one gap.
	      startX = startX + unfocusBitmap.getWidth() + keyGapX;

	      ++count;
	    }
	  }
	
	  private void startLongPress()
	  {
	    // The first repeat fires after the system long-press timeout, then every 50 ms, until UP,
	    // CANCEL or a drag cancels the timer.
	    longPressTimer = new Timer();
	    KeyBoardTimerTask task = new KeyBoardTimerTask(this);
	    longPressTimer.schedule(task, ViewConfiguration.getLongPressTimeout(), 50L);
	  }
	  
	  /**
	   * true builds the keyLabels layer; false starts on symbol layer 2.
	   */
	  public void setLetterLayout(boolean letterLayout) {
		  if(letterLayout) {
			  buildLetterKeys();
		  }else {
			  layer = 2;
			  buildSymbolKeys();
		  }
	  }
	  
	  Handler handler = new KeyBoardHandler(this);

	public UI_EditText getmEditText() {
		return editText;
	}

	public TextView getmTextView() {
		return popupText;
	}

	/**
	 * editText must not be null, since it is marked selected at once.
	 */
	public void setmEditText(UI_EditText editText) {
		this.editText = editText;
		editText.setSelected(true);
	}
 
	public void setmTextView(TextView popupText) {
		this.popupText = popupText;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int size = keys.size();
		// An empty key list draws nothing.
		if(size <= 0){
			return;
		}
		
		for(int i=0; i<size; i++) {
			KeyboardKey key = (KeyboardKey)keys.get(i);
			key.draw(canvas);
		}

		super.onDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only DOWN, UP, CANCEL and MOVE are handled. Other actions are still consumed, because
		// true is always returned.
		int action = event.getAction();
        float mx = event.getX();
        float my = event.getY();
		
        switch (action) {
        	// DOWN clears the drag flag, selects and pops up the key under the finger, and arms
        	// the long-press timer.
        	case MotionEvent.ACTION_DOWN:
        		dragged = false;
        		touching = true;
        		this.downX = mx;
        		this.downY = my;
        		selectKeyAt(mx,my);
        		startLongPress();
        		invalidate();
        		break;
        	case MotionEvent.ACTION_CANCEL:
        		// A cancel ends the press like a lift that types nothing.
        		dragged = true;
        	case MotionEvent.ACTION_UP:
        		// Every lift releases the pressed key and hides the popup; the key acts only if no
        		// drag happened.
        		longPressTimer.cancel();
        		touching = false;
        		if (selectedIndex >= 0) {
        			KeyboardKey key = (KeyboardKey)keys.get(selectedIndex);
        			key.setPressed(false);
        		}
        		popupText.setVisibility(View.GONE);
        		if (!dragged) {
        			triggerKey(mx, my);
        		}
        		invalidate();
        		break;
        	case MotionEvent.ACTION_MOVE:
        		// Offsets from the down point; handleDrag checks only their size against 20 px.
        		float dx = this.downX - mx;
        		float dy = this.downY - my;
        		handleDrag(dx, dy, mx, my);
        		invalidate();
        		break;
        }
		
		return true;
	}
	
  
}
