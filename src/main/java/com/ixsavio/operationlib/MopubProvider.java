/*
 * Wraps a MoPub interstitial as an ad provider driven by a string state machine. The states run
 * "void" to "loading" (request), then "ready" (step polls isReady), then "pause_before" (launch),
 * then "showing_ad" (display). Every MoPub call is guarded by Params.enable_mopub, so with it off
 * the interstitial is never built. When it is on, init must run before request, display and
 * on_destroy. Timing between ads is shared with the AdMachine through the "wait_between_ad" chrono
 * and its first_ad_showed flag.
 */
package com.ixsavio.operationlib;

import android.util.Log;

import com.ixsavio.utils.Chrono;
import com.mopub.mobileads.MoPubInterstitial;

class MopubProvider extends AdProvider {

    private MoPubInterstitial mopub_interstitial;

    MopubProvider(AdMachine _ad_machine,String _name,int _regular_ratio)
    {
        super(_ad_machine,_name,_regular_ratio);
    }

    public boolean init()
    {
        // Set the state even when MoPub is disabled, so check_state in the other methods always
        // has a value to compare against.
        set_state("void");
        if (Params.enable_mopub)
        {
            mopub_interstitial = new MoPubInterstitial(ad_machine.mother, ad_machine.mother.mopub_interstitial_id());
            mopub_interstitial.setInterstitialAdListener(ad_machine.mother);
        }
        return true;
    }

    public boolean request() {
        if (!Params.enable_mopub) return false;
        if (!check_state("void")) return false;

        set_state("loading");
        mopub_interstitial.load();

        return true;
    }

    public boolean immediate_display()
    {
        return false;
    }

    public boolean display()
    {
        // With MoPub disabled, report success so the caller is not held waiting on an ad that will
        // never come.
        if (!Params.enable_mopub) return true;
        if (!check_state("pause_before")) return false;

        if (mopub_interstitial.isReady()) {
            set_state("showing_ad");
            Chrono.get("wait_between_ad").reset();
            ad_machine.first_ad_showed = true;
            mopub_interstitial.show();
            return true;
        } else {
            GenericOperationView.the_view.send_to_server("mopub ad error, not ready");
            return false;
        }
    }

    public boolean launch()
    {
        if (!ad_machine.free_of_ad()) return false;
        if (!Params.enable_mopub) return false;
        if (!ad_machine.ad_authorized()) return false;

        if (mopub_interstitial == null) { Log.i("ad","error mopub_interstitial is null"); return false;}

        // Go on only for the very first ad, or once the elapsed time has reached the minimum gap
        // (90 s by default, with its own value for fr and pt). The unbraced if below belongs to
        // this condition.
        if ((!ad_machine.first_ad_showed) ||
            (!(Chrono.get("wait_between_ad").elapsed() < Params.get_minimum_time_between_ad()))) // TODO revoir que c'est bien
        if (check_state("ready"))
        {
            if (mopub_interstitial.isReady())
            {
                set_state("pause_before");
                Chrono.get("wait_between_ad").reset();
                // Only the first ad is shown at once; later ones stay in "pause_before" until
                // display is called. Either way launch returns false.
                if (!ad_machine.first_ad_showed) // TODO retirer en mode release
                {
                    display();
                }

            }
        }
        return false;
    }

    public boolean is_active()
    {
        return check_state("pause_before") || check_state("showing_ad");
    }

    public boolean step()
    {
        super.step();
        // request only loads, so this polling step is what moves "loading" to "ready".
        if (check_state("loading"))
        {
            if (mopub_interstitial != null)
            if (mopub_interstitial.isReady()) set_state("ready");
        }
        return true;
    }

    public void on_destroy()
    {
        if (Params.enable_mopub) mopub_interstitial.destroy();
    }
}
