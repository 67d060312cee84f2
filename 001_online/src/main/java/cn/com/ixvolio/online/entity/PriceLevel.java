/*
 * Pairs a year count with a price; Template fills lists of these by parsing its priceLevel JSON
 * text.
 */
package cn.com.ixvolio.online.entity;

public class PriceLevel {

	private Integer yearLimit;

	private Double price;
	public Integer getYearLimit() {
		return yearLimit;
	}
	public void setYearLimit(Integer yearLimit) {
		this.yearLimit = yearLimit;
	}
	public Double getPrice() {
		return price;
	}
	public void setPrice(Double price) {
		this.price = price;
	} 
	
}
