package com.hp.mobile.modules.request;

import com.hp.mobile.SnapfishPrints.SnapfishPrints;
import com.hp.mobile.modules.Module;
import com.hp.mobile.modules.ModuleState;

public final class RequestModule extends Module
{
  private RequestState requestState;
  RequestOptionsForm handler;

  public RequestModule()
  {
    super(4);

    // -2 marks a module not yet started; start only acts in that state.
    this.state = -2;
    this.requestState = new RequestState();
  }

  public final void start()
  {
    switch (this.state)
    {
    case -2:
      this.requestState.incrementRetry();
      showOptions();

      return;
    // Once started (57), repeated start calls do nothing.
    case 57:
      return;
    }
  }

  public final ModuleState getStateData() {
    return this.requestState;
  }

  /**
   * Called when the application exits: the request history is written out, so its ids are there
   * on the next start.
   */
  public final void stop()
  {
    this.requestState.save();
  }

  private void showOptions() {
    this.state = 57;
    // A new form each start: buildForm appends its choices, and the first one follows the retry
    // count.
    this.handler = new RequestOptionsForm(this);
    this.handler.buildForm();
    SnapfishPrints.show(this.handler);
  }

  public final void reset()
  {
    this.handler = null;
  }
}
