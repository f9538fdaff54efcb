/*
 * Turns the remote auction's HTTP response into a result stamped with the measured time. A missing
 * response, an empty body or unparseable JSON each yields an empty result with no bids. Valid JSON
 * is returned as Gson parsed it.
 */
package com.melravo.sdk.bidding.mappers;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.melravo.sdk.bidding.dtos.RemoteAuctionResult;
import com.melravo.sdk.bidding.dtos.RemoteBid;
import com.melravo.sdk.bidding.http.client.HttpResponse;
import com.melravo.sdk.bidding.http.util.HttpStatusCode;

import app.util.SdkLogger;

import java.util.LinkedList;

public abstract class RemoteAuctionResultMapper {

	private static final Gson gson = new Gson();

	public static RemoteAuctionResult get(String auctionId, /* Nullable */HttpResponse response, long saat) {

		// Elapsed time is the current clock minus saat, e.g. saat 1000 and a current time of 1250
		// give 250 ms.
		long responseTime = System.currentTimeMillis() - saat;
		LinkedList<RemoteBid> bids = new LinkedList<>();

		if (response == null) {
			SdkLogger.logDebug("Got empty http response from Server!");
			return new RemoteAuctionResult(auctionId, "", bids, responseTime);
		}
		SdkLogger.logDebug(getBidderLogMessage(response.getStatus(), responseTime));

		String body = response.getBodyAsString();

		if (body == null || body.isEmpty()) {
			SdkLogger.logError(getBidderErrorMessage(response.getStatus()));
		} else {
			SdkLogger.logDebug("Bid response from Server (" + response.getUrl() + "): " + body);
			try {
				final RemoteAuctionResult remoteAuctionResult = gson.fromJson(body, RemoteAuctionResult.class);
				// The parsed result gets the locally measured time as its latency.
				remoteAuctionResult.setLatency(responseTime);
				return remoteAuctionResult;
			} catch (JsonSyntaxException jsonSyntaxException) {
				SdkLogger.logError("Failed to parse response json.", jsonSyntaxException);
			}
		}
		return new RemoteAuctionResult(auctionId, "", bids, responseTime); // no bids in case of failure
	}

	private static String getBidderErrorMessage(int status) {
		// The error text comes from the status lookup and is used only when the body is empty.
		final HttpStatusCode httpStatusCode = HttpStatusCode.getValue(status);
		return httpStatusCode.getErrorMessage();
	}

	private static String getBidderLogMessage(int status, long responseTime) {
		return "Bid request for remote finished. HTTP status: " + status + ". Time taken: " + responseTime + "ms";
	}

}
