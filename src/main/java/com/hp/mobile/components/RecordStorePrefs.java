package com.hp.mobile.components;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Key/value storage backed by a record store.
 */
public final class RecordStorePrefs {
  /**
   * Stays null if the store could not be opened or created; every method then fails inside its own
   * catch and returns null or does nothing.
   */
  private RecordStore recordStore = null;
  private static String storeName = "SnapfishPrints";
    
  /**
   * Class constructor.
   */
  public RecordStorePrefs() {
    openStore();
  }
  
  /**
   * Close this storage.
   */
  public final void close() {
    try {
      recordStore.closeRecordStore();
    } catch (RecordStoreNotOpenException e) {
    } catch (RecordStoreException e) {
    }
  }
  
  /**
   * @param key The keyName for the value you wish to retrieve out of 
   *         the storage. 
   * @return The value if it's associated with the key in the 
   *          storage. 
   */
  public final synchronized String getString(String key) {
    String value = null;
    DataInputStream input = null;

    // findRecord returns a stream already past the key, so the next read is the value.
    if ((input = (DataInputStream) findRecord(key, false)) != null) {
      try {
        value = input.readUTF();
      } catch (Exception e) {
      } finally{
        try{
          if(input != null){
            input.close();
          }
        } catch(IOException e){
        }
      }
    }
    
    return value;
  }
  
  /**
   * Stores a string value under the key; a null value is stored as "".
   * @param key The keyName for the value.
   * @param value The value to store. 
   */
  public final synchronized void putString(String key, String value) {
    ByteArrayOutputStream bos = null;
    DataOutputStream output = null;
    byte[] prefBytes;

    try {
      bos = new ByteArrayOutputStream();
      output = new DataOutputStream(bos);
      output.writeUTF(key);
      if (value == null) {
        output.writeUTF("");
      } else {
        output.writeUTF(value);
      }
      
      output.flush();
      prefBytes = bos.toByteArray();
      // The bytes are already copied out by toByteArray, so clearing the buffer does not affect
      // the record written below.
      bos.reset();
      
      // Lookup ignores case, so "Key" overwrites the record stored under "key" while the record
      // keeps its first spelling of the key.
      Integer existRecordID = (Integer) findRecord(key, true);
      if (existRecordID != null) {
        // Record ids start at 1, so the negative branch only guards against an unexpected id.
        if (existRecordID.intValue() >= 0) {
          recordStore.setRecord(existRecordID.intValue(), prefBytes, 0, prefBytes.length);
        } else {
          recordStore.addRecord(prefBytes, 0, prefBytes.length);
        }
      } else {
        recordStore.addRecord(prefBytes, 0, prefBytes.length);
      }
    } catch (Exception e) {
    } finally{
      try{
        if(output != null){
          output.close();
        }
      } catch(IOException e){
      }
      
      try{
        if(bos != null){
          bos.close();
        }
      } catch(IOException e){
      }
    }
  }
  
  /**
   * 
   * @param key The keyName to retrieve the value.
   * @return The DataInputStream positioned at the value stored 
   *         under the key, or null.
   */
  public final synchronized DataInputStream getStream(String key) {
    return (DataInputStream) findRecord(key, false);
  }
  
  public final synchronized void putVector(String key, Vector v){
    ByteArrayOutputStream bos = null;
    DataOutputStream output = null;
    byte[] prefBytes;
    try {
      bos = new ByteArrayOutputStream();
      output = new DataOutputStream(bos);
      output.writeUTF(key);
      // The layout is key, element count, then each element as UTF; getVector reads it back in
      // that order.
      output.writeInt(v.size());
      Enumeration vElements = v.elements();
      while(vElements.hasMoreElements()){
        // Every element must be a String; any other type throws ClassCastException, which is
        // swallowed, and nothing is stored.
        String item = (String)vElements.nextElement();
        output.writeUTF(item);
      }
      output.flush();
      prefBytes = bos.toByteArray();
      bos.reset();
      Integer existRecordID = (Integer) findRecord(key, true);
      if (existRecordID != null) {
        if (existRecordID.intValue() >= 0) {
          recordStore.setRecord(existRecordID.intValue(), prefBytes, 0, prefBytes.length);
        } else {
          recordStore.addRecord(prefBytes, 0, prefBytes.length);
        }
      } else {
        recordStore.addRecord(prefBytes, 0, prefBytes.length);
      }
    } catch (Exception e) {
    } finally{
      try{
        if(output != null){
          output.close();
        }
      } catch(IOException e){
      }
      try{
        if(bos != null){
          bos.close();
        }
      } catch(IOException e){
      }
    }
  }
                        
  /**
   * @param key 
   * @return The list of strings stored under the key, or null if
   *         there is none or it cannot be read.
   */
  public final synchronized Vector getVector(String key){
    Vector val = null;
    DataInputStream input = null;
    // A record written by putString under the same key is read here as a count, which usually
    // fails and yields null.
    if ((input = (DataInputStream) findRecord(key, false)) != null) {
      try {
        val = new Vector();
        // A count of zero gives an empty Vector rather than null.
        int numOfRecs = input.readInt();
        for(int i = 0; i < numOfRecs; i++){
          String item = input.readUTF();
          val.addElement(item);
        }
      } catch (Exception e) {
        val = null;
      } finally{
        try{
          if(input != null){
            input.close();
          }
        } catch(IOException e){
        }
      }
    }
    return val;
  }
  
