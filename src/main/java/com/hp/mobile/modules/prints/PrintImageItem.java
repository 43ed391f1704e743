/*
 * Holds the state of one image in the print cart: its numeric id, its name or id string, an
 * optional remote id, copy count, paper index, price, and deleted and edited flags. The paper
 * index is read two ways: through the static display-name list to get a readable size, and through
 * the shared cart controller to get the size key. Both statics are loaded once, when the class is
 * first used, from module state 3. setChoices can replace the name list for every item at once.
 * Each path that sets the index raises a negative value to 0.
 */
package com.hp.mobile.modules.prints;

import com.hp.mobile.SnapfishPrints.SnapfishPrints;

import java.util.Vector;

/*
 Maintains information for each image, such as its ids, number of desired
 prints, print size, price and its deleted and edited flags.
*/

public final class PrintImageItem {

    /**
     * Static, so every item reads the same display names; setChoices replaces them for all items.
     */
    private static Vector choices;

    /**
     * Cart controller shared by all items; setPaperName and getPaperTypeName use it to turn names
     * into indexes and indexes into keys.
     */
    private static PrintCartController order;

    private int imageId;

    private String actualImageId = null;

    private String remoteId = null;

    private int printCount = 1;

    private int paperIndex = 0;

    private boolean deleted = false;

    private boolean edited = false;
    
    private String price;

    static {
        order = (PrintCartController) SnapfishPrints.modules.getModuleState(3);
        choices = order.getDisplayNameList();
    }

    /**
     * Leaves printCount at 1, paperIndex at 0, and price null.
     */
    public PrintImageItem(int photoId, String imageId) {
        this.imageId = photoId;
        this.actualImageId = imageId;
    }

    public PrintImageItem(int imageId, String imageName, int paperIndex,
            int printCount, String price) {
        this.imageId = imageId;
        this.actualImageId = imageName;
        this.paperIndex = paperIndex;
        // Clamped before the remaining fields are set; a paperIndex of -1 is stored as 0.
        clampPaperIndex();
        this.printCount = printCount;
        this.price = price;
    }

    public static void setChoices(Vector displayNames) {
        choices = displayNames;
    }

    /**
     * Gets the actual image ID.
     * 
     * @return Actual image ID
     */
    public final String getActualImageId() {
        return actualImageId;
    }

    /**
     * Gets the print job image ID.
     * 
     * @return Print image ID
     */
    public final int getImageId() {
        return imageId;
    }

    public final void setImageId(int id) {
        this.imageId = id;
    }

    public final String getRemoteId() {
        return remoteId;
    }

    public final void setRemoteId(String id) {
        this.remoteId = id;
    }

    public final int getPrintCount() {
        return printCount;
    }

    public final void setPrintCount(int i) {
        this.printCount = i;
    }

    public final int getPaperIndex() {
        return paperIndex;
    }

    /**
     * Returns a single space when there is no display-name list or it is empty. Otherwise it
     * returns the name at paperIndex.
     */
    public final String getPaperName() {
        String name = " ";
        if (choices != null && choices.size() > 0) {
            name = (String) choices.elementAt(paperIndex);
        }
        return name;
    }

    public final void setPaperIndex(int i) {
        this.paperIndex = i;
        clampPaperIndex();
    }

    public final void setPaperName(String s) {
        // A negative result from indexOfKey becomes paper index 0 after clamping.
        paperIndex = order.indexOfKey(s);
        clampPaperIndex();
    }

    /**
     * Only the lower bound is enforced; the upper bound depends on the choices list.
     */
    private void clampPaperIndex() {
        if (paperIndex < 0)
            paperIndex = 0;
    }

    public final boolean isDeleted() {
        return deleted;
    }

    public final void setDeleted(boolean flag) {
        this.deleted = flag;
    }

    public final boolean isEdited() {
        return edited;
    }

    public final void setEdited(boolean flag) {
        this.edited = flag;
    }
    
    public final String getPrice()
    {
        return price;
    }
    
    public final void setPrice(String newprice)
    {
        price = newprice;
    }

    public final void setPriceAmount(double amount) {
    	// Stores the amount as Java's decimal text: 12.5 becomes "12.5", and 3.0 becomes "3.0".
    	price = Double.toString(amount);
    }
    
    public final String toString() {
        return "ImageID = " + imageId + " ActualImageID =" + actualImageId
                +"RemoteID =" + remoteId + "no_of_prints =" + printCount
                +"PrintSize =" + getPaperName() + "Edited =" + edited
                +"Deleted =" + deleted;
    }

    public final String getPaperTypeName() {
        // Returns the cart's key at paperIndex, while getPaperName returns the display name at the
        // same position.
        return order.getKeyAt(paperIndex);
    }

} // end class
