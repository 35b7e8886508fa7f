/*
 * Runs the setup screen used before an operation starts. The user either types a dividend and
 * divisor or picks automatic generation at one of three levels. Toggle buttons flip shared Params
 * flags (sound, decimal, intermediate subtraction, detailed mode) and swap their image to match.
 * On go, define_operands builds the operand pair, scene_operation is set up in Interactive mode
 * when training is set and Automatic mode otherwise, and the view switches to that scene, possibly
 * through the credit scene first. Layout is recomputed from the grid on every step.
 */
package com.ixsavio.operationlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.ixsavio.mathlib.DecNumber;
import com.ixsavio.operationlib.operation.Operation;

import java.util.ArrayList;

public class SceneSubMenu extends Scene {
    @Override
    public String name() {
        return "sub_menu";
    }

    EditableButton but_dividend, but_divisor;
    Button but_go;
    Button but_sound;
    Button but_retour;
    Button choix_random;
    Button choix_utilisateur;
    Button decimal, long_court, soustraction;
    /**
     * Holds the easy, medium and hard buttons, in that order; define_operands uses the list index
     * as the level number.
     */
    ArrayList<Button> levels;

    /**
     * Picks Interactive over Automatic mode when go is pressed and picks the title text; init sets
     * it to false.
     */
    boolean training;
    /**
     * True places the operands side by side with ":" between them; false stacks them with labels
     * on the left.
     */
    boolean presentation_operation = true; //Affichage de la division

    @Override
    public void init(GenericOperationView _view) {
        training = false;
        super.init(_view);

        but_go = new Button(this, 0, 0, 1, 1, R.drawable.go);
        but_retour = new Button(this, 0, 0, 1, 1, R.drawable.retour);
        but_sound = new Button(this, 0, 0, 1, 1, R.drawable.no_sound);

        but_dividend = new EditableButton(this, 0, 0, 1, 1, 0);
        // Both default operands are read before Params.next_default_op is called, and restart
        // repeats the same sequence.
        but_dividend.set_value(Params.default_dividend());
        but_divisor = new EditableButton(this, 0, 0, 1, 1, 0);
        but_divisor.set_value(Params.default_divisor());

        Params.next_default_op();

        choix_random = new Button(this, 0, 0, 1, 1, R.drawable.choix_autom);
        choix_random.set_selected_img(R.drawable.choix_autom_selected);
        choix_utilisateur = new Button(this, 0, 0, 1, 1, R.drawable.choix_perso);
        choix_utilisateur.set_selected_img(R.drawable.choix_perso_selected);

        // long_court exists only when bouton_detail is set; every later use is guarded by the same
        // flag.
        if (Params.bouton_detail) {
            long_court = new Button(this, 0, 0, 1, 1, R.drawable.mode_detail);
        }
        decimal = new Button(this, 0, 0, 1, 1, R.drawable.entier);
        soustraction = new Button(this, 0, 0, 1, 1, R.drawable.soustraction);

        levels = new ArrayList<Button>();
        levels.add(new Button(this, 0, 0, 1, 1, R.drawable.facile));
        levels.get(levels.size() - 1).set_selected_img(R.drawable.facile_selected);
        levels.add(new Button(this, 0, 0, 1, 1, R.drawable.moyen));
        levels.get(levels.size() - 1).set_selected_img(R.drawable.moyen_selected);
        levels.add(new Button(this, 0, 0, 1, 1, R.drawable.difficile));
        levels.get(levels.size() - 1).set_selected_img(R.drawable.difficile_selected);

        // Starts in user-entry mode, with the level buttons inactive and easy selected.
        choose_random_operand(false);
        choose_level(levels.get(0));

        if (!Params.division_specific) {
            soustraction.set_active(false);
        }

        if (!Params.decimal_enabled) {
            decimal.set_active(false);
        }

        // Help bubbles are added in this order, and set_loop_bulle(true) is applied to them
        // afterwards.
        add_bulle(view.getText(R.string.touche_les_nombres), 5, 5);
        add_bulle(view.getText(R.string.tu_peux_aussi_choisir_le_mode_autom), 10, 5);

        if (Params.division_specific) {
            add_bulle(view.getText(R.string.tu_peux_supprimer_la_soustraction_interm), 10, 5);
        }

        add_bulle(view.getText(R.string.tu_peux_choisir_entre_nombres_entier_ou_a_virgule), 10, 5);
        add_bulle(view.getText(R.string.active_le_son_et_je_parlerai_pendant_l_operation), 10, 5);

        set_loop_bulle(true);
    }

