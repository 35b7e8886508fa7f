/*
 * Configures the shared operation activity for this app. On creation it sets the static Params
 * flags before inflating the layout: game mode on, division-specific behaviour off, decimals off.
 * The remaining overrides hand the parent a fixed key array and ad network identifiers, with the
 * ad unit read from string resources.
 */
package com.ixsavio.numberpuzzle;

import com.ixsavio.operationlib.GenericOperation;
import com.ixsavio.operationlib.Params;

public class NumberPuzzle extends GenericOperation 
{
	
	int [] encoded_key = { 0 , 0 , 0 , 0 } ;

	@Override
	public void specific_onCreate() {
		
		// These are static fields, so they apply to every reader of Params in the process, not
		// just this activity.
		Params.game_version = true ;
		Params.division_specific = false ;
		Params.decimal_enabled = false ;
		setContentView(R.layout.activity_number_puzzle);
		
	}
	
	@Override
	public void initialise_ad_system()
	{
		generic_initialise_ad_system() ;
	}
	
	
	@Override
	protected int [] get_encoded_key()
	{
		return encoded_key ; 
	}
	
	@Override
	public String mopub_interstitial_id()
	{
		return "YOUR_MOPUB_INTERSTITIAL_ID" ;
	}
	@Override
	public String adcolony_app_id()
	{
		return "YOUR_ADCOLONY_APP_ID" ;
	}
	@Override
	public String adcolony_zone_id() 
	{
		return "YOUR_ADCOLONY_ZONE_ID" ;
	}
	@Override
	public String adcolony_regular_zone_id() 
	{
		return "YOUR_ADCOLONY_REGULAR_ZONE_ID" ;
	}
	@Override
	public String unity_game_id()
	{
		return "YOUR_UNITY_GAME_ID" ;
	}
	@Override
	public String admob_app_id()
	{
		return "YOUR_ADMOB_APP_ID" ;
	}
	@Override
	public String admob_ad_unit_id()
	{
		return getString(R.string.ad_unit_id) ;
	}

}
