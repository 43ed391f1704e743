package com.hp.mobile.modules.dispatch;

import com.hp.mobile.SnapfishPrints.SnapfishPrints;
import com.hp.mobile.modules.ModuleState;

/**
 * Chooses the UI language from the saved choice and the device locale; passed to other modules as
 * the dispatch module's state.
 */
public final class LanguageManager implements ModuleState {

	private boolean localeChanged = false;
	
	private boolean onHomeNetwork;
	
	private String[] languageNames = null;
	
	private String[] languageCodes = null;
	
	private String systemLocale;
	
	private String selectedLanguage;
	
	private String savedLanguage;

	public LanguageManager() {

		//get and copy the supported languages
		languageNames = SnapfishPrints.localization.getDisplayNames();
		languageCodes = SnapfishPrints.localization.getLocales();
		
		detectLocale();

		loadSavedLanguage();

		// preset language to system locale
		String iMapped = SnapfishPrints.localization.setLocale(systemLocale);
		
		// A locale the resources remap means the device locale is not supported directly, so the
		// language screen is needed.
		if (!iMapped.equalsIgnoreCase(systemLocale)) {
			localeChanged = true;
			
			//check if there is a preselected saved language
			if (savedLanguage == null || savedLanguage.equals(""))
			{
				selectedLanguage = iMapped;
			}
			else
			{
				//a saved language was specified, use its mapping
				//if it differs from the saved value
				selectedLanguage = savedLanguage;
				
				//check if the saved language is supported
				String iMappedSaved = SnapfishPrints.localization.setLocale(savedLanguage);
				// A saved code that is itself remapped is replaced by its mapping.
				if (!iMappedSaved.equalsIgnoreCase(savedLanguage))
				{
					selectedLanguage = iMappedSaved;
				}
			}
		} else {
			// Device locale is supported as is, so the saved choice is cleared to empty.
			selectedLanguage = systemLocale;
			
			//reset the saved language, so that in the language screen ..
			//..the locale mapping is set
			saveLanguage("");
		}

	}

	public final boolean isLocaleChanged() { return localeChanged; }
	
	public final String getLanguage() { return selectedLanguage; }

	final String[] getLanguageNames() {
		return languageNames;
	}

	final int getSelectedIndex() {
		for (int i = 0; i < languageCodes.length; i++) {
			if (selectedLanguage.equalsIgnoreCase(languageCodes[i]))
				return i;
		}
		
		// Falls back to the first language when the selected code is not in the list.
		return 0;
	}

	final void setLanguage(String langueName) {
		int selectedIndex = 0;
		
		for (selectedIndex = 0; selectedIndex < languageNames.length; ++selectedIndex) {
			if (languageNames[selectedIndex].equalsIgnoreCase(langueName)) {
				break;
			}
		}
		
		// A name not found falls back to index 0, so codes and names must be parallel arrays of
		// equal length.
		if (selectedIndex == languageNames.length) {
			selectedIndex = 0;
		}

		selectedLanguage = languageCodes[selectedIndex];
		
		saveLanguage(languageCodes[selectedIndex]);
		
		SnapfishPrints.localization.selectLocaleByName(langueName);
	}
	
	final boolean isRoaming()
	{
		if (!onHomeNetwork) return true;
		else return false;
	}	
	
	//detect locale
	private void detectLocale() {
		//get system locale
		systemLocale = System.getProperty("microedition.locale");

		// Empty when the platform gives no locale, so the later mapping never sees null.
		if (systemLocale == null) {
			systemLocale = "";
		}
		
		//attempt to detect roaming/home network flag(Sony Ericsson)
		final String homeNetworkFlag =
			System.getProperty("com.sonyericsson.net.isonhomeplmn");
		 
		// Without the flag the device counts as roaming, so any other phone shows the update
		// dialog.
		if (homeNetworkFlag != null && homeNetworkFlag.equalsIgnoreCase("true"))
		{
			onHomeNetwork = true;
		}
		else 
		{
			onHomeNetwork = false;
		}
	}

	private void loadSavedLanguage() {
		savedLanguage = SnapfishPrints.storage.getString("Language");
	}

	private void saveLanguage(String language) {
		savedLanguage = language;
		
		SnapfishPrints.storage.putString("Language",
				savedLanguage);
	}
}
