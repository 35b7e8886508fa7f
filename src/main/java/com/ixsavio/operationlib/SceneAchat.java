/*
 * Shows the premium purchase screen: a title, the premium price with a buy button, a sample image
 * and a back button. init builds both buttons with placeholder frames, and step gives them their
 * real grid frames each frame before checking for presses. The sample image comes in two sizes,
 * picked by screen size. If loading it runs out of memory it stays null, draw skips it, and
 * restart tries again. restart also sets the 13×10 grid that both step and draw rely on.
 */
package com.ixsavio.operationlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

public class SceneAchat extends Scene {

    @Override
    public String name() { return("achat"); }

    Button but_premium;
    Button but_retour;

    Bitmap decor_img;

    @Override
    public void init(GenericOperationView _view)
    {
        super.init(_view);

        // LES boutons
        but_premium = new Button(this,0,0,1,1, R.drawable.achat);
        but_retour = new Button(this,0,0,1,1, R.drawable.retour);

        try {
            // The larger image is used above 6.5 inches. Running out of memory only loses the
            // decoration, not the screen.
            if (view.screen_size_inch() > 6.5) decor_img = view.specific_resource.get_operation_exemple_big();
            else decor_img = view.specific_resource.get_operation_exemple();
        }
        catch (OutOfMemoryError e) {
            decor_img = null;
        }
    }

    @Override
    public void restart(GenericOperationView _view)
    {
        super.restart(_view);
        // frame_of_grid in step and draw depends on the grid set here, so the scene must restart
        // before it is stepped or drawn.
        view.canvas_util.set_grid(Params.lig_nb,Params.col_nb);

        if (decor_img == null) {
            try {
                if (view.screen_size_inch() > 6.5) decor_img = view.specific_resource.get_operation_exemple_big();
                else decor_img = view.specific_resource.get_operation_exemple();

            }
            catch (OutOfMemoryError e) {
                decor_img = null;
            }
        }
    }

    @Override
    public void pause()
    {

    }

    @Override
    public void step(Canvas canvas)
    {
        super.step(canvas);

        // The button frame is set every step, so it follows the current grid; the placeholder from
        // init is never used for layout.
        but_premium.set_frame(view.canvas_util.frame_of_grid(Params.col_nb-2.5f,4.2f,Params.col_nb-1,5.2f));
        if (but_premium.pushed)
        {
            // The request is reported to the server before the premium check, so it is sent even
            // when the purchase is refused.
            view.send_to_server("request prod_premium");

            Log.d("Operations","Lancement Achat premium");

            // A credit_operation of -10 is treated the same as Params.premium, and either one
            // blocks a second purchase.
            if (Params.premium || view.credit_operation == -10) view.show_dialog(view.getText(R.string.Alert),view.getText(R.string.Vous_avez_deja_la_version_premium));
            else ((GenericOperation)view.getContext()).buy_premium();

            // Freezing for 0.3 s keeps a single tap from starting several purchase flows.
            but_premium.freeze(0.3);
        }

        but_retour.set_frame(view.canvas_util.frame_of_grid(Params.col_nb-2,Params.lig_nb-1,Params.col_nb-0.5f,Params.lig_nb-0.2f));
        if (but_retour.pushed)
        {
            // Going back leads to the game menu or the standard menu, depending on
            // Params.game_version.
            if (!Params.game_version) view.change_scene(view.scene_menu);
            else view.change_scene(view.scene_game_menu);

            but_retour.freeze(0.3);
        }
    }

    @Override
    public void draw(Context context, Canvas canvas)
    {
        Paint paint = new Paint();
        paint.setColor(Params.background);
        canvas.drawPaint(paint);

        // Text height is a third of a grid row, e.g. 1300 px / (3 × 13) = 33 px, and it is drawn
        // at 1.2× that, 39 px.
        int H_text = canvas.getHeight() / (3*Params.lig_nb);

        String text = String.format(view.getText(R.string.pas_de_pub));

        // The title changes for temporary premium or credit_operation -10. Full Params.premium
        // alone does not change it.
        if (((GenericOperation)view.getContext()).has_tmp_premium() || view.credit_operation == -10)
        {
            text = String.format(view.getText(R.string.version_premium));
        }

        Rect f = GenericOperationView.the_view.canvas_util.frame_of_grid(1,0.8f,Params.col_nb-1,1.8f);

        GenericOperationView.the_view.canvas_util.draw_text_size(text,f,false,(int)(1.2*H_text));

        text = view.getText(R.string.achat_premium)+" ("+Params.price_premium_str+")";

        f = GenericOperationView.the_view.canvas_util.frame_of_grid(1,4,Params.col_nb-3,5);

        GenericOperationView.the_view.canvas_util.draw_text_size(text,f,false,(int)(1.2*H_text));

        Rect frame = view.canvas_util.frame_of_grid(2,6.8f,8,Params.lig_nb-3f);
        // The image is skipped when loading ran out of memory, leaving that area as background.
        if (decor_img != null) canvas.drawBitmap(decor_img,null,frame,paint);

    }
}
