/*
 * Holds the bids an auction produced for one ad type.
 */
package com.melravo.sdk.bidding.models;

import com.melravo.sdk.mediation.AdType;

import java.util.ArrayList;
import java.util.List;

public class AuctionResult {

	private AdType adType;
	private List<Bid> bids = new ArrayList<>();

	public AuctionResult(final AdType adType, List<Bid> bids) {
		this.adType = adType;
		this.bids = bids;
	}

	/**
	 * Returns the stored list itself, so a caller that changes it changes this result.
	 */
	public List<Bid> getAllBids() {
		return this.bids;
	}

	@Override
	public String toString() {
		return "Result{" +
				"adType=" + adType +
				", bids=" + bids +
				'}';
	}

}
