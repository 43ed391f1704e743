/*
 * Persists the upload queue under the key "upload". The inherited values array holds the ordered
 * image ids, and a Hashtable maps each id to its UploadItem. Batches are set by addEntries or
 * grown by appendEntries, and remapIds rekeys them; the unsent and remote lists walk values, so
 * they keep queue order. A timestamp and a stage are stored with the queue, and setStage saves at
 * once.
 */
package com.hp.mobile.modules.upload;

import com.hp.mobile.SnapfishPrints.SnapfishPrints;
import com.hp.mobile.components.FileUtil;
import com.hp.mobile.modules.PersistentState;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public final class UploadStore extends PersistentState
{
  private Hashtable entries;
  private long timestamp;
  private int stage = -1;

  public UploadStore()
  {
    this.entries = new Hashtable();
  }

  public final String getKey()
  {
    return "upload";
  }

  public final void addEntries(int[] imageIds)
  {
    // values is replaced, while entries keeps any earlier items not in imageIds (serialize leaves
    // them out).
    setValues(imageIds);

    for (int i = 0; i < this.values.length; i++)
    {
      UploadItem newData = new UploadItem(this.values[i], SnapfishPrints.imageManager.getImageUrl(this.values[i]));
      this.entries.put(new Integer(this.values[i]), newData);
    }
  }

  /**
   * Queues the images not held yet after the held ones, which keep what they hold, and gives the
   * new ones.
   */
  public final int[] appendEntries(int[] imageIds)
  {
    // Held ids are skipped, and so are repeats inside imageIds, since each id is put before the
    // next check. For example, held {3,5} and input {5,8,8} give values {3,5,8} and return {8}.
    Vector added = new Vector();

    for (int i = 0; i < imageIds.length; i++)
    {
      Integer key = new Integer(imageIds[i]);

      if (this.entries.containsKey(key)) continue;
      this.entries.put(key, new UploadItem(imageIds[i], SnapfishPrints.imageManager.getImageUrl(imageIds[i])));
      added.addElement(key);
    }

    int[] held = getValues();
    int[] all = new int[held.length + added.size()];
    int[] newIds = new int[added.size()];

    System.arraycopy(held, 0, all, 0, held.length);
    for (int i = 0; i < newIds.length; i++)
    {
      newIds[i] = ((Integer)added.elementAt(i)).intValue();
      all[held.length + i] = newIds[i];
    }
    setValues(all);

    return newIds;
  }

  public final void remapIds(int[] oldIds, int[] newIds)
  {
    // Pairs the arrays by index. Each item is taken out under its old key, given the new id and
    // put back. Old {4,9} with new {12,13} moves item 4 to key 12 and item 9 to key 13. Every old
    // id must be held.
    for (int i = 0; i < oldIds.length; i++)
    {
      Integer resetItem = new Integer(oldIds[i]);

      UploadItem holder = (UploadItem)this.entries.get(resetItem);

      this.entries.remove(resetItem);

      holder.setImageId(newIds[i]);
      this.entries.put(new Integer(newIds[i]), holder);
    }
    setValues(newIds);
  }

  public final void setTimestamp(long time)
  {
    this.timestamp = time;
  }

  public final void setRemoteId(int imageId, String remoteId)
  {
    UploadItem data = (UploadItem)this.entries.get(new Integer(imageId));

    data.setRemoteId(remoteId);
  }

  public final int[] getUnsentIds()
  {
    UploadItem data = null;
    Vector tempList = new Vector();
    Integer key = null;

    // Walks values, not the table, so the result keeps queue order; every id in values needs an
    // item.
    for (int i = 0; i < this.values.length; i++)
    {
      key = new Integer(this.values[i]);
      data = (UploadItem)this.entries.get(key);

      if (data.isUnsent())
      {
        tempList.addElement(key);
      }
    }

    int[] resultSet = new int[tempList.size()];

    for (int i = 0; i < tempList.size(); i++)
    {
      resultSet[i] = ((Integer)tempList.elementAt(i)).intValue();
    }

    return resultSet;
  }

  public final Vector getRemoteIds()
  {
    UploadItem item = null;
    Vector list = new Vector();
    Integer key = null;

    for (int i = 0; i < this.values.length; i++)
    {
      key = new Integer(this.values[i]);
      item = (UploadItem)this.entries.get(key);

      if (item.isUnsent()) continue; list.addElement(item.getRemoteId());
    }

    return list;
  }

  // The queued entries in values order as id$localName$remoteId separated by '|', followed by
  // timestamp$stage; entries of an earlier batch that values no longer holds are left out.
  protected final String serialize()
  {
    StringBuffer output = new StringBuffer();
    boolean headWritten = false;

    if ((this.values != null) && (this.values.length > 0))
    {
      Integer key = null;
      UploadItem data = null;

      for (int i = 0; i < this.values.length; i++)
      {
        key = new Integer(this.values[i]);
        data = (UploadItem)this.entries.get(key);

        if (!headWritten)
        {
          // values {7} with local name a, no remote id, timestamp 0 and stage 44 give
          // "7$a$null|0$44". An empty queue gives an empty string, with no stage or timestamp.
          output.append("" + key.intValue() + '$' + data.getLocalName() + '$' + data.getRemoteId());
          headWritten = true;
        }
        else
        {
          output.append("|" + key.intValue() + '$' + data.getLocalName() + '$' + data.getRemoteId());
        }
      }

      output.append("|" + this.timestamp + '$' + this.stage);
    }

    return output.toString();
  }

  protected final void readState(DataInputStream in)
  {
    Vector parts = null;
    String raw = null;
    Vector fields = null;
    String record = null;
    String tag = null;

    try
    {
      // The stream is closed whether or not the read succeeds; a failed read leaves raw null and
      // the store unchanged.
      raw = in.readUTF();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    finally
    {
      if (in != null)
        try {
          in.close();
        }
        catch (IOException ex)
        {
        }
    }
    if (raw == null) return;

    parts = FileUtil.tokenize(raw, '|');

    if (parts == null) return;

    // The last part holds timestamp and stage, and each earlier part is one entry. "7$a$null|0$44"
    // yields timestamp 0, stage 44, and one entry 7 whose text null becomes a null remote id.
    record = (String)parts.elementAt(parts.size() - 1);

    fields = FileUtil.tokenize(record, '$');

    this.timestamp = Long.parseLong((String)fields.elementAt(0));
    this.stage = Integer.parseInt((String)fields.elementAt(1));

    // Clearing first makes reading replace the entries rather than merge with them.
    if (this.entries == null)
      this.entries = new Hashtable();
    else {
      this.entries.clear();
    }
    this.values = new int[parts.size() - 1];

    fields.removeAllElements();
    UploadItem item = null;

    for (int i = 0; i < parts.size() - 1; i++)
    {
      tag = (String)parts.elementAt(i);

      fields = FileUtil.tokenize(tag, '$');

      String remoteId = (String)fields.elementAt(2);

      if (remoteId.equals("null"))
      {
        remoteId = null;
      }

      item = new UploadItem(Integer.parseInt((String)fields.elementAt(0)), (String)fields.elementAt(1), remoteId);

      this.values[i] = item.getImageId();
      // values follows stored order, which is the queue order serialize used.
      this.entries.put(Integer.valueOf((String)fields.elementAt(0)), item);
    }
  }

  public final String[] getNames(int[] imageIds)
  {
    String[] localNames = new String[imageIds.length];

    for (int i = 0; i < imageIds.length; i++)
    {
      UploadItem data = (UploadItem)this.entries.get(new Integer(imageIds[i]));
      localNames[i] = data.getLocalName();
    }

    return localNames;
  }

  public final int getStage() {
    return this.stage;
  }

  public final void setStage(int stage) {
    this.stage = stage;

    // Each stage change writes the whole store, entries and timestamp included.
    save();
  }
}
