/*
 * Startup form with a logo, welcome text and a running gauge, shown by DispatchModule. About opens
 * the owner's about screen, and exit ends the app. The logo image is loaded once for all
 * instances.
 */
package com.hp.mobile.modules.dispatch;

import com.hp.mobile.SnapfishPrints.SnapfishPrints;
import com.hp.mobile.ui.BaseForm;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;

public final class SplashScreen extends BaseForm {
	private static Image logo;
	static {
		// A failed load is printed and leaves logo null, and the ImageItem is then built with no
		// image.
		try {
			logo = Image.createImage("/logo.png");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The exit command uses string 11 and type BACK, like the back command on the language screen.
	 */
	private Command exitCommand = new Command(SnapfishPrints.localization.getString2(11),
			Command.BACK, 1);

	private Command aboutCommand =
		new Command(SnapfishPrints.localization.getString2(124),
			Command.OK, 0);

	/**
	 * Owning module
	 */
	private DispatchModule owner;

	private StringItem messageText;
	private ImageItem logoItem;

	private Gauge progressGauge;
	
	public SplashScreen(DispatchModule owner) {
		super(SnapfishPrints.localization.getString2(2));
		
		this.owner = owner;
		logoItem = new ImageItem(null, logo, ImageItem.LAYOUT_CENTER, null);
		append(logoItem);

		String message = SnapfishPrints.localization.getString2(1) +
			"\n" + "\n";
		
		message += SnapfishPrints.localization.getString2(222);
		
		messageText = new StringItem(null, message);
		append(messageText);

		// An indefinite, continuously running gauge shows activity without a progress value.
		progressGauge = new Gauge(null, false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING);
		append(progressGauge);

		addCommand(aboutCommand);
		addCommand(exitCommand);
		setCommandListener(this);
	}

	/**
	 * Only these two commands are added, so any other command is ignored.
	 */
	public final void commandAction(Command c, Displayable d) {
		if (c == exitCommand) {
			exitApp();
		} else if (c == aboutCommand) {
			openAbout();
		}
	}
	
	private void openAbout() {
		owner.showAbout();
	}
	
	private static void exitApp() {
		SnapfishPrints.exit(true);
	}

}
