/*
 * Base class for each ad network. It holds the owning AdMachine, an id used as the store key and
 * chrono prefix, a string state, and a regular flag derived from the ratio. States move through
 * "void", "loading", "ready", "pause_before" and "showing_ad" via set_state. set_state also
 * restarts the id+"_state" chrono used by the loading timeout and the pre-ad pause. step resets a
 * provider left in "loading" for over 60 seconds.
 */
package com.ixsavio.operationlib;

import android.util.Log;

import com.ixsavio.utils.Chrono;

abstract class AdProvider
   {
   AdMachine ad_machine;
   String id;
   private String state;
   boolean regular;
   int regular_ratio;
   protected GenericOperationView view()
      {
      return GenericOperationView.the_view;
      }
   abstract public boolean init();
   abstract public boolean request();
   abstract public boolean display();
   abstract public boolean immediate_display();
   abstract public boolean launch();
   abstract public boolean is_active();
   AdProvider( AdMachine am , String _id , int _regular_ratio )
      {
      ad_machine = am;
      id = _id;
      // A negative ratio, such as -1, marks a provider that choose_next_ad never requests.
      if( _regular_ratio >= 0 )
         regular = true;
      else
         regular = false;
      regular_ratio = _regular_ratio;
      }
  public String get_state()
     {
     return state;
     }
  public boolean check_state(String st)
     {
     if( st == null )
        return false;
     if( state == null )
        return false;
     return st.equals(state);
     }
  public void set_state(String st)
     {
     state = st;
     Log.d("ad" , id + "_state " + state );
     Chrono.get(id+"_state").reset();
     if( view() != null )
        view().send_to_server("ad " + id + "_state : "+state);
     }
  public void on_destroy() {}
  public boolean step()
     {
     if( check_state("loading") &&
           Chrono.get(id+"_state").elapsed() > 60 )
        {
        if( view() != null ) 
           view().send_to_server(id+" : loading blocked, resetting");
        set_state("void");
        }
     return true;
     }
  }