    @Override
    public void restart(GenericOperationView _view) {
        // Resets the grid and reloads the default operands. The sound image is refreshed from
        // Params.speaker, so it matches the flag even if the flag changed elsewhere.
        super.restart(_view);
        view.canvas_util.set_grid(Params.lig_nb, Params.col_nb);
        if (Params.speaker) {
            but_sound.reset_img(R.drawable.sound);
        } else {
            but_sound.reset_img(R.drawable.no_sound);
        }

        but_dividend.set_value(Params.default_dividend());
        but_divisor.set_value(Params.default_divisor());

        Params.next_default_op();
    }

    void set_button_positions(Canvas canvas) {
        but_go.set_frame(view.canvas_util.frame_of_grid(2, 2,
                8, 3));

        choix_random.set_frame(view.canvas_util.frame_of_grid(2, 4,
                4.5f, 5));
        choix_utilisateur.set_frame(view.canvas_util.frame_of_grid(5.5f, 4,
                8, 5));

        if (!presentation_operation) {
            but_dividend.frame = view.canvas_util.frame_of_grid(5.0f, 5.5f,
                    8.0f, 6.5f);
            but_divisor.frame = view.canvas_util.frame_of_grid(5.0f, 7.0f,
                    8.0f, 8.0f);
        } else {
            but_dividend.frame = view.canvas_util.frame_of_grid(1.0f, 6.2f,
                    Params.col_nb / 2, 8.2f);
            but_divisor.frame = view.canvas_util.frame_of_grid(Params.col_nb / 2, 6.2f,
                    Params.col_nb - 1, 8.2f);
        }

        for (int i = 0; i < levels.size(); i++) {
            float shift_x;
            if (Params.bouton_detail) {
                shift_x = 0.5f;
            } else {
                shift_x = 0;
            }

            // Each level button takes one grid row starting at 5.5, inset by 0.1, and moves down
            // 0.5 when the detail button is present. Without it, i = 1 spans 6.6 to 7.4.
            levels.get(i).set_frame(view.canvas_util.frame_of_grid(Params.col_nb / 2 - 2, 5.5f + i + 0.1f + shift_x,
                    Params.col_nb / 2 + 2, 6.5f + i - 0.1f + shift_x));
        }

        if (Params.bouton_detail) {
            long_court.set_frame(view.canvas_util.frame_of_grid(2, 9.5f,
                    8, 10.5f));
        }
        if (!Params.bouton_detail) {
            soustraction.set_frame(view.canvas_util.frame_of_grid(2, 9,
                    8, 10));
            decimal.set_frame(view.canvas_util.frame_of_grid(2, 10.5f,
                    8, 11.5f));
        } else {
            soustraction.set_frame(view.canvas_util.frame_of_grid(2, 10,
                    8, 11));
            decimal.set_frame(view.canvas_util.frame_of_grid(2, 11.5f,
                    8, 12.5f));
        }


        // Back and sound buttons get frames only when bouton_detail is off.
        if (!Params.bouton_detail) {
            but_retour.set_frame(view.canvas_util.frame_of_grid(Params.col_nb - 2, Params.lig_nb - 1,
                    Params.col_nb - 0.5f, Params.lig_nb - 0.2f));
            but_sound.set_frame(view.canvas_util.frame_of_grid(Params.col_nb - 4, Params.lig_nb - 1,
                    Params.col_nb - 2.5f, Params.lig_nb - 0.2f));
        }


    }

    /**
     * b true selects random mode: the typed operands are disabled and the level buttons enabled;
     * false does the reverse. Either way, the selection goes back to easy.
     */
    void choose_random_operand(boolean b) {
        choix_random.set_selection(b);
        choix_utilisateur.set_selection(!b);
        but_dividend.set_active(!b);
        but_divisor.set_active(!b);
        for (Button but : levels)
            but.set_active(b);
        choose_level(levels.get(0));
    }


    /**
     * Keeps exactly one level selected, matched by reference.
     */
    void choose_level(Button but) {
        for (Button b : levels)
            b.set_selection(b == but);
    }

