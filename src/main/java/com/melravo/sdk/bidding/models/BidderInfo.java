/*
 * Pairs an ad unit with the provider of its bid token and a hybrid flag; identity rests on the ad
 * unit alone.
 */
package com.melravo.sdk.bidding.models;

import com.melravo.sdk.mediation.AdUnitInfo;
import com.melravo.sdk.mediation.SyncBidderTokenProvider;

public class BidderInfo {

	private AdUnitInfo adUnitInfo;
	private SyncBidderTokenProvider tokenProvider;

	public boolean isHybrid = false;

	public BidderInfo(AdUnitInfo adUnitInfo, SyncBidderTokenProvider tokenProvider, boolean isHybrid) {
		this.adUnitInfo = adUnitInfo;
		this.tokenProvider = tokenProvider;
		this.isHybrid = isHybrid;
	}

	/**
	 * Only adUnitInfo is compared, so infos that differ just in token provider or isHybrid are
	 * equal and collapse in sets or map keys.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;

		BidderInfo bidder = (BidderInfo) obj;
		if (adUnitInfo == null) {
			if (bidder.adUnitInfo != null)
				return false;
		} else if (!adUnitInfo.equals(bidder.adUnitInfo))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		return adUnitInfo == null ? 0 : adUnitInfo.hashCode();
	}

	public AdUnitInfo getAdUnitInfo() {
		return adUnitInfo;
	}

	/**
	 * Asks the provider on each call.
	 */
	public String getBidToken() {
		return tokenProvider.getBidderToken();
	}

	@Override
	public String toString() {
		// Reads adUnitInfo.network directly, so a null ad unit throws here even though equals and
		// hashCode accept it.
		return "Bidder{" +
				"network=" + adUnitInfo.network +
				'}';
	}
}
