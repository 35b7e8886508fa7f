/*
 * Holds a message with a time and duration to be shown as a centred toast; show sets done only
 * after displaying, and returns early when the view or message is null.
 */
package com.ixsavio.operationlib;

class Bulle
   {
   String msg;
   float time;
   int duration;
   boolean done;
   Bulle(String _msg , float _time , int _duration )
      {
      msg = _msg;
      time = _time;
      duration = _duration;
      done = false;
      }
   void show(GenericOperationView view)
      {
      if(view==null)
         return;
      if( msg == null )
         return;
      view.center_toast(msg,duration);
      done = true;
      }
   }
