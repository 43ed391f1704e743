package com.hp.mobile.modules.request;

import com.hp.mobile.SnapfishPrints.SnapfishPrints;
import com.hp.mobile.components.FileUtil;
import com.hp.mobile.modules.PersistentState;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * This class stores a short history of request ID entries and
 * persists it as a string record.
 */
public final class RequestHistory extends PersistentState {
    
    /**
     * list of entry objects, with list of IDs and selection label
     */
    private Vector stack = new Vector(2);
    
    public RequestHistory(){}
    
    /**
     * The key under which the state is stored.
     */
    protected final String getKey(){
        return "request";
    }
    
    /**
     * Get the IDs that should be targeted. 
     */
    public final int[] getRequestIds(){
        return getValues();
    }
    
    /**
     * Discards the pending entry, the newest one: the only one when no order was running.
     */
    public final void discardPending(){
        // Throws ArrayIndexOutOfBoundsException on an empty stack.
        stack.removeElementAt(stack.size() - 1);
        setValues(stack.size() > 0 ? ((Entry)stack.elementAt(0)).ids : null);
        save();
    }

    /**
     * Whether IDs wait behind the first entry.
     */
    public final boolean hasPending(){
        return stack.size() > 1;
    }
    
    /**
     * Remove the first entry and restore the IDs of the next one, if any.
     */
    public final void undo(){
        // Throws on an empty stack; afterwards the current IDs come from the new head or are null
        // when the stack is empty.
        stack.removeElementAt(0);
        setValues(null);
        if (stack.size() > 0)
            setValues(((Entry)stack.elementAt(0)).ids);
        
        save();
    }
    
    /**
     * The IDs become a new entry while fewer than two are stacked.
     */
    public final void pushIds(int[] ids){
        Entry entry = null;
        
        switch (stack.size()){
            case 0:
                entry = new Entry();
                entry.setIds(ids);
                stack.addElement(entry);
                break;

            case 1:
                entry = new Entry();
                entry.setIds(ids);
                stack.addElement(entry);
                break;
            // With two entries, IDs merge into the pending entry, dropping duplicates, instead of
            // growing the stack.
            case 2:
                // merge IDs into the second entry
                entry = (Entry) stack.elementAt(1);
                entry.addIds(ids);
                stack.removeElementAt(1);
                stack.addElement(entry);
                break;
        }
        
        // set the IDs of the first entry to be present in the state
        setValues(((Entry)stack.elementAt(0)).ids);
        save();
    }
    
    /**
     * Folds the pending entry into the first so only one remains, e.g. IDs {1,2} and {2,3} give
     * {1,2,3}.
     */
    public final void mergeTop(){
        if (stack.size() > 1){
            Entry entry1 = (Entry) stack.elementAt(0);  
            Entry entry2 = (Entry) stack.elementAt(1);
            entry1.mergeFrom(entry2);
            stack.removeAllElements();
            stack.addElement(entry1);
            save();
            setValues(entry1.ids);
        }
    }
    
    protected final void readState(DataInputStream dataStream){
        String recordContent = null;
        
        try{
            // Read the serialized history from the stream
            if (dataStream != null)
                recordContent = dataStream.readUTF();

        } catch (IOException e){
            e.printStackTrace();
        } finally {

            // Close the stream
            if(dataStream != null) {
                try {
                    dataStream.close();
                } catch(IOException ignored) {}
            }
        }

        Vector buffer;
        // Record format is "count|entry|entry"; an empty or single-token record leaves the stack
        // as it was.
        if (recordContent != null){
            // parse the content read from the record into the stack
            if ((buffer = FileUtil.tokenize(recordContent, '|')) != null)
                if (buffer.size() > 1){
                    int stackSize = Integer.parseInt((String) buffer.elementAt(0));
                    if (stack == null){
                        stack = new Vector(2);
                    } else {
                        stack.removeAllElements();
                    }
                    
                    for(int i = 1; i <= stackSize; i++){
                        Entry entry = new Entry();
                        entry.parse((String) buffer.elementAt(i));
                        stack.addElement(entry);
                    }
                    setValues(((Entry)stack.elementAt(0)).ids);
                }
        }
    }
    
