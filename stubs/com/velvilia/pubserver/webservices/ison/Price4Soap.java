/*
 * Stand-in for the publishing server and its client (not served by any registry): a price of entity test data.
 */
package com.velvilia.pubserver.webservices.ison;

public class Price4Soap extends Entity4Soap {

	private String entityPriceId;
	private String currency;

	public String getEntityPriceId() {
		return entityPriceId;
	}

	public void setEntityPriceId(String entityPriceId) {
		this.entityPriceId = entityPriceId;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}
}
