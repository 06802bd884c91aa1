package com.cylavan.banma.entity;

import java.io.Serializable;

/**
 * One rent package of a car's rentprice list: hours and price as text, and whether the grid has
 * it selected.
 */
public class PriceInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String time;
	private String price;
	/**
	 * Set by the screen; the price grid reads it to choose the cell's colours.
	 */
	private boolean selected;

	public String getTime() {
		return time;
	}

	public String getPrice() {
		return price;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
