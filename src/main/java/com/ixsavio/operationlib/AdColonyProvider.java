/*
 * Adapts the AdColony interstitial SDK to AdProvider, driven by a string state. init configures
 * the SDK once per process and builds a listener. request asks for an interstitial and sets
 * "loading", and the listener's onRequestFilled stores the ad and sets "ready". launch moves a
 * ready ad to "pause_before", or shows it at once for the first ad, and AdMachine.step later calls
 * display. A close, click, departure from the app or expiry returns the state to "void". The
 * "wait_between_adcolony" chrono is reset on each request, fill and user action and gates
 * immediate_display; "wait_between_ad" is shared with the other providers.
 */
package com.ixsavio.operationlib;

import android.util.Log;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.ixsavio.utils.Chrono;

class AdColonyProvider extends AdProvider
   {
   /**
    * Static, so only the first of the two AdColony instances that AdMachine creates ("adcolony"
    * and "adcolonycomplete") runs configure, which registers both zone ids in one call.
    */
   static boolean app_init = false;
   /**
    * Zone passed to requestInterstitial; it differs between the regular and the "complete"
    * instance.
    */
   String zone_id;
   /**
    * Set only by onRequestFilled, so it is null until the first fill; launch checks for that
    * before showing.
    */
   AdColonyInterstitial adcolony_interstitial;
   AdColonyInterstitialListener adcolony_listener;

   AdColonyProvider( AdMachine am , String id , String _zone_id , int _regular_ratio )
      {
      super(am,id,_regular_ratio);
      zone_id = _zone_id;
      }
   public boolean init()
      {
      set_state("void");
      // With AdColony disabled, the listener stays null and the state stays "void", but init still
      // returns true, so AdProviderStore.push keeps the provider.
      if(Params.enable_adcolony)
         {
         Chrono.get("wait_between_adcolony").reset();
         if(!app_init)
            {
            AdColony.configure(ad_machine.mother,ad_machine.mother.adcolony_app_id() , ad_machine.mother.adcolony_zone_id() , ad_machine.mother.adcolony_regular_zone_id());
            app_init = true;
            }
         // One listener is built here and reused by every request().
         adcolony_listener = new AdColonyInterstitialListener()
            {
            @Override
            public void
            onRequestFilled(AdColonyInterstitial ad)
               {
               adcolony_interstitial = ad;
               AdColonyProvider.this.set_state("ready");
               Chrono.get("wait_between_adcolony").reset();
               }
            @Override
            public void 
            onClicked(AdColonyInterstitial ad)
                {
                Chrono.get("wait_between_ad").reset();
                Chrono.get("wait_between_adcolony").reset();
                GenericOperationView.the_view.send_to_server("adcolony click");
                // A click ends the cycle; for the regular instance, "void" lets regular_all_void
                // turn true so AdMachine picks the next provider.
                AdColonyProvider.this.set_state("void");
                }
            @Override
            public void 
            onClosed(AdColonyInterstitial ad)
                {
                Chrono.get("wait_between_ad").reset();
                Chrono.get("wait_between_adcolony").reset();
                AdColonyProvider.this.set_state("void");
                }
            @Override
            public void 
            onExpiring(AdColonyInterstitial ad)
                {
                // Expiry only drops the state to "void"; neither chrono is touched.
                AdColonyProvider.this.set_state("void");
                }
            @Override
            public void 
            onLeftApplication(AdColonyInterstitial ad)
                {
                Chrono.get("wait_between_ad").reset();
                Chrono.get("wait_between_adcolony").reset();
                GenericOperationView.the_view.send_to_server("adcolony left_application");
                AdColonyProvider.this.set_state("void");
                }
            @Override
            public void 
            onOpened(AdColonyInterstitial ad)
                {
                // Opening resets the timers but leaves the state at "showing_ad" until a close,
                // click or departure from the app.
                Chrono.get("wait_between_ad").reset();
                Chrono.get("wait_between_adcolony").reset();
                }
            
            };
         }
      return true;
      }
   public boolean request()
      {
      if( !Params.enable_adcolony )
         return false;
      set_state("loading");
      // The answer comes later through adcolony_listener; if no fill arrives, AdProvider.step
      // resets "loading" to "void" after 60 seconds.
      AdColony.requestInterstitial(zone_id, adcolony_listener);
      Chrono.get("wait_between_adcolony").reset();
      return true;
      }
   /**
    * Shows a ready ad at once, skipping "pause_before". It needs no active ad, authorization, and
    * more than Params.adcolony_delay since the last AdColony event; the shared minimum gap between
    * ads is not checked.
    */
   public boolean immediate_display()
      {
      if( !ad_machine.free_of_ad() )
         return false;
      if( !Params.enable_adcolony )
         return false;
      if( !ad_machine.ad_authorized() )
         return false;
      // An elapsed time exactly equal to the delay is still refused.
      if( ! ( Chrono.get("wait_between_adcolony").elapsed() > Params.adcolony_delay) )
         return false;
      if( !check_state("ready") )
         return false;
      set_state("showing_ad");
      Chrono.get("wait_between_ad").reset();
      adcolony_interstitial.show(); return true;
      }
   /**
    * Called by AdMachine.step after the pause, or directly by launch for the first ad; it returns
    * true even when AdColony is disabled and nothing is shown.
    */
   public boolean display()
      {
      if( Params.enable_adcolony )
         {
         if( !check_state("pause_before") )
            return false;
         set_state("showing_ad");
         Chrono.get("wait_between_ad").reset();
         ad_machine.first_ad_showed = true;
         adcolony_interstitial.show();
         }
      return true;
      }
   public boolean launch()
      {
      if( !ad_machine.free_of_ad() )
         return false;
      if( !Params.enable_adcolony )
         return false;
      if( !ad_machine.ad_authorized() )
         return false;
      if( adcolony_interstitial == null )
         {
         Log.i("ad","error adcolony_interstitial is null");
         return false;
         }
      // Until a first ad has been shown, the minimum gap is ignored, so the opening ad can appear
      // at once.
      if(    ad_machine.first_ad_showed 
          && ( Chrono.get("wait_between_ad").elapsed() < Params.get_minimum_time_between_ad() ) )
          return false;
      if( !check_state("ready") )
          return false;
      Chrono.get("wait_between_ad").reset();
      // "pause_before" makes is_active true, which blocks launches by other providers that check
      // free_of_ad.
      set_state("pause_before");
         {
         // Only the first ad is shown synchronously; later ones wait for AdMachine.step to call
         // display once Params.ad_pause_delay has passed.
         if( !ad_machine.first_ad_showed )
            display();
         }
      return true;
      }
   public boolean is_active()
      {
      // While either state holds, AdProviderStore.no_ad_active() is false and free_of_ad() blocks other
      // launches.
      return ( check_state("pause_before") || check_state("showing_ad") );
      }
   public boolean step()
      {
      super.step();
      return true;
      }
   }
