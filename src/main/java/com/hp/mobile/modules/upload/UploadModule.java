/*
 * Runs the app's upload step. start chooses, from the module state and the controller's saved
 * stage, whether to begin an upload, resume one, add newly ordered photos to one in progress, or
 * leave. Uploads run on an UploadForm shown as the screen, and UploadMessageForm prompts return
 * through handleCommand. Leaving goes through finishStep or advance, which reset the form's
 * preview and go back a module.
 */
package com.hp.mobile.modules.upload;

import com.hp.mobile.SnapfishPrints.SnapfishPrints;
import com.hp.mobile.modules.Module;
import com.hp.mobile.modules.ModuleState;
import com.hp.mobile.modules.prints.PrintCartController;
import com.hp.mobile.modules.request.RequestState;
import com.hp.mobile.networking.NetworkMarker;

import javax.microedition.lcdui.Displayable;

public final class UploadModule extends Module
  implements NetworkMarker
{
  private UploadController controller;
  private UploadForm worker;
  private Displayable screen;

  public UploadModule()
  {
    super(2);
    // 42 is the value startUpload also sets, so the first start goes through the stage check
    // rather than the -2 branch.
    this.state = 42;

    this.controller = new UploadController(this);
  }

  public final ModuleState getStateData()
  {
    return this.controller;
  }

  public final void start()
  {
    UploadController.initLimits();
    switch (this.state)
    {
    case -2:
      // Storing 43 first means advance, without resume, still finds 43 and starts an upload.
      this.controller.setStage(43);

      advance(false);
      return;
    case 42:
      if (this.controller.getStage() == 44)
      {
        this.controller.setStage(43);
        startUpload();

        return;
      }

      // Back from the request module (new photos) while this upload runs: it goes on, and the
      // photos added to the order join it.
      if (this.worker != null)
      {
        // Module states 4 and 3 are cast to the request and cart controllers. The request history
        // is merged, the cart is reloaded from its ids, and the current screen is shown again.
        // Then the new cart ids are queued, and only those ids become pages.
        RequestState request = (RequestState)SnapfishPrints.modules.getModuleState(4);
        request.pause();
        PrintCartController cart = (PrintCartController)SnapfishPrints.modules.getModuleState(3);
        cart.loadSelection(request.getIds());
        SnapfishPrints.show(this.screen);
        this.worker.addPages(this.controller.addIds(cart.getCartIndexes()));

        return;
      }

      advance(true);
    }
  }

  private void startUpload()
  {
    this.state = 42;

    this.worker = new UploadForm(this);
    this.screen = this.worker;

    SnapfishPrints.show(this.worker);

    this.worker.enableUpload();
    this.worker.startUpload();
  }

  public final void showPrompt(String topic, String detail, boolean showOrderUploaded)
  {
    UploadMessageForm prompt = new UploadMessageForm(topic, detail, showOrderUploaded, this);
    this.screen = prompt;
    SnapfishPrints.show(prompt);
  }

  public final void handleCommand(int what)
  {
    switch (what)
    {
    // Codes match UploadMessageForm: 3 retry, 1 close, 4 pause, 5 order uploaded; each but retry
    // stores the code as the stage.
    case 3:
      advance(true);
      return;
    case 1:
      this.controller.setStage(1);
      finishStep();

      return;
    case 4:
      this.controller.setStage(4);
      finishStep();

      return;
    case 5:
      this.controller.setStage(5);
      finishStep();
    }
  }

  private void finishStep()
  {
    this.worker.resetPreview();
    dismissAll();
  }

  private void advance(boolean resume)
  {
    this.controller.prepareImages();

    if (resume)
    {
      this.controller.setStage(43);
    }

    // Any stage other than 43 means there is no upload to run, so the step is left.
    if (this.controller.getStage() != 43)
    {
      this.worker.resetPreview();
      dismissAll();

      return;
    }

    startUpload();
  }

  public static void dismissAll()
  {
    SnapfishPrints.modules.back();
  }

  /**
   * Called when the application exits: a running transfer is stopped, and the stored queue stays
   * for a later resume.
   */
  public final void stop()
  {
    this.controller.cancel();
  }

  public final void reset()
  {
    this.worker = null;
  }
}
