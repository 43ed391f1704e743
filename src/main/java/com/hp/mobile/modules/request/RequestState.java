/*
 * Holds the request module's state. It keeps a RequestHistory that is loaded when the state is
 * built, a retry counter that each start raises, and a one-shot command code that
 * applyPendingCommand consumes. Id lists are pushed onto the history, merged by pause and read
 * back with getIds, and save writes the history out.
 */
package com.hp.mobile.modules.request;

import com.hp.mobile.modules.ModuleState;

public final class RequestState
  implements ModuleState
{
  private RequestHistory engine;
  private int retryCount = 0;
  /**
   * -1 means no command is set; applyPendingCommand returns it to -1 after every use, so each set
   * command is applied at most once.
   */
  private int pendingCommand = -1;

  public RequestState()
  {
    this.engine = new RequestHistory();

    initEngine();
  }

  private void initEngine()
  {
    this.engine.load();
  }

  public final int[] getIds()
  {
    return this.engine.getRequestIds();
  }

  public final void applyPendingCommand()
  {
    switch (this.pendingCommand)
    {
    // Code 60 and any unrecognised code, including -1, both undo, but 60 keeps new IDs that have no
    // order before them (it was placed); only 59 discards instead.
    case 60:
      if (this.engine.hasPending()) this.engine.undo();
      break;
    case 59:
      this.engine.discardPending();
      break;
    default:
      this.engine.undo();
    }

    this.pendingCommand = -1;
  }

  public final void applyIds(int[] ids, boolean append)
  {
    this.engine.pushIds(ids);
  }

  public final void pause()
  {
    this.engine.mergeTop();
  }

  public final void save()
  {
    this.engine.save();
  }

  public final int getRetryCount()
  {
    return this.retryCount;
  }

  public final void incrementRetry()
  {
    this.retryCount += 1;
  }

  public final void setCommand(int command) {
    this.pendingCommand = command;
  }
}