  /**
   * Looks up the record whose key matches, ignoring case.
   * @param key The key to look for.
   * @param getRecordId Whether to return the record id instead of the data.
   * @return The record id as an Integer, or a stream positioned after the
   *         key, or null if no such record exists.
   */
  private Object findRecord(String key, boolean getRecordId) {
    RecordEnumeration en = null;
    Integer recordId;
    byte[] r = null;
    ByteArrayInputStream bais = null;
    DataInputStream dis = null;
    try{
      // Records are scanned one by one, so each lookup costs a read of every record until the key
      // matches.
      en = recordStore.enumerateRecords(null, null, false);
      do{
        if(en.hasNextElement()){
          int record_id = en.nextRecordId();
          r = recordStore.getRecord(record_id);
          bais = new ByteArrayInputStream(r);
          dis = new DataInputStream(bais);
          // Each record must begin with a UTF key; a record that does not makes this throw, which
          // ends the whole scan and returns null.
          String recordKey = dis.readUTF();
          
          if (key.equalsIgnoreCase(recordKey)) {
            if(getRecordId){
              // The enumeration is released only on this path; the other returns leave it to be
              // collected.
              en.destroy();
              try{
                if(dis != null){
                  dis.close();
                }
              } catch(IOException e){
              }
              try{
                if(bais != null){
                  bais.close();
                }
              } catch(IOException e){
              }
              recordId = new Integer(record_id);
              return recordId;
            } else{
              DataInputStream found = null;
              try{
                // The stream is returned after close; reading still works because closing a stream
                // over a byte array does not discard its contents.
                found = dis;
                if(dis != null){
                  dis.close();
                }
              } catch(IOException e){
              }
              try{
                if(bais != null){
                  bais.close();
                }
              } catch(IOException e){
              }
              return found;
            }
          } else{
            try{
              if(dis != null){
                dis.close();
              }
            } catch(IOException e){
            }
            try{
              if(bais != null){
                bais.close();
              }
            } catch(IOException e){
            }
          }
        } else{
          break;
        }
      } while(true);
    } catch(RecordStoreException e){
    } catch(IOException e){
    } finally{
      try{
        if(dis != null){
          dis.close();
        }
      } catch(IOException e){
      }
      try{
        if(bais != null){
          bais.close();
        }
      } catch(IOException e){
      }
    }
    return null;
  }
  
  /**
   * 
   * @param key The value's key used to add the data to the storage. 
   * @param value The value to add to the storage and associate
   * with the key.
   */
  public final synchronized void putPlainString(String key, String value) {
    ByteArrayOutputStream bos = null;
    DataOutputStream output = null;
    byte[] prefBytes;

    try {
      bos = new ByteArrayOutputStream();
      output = new DataOutputStream(bos);
      output.writeUTF(key);
      // Unlike putString, a null value is not replaced by "", so writeUTF throws and the record is
      // left unchanged.
      output.writeUTF(value);
      output.flush();
      prefBytes = bos.toByteArray();
      bos.reset();
      
      Integer existRecordID = (Integer) findRecord(key, true);
      if (existRecordID != null) {
        if (existRecordID.intValue() >= 0) {
          recordStore.setRecord(existRecordID.intValue(), prefBytes, 0, prefBytes.length);
        } else {
          recordStore.addRecord(prefBytes, 0, prefBytes.length);
        }
      } else {
        recordStore.addRecord(prefBytes, 0, prefBytes.length);
      }
    } catch (Exception e) {
    } finally{
      try{
        if(output != null){
          output.close();
        }
      } catch(IOException e){
      }
      
      try{
        if(bos != null){
          bos.close();
        }
      } catch(IOException e){
      }
    }
  }
  
  /**
   * @param key The keyName for the value you wish to retrieve out of 
   * the storage. 
   * @return The value if it's associated with the key in the 
   * storage.
   * @note: this does not do anything above and beyond the getString
   */
  public final synchronized String readString(String key) {
    String value = null;
    DataInputStream input = null;
    if ((input = (DataInputStream) findRecord(key, false)) != null) {
      try {
        value = input.readUTF();
      } catch (Exception e) {
      } finally{
        try{
          if(input != null){
            input.close();
          }
        } catch(IOException e){
        }
      }
    }
    return value;
  }
  
  /**
   * Delete a key and value association from the storage. 
   * @param key The keyName for the value you wish to to remove the storage. 
   */
  public final synchronized void deleteKey(String key){
    Integer recordID = (Integer) findRecord(key, true);
    // Ids start at 1, so this test only excludes null and invalid values.
    if(recordID != null && recordID.intValue() > 0){
      try{
        recordStore.deleteRecord(recordID.intValue());
      } catch(Exception e){
      }
    }
  }
  
  /**
   * Removes the value and removes the key from the preference store.
   * Ensures that the value can not be retrieved from the preference store. 
   * @param key The key whose mapping you want to remove. 
   */
  public final synchronized void remove(String key){
    deleteKey(key);
  }
  
  private void openStore(){
    try{
      // Opening without create first means an existing store is reused; it is created only when it
      // is not found.
      recordStore = RecordStore.openRecordStore(storeName, false);
    } catch (RecordStoreNotFoundException e) {
      try{
        recordStore = RecordStore.openRecordStore(storeName, true);
      } catch(RecordStoreException e1){
      }
    } catch (RecordStoreException e) {
    }
  }
}
