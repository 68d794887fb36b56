/*
 * Stand-in for the publishing server's SDK (not served by any registry): an entity whose data are prices.
 */
package com.velvilia.pubserver.entity;

import com.velvilia.pubserver.config.PluginConfigTag;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "entityPrice")
public class EntityPrice extends Entity {

	private static final long serialVersionUID = 1L;

	public static final PluginConfigTag[] allowedTags = {};

	private String dummyPrice;
	private String dummyItemPrice;
	private String dummyListPrice;
	private String dummyOldPrice;
	private String dummyOldItemPrice;
	private String dummyCurrency;
	private String dummyPriceUnit;
	private String dummyPackagingUnit;
	private String dummyQuantityOfPackagingUnit;
	private String dummyMinOrderQuantity;
	private String dummyValidFrom;
	private String dummyValidTo;

	public EntityPrice() {
		setEntityDataClass(DataClass.PRICE);
	}

	public String getDummyPrice() {
		return dummyPrice;
	}

	public void setDummyPrice(String dummyPrice) {
		this.dummyPrice = dummyPrice;
	}

	public String getDummyItemPrice() {
		return dummyItemPrice;
	}

	public void setDummyItemPrice(String dummyItemPrice) {
		this.dummyItemPrice = dummyItemPrice;
	}

	public String getDummyListPrice() {
		return dummyListPrice;
	}

	public void setDummyListPrice(String dummyListPrice) {
		this.dummyListPrice = dummyListPrice;
	}

	public String getDummyOldPrice() {
		return dummyOldPrice;
	}

	public void setDummyOldPrice(String dummyOldPrice) {
		this.dummyOldPrice = dummyOldPrice;
	}

	public String getDummyOldItemPrice() {
		return dummyOldItemPrice;
	}

	public void setDummyOldItemPrice(String dummyOldItemPrice) {
		this.dummyOldItemPrice = dummyOldItemPrice;
	}

	public String getDummyCurrency() {
		return dummyCurrency;
	}

	public void setDummyCurrency(String dummyCurrency) {
		this.dummyCurrency = dummyCurrency;
	}

	public String getDummyPriceUnit() {
		return dummyPriceUnit;
	}

	public void setDummyPriceUnit(String dummyPriceUnit) {
		this.dummyPriceUnit = dummyPriceUnit;
	}

	public String getDummyPackagingUnit() {
		return dummyPackagingUnit;
	}

	public void setDummyPackagingUnit(String dummyPackagingUnit) {
		this.dummyPackagingUnit = dummyPackagingUnit;
	}

	public String getDummyQuantityOfPackagingUnit() {
		return dummyQuantityOfPackagingUnit;
	}

	public void setDummyQuantityOfPackagingUnit(String dummyQuantityOfPackagingUnit) {
		this.dummyQuantityOfPackagingUnit = dummyQuantityOfPackagingUnit;
	}

	public String getDummyMinOrderQuantity() {
		return dummyMinOrderQuantity;
	}

	public void setDummyMinOrderQuantity(String dummyMinOrderQuantity) {
		this.dummyMinOrderQuantity = dummyMinOrderQuantity;
	}

	public String getDummyValidFrom() {
		return dummyValidFrom;
	}

	public void setDummyValidFrom(String dummyValidFrom) {
		this.dummyValidFrom = dummyValidFrom;
	}

	public String getDummyValidTo() {
		return dummyValidTo;
	}

	public void setDummyValidTo(String dummyValidTo) {
		this.dummyValidTo = dummyValidTo;
	}
}
