/*
 * A message screen for the upload module, showing a title and a detail text. It always carries
 * retry, pause and close commands, and an order-uploaded command when asked. Each command is
 * passed to the owning module as a fixed code through handleCommand, which acts on it. Beyond the
 * module reference, the form keeps no state of its own.
 */
package com.hp.mobile.modules.upload;

import com.hp.mobile.SnapfishPrints.SnapfishPrints;
import com.hp.mobile.ui.BaseForm;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.StringItem;

public final class UploadMessageForm extends BaseForm
{
  /**
   * Labels come from localization by string index. The priorities order the screen commands retry,
   * pause, then order uploaded, while close is the back command.
   */
  private Command retryCommand = new Command(SnapfishPrints.localization.getString2(217), Command.SCREEN, 1);
  private Command pauseCommand = new Command(SnapfishPrints.localization.getString2(220), Command.SCREEN, 2);
  private Command closeCommand = new Command(SnapfishPrints.localization.getString2(18), Command.BACK, 0);
  private Command orderUploadedCommand = new Command(SnapfishPrints.localization.getString2(190), Command.SCREEN, 3);

  private StringItem messageItem;
  private UploadModule owner;

  public UploadMessageForm(String title, String detail, boolean showOrderUploaded, UploadModule parent)
  {
    super(title);

    this.owner = parent;

    this.messageItem = new StringItem(null, detail);
    append(this.messageItem);

    addCommand(this.retryCommand);

    addCommand(this.pauseCommand);

    addCommand(this.closeCommand);

    // Order uploaded appears only when requested; the other three commands are always present.
    if (showOrderUploaded)
    {
      addCommand(this.orderUploadedCommand);
    }

    setCommandListener(this);
  }

  public final void commandAction(Command command, Displayable displayable)
  {
    // Commands are matched by identity with these fields; any other command is ignored.
    if (command == this.retryCommand)
    {
      this.owner.handleCommand(3);
    }
    else if (command == this.pauseCommand)
    {
      this.owner.handleCommand(4);
    }
    else if (command == this.closeCommand)
    {
      this.owner.handleCommand(1);
    }
    else if (command == this.orderUploadedCommand)
    {
      this.owner.handleCommand(5);
    }
  }
}
