/*
 * Rectangular on-screen buttons kept in a static list, whose static methods step, draw, freeze,
 * and allocate or drop images for every button; step and draw reach only buttons of the current
 * scene. Each step, an active button decodes its bitmap if missing, waits out any freeze, then
 * sets pushed when an active finger lies inside its rectangle, unless a sprite of the operation
 * scene holds a finger. A press freezes all buttons for 0.3 seconds and clears every pushed flag,
 * so one touch is not read as several presses.
 */
package com.ixsavio.operationlib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;

public class Button
   {
   /**
    * Each constructor adds the new button here, so global operations reach buttons of all scenes.
    */
   static ArrayList<Button> buttons = new ArrayList<Button>();
   Scene scene;
   boolean selected;
   private boolean active;
   public boolean pushed;
   float x1,y1,x2,y2;
   Bitmap img;
   int resource_img;
   int selected_img;
   /**
    * Freeze length in seconds, or negative when not frozen; freeze_time_zero holds the wall-clock
    * start in seconds.
    */
   double freeze_time;
   double freeze_time_zero;
   String text;
   Canvas canvas;
   /**
    * Resource id whose decode failed with OutOfMemoryError, retried by step; -1 when none is
    * pending.
    */
   int to_be_decoded;

   static void global_step(Canvas canvas)
      {
      for(Button s : buttons)
         if( s.scene == GenericOperationView.the_view.scene )
            s.step(canvas);
      }
      static void delete_all_img()
         {
         for(Button s : buttons)
            s.delete_image();
         }
      static boolean allocate_all_img()
         {
         boolean ok = true;
         for(Button s : buttons)
            if( !s.allocate_image() )
               ok = false;
         return ok;
         }
   static void global_freeze(double dt)
      {
      for(Button s : buttons)
         s.internal_freeze(dt);
      }
   static void globalOnDraw(Canvas _canvas)
      {
      for(Button s : buttons)
         if( s.scene == GenericOperationView.the_view.scene )
            s.onDraw(_canvas);
      }


   public void set_frame(Rect f)
      {
      x1 = f.left;
      x2 = f.right;
      y1 = f.top;
      y2 = f.bottom;
      }
   /**
    * When the button is active, the old bitmap is dropped and set_active(true) decodes the new one
    * because img is then null; when inactive, only the id changes.
    */
   void reset_img(int _resource_img)
      {
      resource_img = _resource_img;
      if( active )
         {
         delete_image();
         set_active(true);
         }
      }
   boolean contain(float x , float y)
      {
      return ( x1 <= x && x <= x2 && y1 <= y && y <= y2 );
      }
   /**
    * Activating decodes resource_img only if no bitmap is loaded and an image resource is set;
    * deactivating drops the bitmap.
    */
   void set_active(boolean b)
      {
      if ( b && resource_img >= 0 && img == null)
         allocate_image(resource_img);
      else if ( !b && img != null )
         delete_image();
      active = b;
      }
   boolean is_active()
      {
      return active;
      }

   /**
    * resource_img is -1 when set_active runs, so a text button gets no bitmap and is drawn over a
    * translucent rectangle; freeze(0.3) freezes every button, this one included.
    */
   Button(Scene _scene,float _x1,float _y1,float _x2,float _y2,String _text)
      {
      scene = _scene;
      pushed = false;
      x1 = _x1; x2 = _x2; y1 = _y1; y2 = _y2;
      text = _text;
      freeze_time = -1;
      buttons.add(this);
      img = null;
      resource_img = -1;
      freeze(0.3);
      selected = true;
      set_active(true);
      selected_img = -1;
      to_be_decoded = -1;
      }

   /**
    * resource_img is set before set_active(true), so the image is decoded during construction.
    */
   public Button(Scene _scene,float _x1,float _y1,float _x2,float _y2,int _resource_img)
      {
      scene = _scene;
      pushed = false;
      x1 = _x1; x2 = _x2; y1 = _y1; y2 = _y2;
      text = "";
      resource_img = _resource_img;
      img = null;
      freeze_time = -1.0f;
      buttons.add(this);
      freeze(0.3);
      selected = true;
      set_active(true);
      selected_img = -1;
      to_be_decoded = -1;
      }
   void set_selected_img(int _selected_img)
       {
       selected_img = _selected_img;
       }
   /**
    * Only the reference is cleared; the bitmap is left to the garbage collector.
    */
   void delete_image() { if( img != null ) img = null; }
   /**
    * On OutOfMemoryError the id goes to to_be_decoded, so step retries the decode each frame, and
    * the method returns false.
    */
   boolean allocate_image(int res_img)
      {
      boolean result = true;
      delete_image();
      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inPurgeable = true;
      try
         {
         img = BitmapFactory.decodeResource( scene.view.getResources() , res_img , options ); 
         to_be_decoded = -1;
         }
      catch( OutOfMemoryError e )
         {
         img = null;
         to_be_decoded = res_img;
         Log.i( "Allocation error" , "button" );
         result = false;
         }
      return result;
      }
   boolean allocate_image() { return set_selection(selected); }
   /**
    * A selected button with a selected_img shows that image; otherwise resource_img is used when
    * above zero, else no bitmap is loaded and true is returned.
    */
   public boolean set_selection(boolean b)
      {
      selected = b;
      if ( b && selected_img >= 0 )
         {
         delete_image();
         return allocate_image(selected_img);
         }
      else
         {
         delete_image();
         if ( resource_img > 0 )
            return allocate_image(resource_img);
         else
            return true;
         }
      }
   /**
    * Restarts the freeze from now and clears pushed, so a press registered earlier is dropped.
    */
   void internal_freeze(double sec)
      {
      freeze_time_zero = new Date().getTime() / 1000.0;
      freeze_time = sec;
      pushed = false;
      }
   /**
    * Freezes every button, not only this one.
    */
   void freeze(double sec)
      {
      global_freeze(sec);
      }
   void step(Canvas canvas)
      {
      if( !active )
         return;
      if( to_be_decoded >= 0 )
         allocate_image(to_be_decoded);
      // A missing bitmap, for example after delete_all_img, is reloaded according to the current
      // selection.
      if(img == null)
         allocate_image();
      if( freeze_time > 0 )
         {
         // Example: a 0.3 s freeze started at 100.0 s gives dt=0.2 at 100.2 s, so step returns; at
         // 100.4 s the freeze ends and touches are read.
         double dt = new Date().getTime() / 1000.0 - freeze_time_zero;
         if( dt > freeze_time )
            freeze_time = -1;
         else
            return;
         }
      pushed = false;
      for(Finger f : Finger.fingers)
         {
         boolean catching_sprite = false;
         // If any operation-scene sprite holds a finger (finger_id >= 0), the method returns on
         // the first finger checked, leaving pushed false.
         if( scene.view.scene_operation != null )
            if( scene.view.scene_operation.sprites != null )
               for(Sprite s : scene.view.scene_operation.sprites)
                  if( s.finger_id >= 0 )
                     {
                     catching_sprite = true;
                     break;
                     }
         if(catching_sprite)
            return;
         if(f.active && x1 <= f.x && f.x <= x2 && y1 <= f.y && f.y <= y2 )
            {
            // Freezing clears the pushed flag of every button first, so only this one reports
            // pushed.
            freeze(0.3);
            pushed = true;
            return;
            }
         }
      }
   void onDraw(Canvas _canvas)
      {
      if( canvas != _canvas )
         canvas = _canvas;
      if( !active )
         return;
      Paint paint = new Paint();
      Rect frame = new Rect();
      frame.set((int)x1,(int)y1,(int)x2,(int)y2);
      if( img != null )
         {
         paint.setAlpha(255);
         canvas.drawBitmap(img,null,frame,paint);
         }
      else
         {
         // Without a bitmap, a fill in the background colour at alpha 100 of 255 is drawn.
         paint.setColor(Params.background);
         paint.setAlpha(100);
         paint.setStyle(Paint.Style.FILL);
         canvas.drawRect(frame,paint);
         }
      if( text.length() > 0 )
         {
         if( selected ) 
            paint.setColor(Params.foreground);
         else
            paint.setColor(Params.background);
         paint.setStyle(Paint.Style.FILL);
         Rect text_bound = new Rect();
         paint.setTypeface(scene.view.main_font);
         // Starting from one twentieth of the height, the size grows by 10% per pass, truncated to
         // whole pixels, until the text reaches 60% of the frame's width or height. For a
         // 100-pixel frame the passes try 5.5, 6.05, 6.66 and so on.
         float size =(y2-y1) / 20.0f;
         do
            {
            size = (float)(size * 1.1);
            paint.setTextSize((int)size);
            paint.getTextBounds( text , 0 , text.length() , text_bound );
            }
         while(text_bound.width() < frame.width() * 0.6 && text_bound.height() < frame.height() * 0.6);
         // Centres the measured bounds: subtracting text_bound.left aligns the glyphs' left edge,
         // and subtracting text_bound.bottom raises the baseline, so the text box rather than the
         // baseline is centred.
         int shift_x = (frame.width() - text_bound.width()) / 2 - text_bound.left;
         int shift_y = -(frame.height() - text_bound.height()) / 2 - text_bound.bottom;
         canvas.drawText( text , frame.left + shift_x , frame.bottom + shift_y , paint );
         }
      }
   }
