/*
 * One queued upload: the image id it is keyed by, the local name used to find the image again, and
 * the server's photo id once it has been sent. A null remote id is what marks an entry unsent.
 */
package com.hp.mobile.modules.upload;

public final class UploadItem
{
  private String localName;
  private String remoteId;
  private int id;

  public UploadItem(int imageId, String actualName)
  {
    this.id = imageId;
    this.localName = actualName;
    this.remoteId = null;
  }

  public UploadItem(int id, String actualName, String remoteID) {
    this.id = id;
    this.localName = actualName;
    this.remoteId = remoteID;
  }

  public final String getLocalName()
  {
    return this.localName;
  }

  public final int getImageId()
  {
    return this.id;
  }

  /**
   * UploadStore.remapIds changes this when ids are resolved again after loading.
   */
  public final void setImageId(int newId)
  {
    this.id = newId;
  }

  public final String getRemoteId()
  {
    return this.remoteId;
  }

  public final void setRemoteId(String rId)
  {
    this.remoteId = rId;
  }

  public final boolean isUnsent()
  {
    return this.remoteId == null;
  }

  public final String toString()
  {
    return "ImageID = " + this.id + " ActualImageID =" + this.localName + "RemoteID =" + this.remoteId;
  }
}
