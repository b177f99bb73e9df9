package cn.drabevo.tftpay.plugin.pos.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

/**
 * One key of the safe keyboard: its bitmap (pressed or not) at x/y with the label centred on it.
 * Types: 0 text, 1 shift layer, 2 del, 3 mode, 4 keyboard bar, 5 done, 6 shift.
 */
class KeyboardKey {
	private float x, y;
	private Paint paint;
	private Bitmap normal, pressedBitmap;
	private Drawable pop;
	private boolean pressed;
	private int type;
	private String label;

	KeyboardKey(float x, float y, Paint paint, Bitmap normal, Bitmap pressed, Drawable pop) {
		this.x = x;
		this.y = y;
		this.paint = paint;
		this.normal = normal;
		this.pressedBitmap = pressed;
		this.pop = pop;
	}

	boolean hitTest(float px, float py) {
		return px >= x && px < x + normal.getWidth() && py >= y && py < y + normal.getHeight();
	}

	void draw(Canvas canvas) {
		canvas.drawBitmap(pressed ? pressedBitmap : normal, x, y, null);
		float w = paint.measureText(label);
		canvas.drawText(label, x + (normal.getWidth() - w) / 2, y + (normal.getHeight() + paint.getTextSize()) / 2, paint);
	}

	void setPressed(boolean pressed) {
		this.pressed = pressed;
	}

	Drawable getPopDrawable() {
		return pop;
	}

	float getX() {
		return x;
	}

	float getY() {
		return y;
	}

	int getType() {
		return type;
	}

	void setType(int type) {
		this.type = type;
	}

	String getLabel() {
		return label;
	}

	void setLabel(String label) {
		this.label = label;
	}
}
