/*
 * Draws an on-screen numeric keypad and turns key presses into an integer plus a count of decimal
 * digits for an EditableButton. The 3×5 grid holds 1–9, then DEL, 0 and comma, with a wide OK key
 * on the last row. touch updates brut_value and dec_position and pushes the result to the target
 * after every key. The "numpad" chrono is shared by touch and draw: touch ignores presses that
 * come less than 0.2 s apart, and draw clears the key highlight after the same delay. OK closes
 * the pad and deselects every editable button.
 */
package com.ixsavio.operationlib;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;

import com.ixsavio.utils.Chrono;

import java.util.ArrayList;

class NumPad {

    GenericOperationView mother;
    EditableButton tgt;
    String state;

    /**
     * One key: its screen rectangle, its label and whether it is highlighted as the last key
     * pressed.
     */
    class Touche {
        Rect frame = new Rect();
        String text;
        boolean selected;

        Touche(int left, int top, int right, int bottom, String _text) {
            frame.set(left, top, right, bottom);
            text = _text;
            selected = false;
        }

        void select(boolean state) {
            selected = state;
        }

        boolean is_number() {
            // Any label that Integer.parseInt accepts counts as a digit, so "DEL", "," and "OK"
            // are the only non-number keys.
            boolean trouve = false;
            try {
                Integer.parseInt(text);
                trouve = true;
            } catch (Exception e) {
            } // c'est pas un nombre
            return (trouve);
        }

        int get_value() {
            // Non-numeric keys yield -1. Callers only ask after is_number has returned true.
            int res = -1;
            try {
                res = Integer.parseInt(text);
            } catch (Exception e) {
            } // c'est pas un nombre
            return (res);
        }

        void draw(Canvas canvas) {
            int bold_color = Params.foreground;
            if (Params.blinking_numpad) {
                double t = Chrono.current_time();
                // Pulses the outline grey between 154 and 254, one full cycle per unit of
                // Chrono.current_time.
                int c = (int) (204 + 50 * Math.sin(Math.PI * 2 * t));
                bold_color = Color.argb(255, c, c, c);
            }

            int txt_color = Params.background;
            int bg_color = Params.highlight;

            if (selected) {
                txt_color = Params.highlight;
                bg_color = Params.background;
            }

            // The outline stroke is drawn first and the fill is painted over it, so only the outer
            // half of the 5 px stroke stays visible.
            Paint paint = new Paint();
            paint.setAlpha(255);

            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(bold_color);
            paint.setStrokeWidth(5);
            float R = canvas.getWidth() / 100;

            // drawRoundRect with float coordinates needs API 21, so older devices fall back to
            // square corners.
            if (Build.VERSION.SDK_INT >= 21) {
                canvas.drawRoundRect(frame.left, frame.top, frame.right, frame.bottom, R, R, paint);
            } else {
                canvas.drawRect(frame, paint);
            }

            paint.setStyle(Paint.Style.FILL);
            paint.setColor(bg_color);

            if (Build.VERSION.SDK_INT >= 21) {
                canvas.drawRoundRect(frame.left, frame.top, frame.right, frame.bottom, R, R, paint);
            } else {
                canvas.drawRect(frame, paint);
            }

            paint.setTypeface(mother.arial_font);
            paint.setColor(txt_color);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setStrokeWidth(10);

            float size = frame.height() / 10;

            Rect text_bound = new Rect();

            // calcul de la taille et la boite englobante du texte
            String txt = "";
            // The comma key is measured as "0" so that the small comma glyph does not grow until
            // it fills the key. It gets the same text size as the digits.
            if (text.equals(",")) {
                txt = "0";
            } else {
                txt = text;
            }
            ;

            // The text size starts at a tenth of the key height and grows by 10% per pass. It
            // stops once the text reaches 65% of the key width or 70% of its height.
            do {
                size *= 1.1;
                paint.setTextSize((int) size);
                paint.getTextBounds(txt, 0, txt.length(), text_bound);
            } while ((text_bound.width() < frame.width() * 0.65)
                    && (text_bound.height() < frame.height() * 0.7));

            int shift_x_txt = (frame.width() - text_bound.width()) / 2 - text_bound.left;
            // Bounds are measured from the baseline, so this offset puts the baseline where the
            // glyph box ends up centred vertically.
            int shift_y_txt = -(frame.height() - text_bound.height()) / 2 - text_bound.bottom; //pour positionnement vertical

            canvas.drawText(text, frame.left + shift_x_txt, frame.bottom + shift_y_txt, paint);
        }
    }

    ArrayList<Touche> touches;
    Rect frame;
    int brut_value;
    /**
     * Number of digits of brut_value that lie after the comma. For example, 125 with 1 stands for
     * 12.5.
     */
    int dec_position; // de combien de chiffres on doit decaler le nombre
    boolean decimal; // est ce qu'il y a un nombre décimal
    /**
     * True while digits are added to the integer part; false after the comma, where each digit
     * also raises dec_position.
     */
    boolean editing_int_value;

    void close()
    {
        state = "closed";
    }

    boolean closed()
    {
        return state.equals("closed");
    }

