/*
 * Divides a canvas into a grid of lig_nb rows and col_nb columns and draws word-wrapped text
 * inside rectangles measured in grid cells. The constructor takes the grid size from Params and
 * set_grid can change it, but update must give a canvas before anything is measured or drawn. The
 * text size is either passed in or found by growing the font until a fixed sample string fills 60%
 * of the frame height. Words are then laid out one line at a time, each line one sample-height
 * below the last.
 */
package com.ixsavio.operationlib;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.ixsavio.mathlib.OrthoGrid;
import com.ixsavio.mathlib.Vector2D;

public class CanvasUtil
{

	public Canvas canvas;

	public  int      lig_nb          ;
	public  int      col_nb          ;
	private OrthoGrid the_ortho_grid = null;

	/**
	 * Returns 0 rather than dividing when there is no canvas or no rows; the division is on
	 * integers, so an 800 px canvas with 12 rows gives 66.
	 */
	public float lig_height()

	{
		return ((canvas == null) || (lig_nb == 0)) ? 0
				: (canvas.getHeight() / lig_nb);
	}

	public CanvasUtil()

	{
		set_grid(Params.lig_nb,Params.col_nb);
	}

	public void update(Canvas _canvas)
	{
		canvas = _canvas;
	}

	/**
	 * The grid is built once, on the first call, from the canvas size at that moment, and then
	 * cached; later update or set_grid calls do not rebuild it, so a canvas must already be set by
	 * then.
	 */
	public OrthoGrid get_ortho_grid()

	{
		if (the_ortho_grid == null)
			the_ortho_grid = new OrthoGrid(new Vector2D(0, 0), canvas
					.getWidth() / col_nb, canvas.getHeight() / lig_nb);

		return the_ortho_grid;
	}

	public void set_grid(int _lig_nb, int _col_nb)

	{
		lig_nb = _lig_nb;
		col_nb = _col_nb;
	}

	/**
	 * The arguments are in tile units: on a 10 by 10 grid over a 1000 by 800 canvas, (1, 2, 3, 3)
	 * gives Rect(100, 160, 300, 240). Tile sizes are truncated integers, and the result is null
	 * while no canvas is set.
	 */
	public Rect frame_of_grid(float left, float top, float right, float bottom)

	{
		if (canvas == null)
			return null;
		int tile_width = canvas.getWidth() / col_nb;
		int tile_height = canvas.getHeight() / lig_nb;
		Rect frame = new Rect();
		frame.set((int) (tile_width * left), (int) (tile_height * top),
				(int) (tile_width * right), (int) (tile_height * bottom));
		return frame;
	}

	public void draw_text(String text, Rect frame, boolean centered)

	{
		draw_text(text, text.length(), frame, centered);
	}

	public void draw_text_size(String text, Rect frame, boolean centered,
			int _size)

	{
		draw_text(text, text.length(), frame, centered, _size);
	}

	public void draw_text(String text, int len, Rect frame, boolean centered)

	{
		draw_text(text, len, frame, centered, -1);
	}

	/**
	 * Only the first len characters are drawn, but line breaks are measured on the full text, so
	 * the layout stays the same as len grows. A positive _size fixes the text size; otherwise it
	 * is found automatically.
	 */
	public void draw_text(String text, int len, Rect frame, boolean centered,
			int _size)

	{
		if (canvas == null)
			return;
		Paint Txt_Paint = new Paint();
		Txt_Paint.setColor(Params.foreground);
		Txt_Paint.setTypeface(GenericOperationView.the_view.main_font);
		Rect text_bound = new Rect();
		String test_text = "abcdefijklABCDEF0123456789";
		if (_size > 0) {
			Txt_Paint.setTextSize(_size);
			Txt_Paint.getTextBounds(test_text, 0, test_text.length(),
					text_bound);
		} else {
			// The search starts at one twentieth of the frame height, at least 1, and grows by 10%
			// on each pass.
			float Font_Size = Math.max(1, (frame.bottom - frame.top) / 20);

			// grow the font until the test text fills 60% of the frame height
			do {
				 Font_Size*=1.1;
				Txt_Paint.setTextSize((int) Font_Size);
				Txt_Paint.getTextBounds(test_text, 0, test_text.length(),
						text_bound);
			} while (text_bound.height() < 0.6 * frame.height());
		}
		// all_words drives the width measurement and words (the cut prefix) limits what is drawn,
		// so the last drawn word may be cut partway.
		String the_text = text.substring(0, len);
		Rect line_bound = new Rect();
		String all_words[] = text.split(" ");
		String words[] = the_text.split(" ");
		int line = 0;
		int idx = 0;
		int line_start_idx = 0;
		while (idx < words.length) {
			String current_text = "";
			// Appends whole words until the line is wider than the frame or no words remain.
			while (true) {
				current_text += all_words[idx++]
						+ ((idx == all_words.length) ? "" : " ");
				Txt_Paint.getTextBounds(current_text, 0, current_text.length(),
						line_bound);
				if ((idx < words.length) && (idx < all_words.length)
						&& (line_bound.width() < frame.width()))
					continue;
				break;
			}
			// On overflow, idx backs off so the word that pushed the line over moves to the next
			// line, or two words when that word was the last of the text.
			if (line_bound.width() > frame.width())

			{
				if (all_words.length - (idx - 1) > 1)
					idx--;
				else
					idx -= 2;
			}
			if (idx < 0)
				idx = 0;
			// Every line takes at least one word, even a word wider than the frame, so the outer
			// loop always moves forward.
			if (idx <= line_start_idx)
				idx = line_start_idx + 1;
			current_text = "";
			for (int i = line_start_idx; (i < idx) && (i < words.length); i++)
				current_text += words[i] + " ";
			// A line that overflowed is centred on the words it keeps.
			if (line_bound.width() > frame.width())
				Txt_Paint.getTextBounds(current_text, 0, current_text.length(), line_bound);

			line_start_idx = idx;

			int shift_x = 0;
			if (centered)
				shift_x = ((frame.width() - line_bound.width()) / 2)
						- line_bound.left;
			// The vertical offset uses the sample string's bounds, so every line shares the same
			// metrics: the first baseline is centred in the frame and each later line is one
			// sample-height lower.
			int shift_y = -((frame.height() - text_bound.height()) / 2)
					- text_bound.bottom;
			canvas.drawText(current_text, frame.left + shift_x, frame.bottom
					+ shift_y + (text_bound.height() * (line++)), Txt_Paint);
		}
	}
}