    /**
     * Empty stack gives "", which readState ignores on load.
     */
    protected final String serialize(){
        StringBuffer buffer = new StringBuffer();
        if (stack.size() > 0) {
            buffer.append("" + stack.size());
            for(int i = 0; i < stack.size(); i++){
                Entry e = (Entry) stack.elementAt(i);
                buffer.append('|' + e.toString());
            }
        }
        return buffer.toString();
    }

    /**
     * Serialized as "n$id:label$id:label"; labels are kept so IDs can be re-resolved against the
     * database on load.
     */
    private static final class Entry {
        // states 
        int[] ids;
        // selection strings
        String[] labels;

        /**
         * Set the IDs and look up the label of each ID.
         * 
         * @param ids Array of IDs; not null;
         */
        private void setIds(int[] ids){
            this.ids = ids;
            this.labels = new String[ids.length];
            for(int i = 0; i < this.ids.length; i++){
                this.labels[i] = SnapfishPrints.imageManager.getImageUrl(ids[i]);
            }
        }
        
        public final String toString(){
            StringBuffer buffer = new StringBuffer();
            if (ids.length > 0){
                buffer.append("" + ids.length);
                for(int i = 0; i < ids.length; i++){
                    buffer.append("$" + ids[i] + ":" + labels[i]);
                }
            }
            return buffer.toString();
        }
        
        public final void parse(String string){
            Vector buffer;
            if ((buffer = FileUtil.tokenize(string, '$')).size() > 0){
                Vector labels = new Vector();
                int max = Integer.parseInt((String) buffer.elementAt(0));
                this.labels = new String[max];
                this.ids = new int[max];
                for(int i = 1; i <= max; i++){
                    String s = (String) buffer.elementAt(i);

                    // Splits at the first ':', so a label may contain ':' but an ID may not.
                    int separatorIndex = s.indexOf(":");
                    // get the ID and label
                    this.ids[i-1] = Integer.parseInt(s.substring(0, separatorIndex));
                    this.labels[i-1] = s.substring(separatorIndex + 1);
                    labels.addElement(this.labels[i-1]);
                }
                // IDs are replaced by a label lookup, so stored IDs only matter when the database
                // finds no match.
                this.ids = SnapfishPrints.imageManager.resolveIds(labels);
            }
        }

        /**
         * Merges the given IDs into this entry, skipping duplicates.
         * 
         * @param ids
         */
        final void addIds(int[] ids) {
            // filter to discard duplicates
            Vector vector = new Vector();
            int[] mergedIds;
            
            // A Vector keeps first-seen order, so existing IDs stay ahead of new ones and
            // duplicates in either array are dropped.
            for(int i = 0; i < this.ids.length; i++){
                Integer currentID = new Integer(this.ids[i]);
               if (!vector.contains(currentID)) vector.addElement(currentID);
            }
            
            for(int i = 0; i < ids.length; i++){
                Integer currentID = new Integer(ids[i]);
               if (!vector.contains(currentID)) vector.addElement(currentID);
            }
            
            mergedIds = new int[vector.size()];
            for(int i = 0; i < vector.size(); i++)
                mergedIds[i] = ((Integer)vector.elementAt(i)).intValue();
            // populate this instance 
            setIds(mergedIds);
        }

        /**
         * Merges the IDs and labels of another entry that are not yet present.
         * 
         * @param other
         */
        final void mergeFrom(Entry other) {
            // Unlike addIds, labels are copied from the entries rather than looked up, so no
            // database access is needed.
            int[] mergedIds;
            int[] ids = other.ids;
            String[] labels = other.labels;
            
            Vector vector = new Vector();
            Vector names = new Vector();
            
            // allocate all the IDs
            for(int i = 0; i < this.ids.length; i++){
                vector.addElement(this.ids[i]+"");
                names.addElement(this.labels[i]);
            }
            
            // add those not allocated
            for(int i = 0; i < ids.length; i++)
               if (!vector.contains(ids[i]+"")){
                   vector.addElement(ids[i]+"");
                   names.addElement(labels[i]);
               }

            mergedIds = new int[vector.size()];
            this.labels = new String[vector.size()];
            
            // populate this instance 
            for(int i = 0; i < mergedIds.length; i++){
                mergedIds[i] = Integer.valueOf((String) vector.elementAt(i)).intValue();
                this.labels[i] = (String) names.elementAt(i);
            }
            
            this.ids = mergedIds;
        }
    }
}