    /**
     * Returns [dividend, divisor], or null when typed operands are rejected in division mode. A
     * typed operand with decimal digits also switches Params.decimal on and updates its button
     * image.
     */
    ArrayList<DecNumber> define_operands() {
        ArrayList<DecNumber> result = new ArrayList<DecNumber>();

        if (choix_utilisateur.selected) {
            DecNumber a = but_dividend.get_decimal_value();
            DecNumber b = but_divisor.get_decimal_value();
            // A positive dec_position means the value has decimal digits. Typing 12.5, for
            // example, switches on decimal mode.
            if (a.dec_position > 0 || b.dec_position > 0) {
                Params.decimal = true;
                decimal.reset_img(R.drawable.decimal);
            }
            // The divisor is checked first, so when both operands are zero, only the
            // divide-by-zero message is spoken and shown.
            if (Params.division_specific && (a.is_null() || b.is_null())) {
                if (b.is_null()) {
                    if (Params.speaker)
                        Speaker.push_word(String.format(view.getText(R.string.on_ne_peut_pas_diviser_par_zero)));
                    view.center_toast(view.getText(R.string.on_ne_peut_pas_diviser_par_zero), 10);
                } else if (a.is_null()) {
                    if (Params.speaker)
                        Speaker.push_word(String.format(view.getText(R.string.le_resultat_sera_nul)));
                    view.center_toast(view.getText(R.string.le_resultat_sera_nul), 10);
                }
                return null;
            } else {
                result.add(a);
                result.add(b);
            }
        } else {
            // Index checks run in order, so the highest selected index wins; with choose_level
            // keeping one selection, lev equals that button's index.
            int lev = 0;
            if (levels.get(1).selected)
                lev = 1;
            if (levels.get(2).selected)
                lev = 2;

            result = GenericOperationView.the_view.specific_resource.generate_operands(lev, Params.decimal);
        }
        return result;
    }

    @Override
    public void step(Canvas canvas) {
        super.step(canvas);
        set_button_positions(canvas);

        // Each toggle below flips its Params flag and shows the image for the new state.
        if (Params.bouton_detail && long_court.pushed) {
            if (Params.mode_long) {
                long_court.reset_img(R.drawable.mode_rapide);
                Params.mode_long = false;
            } else {
                long_court.reset_img(R.drawable.mode_detail);
                Params.mode_long = true;
            }
            long_court.freeze(0.3);
        }

        if (but_retour.pushed) {
            view.change_scene(view.scene_menu);
            but_retour.freeze(0.3);
        }

        if (but_sound.pushed) {
            if (Params.speaker) {
                but_sound.reset_img(R.drawable.no_sound);
                Params.speaker = false;
            } else {
                but_sound.reset_img(R.drawable.sound);
                Params.speaker = true;
            }
            but_sound.freeze(0.3);
        }

        if (decimal.pushed) {
            if (Params.decimal) {
                decimal.reset_img(R.drawable.entier);
                Params.decimal = false;
            } else {
                decimal.reset_img(R.drawable.decimal);
                Params.decimal = true;
            }
            decimal.freeze(0.3);
        }

        if (soustraction.pushed) {
            if (Params.soustraction) {
                soustraction.reset_img(R.drawable.no_soustraction);
                Params.soustraction = false;
            } else {
                soustraction.reset_img(R.drawable.soustraction);
                Params.soustraction = true;
            }
            soustraction.freeze(0.3);
        }

        // The buy page is offered only when in-app billing is on, no temporary premium is active,
        // time in operations exceeds the delay, and a draw from 1 to 100 is below
        // show_buy_page_freq. With a frequency of 30, draws 1 to 29 give true.
        if (but_go.pushed) {
            boolean show_buy_page;
            if (Params.inappbilling && !((GenericOperation) view.getContext()).has_tmp_premium()
                    && Params.time_spent_in_operation > Params.show_buy_page_delay
                    && GenericOperationView.the_view.global_rand.nextInt(100) + 1 < Params.show_buy_page_freq)
                show_buy_page = true;
            else
                show_buy_page = false;

            if (training) {
                ArrayList<DecNumber> args = define_operands();
                if (args != null) {
                    // In decimal mode, each operand is simplified before it is passed to the
                    // operation scene.
                    if (Params.decimal) {
                        for (DecNumber a : args)
                            a.simpl();
                    }
                    view.scene_operation.set_division(args, Operation.Mode.Interactive);
                    view.scene_operation.reset(view);
                    // The credit scene comes first when there is no premium, credit_operation is
                    // at least 0 and the buy page was drawn; its next_scene then leads to the
                    // operation. If neither condition matches, such as credit -5 without premium
                    // with the page drawn, the scene does not change.
                    if (!((GenericOperation) view.getContext()).has_tmp_premium()
                            && view.credit_operation >= 0
                            && show_buy_page) {
                        view.change_scene(view.scene_credit);
                        view.scene_credit.next_scene = view.scene_operation;
                    } else if (((GenericOperation) view.getContext()).has_tmp_premium()
                            || view.credit_operation == -10
                            || !show_buy_page) {
                        view.change_scene(view.scene_operation);
                    }

                    but_go.freeze(0.3);

                    // The button tied to but_rep_mul is enabled in training only for division;
                    // Automatic mode always disables it.
                    if (Params.division_specific)
                        view.scene_operation.but_rep_mul.set_active(true);
                    else
                        view.scene_operation.but_rep_mul.set_active(false);
                }
            } else {
                ArrayList<DecNumber> args = define_operands();
                if (args != null) {

                    if (Params.decimal) {
                        for (DecNumber a : args)
                            a.simpl();
                    }
                    view.scene_operation.set_division(args, Operation.Mode.Automatic);
                    view.scene_operation.reset(view);
                    if (!((GenericOperation) view.getContext()).has_tmp_premium()
                            && view.credit_operation >= 0
                            && show_buy_page) {
                        view.change_scene(view.scene_credit);
                        view.scene_credit.next_scene = view.scene_operation;
                    } else if (((GenericOperation) view.getContext()).has_tmp_premium()
                            || view.credit_operation == -10
                            || !show_buy_page) {
                        view.change_scene(view.scene_operation);
                    }
                    view.scene_operation.but_rep_mul.set_active(false);
                    but_go.freeze(0.3);
                }
            }

            // Runs even when the operands were rejected, so a refused press also freezes the
            // button.
            but_go.freeze(0.3);
        }

        if (choix_random.pushed)
            choose_random_operand(true);

        if (choix_utilisateur.pushed)
            choose_random_operand(false);

        // Only the first pushed level button is handled in a step.
        for (Button b : levels) {
            if (b.pushed) {
                choose_level(b);
                break;
            }
        }
    }

