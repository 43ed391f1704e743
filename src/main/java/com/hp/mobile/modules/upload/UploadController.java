/*
 * Drives photo uploads for the upload module one image at a time, and its queue doubles as the
 * module's state. Selected ids are filtered to file images and queued in an UploadStore.
 * requestImage asks the image manager for an image; its onProgress callback builds an
 * UploadPhotoRequest and sends it through the shared network object, with this controller as
 * listener. onSuccess stores the server photo id and moves the form to its next page, while
 * failures retry the same index until three attempts, then report to the form. setCallback must
 * come before any image request, since every outcome goes to that form.
 */
package com.hp.mobile.modules.upload;

import com.hp.mobile.SnapfishPrints.SnapfishPrints;
import com.hp.mobile.components.image.ImageManager;
import com.hp.mobile.components.image.ImageEventListener;
import com.hp.mobile.modules.ModuleState;
import com.hp.mobile.networking.DataListener;
import com.hp.mobile.networking.NetworkError;
import com.hp.mobile.networking.dto.server.AlbumPhotoResponse;
import com.hp.mobile.networking.dto.server.UploadPhoto;
import com.hp.mobile.networking.dto.server.UploadPhotoRequest;

import java.io.InputStream;
import java.util.Vector;

public final class UploadController
  implements ModuleState, ImageEventListener, DataListener, UploadListener
{
  private boolean cancelled = false;
  private UploadStore queue = null;

  /**
   * Image id of the upload in flight; onSuccess attaches the returned photo id to this entry.
   */
  private int currentId = 0;
  private UploadForm callback;
  /**
   * Counts requestImage calls since the last success or give-up. Retries happen while it is below
   * 3, so one image gets three tries: 1, 2, 3, and the third failure resets it and reports.
   */
  private int attempts = 0;
  private int imageIndex = 0;
  private boolean isStarted = false;
  /**
   * Limits handed to the image manager, -1 for both in full resolution. They are static, so every
   * controller shares them, and initLimits rewrites them on each module start.
   */
  public static int maxWidth = 1600;
  public static int maxHeight = 1200;
  private Vector pending;

  public UploadController(UploadModule module)
  {
    this.pending = new Vector();
    this.queue = new UploadStore();

    initLimits();
  }

  public final void setCallback(UploadForm form)
  {
    this.callback = form;
  }

  public final void prepareImages()
  {
    // Reloads the store, then resolves each entry's local name to a current image id and rekeys
    // the entries under those ids, so ids saved earlier match the image manager again. remapIds
    // pairs the old and resolved ids by index.
    this.queue.load();

    Vector names = new Vector();
    int[] ids = this.queue.getValues();
    String[] localNames = this.queue.getNames(ids);

    for (int i = 0; i < ids.length; i++)
    {
      names.addElement(localNames[i]);
    }

    int[] loaded = SnapfishPrints.imageManager.resolveIds(names);

    this.queue.remapIds(ids, loaded);
    this.queue.save();
  }

  public static void initLimits()
  {
    if (SnapfishPrints.environment.isFullResolution())
    {
      maxWidth = -1;
      maxHeight = -1;
    }
    else
    {
      maxWidth = SnapfishPrints.uploadWidth;
      maxHeight = SnapfishPrints.uploadHeight;
    }
  }

  public final void queueIds(int[] selection)
  {
    // Only ids with source kind -2 are queued. The timestamp is cleared, and stage 44 is what
    // UploadModule.start looks for to begin uploading.
    this.queue.addEntries(fileIds(selection));
    this.queue.setTimestamp(0L);

    this.queue.setStage(44);

    this.queue.save();

    this.pending.removeAllElements();
  }

  private static int[] fileIds(int[] selection)
  {
    // The first pass counts the matching ids so the array is sized exactly, and the second copies
    // them in selection order: {5,7,9} with only 7 of kind -2 gives {7}.
    int actualSize = 0;
    for (int i = 0; i < selection.length; i++)
    {
      if (ImageManager.getSourceKind(selection[i]) != -2) continue;
      actualSize++;
    }

    int[] targetSet = new int[actualSize];
    int index = 0;

    for (int i = 0; i < selection.length; i++)
    {
      if (ImageManager.getSourceKind(selection[i]) != -2)
      {
        continue;
      }

      targetSet[(index++)] = selection[i];
    }

    return targetSet;
  }

  /**
   * Photos added to the order while it uploads: those not queued yet follow the queued ones.
   * Gives the new ones.
   */
  public final int[] addIds(int[] selection)
  {
    int[] added = this.queue.appendEntries(fileIds(selection));

    this.queue.save();
    return added;
  }

  public final int[] getUnsentIds()
  {
    return this.queue.getUnsentIds();
  }

  public final void requestImage(int index)
  {
    if (this.imageIndex != index)
    {
      this.imageIndex = index;
    }

    this.attempts += 1;
    this.cancelled = false;
    SnapfishPrints.imageManager.fetchImageOrCache(this, index, maxWidth, maxHeight, true);
  }

  public final void cancel()
  {
    this.cancelled = true;

    // Before a request is sent, the flag alone makes onProgress report the cancel as -10000
    // instead of sending.
    if (this.isStarted)
      SnapfishPrints.network.cancel();
  }

  public final void onComplete()
  {
  }

  public final void onProgress(int queryId, int width, int height)
  {
    if (this.cancelled)
    {
      this.callback.onUploadFailed(-10000, "");
    }
    else
    {
      // A null stream goes through handleError, so it counts as a failed attempt and is retried.
      InputStream stream = SnapfishPrints.imageManager.openImageStream(queryId, maxWidth, maxHeight);
      if (stream == null)
      {
        handleError(2, "");
        return;
      }

      String nameToPopulate = SnapfishPrints.imageManager.getImagePath(queryId);

      UploadPhoto photo = new UploadPhoto();
      photo.setBytesTransferred(0L);
      photo.setSizeInBytes(SnapfishPrints.imageManager.getImageLength(queryId, maxWidth, maxHeight));
      photo.setPhotoStream(stream);
      photo.setPhotoName(nameToPopulate);

      UploadPhotoRequest photoRequest = new UploadPhotoRequest();
      photoRequest.setAlbumName("");

      photoRequest.setPhoto(photo);

      // Removing first keeps this controller registered once, even if an earlier send left it
      // registered.
      SnapfishPrints.network.removeListener(this);
      SnapfishPrints.network.addListener(this);
      // These are set before send so that callbacks from the send find the current image.
      this.currentId = queryId;
      this.isStarted = true;
      SnapfishPrints.network.send(photoRequest);
    }
  }

  public final boolean isUploading()
  {
    return this.isStarted;
  }

  public final void onResult(int errorCode, String errorMessage, int i)
  {
    handleError(errorCode, errorMessage);
  }

  private void handleError(int errorCode, String errorMessage)
  {
    // Stage 0 is stored and saved. When giving up, attempts is reset so that the next request
    // starts a fresh count.
    this.isStarted = false;

    this.queue.setStage(0);
    if (this.attempts < 3)
    {
      requestImage(this.imageIndex);
    }
    else
    {
      this.attempts = 0;

      this.callback.onUploadFailed(errorCode, errorMessage);
    }
  }

  public final String[] getPendingNames()
  {
    // Remote ids of sent entries in queue order, or an empty array when none has been sent.
    Vector accum = this.queue.getRemoteIds();
    if ((accum == null) || (accum.size() <= 0))
    {
      return new String[0];
    }

    String[] resultSet = new String[accum.size()];
    accum.copyInto(resultSet);
    return resultSet;
  }

  public final void onProgress(int sent, int total)
  {
    this.callback.updateProgress(sent, total);
  }

  public final void onSuccess(AlbumPhotoResponse response)
  {
    this.imageIndex = 0;
    this.attempts = 0;

    this.queue.setRemoteId(this.currentId, response.getPhotoId());

    // The album id is kept as the store's timestamp and saved, then stage 0 is set and saved.
    this.queue.setTimestamp(response.getAlbumId());
    this.queue.save();

    this.queue.setStage(0);
    SnapfishPrints.network.removeListener(this);

    this.callback.nextPage();
  }

  public final void onError(NetworkError e)
  {
    // A cancel that a newer request has overtaken (requestImage clears the flag) is dropped.
    if (e.getCode() == -10000 && !this.cancelled)
      return;

    SnapfishPrints.network.removeListener(this);
    // Unlike handleError, a network error stores stage 2. A user cancel is reported at once, with
    // no retry.
    this.queue.setStage(2);

    if (e.getCode() == -10000)
    {
      this.callback.onUploadFailed(e.getCode(), e.describe());
      return;
    }

    if (this.attempts < 3)
    {
      requestImage(this.imageIndex);
    }
    else
    {
      this.attempts = 0;
      this.callback.onUploadFailed(e.getCode(), e.describe());
    }
  }

  public final void setStage(int s)
  {
    this.queue.setStage(s);
  }

  public final int getStage()
  {
    return this.queue.getStage();
  }

  public final void reset()
  {
    // The stored queue is deleted and replaced by an empty store, whose stage starts at -1.
    this.queue.delete();
    this.queue = null;
    this.queue = new UploadStore();
  }
}