    boolean touch(float x, float y) {
        for (Touche t : touches) {
            if (t.frame.contains((int) x, (int) y)) {
                // OK is not debounced and does not change the value. It only closes the pad and
                // briefly freezes all buttons so the same tap does not reach what lies underneath.
                if (t.text.equals("OK")) {
                    close();
                    Button.global_freeze(0.5);

                    for (EditableButton b : EditableButton.buttons) {
                        b.selected = false;
                    }
                } else if ((!Chrono.exists("numpad")) || (Chrono.get("numpad").elapsed() > 0.2)) {
                    // pour eviter de faire rebondir le curseur quand on anime et du
                    // même coup le nombre

                    for (Touche t2 : touches) {
                        t2.select(false);
                    }
                    t.select(true);
                    if (t.is_number()) { // si c'est un chiffre
                        // The first digit after opening replaces the current value instead of
                        // being appended to it.
                        if (state.equals("init")) {
                            brut_value = 0;
                            dec_position = 0;
                        }

                        // For example, with 12, a comma and then 5: brut_value becomes 125 and
                        // dec_position becomes 1.
                        brut_value = brut_value * 10 + t.get_value();
                        if (!editing_int_value) dec_position += 1;
                    } else { // c'est 'DEL" ou ",'
                        if (t.text.equals("DEL")) {
                            if (state.equals("init")) {
                                brut_value = 0;
                                decimal = false;
                            }
                            // Drops the last digit: 125 with dec_position 1 becomes 12 with
                            // dec_position 0, and the check below then returns to integer editing.
                            brut_value /= 10;
                            if (!editing_int_value) { //TODO verifier cette condition
                                dec_position -= 1;
                            }
                            if (dec_position <= 0) {
                                editing_int_value = true;
                                decimal = false;
                            }
                        }

                        // The comma does nothing when decimal_enabled is false or decimals are
                        // already being typed; otherwise the digits after it count as decimals.
                        if (Params.decimal_enabled && t.text.equals(",") && editing_int_value) {
                            decimal = true;
                            dec_position = 0;
                            editing_int_value = false;
                        }
                    } // cas ',' ou bien 'DEL'

                    // The target gets the decimal count only while at least one decimal digit is
                    // present. Otherwise it is sent as a plain integer.
                    if (decimal && dec_position > 0) {
                        tgt.set_value(brut_value, dec_position);
                    } else {
                        tgt.set_value(brut_value);
                    }

                    state = "touched";
                    Chrono.get("numpad").reset();
                }

                return true;
            }
        }

        return false;
    }

    Rect frame_of_touche_idx(int k) {
        // Key k sits at row k/3 and column k%3 of a grid that is 3 keys wide and 5 rows high. The
        // margin is added twice on the near side and subtracted on the far side, which leaves a
        // gap between keys.
        int i = k / 3;
        int j = k % 3;

        Rect f = new Rect();

        int bord_x = frame.width() / 40;
        int bord_y = frame.height() / 40;

        int width = (frame.width() - 2 * bord_x) / 3;
        int height = (frame.height() - 2 * bord_y) / 5;

        f.set(frame.left + bord_x + j * width + bord_x, frame.top + bord_y + i
                        * height + bord_y, frame.left + bord_x + (j + 1) * width
                        - bord_x, frame.top + bord_y + (i + 1) * height - bord_y);

        return f;
    }

    void add_touche(int idx, String s) {
        Rect f = frame_of_touche_idx(idx);
        touches.add(new Touche(f.left, f.top, f.right, f.bottom, s));
    }

    void define_touches() {
        touches = new ArrayList<>();

        for (int k = 0; k < 9; k++) {
            add_touche(k, Integer.toString(k + 1));
        }
        add_touche(9, "DEL");
        add_touche(10, "0");
        add_touche(11, ",");

        int H = frame_of_touche_idx(9).height();
        // One row below key 9, that is row 4, spanning from the left edge of DEL to the right edge
        // of the comma key.
        int y_ok = frame_of_touche_idx(9).top + (frame_of_touche_idx(9).top - frame_of_touche_idx(8).top);

        touches.add(new Touche(frame_of_touche_idx(9).left, y_ok,
                frame_of_touche_idx(11).right, y_ok + H, "OK"));
    }

    void init(GenericOperationView _mother, EditableButton _tgt) {
        define_touches();
        mother = _mother;

        state = "init";
        tgt = _tgt;
        // Starts from the target's current value. For a decimal target its decimal count is also
        // taken, while typing still begins in integer mode.
        brut_value = tgt.get_value().first;
        decimal = false;

        if (tgt.decimal) {
            dec_position = tgt.get_value().second;
            decimal = true;
        }

        editing_int_value = true;
    }

    NumPad(GenericOperationView _mother,Rect _frame, EditableButton _tgt) {
        frame = _frame;
        init(_mother,_tgt);
    }

    NumPad(GenericOperationView _mother, int left, int top, int right, int bottom,
           EditableButton _tgt) {
        frame = new Rect();
        frame.set(left, top, right, bottom);
        init(_mother,_tgt);
    }

    void draw(Canvas canvas) {
        // The press highlight stays about 0.2 s, the same delay used for debouncing in touch.
        if (Chrono.get("numpad").elapsed() > 0.2) { // on laisse le temps que l'animation soit passé du currentt_button (pour ne pas voir de rebond)
            for (Touche touche : touches) touche.select(false);
        }
        Paint paint = new Paint();
        paint.setAlpha(255);
        for (Touche t : touches) t.draw(canvas);
    }
}