    @Override
    public void touch(int finger_id, float x, float y) {

    }

    @Override
    public void draw(Context context, Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(Params.background);
        canvas.drawPaint(paint);

        Rect f;
        if (Params.division_specific) {

            // Labels are drawn only for active operand buttons, so random mode hides them.
            if (!presentation_operation) {
                if (but_dividend.active) {
                    f = view.canvas_util.frame_of_grid(1, 5.5f, 6, 6.5f);
                    view.canvas_util.draw_text(view.getText(R.string.Dividende_) + " :", f, false);
                }

                if (but_divisor.active) {
                    f = view.canvas_util.frame_of_grid(1, 7, 6, 8);
                    view.canvas_util.draw_text(view.getText(R.string.Diviseur_) + " :", f, false);
                }
            } else {
                if (but_dividend.active) {
                    f = view.canvas_util.frame_of_grid(1, 5.5f, Params.col_nb / 2, 6.5f);
                    view.canvas_util.draw_text(view.getText(R.string.Dividende_), f, true);
                }
                if (but_divisor.active) {
                    f = view.canvas_util.frame_of_grid(Params.col_nb / 2, 5.5f, Params.col_nb - 1, 6.5f);
                    view.canvas_util.draw_text(view.getText(R.string.Diviseur_), f, true);
                    f = view.canvas_util.frame_of_grid(Params.col_nb / 2 - 1, 6.2f, Params.col_nb / 2 + 1, 8.2f);
                    view.canvas_util.draw_text(":", f, true);
                }
            }
        } else {
            // Outside division mode, the operator text from specific_resource sits between the two
            // operands.
            if (but_divisor.active) {
                f = view.canvas_util.frame_of_grid(Params.col_nb / 2 - 1, 6.2f, Params.col_nb / 2 + 1, 8.2f);
                view.canvas_util.draw_text(GenericOperationView.the_view.specific_resource.get_operator_as_string(), f, true);
            }
        }


        String s;
        if (training)
            s = view.getText(R.string.Mode_Entrainement);
        else
            s = view.getText(R.string.Mode_Demonstration);

        f = GenericOperationView.the_view.canvas_util.frame_of_grid(1.0f, 0.8f, Params.col_nb - 1, 1.8f);
        GenericOperationView.the_view.canvas_util.draw_text(s, f, true);
    }
}
