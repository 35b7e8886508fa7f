/*
 * Adapts the Google Mobile Ads interstitial to AdProvider. init initialises the SDK and attaches a
 * listener that returns the state to "void" on close, click, departure from the app or load
 * failure. request loads an ad and sets "loading", and step promotes it to "ready" once isLoaded
 * is true, since onAdLoaded only logs. launch and display follow the same "pause_before" then
 * "showing_ad" sequence as the other providers, gated on Params.ad_active.
 */
package com.ixsavio.operationlib;

import android.util.Log;

import com.ixsavio.utils.Chrono;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

class AdMobProvider extends AdProvider
   {
   private InterstitialAd admob_interstitial;
   AdMobProvider( AdMachine am , String id , int _regular_ratio )
      {
      super(am,id,_regular_ratio);
      }
    public boolean init()
       {
       set_state("void");
       // init always returns true here, so the store keeps this provider.
       MobileAds.initialize(ad_machine.mother,ad_machine.mother.admob_app_id());
       admob_interstitial = new InterstitialAd(ad_machine.mother);
       admob_interstitial.setAdUnitId(ad_machine.mother.admob_ad_unit_id());
       admob_interstitial.setAdListener( new AdListener()
          {
          @Override
          public void onAdClosed()
             {
             AdMobProvider.this.set_state("void");
             Log.i("ad","admob onAdClosed");
             }
          @Override
          public void onAdOpened()
             {
             // Opening changes no state; "showing_ad" lasts until a close, click or departure from
             // the app, or until AdMachine.activityOnResume resets it.
             Log.d("ad","admob onAdOpened");
             }
          @Override
          public void onAdLeftApplication()
             {
             AdMobProvider.this.set_state("void");
             Log.d("ad","admob onAdLeftApplication");
             GenericOperationView.the_view.send_to_server("admob left_application");
             }
          @Override
          public void onAdClicked()
             {
             AdMobProvider.this.set_state("void");
             Log.d("ad","admob onAdClicked");
             GenericOperationView.the_view.send_to_server("admob click");
             }
          @Override
          public void onAdLoaded()
             {
             // Readiness is detected by polling isLoaded in step instead.
             Log.d("ad","admob onAdLoaded");
             }
          @Override
          public void onAdFailedToLoad(int error_code)
             {
             AdMobProvider.this.set_state("void");
             Log.d("ad","admob onAdFailedToLoad");
             }
          });
       return true;
       }
    public boolean request()
       {
       if( !Params.ad_active )
          return false;
       // Requesting resets the shared gap chrono, so once first_ad_showed is true, loading also
       // postpones the next display by Params.get_minimum_time_between_ad().
       Chrono.get("wait_between_ad").reset();
       AdRequest adRequest;
       // The device location is attached to the request only when one is known.
       if( ad_machine.mother.the_location != null )
          adRequest = new AdRequest.Builder().setLocation(ad_machine.mother.the_location).build();
       else
          adRequest = new AdRequest.Builder().build();
       admob_interstitial.loadAd(adRequest);
       set_state("loading");
       return true;
       }
    /**
     * AdMob never uses the immediate path.
     */
    public boolean immediate_display()
       {
       return false;
       }
    /**
     * Shows only from "pause_before"; in any other state it does nothing, yet returns true while
     * ads are active.
     */
    public boolean display()
       {
       if( !Params.ad_active )
          return false;
       else if( check_state("pause_before") )
          {
          set_state("showing_ad");
          ad_machine.first_ad_showed = true;
          admob_interstitial.show();
          }
       return true;
       }
    /**
     * Requires active ads, authorization, state "ready" with a loaded interstitial and, after the
     * first ad, the minimum gap; it then enters "pause_before" and shows at once only for the
     * first ad.
     */
    public boolean launch()
       {
       if( !Params.ad_active )
          return false;
       if( !ad_machine.ad_authorized() )
          return false;
       if( admob_interstitial == null )
          {
          Log.i("ad","error admob_interstitial is null");
          return false;
          }
       if(   ad_machine.first_ad_showed 
           && ( Chrono.get("wait_between_ad").elapsed() < Params.get_minimum_time_between_ad() ) )
           return false;
       if( !check_state("ready") )
           return false;
       if( !admob_interstitial.isLoaded() )
           return false;
       set_state("pause_before");
       Chrono.get("wait_between_ad").reset();
       if( !ad_machine.first_ad_showed )
          display();
       return true;
       }
    public boolean is_active()
       {
       return ( check_state("pause_before") || check_state("showing_ad") );
       }
    public boolean step()
       {
       super.step();
       // super.step() runs first, so a load stuck past 60 seconds is already "void" and is not
       // promoted here.
       if( check_state("loading") 
            && admob_interstitial != null 
            && admob_interstitial.isLoaded() )
          set_state("ready");
       return true;
       }
   }
