package com.hp.mobile.modules.prints;

import com.hp.mobile.SnapfishPrints.SnapfishPrints;
import com.hp.mobile.components.FileUtil;
import com.hp.mobile.modules.ModuleState;
import com.hp.mobile.modules.dispatch.LanguageManager;
import com.hp.mobile.modules.registration.RegistrationFlow;
import com.hp.mobile.networking.AuthListener;
import com.hp.mobile.networking.FailureListener;
import com.hp.mobile.networking.NetworkError;
import com.hp.mobile.networking.ProgressListener;
import com.hp.mobile.networking.ResultListener;
import com.hp.mobile.networking.TimeoutListener;
import com.hp.mobile.networking.dto.server.Address;
import com.hp.mobile.networking.dto.server.CreditCardInfo;
import com.hp.mobile.networking.dto.server.FinishInfo;
import com.hp.mobile.networking.dto.server.GetCountryResponse;
import com.hp.mobile.networking.dto.server.GetSitesPrintOptionsRequest;
import com.hp.mobile.networking.dto.server.LoginResponse;
import com.hp.mobile.networking.dto.server.OrderItem;
import com.hp.mobile.networking.dto.server.OrderPicture;
import com.hp.mobile.networking.dto.server.PlaceOrderResponse;
import com.hp.mobile.networking.dto.server.PlaceSfPrintOrderRequest;
import com.hp.mobile.networking.dto.server.PriceOrderRequest;
import com.hp.mobile.networking.dto.server.PriceSfPrintOrderResponse;
import com.hp.mobile.networking.dto.server.PricingResponse;
import com.hp.mobile.networking.dto.server.PrintOptionsRequest;
import com.hp.mobile.networking.dto.server.Product;
import com.hp.mobile.networking.dto.server.SfSku;
import com.hp.mobile.networking.dto.server.SfTier;
import com.hp.mobile.networking.dto.server.SitesInformationResponse;
import com.hp.mobile.networking.dto.server.UserInfo;

import java.util.Hashtable;
import java.util.Vector;

/**
 * PrintCartController -- mediates between print cart and print checkout pages.
 */

