/*
 * Schedules ads across the networks and is reachable through the static the_machine. initialise
 * registers five providers in an AdProviderStore. step is called repeatedly: it advances their
 * states, requests a new regular ad when every regular provider is "void", and launches ready ones
 * when timing and scene rules allow. The provider to load is picked at random, weighted by
 * regular_ratio. Launching sets "pause_before", and step calls display once the pause has elapsed.
 * Leaving certain scenes also triggers show_next_ad.
 */
package com.ixsavio.operationlib;

import android.util.Log;

import com.ixsavio.utils.Chrono;

import java.util.Random;

public class AdMachine
   {
   static AdMachine the_machine = null;
   AdProviderStore ad_store;
   GenericOperation mother;
   /**
    * False until a provider displays an ad; while false, launches skip the minimum-gap check and
    * show without a pause.
    */
   boolean first_ad_showed;
   Random rand;
   private GenericOperationView view()
      {
      return GenericOperationView.the_view;
      }
   public void initialise()
      {
      // push calls init before storing; a provider whose init returned false would not be stored,
      // and get() with its id would then return null.
      ad_store.push( new AdMobProvider( this , "admob" , Params.admob_ratio() ) );
      ad_store.push( new MopubProvider( this , "mopub" , Params.mopub_ratio ) );
      ad_store.push( new AdColonyProvider( this , "adcolony" , mother.adcolony_regular_zone_id() , Params.adcolony_ratio ) );
      // Ratio -1 makes this instance non-regular: choose_next_ad never requests it and
      // regular_all_void ignores its state, but its is_active still counts in free_of_ad.
      ad_store.push( new AdColonyProvider( this , "adcolonycomplete" , mother.adcolony_zone_id() , -1 ) );
      ad_store.push( new UnityAdsProvider( this , "unity" , Params.unity_ad_ratio , mother.unity_game_id() ) );
      Chrono.get("wait_between_ad").reset();
      }
   /**
    * "adcolonycomplete" is not refreshed, so it stays non-regular.
    */
   public void refresh_parameters()
      {
      ad_store.get("admob").regular_ratio = Params.admob_ratio();
      ad_store.get("mopub").regular_ratio = Params.mopub_ratio;
      ad_store.get("adcolony").regular_ratio = Params.adcolony_ratio;
      ad_store.get("unity").regular_ratio = Params.unity_ad_ratio;
      }
   public AdMachine(GenericOperation _mother)
      {
      first_ad_showed = false;
      mother = _mother;
      ad_store = new AdProviderStore();
      rand = new Random(System.currentTimeMillis());
      the_machine = this;
      }
   boolean is_pause_before_ad()
      {
      for(String id : ad_store.providers.keySet())
         if( ad_store.get(id).check_state("pause_before") )
            return true;
      return false;
      }
   boolean is_in_ad()
      {
      for(String id : ad_store.providers.keySet())
         if( ad_store.get(id).check_state("showing_ad") )
            return true;
      return false;
      }
   /**
    * Ads are refused during a purchase, under temporary or full premium unless Params.debug_ads is
    * set, and when the view's credit_operation equals -10; a null view does not block.
    */
   boolean ad_authorized()
      {
      return     !mother.in_buying_process
              && (Params.debug_ads || !mother.has_tmp_premium() ) 
              && (Params.debug_ads || !Params.premium ) 
              && (view()==null || view().credit_operation!=-10);
      }
   boolean free_of_ad()
       {
       return ad_store.no_ad_active();
       }
   /**
    * Leaving any of these seven scenes tries to launch ready ads; new_scene is not consulted.
    */
   public void
   change_scene( Scene curr_scene , Scene new_scene )
      {
      if( curr_scene == view().scene_sub_menu )
         show_next_ad();
      if( curr_scene == view().scene_achat )
         show_next_ad();
      if( curr_scene == view().scene_credit )
         show_next_ad();
      if( curr_scene == view().scene_evaluation )
         show_next_ad();
      if( curr_scene == view().scene_pub )
         show_next_ad();
      if( curr_scene == view().scene_record )
         show_next_ad();
      if( curr_scene == view().scene_operation )
         show_next_ad();
      }
   /**
    * step launches no regular ad until at least 3 seconds have passed since the last call here.
    */
   public void interacting()
       {
       Chrono.get("admachine_interacting").reset();
       }
   /**
    * Does nothing unless every regular provider is "void". A regular provider with ratio 100 wins
    * outright. Otherwise x in [0,100) is matched against running sums in HashMap order: with
    * ratios 50, 30 and 20 and x=65, the sums are 50 and then 80, so the second provider is
    * requested. If the ratios total less than 100, a larger x requests nothing this step.
    */
   void choose_next_ad()
      {
      if( !ad_store.regular_all_void() )
         return;
      for(String id : ad_store.providers.keySet())
         {
         if(    ad_store.get(id).regular 
             && ad_store.get(id).regular_ratio == 100 )
            {
            ad_store.get(id).request();
            return;
            }
         }
      int x = rand.nextInt(100);
      int sum = 0;
      for(String id : ad_store.providers.keySet())
         {
         if( !ad_store.get(id).regular )
            continue;
         sum += ad_store.get(id).regular_ratio;
         if( x < sum )
            {
            ad_store.get(id).request();
            return;
            }
         }
      }
   /**
    * Providers are tried in a fixed order; "adcolonycomplete" is never launched from here.
    */
   void show_next_ad()
      {
      if( ad_store.get("admob").check_state("ready") )
         ad_store.get("admob").launch();
      if( ad_store.get("mopub").check_state("ready") )
         ad_store.get("mopub").launch();
      if( ad_store.get("adcolony").check_state("ready") )
         ad_store.get("adcolony").launch();
      if( ad_store.get("unity").check_state("ready") )
         ad_store.get("unity").launch();
      }
   public void update_internal_state()
      {
      ad_store.step();
      }
   public void step()
      {
      if( mother == null )
         return;
      update_internal_state();
      if( ad_store.regular_all_void() )
         choose_next_ad();
      // With start-up ads off or ads inactive, the first-ad fast path is disabled by marking it as
      // done.
      if( !Params.launch_ad_at_beginning() || !Params.ad_active )
         first_ad_showed = true;
      // First-ad path: once the intro scene is left, a ready ad is launched and, since
      // first_ad_showed is false, shown without a pause.
      if(!first_ad_showed && view() != null && view().scene != view().scene_intro )
         show_next_ad();
      // Regular path needs all of these: the start delay has passed or the scene is not the
      // operation scene, the minimum gap since the last ad, 3 seconds without interaction, a
      // non-null view, and a scene other than evaluation or intro.
      if(    ( (Chrono.get("from_very_beginning").elapsed() > Params.start_regular_ad_delay )
                || (view() != null  && view().scene != view().scene_operation) ) 
           && ( Chrono.get("wait_between_ad").elapsed() > Params.get_minimum_time_between_ad() ) 
           && ( Chrono.get("admachine_interacting").elapsed() >= 3.0 )  
           && view()!=null 
           && view().scene != view().scene_evaluation
           && view().scene != view().scene_intro )
         show_next_ad();
       // Ends the pause: a provider left in "pause_before" longer than Params.ad_pause_delay,
       // measured by its id+"_state" chrono that set_state resets, is displayed.
       for(String id : ad_store.providers.keySet())
          if(    ad_store.get(id).check_state("pause_before")
              && Chrono.get(id+"_state").elapsed() > Params.ad_pause_delay )
             ad_store.get(id).display();
       }

   void activityOnStop()
      {
      Log.d("ad","onStop");
      }
   void activityOnStart()
      {
      }
   void activityOnPause()
      {
      }
   boolean activityOnResume()
      {
      // An AdMob ad still marked "showing_ad" on resume is treated as finished and reset to
      // "void"; true tells the caller that the resume returned from an ad.
      if(ad_store.get("admob").check_state("showing_ad"))
         {
         ad_store.get("admob").set_state("void");
         Log.i("ad","onResume returning from ad");
         if( view() != null )
            view().send_to_server("onResume returning from ad");
         return true;
         }
      return false;
      }
   void activityOnDestroy()
      {
      ad_store.on_destroy();
      }
   }
