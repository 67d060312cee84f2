/*
 * Its single priceLevel property lets Template parse a wrapped JSON price array into PriceLevel
 * objects.
 */
package cn.com.ixvolio.online.entity;

import java.util.List;

public class PriceLevelList {

	private List<PriceLevel> priceLevel;

	public List<PriceLevel> getPriceLevel() {
		return priceLevel;
	}

	public void setPriceLevel(List<PriceLevel> priceLevel) {
		this.priceLevel = priceLevel;
	}
	
	
}
