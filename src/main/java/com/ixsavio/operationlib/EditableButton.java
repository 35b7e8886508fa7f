/*
 * A number field drawn in a fixed rectangle that opens a NumPad when a finger touches it. Each
 * instance adds itself to a static list in init, and global_step and globalOnDraw drive only the
 * buttons whose scene is the view's current scene. The value is the integer brut_value with
 * dec_position implied decimal places, and decimal chooses whether it is shown with a comma. A
 * freeze pauses the touch check for a given number of seconds.
 */
package com.ixsavio.operationlib;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.ixsavio.mathlib.DecNumber;
import com.ixsavio.mathlib.MathLib;
import com.ixsavio.utils.Pair;

import java.util.ArrayList;
import java.util.Date;

public class EditableButton
{
	/**
	 * Example: brut_value 1234 with dec_position 2 stands for 12.34.
	 */
	int     brut_value;
	int     dec_position;
	boolean decimal;

	Rect    frame;
	boolean selected;
	boolean active;

	/**
	 * Shared by all scenes; buttons are added in init and are not removed anywhere in this class.
	 */
	static ArrayList<EditableButton> buttons        = new ArrayList<EditableButton>();
	Scene                            scene;

	/**
	 * freeze_time is a length in seconds and freeze_time_zero is the wall-clock start in seconds;
	 * a non-positive freeze_time means no freeze is active.
	 */
	double                    freeze_time;
	double freeze_time_zero;

	static void global_step(Canvas canvas)
	{
		for (EditableButton b : buttons)
			if (b.scene == GenericOperationView.the_view.scene)
				b.step(canvas);
	}

	static void globalOnDraw(Canvas _canvas)
	{
		for (EditableButton b : buttons)
			if (b.scene == GenericOperationView.the_view.scene)
				b.draw(_canvas);
	}

	/**
	 * Freezes every registered button, whatever its scene.
	 */
	static void global_freeze(double dt)
	{
		for (EditableButton b : buttons)
			b.internal_freeze(dt);
	}

	float get_float_value()

	{
		// Example: 1234 divided by 10 to the power 2 gives 12.34.
		return ((float) brut_value) / MathLib.pow10(dec_position);
	}

	DecNumber get_decimal_value()

	{
		return new DecNumber(brut_value, dec_position);
	}

	void init(Scene _scene, int x1, int x2, int y1, int y2)

	{
		scene = _scene;
		frame = new Rect();
		frame.set(x1, y1, x2, y2);
		decimal = false;
		selected = false;
		active = true;
		buttons.add(this);
		freeze_time_zero = freeze_time = -1;

	}

	EditableButton(Scene _scene, int x1, int x2, int y1, int y2, int _int_value)

	{
		init(_scene, x1, x2, y1, y2);
		brut_value = _int_value;
		dec_position = 0;
		decimal = false;
	}

	EditableButton(Scene _scene, int x1, int x2, int y1, int y2,
			int _int_value, int _dec_position)
	{
		init(_scene, x1, x2, y1, y2);
		brut_value = _int_value;
		dec_position = _dec_position;
		decimal = true;
	}

	/**
	 * Selection is exclusive: every other registered button is deselected before a new NumPad is
	 * placed on the view.
	 */
	void select(Canvas canvas)

	{
		selected = true;
		for (EditableButton b : buttons)
			if (b != this) b.selected = false;

		// With canvas height H, the pad spans H/10 to H/2 vertically and 10% to 90% of the width.
		// When the button lies in the upper half, the pad moves down by 9H/20 to span 11H/20 to
		// 19H/20, so it does not cover the button.
		int shift_y = 0;

		if (frame.bottom < canvas.getHeight() / 2) shift_y = 9 * canvas
				.getHeight() / 20;
		int numpad_y = canvas.getHeight() / 20;
		scene.view.numpad = new NumPad(scene.view, 1 * canvas.getWidth() / 10,
				numpad_y + (1 * canvas.getHeight() / 20) + shift_y,
				9 * canvas.getWidth() / 10, numpad_y
						+ (9 * canvas.getHeight() / 20) + shift_y, this);
	}

	Pair<Integer, Integer> get_value()

	{
		return new Pair(new Integer(brut_value), new Integer(dec_position));
	}

	void internal_freeze(double sec)

	{
		freeze_time_zero = new Date().getTime() / 1000.;
		freeze_time = sec;
	}

	void set_value(int _int_value, int _dec_position) {
		brut_value = _int_value;
		dec_position = _dec_position;
		decimal = true;
	}

	void set_value(int _int_value) {
		brut_value = _int_value;
		dec_position = 0;
		decimal = false;
	}

	void set_active(boolean b)

	{
		active = b;
	}

	void step(Canvas canvas)

	{if (!active)
		return;
		// A freeze blocks touches until the elapsed time exceeds freeze_time, and is then cleared.
		// After that, any active finger inside the frame selects this button.
		if (freeze_time > 0) {

			double dt = new Date().getTime() / 1000.
					- freeze_time_zero;

			if (dt > freeze_time) freeze_time = -1;
			else return;
		}
		for (Finger f : Finger.fingers)
			if (f.active && frame.contains((int) f.x, (int) f.y))

			{
				select(canvas);
				return;
			}
	}

	void draw(Canvas canvas)

	{
		if (!active) return;
		Paint paint = new Paint();
		if (selected) paint.setColor(Params.highlight);
		else paint.setColor(Params.foreground);

		paint.setStyle(Paint.Style.FILL);
		Rect text_bound = new Rect();
		paint.setTypeface(scene.view.main_font);

		// Starts at one twentieth of the frame width and grows by 10% per pass until the sample
		// string reaches 60% of the frame height.
		float Font_Size = (frame.right - frame.left) / 20;

		String text;
		if (!decimal) text = Integer.toString(brut_value);
		else {
			// Example: brut_value 1205 with dec_position 2 gives P = 100, whole part "12" and
			// decimal part "5"; the padding makes it "05", so "12,05" is shown.
			int P = MathLib.pow10(dec_position);
			String int_str = Integer.toString(P != 0 ? (brut_value / P)
					: brut_value);
			String dec_str = Integer.toString(P != 0 ? (brut_value % P) : 0);

			// pad the decimal part with leading zeros
			for (int i = 0; i < dec_position
					- Integer.toString(brut_value % P).length(); i++)
				dec_str = "0" + dec_str;
			text = int_str + "," + dec_str;
		}

		String test_text = "abcdefijklABCDEF0123456789";

		do {
			Font_Size*=1.1;
			paint.setTextSize((int) Font_Size);
			paint.getTextBounds(test_text, 0, test_text.length(), text_bound);
		} while (text_bound.height() < 0.6 * frame.height());
		paint.getTextBounds(text, 0, text.length(), text_bound);

		// Centres the drawn value both ways in the frame, using the real bounds of the value's
		// text.
		int shift_x = ((frame.width() - text_bound.width()) / 2)
				- text_bound.left;
		int shift_y = -((frame.height() - text_bound.height()) / 2)
				- text_bound.bottom;
		canvas.drawText(text, frame.left + shift_x, frame.bottom + shift_y,
				paint);
	}
}
