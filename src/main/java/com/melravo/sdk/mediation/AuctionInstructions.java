/*
 * Holds auction settings: the client type, a raw JSON strategy config parsed lazily into an
 * AuctionStrategyHolder, and per-ad-type source lists.
 */
package com.melravo.sdk.mediation;

import ads.core.ServiceLocator;

import app.util.ErrorLogger;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.melravo.sdk.common.Proguard;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AuctionInstructions implements Proguard.Keep {

   public AuctionClientType auctionClientType = AuctionClientType.FACEBOOK_BIDDING_KIT;

   public String auctionConfig;

   private AuctionStrategyHolder auctionConfigDetails;

   private Map<AdType, List<String>> info = new HashMap<>();

   /**
    * Parses auctionConfig with Gson on first call and caches the result, so later changes to
    * auctionConfig are not seen; malformed JSON is logged and the default holder is cached
    * instead, so the parse is not retried.
    */
   public AuctionStrategyHolder getAuctionConfigDetails() {
      if(auctionConfigDetails != null)
         return auctionConfigDetails;

      AuctionStrategyHolder result = new AuctionStrategyHolder();
      try {
         AuctionStrategyHolder parsed = new Gson().fromJson(auctionConfig, AuctionStrategyHolder.class);
         // keep the default details when there is no config to parse
         if (parsed != null)
            result = parsed;
      } catch (JsonSyntaxException e) {
         ErrorLogger errorLogger = ServiceLocator.getService(ErrorLogger.class);
         errorLogger.logMessage("Error of parsing AuctionConfig from MI! " +
                 "Auctions may work incorrectly due to this problem. " +
                 e.getMessage());
      }
      auctionConfigDetails = result;
      return auctionConfigDetails;
   }

   /**
    * Returns null when info has no entry for the ad type.
    */
   public List<String> getAuctionSources(AdType adType){
      return info.get(adType);
   }


}