public final class PrintCartController
		implements ModuleState, PrintsListener, ResultListener, FailureListener, AuthListener, ProgressListener, TimeoutListener
{
	/** Index of the selected catalog site. */
	private int selectedIndex;

	/** Records the product catalog as fetched from the server. */
	private GetCountryResponse catalog;

	/** Region code matched from the carrier's network code, null if none. */
	private String mccCode = null;

	/** Flags when current product key won't work with the current print cart. */
	private boolean recheckNeeded = false;

	/** Current product language and country key. */
	private String productKey;

	/** Current currency as reported by catalog download. */
	private String currency;

	/** Current WAP URLs from the catalog. */
	private String variant;

	/** Product type. */
	private int productType = 0;

	/** True when cart values are read only. */
	private boolean readOnly = false;

	/** Reference to the reprint product code definition, null if not an option. */
	private Product reprintCode;

	/** Current list of finish options from the service. */
	private FinishInfo[] options;

	/** Display strings for the reprint skus, in sku order. */
	Vector displayNames;

	/** UPC keys of the reprint skus. */
	Vector itemKeys;

	/** Index of the default quantity option. */
	private int defaultIndex = 0;

	/** Callback notified when pricing completes. */
	private PrintCallback submitListener;

	/** Callback notified when the catalog arrives. */
	private PrintModule checkoutListener;

	/** Number of tag strings in this cart. */
	private int itemCount = 0;

	/** Array of index values for each cart item. */
	private int[] itemIndexes;

	/** Request awaiting a response: 26 catalog, 27 reprint products, 37 pricing, 38 order items, 39 place order. */
	private int pendingAction = 0;

	/** Transient storage for item names before caching. */
	private String[] itemNames = null;

	/** Customer name and address information (null or zero means not set). */
	private double price;
	private String customerName, cardTail, addressName;
	private String addressStreet, addressCity, addressRegion, addressPostal;

	/** Internally cached version of persistent print cart data. */
	private PrintCart cart = null;

	/** Caches number of quantity for each unique item in cart. */
	private Hashtable keyCounts = null;

	/** Cache number of priced quantity. */
	private int pricedQuantity = 0;

	/** Owner component passed at construction. */
	private PrintModule owner;

	/** Owner for completion routines and refresh when component state changes. */
	private PrintModule listener;

	/** Missing user info code from the latest pricing response. */
	private int resultCode;

	// ------------------------------------------------------------------------------------
	// initialization and population
	// ------------------------------------------------------------------------------------

	/**
	 * Constructs controller, owner to refresh display, listener to receive changed events.
	 * 
	 * @param who		component that owns this controller
	 * @param listener	accepts validation calls when parameter changes
	 */

	public PrintCartController(PrintModule who, PrintModule listener)
	{
		this.owner = who;
		this.listener = listener;

		// load the persisted cart
		this.cart = new PrintCart();

		// copy over any leftover parameters from page to page
		this.productKey = this.cart.getRegion();
		this.currency = this.cart.getCurrency();
		this.variant = this.cart.getUrls();
		this.productType = this.cart.getCountryId();
		this.readOnly = this.cart.isTaxIncluded();

		this.displayNames = new Vector();
		this.itemKeys = new Vector();
	}

	/**
	 * Loads selected items into current cart, replacing any previous selections.
	 * 
	 * @param selection		array of image id values to load as selected items
	 */

	public final void loadSelection(int[] selection)
	{
		// use the cached paper key when it is still known
		String key;
		int keyIndex = 0;
		// The cached paper key is used only if it is still in the current sku list. If it is not,
		// the default sku marked with '*' is used instead.
		if ((key = SnapfishPrints.environment.getSizeKey()) == null || ((keyIndex = indexOfKey(key)) == -1))
		{
			// no default index was yet cached or it could not be found
			keyIndex = defaultIndex;
			key = getKeyAt(keyIndex);
		}

		// fetch previously cached value to set in current items
		int quantity = SnapfishPrints.environment.getCopies();
		// A cached quantity of zero or less is raised to one, so new items always start with
		// prints.
		if (quantity <= 0)
		{
			quantity = 1;
		}

		// loads lastly selected option if it was present
		String optionKey = SnapfishPrints.environment.getFinishKey();
		// hasOption reads options, so the finish options must be loaded before loadSelection is
		// called. When no options are loaded, getOptionKey(0) returns "".
		if (optionKey == null || !hasOption(optionKey))
		{
			optionKey = getOptionKey(0);
		}
		PrintCart.setCartToken(optionKey);

		// create new items and persist them in place
		this.cart.addItems(selection, keyIndex, quantity, "" + 0.0);
		this.cart.save();
		// The indexes are copied, so later changes to the cart's own array do not move this
		// selection.
		this.itemIndexes = new int[this.cart.getValues().length];
		System.arraycopy(this.cart.getValues(), 0, this.itemIndexes, 0, this.itemIndexes.length);
	}

	/**
	 * Restores cart from RMS, remaps image ids, sets default paper types.
	 */

	public final void refresh()
	{
		// reload cart from state database
		this.cart.load();

		// update local copies of cart fields
		this.itemCount = this.cart.getExtras().size();
		this.productType = this.cart.getCountryId();
		this.productKey = this.cart.getRegion();

		// copy tag strings from cart if there are any
		if (this.itemCount > 0)
		{
			this.itemNames = new String[this.itemCount];
			this.cart.getExtras().copyInto(this.itemNames);
		}

		// map saved page names to current image ids
		int[] itemsChosen;
		// Saved page names are mapped to fresh image ids, because image ids can change between
		// sessions. The ids are then written back into the cart.
		if ((itemsChosen = this.cart.getValues()).length > 0)
		{
			// map the list of names to a new set of image ids
			String[] nameSet = this.cart.getPageNames(itemsChosen);
			Vector names = new Vector();
			for (int i = 0; i < itemsChosen.length; i++)
			{
				names.addElement(nameSet[i]);
			}
			int[] imageIds = SnapfishPrints.imageManager.resolveIds(names);
			this.cart.remapPages(itemsChosen, imageIds);
			this.cart.setValues(imageIds);

			// use new item list for all future operations
			this.itemIndexes = this.cart.getValues();
		}

		// give items with an unknown paper type the default one
		PrintImageItem[] items = getItems();
		// Items whose paper key is not among the current skus are reset to the default index. This
		// keeps pricing and getKeyAt from seeing an unknown key.
		for (int i = 0; i < items.length; i++)
		{
			if (!this.itemKeys.contains(items[i].getPaperTypeName()))
			{
				items[i].setPaperIndex(this.defaultIndex);
			}
		}
		this.cart.save();
	}

	// ------------------------------------------------------------------------------------
	// items in cart
	// ------------------------------------------------------------------------------------

	/** @return		array of ids of all selected items. */

	public final int[] getCartIndexes()
	{
		return this.cart.getSelectedIds();
	}

	/** @return		number of items currently selected. */

	public final int getSelectedCount()
	{
		return this.itemIndexes.length;
	}

	/** @return		current array of selected items. */

	public final PrintImageItem[] getItems()
	{
		return this.cart.getAllPages();
	}

	/** @return		item at the given selection index. */

	public final PrintImageItem getItem(int index)
	{
		return this.cart.getPage(this.itemIndexes[index]);
	}

	/** Changes the given item's quantity. */

	public final void setQuantity(int itemIndex, int value)
	{
		this.cart.setQuantity(this.itemIndexes[itemIndex], value);
		// Changing quantity or paper resets the page price to 0, as every setter here does.
		this.cart.setPagePrice(this.itemIndexes[itemIndex], 0);
		this.cart.save();
	}

	/** Changes all items' quantity to the given value. */

	public final void setAllQuantities(int value)
	{
		for (int i = 0; i < this.itemIndexes.length; i++)
		{
			this.cart.setQuantity(this.itemIndexes[i], value);
			this.cart.setPagePrice(this.itemIndexes[i], 0);
		}
		this.cart.save();
	}

	/** Changes the given item's paper type code. */

	public final void setItemOption(int itemIndex, int value)
	{
		this.cart.setPageOption(this.itemIndexes[itemIndex], value);
		this.cart.setPagePrice(this.itemIndexes[itemIndex], 0);
		this.cart.save();
	}

	/** Changes all items' paper type code to given value. */

	public final void setAllOptions(int value)
	{
		// This guard is needed because reset() sets itemIndexes to null, and selectCatalogEntry
		// can call this method before a selection is loaded.
		if (this.itemIndexes != null && this.itemIndexes.length > 0)
		{
			for (int i = 0; i < this.itemIndexes.length; i++)
			{
				this.cart.setPageOption(this.itemIndexes[i], value);
				this.cart.setPagePrice(this.itemIndexes[i], 0);
			}
			this.cart.save();
		}
	}

	/** Marks the given item deleted, or restores it. */

	public final void setItemDeleted(int itemIndex, boolean deleted)
	{
		this.cart.setPageDeleted(this.itemIndexes[itemIndex], deleted);
		this.cart.save();
	}

	/** Changes the current print finishing option. */

	public final void selectOption(int index)
	{
		// fall back to the first option when the index is out of range
		if (index < 0 || index >= this.options.length)
		{
			index = 0;
		}

		// load option key at the given index, write token to persistence
		String optionKey = this.options[index].getFinishType();
		PrintCart.setCartToken(optionKey);
		this.cart.save();
	}

	/** @return		current finish option token. */

	public static String getCartKey()
	{
		return PrintCart.getCartToken();
	}

	/** @return		total of all quantity field values in the cart. */

	public final int getTotalQuantity()
	{
		return this.cart.getTotalQuantity();
	}

	/**
	 * Returns whether the given item is marked deleted in the cart.
	 *
	 * @param itemIndex 	which item to query
	 *
	 * @return				true if item is currently deleted from the cart, false otherwise
	 */

	public final boolean isItemDeleted(int itemIndex)
	{
		return this.cart.isPageDeleted(this.itemIndexes[itemIndex]);
	}

	/**
	 * Returns the given item's quantity.
	 * 
	 * @param itemIndex		index of item to show
	 * 
	 * @return				print count of the item
	 */

	public final int getItemQuantity(int itemIndex)
	{
		return getItem(itemIndex).getPrintCount();
	}

	/** @return		number of items removed from the cart. */

	public final int getSkippedCount()
	{
		return this.cart.countSkipped();
	}

	/** @return		number of items in the quantity pricing box. */

	public final int getLineCount()
	{
		return this.cart.getPageCount();
	}

	/**
	 * Calculates overall purchase price given the currently loaded order setup.
	 *
	 * @return			total of all selected items by size and quantity
	 */

	public final double computeTotal()
	{
		// have to count the quantity for each key
		tallyKeys();

		// default uses simple pricing keys to get item price
		int freeCount = 0;
		String freeCode = null;

		// but some domain has frequent order free prints campaigns
		if (this.productType == 26 && !isReadOnly())
		{
			// get the promotion information to find amountQty and amountKey
			SitesInformationResponse site = this.catalog.getCountries()[this.selectedIndex];
			OrderItem promo = site.getPromotions().getItem(0);
			freeCount = promo.getQty();
			freeCode = promo.getSku();
		}

		// update prices as needed for all selected items
		double total = 0;
		double previous = 0;
		int freeQty = 0;
		this.pricedQuantity = 0;
		int[] picks = this.itemIndexes;
		for (int i = 0; i < picks.length; i++)
		{
			// check item has quantity and did not fail upload
			PrintImageItem item = this.cart.getPage(picks[i]);
			if (item.isDeleted() || item.getPrintCount() <= 0)
			{
				item.setPriceAmount(0);
				continue;
			}

			// note that all items with the same key have the same price
			SfSku[] skus = this.reprintCode.getSkus();
			for (int j = 0; j < skus.length; j++)
			{
				String key = skus[j].getUpc();
				if (key.equals(item.getPaperTypeName()))
				{
					// if free prints campaign in place, only prints beyond the free amount are charged
					if (freeCode != null && key.equals(freeCode))
					{
						// freeQty runs across every item with the free sku, so the free allowance
						// is spent in cart order. With freeCount 10, an item of 6 is free, and a
						// following item of 8 brings freeQty to 14, so only 4 of its prints are
						// charged.
						freeQty += item.getPrintCount();
						previous = priceFor(skus[j]);
						// The unit price is stored even for prints that end up free, so the item
						// shows its sku price while the total leaves it out.
						item.setPriceAmount(previous);
						if (freeQty > freeCount)
						{
							int discount = freeQty - freeCount;
							// The charged count is capped at this item's own prints, because the
							// excess above freeCount already includes prints from earlier items.
							if (discount > item.getPrintCount())
								discount = item.getPrintCount();
							// Each line total is rounded to cents before it is added, and the
							// grand total is rounded again on return. For example, 0.19 × 3 = 0.57
							// is added as 0.57, and 0.333 × 2 = 0.666 is added as 0.67.
							total += (int)((previous * discount) * 100 + .5) / 100.0d;
							this.pricedQuantity += discount;
						}
					}
					else
					{
						previous = priceFor(skus[j]);
						item.setPriceAmount(previous);
						total += (int)((previous * item.getPrintCount()) * 100 + .5) / 100.0d;
						this.pricedQuantity += item.getPrintCount();
					}
				}
			}
		}
		this.cart.save();
		return total = (int)(total * 100 + .5) / 100.0d;
	}

	/**
	 * Tallies up total quantities of each item id in cart for later lookup.
	 */

	private void tallyKeys()
	{
		// fetch quantities of each distinct sku code
		this.keyCounts = new Hashtable();
		for (int i = 0; i < this.itemKeys.size(); i++)
		{
			int total = 0;
			for (int j = 0; j < this.itemIndexes.length; j++)
			{
				// Deleted items and items with zero prints are left out of the per-key totals, the
				// same as in computeTotal, so tier totals count only billable prints.
				PrintImageItem item = this.cart.getPage(this.itemIndexes[j]);
				if (((String)this.itemKeys.elementAt(i)).equals(item.getPaperTypeName()) && !item.isDeleted() && item.getPrintCount() > 0)
				{
					total += item.getPrintCount();
				}
			}
			this.keyCounts.put(((String)this.itemKeys.elementAt(i)), new Integer(total));
		}
	}

	/**
	 * Returns price for the given sku, searching the tiers list as necessary.
	 *
	 * @param sku		photosfinish sku information (price, tiers, etc)
	 *
	 * @return			price of the sku as calculated by current means
	 */

	private double priceFor(SfSku sku)
	{
		double price = 0;
		String action = sku.getType();
		// A tiered sku whose tiers match nothing prices at 0.
		if (action.equals("fixed"))
		{
			price = sku.getPrice();
		}
		else if (action.equals("tiered"))
		{
			// This needs tallyKeys to have put every sku UPC into keyCounts. A UPC missing from
			// itemKeys would leave a null entry here.
			int total = ((Integer)this.keyCounts.get(sku.getUpc())).intValue();
			SfTier[] tiers = sku.getTiers();
			for (int i = 0; i < tiers.length; i++)
			{
				int bottom = tiers[i].getLowerBound();
				int top = tiers[i].getUpperBound();
				// A tier with an upper bound of -1 matches any total, even one below its lower
				// bound. Tiers are tried in array order, so such an open tier must come last. For
				// example, with tiers 1-9 and 10..-1, a total of 12 takes the second tier.
				if (-1 == top || (total >= bottom && total <= top))
				{
					price = tiers[i].getPrice();
					break;
				}
			}
		}
		else
		{
			// Only "fixed" and "tiered" pricing are accepted. Any other type stops pricing instead
			// of charging zero.
			throw new IllegalStateException("Unknown pricing type!");
		}
		return price;
	}

	/** @return		most recently computed price value. */

	public final double getPrice()
	{
		return this.price;
	}

	/**
	 * Sets a new price value.
	 * 
	 * @param price		new value to set
	 */

	public final void setPrice(double price)
	{
		this.price = price;
	}

	/** @return		shipping address name and address for this order, may be null. */

	public final String getAddressName()
	{
		return this.addressName;
	}

	/** @return		shipping address street stub for this order, may be null. */

	public final String getAddressStreet()
	{
		return this.addressStreet;
	}

	/** @return		shipping address city for this order, may be null. */

	public final String getAddressCity()
	{
		return this.addressCity;
	}

	/** @return		shipping address region for this order, may be null. */

	public final String getAddressRegion()
	{
		return this.addressRegion;
	}

	/** @return		shipping address postal code for this order, may be null. */

	public final String getAddressPostal()
	{
		return this.addressPostal;
	}

	/** @return		tail of the customer's payment card number, or null if there is none. */

	public final String getCardTail()
	{
		return this.cardTail;
	}

	/** @return		customer name as set in cart, null if not set. */

	public final String getCustomerName()
	{
		return this.customerName;
	}

	// ------------------------------------------------------------------------------------
	// ordering
	// ------------------------------------------------------------------------------------

	/** Requests reprint product information from server for the current product key. */

	public final void requestReprintOrder()
	{
		// contact server service and get most recent set of PhotoFinish prices
		this.pendingAction = 27;
		SnapfishPrints.network.addProductsListener(this);
		PrintOptionsRequest allSkus = new PrintOptionsRequest();
		// The language field is built as the language part plus the locale prefix of the country
		// part. This gives "null_null" when productKey is unset.
		allSkus.setLanguage(getProductFamily() + "_" + getProductSize());
		SnapfishPrints.network.requestProducts(allSkus);
	}

	/**
	 * Requests the site catalog from server.
	 *
	 * @param listener		component to handle wait screen completion callback
	 */

	public final void requestCheckout(PrintModule listener)
	{
		// make request via communications layer and wait for reply
		this.pendingAction = 26;
		this.checkoutListener = listener;
		SnapfishPrints.network.addCatalogListener(this);
		GetSitesPrintOptionsRequest allItems = new GetSitesPrintOptionsRequest();
		SnapfishPrints.network.requestCatalog(allItems);
	}

	/**
	 * Sends cart items to service to be priced.
	 *
	 * @param listener	callback that receives completion state, e.g. checkout form
	 */

	public final void submitPriceRequest(PrintCallback listener)
	{
		// set listener for success and for failure
		this.pendingAction = 37;
		this.submitListener = listener;
		SnapfishPrints.network.addPricingListener(this);
		PriceOrderRequest recipe = new PriceOrderRequest();

		// one unnamed picture per selected item with its paper key and quantity
		int[] indexes = getCartIndexes();
		OrderPicture[] orderData = new OrderPicture[indexes.length];
		for (int i = 0; i < orderData.length; i++)
		{
			PrintImageItem item = this.cart.getPage(indexes[i]);
			orderData[i] = new OrderPicture(
					"", getKeyAt(item.getPaperIndex()), item.getPrintCount());
		}
		recipe.setPhotoFinishSku(getCartKey());
		recipe.setPictures(orderData);
		recipe.setProductCode("REP");
		SnapfishPrints.network.requestPricing(recipe);
	}

	/**
	 * Submits order to service with the names portion of upload ids included.
	 *
	 * @param names		uploaded image names, one per selected item
	 */

	public final void submitWithNames(String[] names)
	{
		// set listener for success and for failure
		this.pendingAction = 38;
		SnapfishPrints.network.addOrderListener(this);
		int[] indexes = getCartIndexes();
		// The array is sized by names, so names must not be longer than the selected id list.
		// Pairing is by position.
		OrderPicture[] orderData = new OrderPicture[names.length];
		for (int i = 0; i < orderData.length; i++)
		{
			PrintImageItem item = this.cart.getPage(indexes[i]);
			orderData[i] = new OrderPicture(
				names[i], getKeyAt(item.getPaperIndex()), item.getPrintCount());
		}
		PriceOrderRequest recipe = new PriceOrderRequest();
		recipe.setPictures(orderData);
		recipe.setPhotoFinishSku(getCartKey());
		recipe.setProductCode("REP");
		SnapfishPrints.network.submitOrder(recipe);
	}

	/** Places the order with the id from the price response. */

	private void sendOrderInfo(PriceSfPrintOrderResponse total)
	{
		this.pendingAction = 39;
		SnapfishPrints.network.addPlaceOrderListener(this);
		PlaceSfPrintOrderRequest confirm = new PlaceSfPrintOrderRequest();
		confirm.setOrderId(total.getOrderId());
		SnapfishPrints.network.placeOrder(confirm);
	}

	/** Handles the price response by placing the order. */

	public final void saveOrderInfo(PriceSfPrintOrderResponse priceInfo)
	{
		// The order listener is removed before the place-order request is sent, so a late order
		// response is not handled again.
		SnapfishPrints.network.removeOrderListener(this);
		sendOrderInfo(priceInfo);
	}

	// ------------------------------------------------------------------------------------
	// responses from method requests
	// ------------------------------------------------------------------------------------

	/** Passes on order details information and refreshes views. */

	public final void onDetailsLoaded(PlaceOrderResponse response)
	{
		SnapfishPrints.network.removePlaceOrderListener(this);
		// The placed order's total replaces the quote, so the confirmation shows it.
		setPrice(response.getTotal());

		// switch to pricing screen and show correct information
		this.listener.onUploadProgress();
	}

	/**
	 * Sets new catalog and selects new product value as appropriate.
	 *
	 * @param catalog	catalog of products in the server's database
	 */

	public final void onCatalogLoaded(GetCountryResponse catalog)
	{
		// save the catalog for use until application exits
		this.catalog = catalog;

		// stop listening for catalog responses
		SnapfishPrints.network.removeCatalogListener(this);
		SitesInformationResponse[] sites = this.catalog.getCountries();

		// does the user already have a product that should be validated
		if (!hasNoProduct())
		{
			// yes, search for and select the current product value
			for (int i = 0; i < sites.length; i++)
			{
				if (matchesProduct(sites[i]))
				{
					// remember new location and select matching product in it
					this.selectedIndex = i;
					applyProduct(sites[i]);
					selectCatalogEntry(getProductSize(), getProductFamily());
					break;
				}
			}
		}
		else
		{
			// no established product, so pick one from the carrier region and device language
			boolean found = false;
			int fallbackIndex = -1;
			String language = ((LanguageManager)(SnapfishPrints.modules.getModuleState(1))).getLanguage();
			// The device language is cut to its first two letters so that it can match the site
			// language code.
			if (language != null && language.length() > 2)
			{
				language = language.substring(0, 2);
			}
			for (int i = 0; i < sites.length; i++)
			{
				SitesInformationResponse site = sites[i];
				String locale = SitesInformationResponse.getLocalePrefix(site.getCountry());
				// mccCode stays null unless detectCarrier found the carrier. In that case, no site
				// matches and no product is chosen.
				if (locale != null && locale.equalsIgnoreCase(this.mccCode))
				{
					// keep this region only position for later
					if (fallbackIndex == -1)
					{
						fallbackIndex = i;
					}

					// but if exists a language match, chose it instead
					String proposed = site.getLanguage();
					if (proposed != null && proposed.equalsIgnoreCase(language))
					{
						found = true;
						this.selectedIndex = i;
						applyProduct(sites[i]);
						break;
					}
				}
			}

			// if no language match was found, select a region only match instead
			if (!found && fallbackIndex >= 0)
			{
				this.selectedIndex = fallbackIndex;
				applyProduct(sites[fallbackIndex]);
			}
		}
		this.checkoutListener.markPrintReady();
	}

	/** Retrieves customer information and moves to pricing screen. */

	public final void onRegistrationResult(PricingResponse reply)
	{
		// fetch name and address from cached reply
		SnapfishPrints.network.removePricingListener(this);
		this.resultCode = reply.getMissingUserInfo();
		RegistrationFlow flow = (RegistrationFlow)(SnapfishPrints.modules.getModuleState(5));
		flow.begin(reply.getMissingUserInfo(), reply.getUserInfoParams());

		// get customer name, etc. if none of the required fields were missing
		if (!RegistrationFlow.isPositive(reply.getMissingUserInfo()))
		{
			UserInfo customer = reply.getUserInfoParams().getUserInfo();
			// Missing first or last names are left out, so the result can be an empty string or
			// end with a trailing space.
			this.customerName = ((null != customer.getFirstName())
					? customer.getFirstName() + " " : "");
			this.customerName += (null != customer.getLastName())
					? customer.getLastName() : "";
			setPrice(reply.getTotal());

			// set payment card and shipping address information
			CreditCardInfo card = reply.getUserInfoParams().getCcInfo();
			if (null != card && null != card.getNumber())
			{
				// The last four characters (the last digits of a masked or a plain number), or
				// the whole number when it is shorter.
				this.cardTail = card.getNumber().substring(Math.max(0, card.getNumber().length() - 4));
			}
			Address address = reply.getUserInfoParams().getShippingInfo();
			if (null != address)
			{
				this.addressName = address.getAddr1();
				this.addressStreet = address.getAddr2();
				this.addressCity = address.getCity();
				this.addressRegion = address.getState();
				this.addressPostal = address.getZip();
			}
		}

		// notify the pricing callback
		submitListener.onFinished();
	}

	/** @return		missing user info code from the latest pricing response. */

	public final int getResultCode()
	{
		return this.resultCode;
	}

	/** Sets checkout list items and repaints screen. */

	public final void onProductsLoaded(LoginResponse reply)
	{
		// get the reprint order code information object, abort if not found
		SnapfishPrints.network.removeProductsListener(this);
		Product[]options = reply.getProducts();
		// Only the product with code "REP" is used. Without it, the screen cannot build any sku
		// list.
		for (int i = 0; i < options.length; i++)
		{
			if (options[i].getCode().equals("REP"))
			{
				this.reprintCode = options[i];
				break;
			}
		}
		if (null == this.reprintCode)
		{
			throw new IllegalStateException("No reprint order code in Snapfish products!");
		}

		// always load latest skus into the object lists
		rebuildLists();
		PrintImageItem.setChoices(this.displayNames);

		// always reload options in case something has changed
		this.options = reply.getFinishes();

		// show the list screen with all the updated values
		this.listener.markProductsReady();
	}

	// ------------------------------------------------------------------------------------
	// errors and action processing
	// ------------------------------------------------------------------------------------

	/**
	 * Called by work controller when a request fails, passes the message to the waiting component.
	 *
	 * @param error		error object with localized message, may instead be cancellation
	 */

	public final void onError(NetworkError error)
	{
		// stop listening and pass the message on, depending on the pending request
		switch (this.pendingAction)
		{
			case 26:
				SnapfishPrints.network.removeCatalogListener(this);
				this.checkoutListener.onRequestError(error.describe());
				break;
			case 27:
				SnapfishPrints.network.removeProductsListener(this);
				this.listener.onRequestError(error.describe());
				break;
			case 37:
				SnapfishPrints.network.removePricingListener(this);
				this.submitListener.onError(error.describe());
				break;
			case 38:
				SnapfishPrints.network.removeOrderListener(this);
				this.listener.onOrderError(error.describe());
				break;
			case 39:
				SnapfishPrints.network.removePlaceOrderListener(this);
				this.listener.onUploadMessage(error.describe());
				break;
			default:
				break;
		}
	}

	// ------------------------------------------------------------------------------------
	// items and length text
	// ------------------------------------------------------------------------------------

	/** Resets all item fields in the cart and clears saved persistence entries. */

	public final void reset()
	{
		this.cart.delete();
		PrintModule.clearState();

		// start over with a fresh cart
		this.cart = null;
		this.cart = new PrintCart();
		this.readOnly = this.cart.isTaxIncluded();

		this.itemCount = 0;
		this.itemNames = null;
		this.itemIndexes = null;
	}

	/**
	 * Sets tag strings for each item in the cart.
	 * 
	 * @param names		array of tag strings, one per cart item
	 */

	public final void setItemNames(String[] names)
	{
		if (names != null && names.length > 0)
		{
			this.cart.fillPageStrings(names);
			this.itemCount = names.length;
			this.itemNames = names;
			this.cart.save();
		}
	}

	/** @return		cart tag strings, null if none have been received yet. */

	public final String[] getItemNames()
	{
		return this.itemNames;
	}

	/** @return		number of text strings in cart for its items. */

	public final int getItemNameCount()
	{
		return this.itemCount;
	}

	/**
	 * Searches key strings for match to given value.
	 *
	 * @param key		key string to search for
	 *
	 * @return			matching index value, the default index for an empty key, -1 if there are no keys
	 */

	public final int indexOfKey(String key)
	{
		// An empty or null key gives the default index. An unknown key gives -1. With no skus
		// loaded, any key gives -1.
		return (this.itemKeys != null && this.itemKeys.size() > 0) ? ((key != null && key.length() > 0) ? this.itemKeys.indexOf(key) : this.defaultIndex) : -1;
	}

	/**
	 * Returns upc key at given array index.
	 *
	 * @param index		index into internal key array
	 *
	 * @return			upc key string at given index
	 */


	public final String getKeyAt(int index)
	{
		String key = null;
		// An index past the end is not checked and fails in elementAt.
		if (this.itemKeys.size() > 0 && index >= 0)
		{
			key = (String)this.itemKeys.elementAt(index);
		}
		return key;
	}

	/**
	 * Search shorthand descriptions for a match to given key string.
	 *
	 * @param key		key string to search for
	 *
	 * @return			matching description string, null if the key is not found
	 */

	public final String getDisplayNameForKey(String key)
	{
		int index;
		return ((index = indexOfKey(key)) < 0) ? null : (String)this.displayNames.elementAt(index);
	}

	/**
	 * Rebuilds the sku display names and keys from the reprint product.
	 */

	private void rebuildLists()
	{
		// set up the displayable strings the user will see; a trailing '*' marks the default
		SfSku[] skus = this.reprintCode.getSkus();
		// setSize and then removeAllElements only reserves room. Both vectors end up empty before
		// they are refilled.
		this.displayNames.setSize(skus.length);
		this.displayNames.removeAllElements();
		this.itemKeys.setSize(skus.length);
		this.itemKeys.removeAllElements();
		for (int i = 0; i < skus.length; i++)
		{
			this.itemKeys.addElement(skus[i].getUpc());
			String name = skus[i].getDescription();
			// A '*' at the end of a description marks that sku as the default and is removed from
			// its display name. A single "*" is shown as it is. When more than one sku is marked,
			// the last one wins.
			if (name.endsWith("*") && name.length() >= 2)
			{
				// defaultIndex is not reset here, so a sku list with no '*' keeps the old default,
				// which may be past the new list.
				this.defaultIndex = i;
				this.displayNames.addElement(name.substring(0, name.length() - 1));
			}
			else
			{
				this.displayNames.addElement(name);
			}
		}
	}

	/** @return		array of all string values for option select list. */ 
 
	public final String[] getDisplayNames()
	{
		String[] array = new String[this.displayNames.size()];
		this.displayNames.copyInto(array);
		return array;
	}

	/** @return		vector of sku display name strings. */

	public final Vector getDisplayNameList()
	{
		return this.displayNames;
	}

	/**
	 * Returns print finish type at given list index, empty if none such. 
	 * 
	 * @param index		list index store to lookup
	 * @return			finish string type code at given index
	 */

	final String getOptionKey(int index)
	{
		return (index >= 0 && this.options != null && index < this.options.length) ? this.options[index].getFinishType() : "";
	}

	/**
	 * Returns print finish descriptions, one per available option.
	 *
	 * @return		array of options as strings.
	 */

	final String[] getOptionLabels()
	{
		// make an array of strings to display to user for each option
		String[] descriptions = new String[this.options.length];
		for (int i = 0; i < this.options.length; i++)
		{
			descriptions[i] = this.options[i].getDesc();
		}
		return descriptions;
	}

	/**
	 * Returns the description of the finish option with the given type key.
	 *
	 * @param key		finish type key to match
	 *
	 * @return			matching description string, null if the key is not found
	 */

	final String getOptionLabel(String key)
	{
		for (int i = 0; this.options != null && i < this.options.length; i++)
		{
			if (this.options[i].getFinishType().equals(key))
			{
				return this.options[i].getDesc();
			}
		}
		return null;
	}

	/**
	 * Searches options listing for given type key.
	 *
	 * @param key		finish type key to match
	 *
	 * @return			true if key found and can be selected, false if not
	 */

	private boolean hasOption(String key)
	{
		boolean found = false;
		for (int i = 0; i < this.options.length; i++)
		{
			String option = this.options[i].getFinishType();
			if (key.equals(option))
			{
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * @return		product keys from the catalog, one per site
	 */

	public final String[] getCatalogKeys()
	{
		String[] keys = new String[this.catalog.getCountries().length];
		for (int i = 0; i < keys.length; i++)
		{
			keys[i] = buildProductKey(this.catalog.getCountries()[i]);
		}
		return keys;
	}

	/**
	 * Returns promotion descriptions available at given catalog index.
	 *
	 * @param countryIndex		index to look up the location value in catalog tree
	 *
	 * @return		descriptions of all options available in that selection
	 */

	public final String[] getProductOptionNames(int countryIndex)
	{
		SitesInformationResponse info = this.catalog.getCountries()[countryIndex];
		int count = 0;
		String[] names = new String[0];
		if ((count = info.getPromotions().getItems().length) > 0)
		{
			names = new String[count];
			OrderItem option = null;
			for (int i = 0; i < names.length; i++)
			{
				option = info.getPromotions().getItem(i);
				names[i] = option.getDescription();
			}
		}
		return names;
	}

	/**
	 * Returns first product option available at given site index.
	 *
	 * @param siteIndex		index of location option to query
	 *
	 * @return		leading product code available at given site choice
	 */

	public final OrderItem getFirstOption(int siteIndex)
	{
		OrderItem option = null;
		int count = 0;
		SitesInformationResponse info = this.catalog.getCountries()[siteIndex];
		if ((count = info.getPromotions().getItems().length) > 0)
		{
			option = info.getPromotions().getItem(0);
		}
		return option;
	}

	/** @return		index of checked out location selection. */

	public final int getSelectedIndex()
	{
		return this.selectedIndex;
	}

	/**
	 * Selects a checkout catalog entry matching the given language and locale prefix.
	 * The options list from the new product selection is then made current.
	 * 
	 * @param locale		locale prefix of the site's country code
	 * @param language		language code of the site
	 */

	public final void selectCatalogEntry(String locale, String language)
	{
		// scan catalog for a site information section matching parameters
		SitesInformationResponse[] list = this.catalog.getCountries();
		for (int i = 0; i < list.length; i++)
		{
			String info = list[i].getCountry();
			String proposed = SitesInformationResponse.getLocalePrefix(info);
			// This throws if a site has no country prefix or no language.
			if (proposed.equalsIgnoreCase(locale) && list[i].getLanguage().equalsIgnoreCase(language))
			{
				this.selectedIndex = i;
				break;
			}
		}

		// apply the selected entry when there is no product yet or it differs
		if (hasNoProduct())
		{
			this.recheckNeeded = false;
			applyProduct(list[this.selectedIndex]);
		}
		else if (!matchesProduct(list[this.selectedIndex]))
		{
			// recheckNeeded is set when the chosen site differs from the stored product. Below, it
			// makes every cart item switch to the default sku.
			this.recheckNeeded = true;
			applyProduct(list[this.selectedIndex]);
		}
		else
		{
			this.recheckNeeded = false;
		}

		// refetch the option list from the information holder for this size and country
		SitesInformationResponse info = list[this.selectedIndex];
		this.options = info.getFinishOptions();

		// get the reprint order code information object, abort if not found
		Product[]options = info.getProducts();
		for (int i = 0; i < options.length; i++)
		{
			// reprintCode keeps its earlier value when this site has no "REP" product, so the
			// check below only fails if none was ever found.
			if (options[i].getCode().equals("REP"))
			{
				this.reprintCode = options[i];
				break;
			}
		}
		if (null == this.reprintCode)
		{
			throw new IllegalStateException("No reprint order code in Snapfish products!");
		}

		// always load latest skus into the object lists
		rebuildLists();

		// if the user has already got something in our list, that list is no longer valid
		if (isRecheckNeeded())
		{
			setAllOptions(this.defaultIndex);
		}
	}

	/**
	 * Copies given values to current object and cart.
	 * 
	 * @param info		location value to set
	 */

	private void applyProduct(SitesInformationResponse info)
	{
		// build a new key from language and country code
		String key = null;
		if (info != null)
		{
			key = buildProductKey(info);
		}

		// build new product key from given information and save it states
		if (key != null && !key.equals(""))
		{
			// update all of the current values from the given
			this.productKey = key;
			this.cart.setRegion(this.productKey);
			this.currency = info.getCurrency();
			this.cart.setCurrency(this.currency);
			this.variant = info.getWapUrls();
			this.cart.setUrls(this.variant);
		}
		else
		{
			this.productKey = null;
		}
	}

	/**
	 * Builds a canonical product key from given tag values if possible.
	 *
	 * @param options		location option to set
	 *
	 * @return			language and country joined by an underscore, or null
	 */

	private static String buildProductKey(SitesInformationResponse options)
	{
		// canonicalize the language and regional code
		String key = null;
		if (options != null)
		{
			String language = options.getLanguage();
			String location = options.getCountry();
			if (language != null && !language.equals("") && location != null && !location.equals(""))
			{
				// The key is language, underscore, then country. The extract methods below only
				// accept the underscore at position 2, so they need a two-letter language.
				key = language + "_" + location;
			}
		}
		return key;
	}

	/**
	 * Returns true when given checkout location matches a user's existing product information.
	 * 
	 * @param info		checkout location for parameters to search for a match
	 * 
	 * @return			true if catalog entry exists, false if not
	 */

	private boolean matchesProduct(SitesInformationResponse info)
	{
		String language = getProductFamily();
		String country = getProductSuffix();
		if (language != null && country != null)
		{
			if (!language.equalsIgnoreCase(info.getLanguage()))
			{
				return false;
			}
			if (!country.equalsIgnoreCase(info.getCountry()))
			{
				return false;
			}
		}
		else
		{
			// string matching problem, definitely cannot be the same value
			return false;
		}

		// made it past all the tests, must be the one product code desired
		return true;
	}

	/** @return		country part of the product key without its locale prefix. */

	public final String getProductCode()
	{
		return extractSizeCode(this.productKey);
	}

	/** @return		locale prefix of the country part of the product key. */

	public final String getProductSize()
	{
		return extractSize(this.productKey);
	}

	/** @return		language part of the product key. */

	public final String getProductFamily()
	{
		return extractFamily(this.productKey);
	}

	/** Removes both language and catalog fields from object and cart. */

	public final void clearProduct()
	{
		// zero out catalog product, currency and server url parameters
		this.productKey = null;
		this.cart.setRegion(this.productKey);
		this.currency = null;
		this.cart.setCurrency(this.currency);
		this.variant = null;
		this.cart.setUrls(this.variant);
	}

	/** @return		product type integer field. */

	public final int getProductType()
	{
		return this.productType;
	}

	/** @param type		new product type to set to both object and cart. */

	public final void setProductType(int type)
	{
		// remember this value from now on
		this.productType = type;
		this.cart.setCountryId(this.productType);
	}

	/** @return		true if current selected product is not a match to given product. */

	public final boolean isRecheckNeeded()
	{
		return this.recheckNeeded;
	}

	/** @return		true if there is no usable information in product key. */

	private boolean hasNoProduct()
	{
		return (this.productKey == null || this.productKey.equals("")) ? true : false;
	}

	/** @return		country part of the product key. */

	private String getProductSuffix()
	{
		return extractSuffix(this.productKey);
	}

	/**
	 * Returns formal locale suffix field from combined key string.
	 *
	 * @param given		combined locale key value to extract code from
	 *
	 * @return			locale suffix field only, or null if there is no suffix available
	 */

	private static String extractSuffix(String given)
	{
		// check for non-null and field width separator placement
		String result = null;
		if (given != null && !given.equals(""))
		{
			final int where = given.indexOf('_');

			// if separator exists, chop off first field of combined key
			if (where == 2)
			{
				result = given.substring(where + 1);
			}
		}
		return result;
	}

	/**
	 * Returns language prefix code from combined key string.
	 *
	 * @param given		combined catalog key value to extract code from
	 *
	 * @return			two character language, or null if there is no product available
	 */

	public static String extractFamily(String given)
	{
		// check for non-null and field width separator placement
		String result = null;
		if (given != null && !given.equals(""))
		{
			final int where = given.indexOf('_');

			// if separator characters exist, chop off a two-character language value next to it
			if (where == 2)
			{
				result = given.substring(0, where);
			}
		}
		return result;
	}

	/**
	 * Returns the country part of a combined product key without its locale prefix.
	 *
	 * @param given		combined locale key value to extract code from
	 *
	 * @return			region code field only, or null if there is no part available
	 */

	public static String extractSizeCode(String given)
	{
		// get formal suffix code portion from the input key
		String result = null;
		String suffix = extractSuffix(given);
		if (suffix != null)
		{
			result = SitesInformationResponse.stripLocalePrefix(suffix);
		}
		return result;
	}

	/**
	 * Returns the locale prefix of the country part of a combined product key.
	 *
	 * @param given		combined locale key value to extract code from
	 *
	 * @return			locale prefix only, or null if there is no value available
	 */

	public static String extractSize(String given)
	{
		// quick check that suffix exist, then take its locale prefix
		String result = null;
		String suffix = extractSuffix(given);
		if (suffix != null)
		{
			result = SitesInformationResponse.getLocalePrefix(suffix);
		}
		return result;
	}

	/**
	 * Searches current catalog for product with given language and site keys.
	 *
	 * @param size			locale prefix of the country code to search for
	 * @param family		product language key to look for
	 *
	 * @return				catalog name matching given input, null if none
	 */

	public final String getCatalogNameFor(String size, String family)
	{
		// load catalog and search for given name
		SitesInformationResponse[] list = this.catalog.getCountries();

		// loop through catalog entries until exhaust list or find match
		SitesInformationResponse item = null;
		int where = 0;
		while (where < list.length)
		{
			// look for given language and locale product key in this object
			item = list[where];
			String proposed = item.getCountry();
			String language = item.getLanguage();
			String locale = SitesInformationResponse.getLocalePrefix(proposed);
			if (size.equalsIgnoreCase(locale) && family.equalsIgnoreCase(language))
			{
				// found current product, stop search immediately
				break;
			}
			else
			{
				// this product is not it, search on further
				where += 1;
			}
		}

		// only a found entry yields a name
		String name = null;
		// When the loop runs out, where equals list.length, and this tells a miss apart from a
		// match on the last entry.
		if (item != null && where != list.length)
		{
			String proposed = item.getCountry();
			name = SitesInformationResponse.stripLocalePrefix(proposed);
		}
		return name;
	}

	// ------------------------------------------------------------------------------------
	// user information display methods
	// ------------------------------------------------------------------------------------

	/**
	 * Returns price for an amount of value using current grouping options.
	 * 
	 * @param price		numeric price amount to format
	 * 
	 * @return			formatted amount with the currency tag before or after it
	 */

	public final String formatPrice(double price)
	{
		// make a presentation formatted number
		String output = FileUtil.formatPrice(Double.toString(price));

		// prefix the tag or postfix as instructed by locale flags
		String value = (SitesInformationResponse.parseFlag(this.currency))
			? SitesInformationResponse.firstField(this.currency) + output
			: output + SitesInformationResponse.firstField(this.currency);
		return value;
	}

	/** @return		first field of the catalog variant string. */

	public final String getHelpUrl()
	{
		return SitesInformationResponse.fieldAt(this.variant, 0);
	}

	/** @return		second field of the catalog variant string. */

	public final String getSignUpUrl()
	{
		return SitesInformationResponse.fieldAt(this.variant, 1);
	}

	/**
	 * Returns true when current values in cart are read only, e.g. tax included.
	 *
	 * @return		whether modifications are reasonable at this time
	 */

	public final boolean isReadOnly()
	{
		return this.readOnly;
	}

	/** @param readOnly		whether object should not be modified if true. */

	public final void setReadOnly(boolean readOnly)
	{
		this.readOnly = readOnly;
		this.cart.setTaxIncluded(this.readOnly);
	}

	/** @return		true if the carrier's network code is found in the region table. */

	public final boolean detectCarrier()
	{
		// read the current mobile country code
		String codes = System.getProperty("com.sonyericsson.net.mcc");
		if (codes != null && codes.length() > 0)
		{
			String code;
			// Each table entry is split on ','. The text after '|' is kept as the region code of
			// the first entry that contains the mcc.
			Vector table = FileUtil.split(new String(SnapfishPrints.localization.getData(1)), ',');
			int position = -1;
			for (int i = 0; i < table.size(); i++)
			{
				code = (String)table.elementAt(i);
				// indexOf matches the mcc anywhere in the entry, not only at its start.
				if ((position = code.indexOf(codes)) >= 0)
				{
					this.mccCode = code.substring(code.indexOf('|') + 1);
					break;
				}
			}
			// position only stays at or above 0 when the loop broke on a match.
			return (position >= 0) ? true : false;
		}
		return false;
	}
}
