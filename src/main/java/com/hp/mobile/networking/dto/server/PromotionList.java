package com.hp.mobile.networking.dto.server;

/**
 * The promotions of one catalog site, in the order the server sent them. Each item's
 * description has the form "id|name"; its sku and qty give the free print offer.
 */
public final class PromotionList {

	private OrderItem[] items;

	/**
	 * Package-private, so only parsers in this package build lists.
	 */
	PromotionList(OrderItem[] items) {
		this.items = items;
	}

	/**
	 * The stored array itself; empty, not null, when the site has no promotions.
	 */
	public final OrderItem[] getItems() {
		return items;
	}

	/**
	 * Throws ArrayIndexOutOfBoundsException for an index outside 0 to getItems().length - 1.
	 */
	public final OrderItem getItem(int index) {
		return items[index];
	}
}
