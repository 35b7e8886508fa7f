/*
 * Stores providers by id for AdMachine, which queries them together: whether any ad is active,
 * whether every regular provider is idle, and stepping or destroying them all. Iteration follows
 * HashMap order, not insertion order.
 */
package com.ixsavio.operationlib;

import java.util.HashMap;

class AdProviderStore
   {
   HashMap<String,AdProvider> providers;
   public AdProvider get(String id)
      {
      AdProvider ad = null;
      try
         {
         ad = providers.get(id);
         }
      catch(Exception e) {}
      return ad;
      }
   public void push(AdProvider p)
      {
      if( p.init() )
         providers.put(p.id,p);
      }
   public boolean no_ad_active()
      {
      for(String id : providers.keySet())
         if(providers.get(id).is_active())
            return false;
      return true;
      }
   public boolean regular_all_void()
      {
      boolean ok = true;
      for(String id : providers.keySet())
         ok &= !providers.get(id).regular || providers.get(id).check_state("void");
      return ok;
      }
   public boolean step()
      {
      boolean ok = true;
      for(String id : providers.keySet())
          ok &= providers.get(id).step();
      return ok;
      }
   public void on_destroy()
      {
      for(String id : providers.keySet())
          providers.get(id).on_destroy();
      }
   AdProviderStore()
      {
      providers = new HashMap<String,AdProvider>();
      }
   }
