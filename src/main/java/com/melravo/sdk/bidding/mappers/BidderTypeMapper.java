package com.melravo.sdk.bidding.mappers;

import com.melravo.sdk.bidding.dtos.BidderType;
import com.melravo.sdk.mediation.AdNetworkType;
import com.melravo.sdk.mediation.AdUnitInfo;

/**
 * Static translation from mediation network to bidding type. A newly supported network needs its
 * own branch here.
 */
public abstract class BidderTypeMapper {

	/**
	 * Maps network type to bidder type.
	 *
	 * @return {@link BidderType} of the ad unit's network.
	 * @throws IllegalArgumentException if the ad unit or its network is missing or not supported.
	 */
	public static BidderType get(AdUnitInfo adUnitInfo) {

		if(adUnitInfo != null && adUnitInfo.network != null) {

			final AdNetworkType networkType = adUnitInfo.network;

			if (networkType == AdNetworkType.ADMOB) {
				return BidderType.ADMOB;
			}

			else if (networkType == AdNetworkType.ADCOLONY) {
				return BidderType.ADCOLONY;
			}

			else if (networkType == AdNetworkType.FAN) {
				// FAN is reported to bidding as FACEBOOK, the only pair whose names differ.
				return BidderType.FACEBOOK;
			}

			else if (networkType == AdNetworkType.IRONSOURCE) {
				return BidderType.IRONSOURCE;
			}

			else if (networkType == AdNetworkType.VUNGLE) {
				return BidderType.VUNGLE;
			}

			else if (networkType == AdNetworkType.UNITY) {
				return BidderType.UNITY;
			}

			// Reached for any non-null network that has no branch above.
			throw new IllegalArgumentException("BidderTypeMapper met unrecognized value to map: " + networkType);
		}
		throw new IllegalArgumentException("BidderTypeMapper met empty value to map!");
	}
}
