package com.hp.mobile.components.i18n238;

import java.util.Vector;

import javax.microedition.global.ResourceException;
import javax.microedition.global.ResourceManager;

/**
 * Wraps the JSR-238 ResourceManager for the "Snapfish" project, tracking one current locale plus a
 * separate "snapfishc" data manager.
 */
public final class LocaleStrings 
{
  private String[] locales = null;
  private String[] displayNames = null;
  
  private ResourceManager currentManager = null;
  private ResourceManager dataManager = null;
  
  public LocaleStrings()
  {
    String[] locs;
    
    Vector locals = new Vector();
    Vector names = null;
    
    String project = "Snapfish";
    
    /*
     * collect the available locales; the first one becomes current
     * initially, we may have no locale set
     */
    if ( ( locs = ResourceManager.getSupportedLocales( project ) ) != null )
    {
      names = new Vector();
      
      ResourceManager rm;
      // A locale whose manager cannot be opened or lacks its display name is skipped, so the two
      // vectors stay the same length and index-aligned.
      for ( int i = 0, count = locs.length; i < count; i++ )
      {
        try
        {
          rm = ResourceManager.getManager( project, locs[ i ] );
          // Resource 129 holds the locale's own display name.
          names.addElement( rm.getString( 129 ) );     // Display name
          locals.addElement( locs[ i ] );
        }
        catch ( ResourceException rex )
        {
          // No new language
        }
      }

      // copy the vectors to the arrays
      locales = new String[ locals.size() ];
      displayNames = new String[ names.size() ];
      
      locals.copyInto( locales );
      names.copyInto( displayNames );
      
      // With no supported locales currentManager stays null, and getString2 then returns null.
      if ( locales.length > 0 )
      {
        currentManager = ResourceManager.getManager( project, locales[ 0 ] );
      }
    }
    
    // The data manager is opened even when no locale is available; on failure getData returns
    // null.
    try
    {
      // initialize data manager
      dataManager = ResourceManager.getManager( "snapfishc" );
    }
    catch ( ResourceException rex )
    {
      dataManager = null;
    }
  }
  
  public final String[] getDisplayNames()
  {
    /*
     * will appear on the UI, these hold the localized versions
     * of the strings
     */
    return displayNames;
  }
  
  public final String[] getLocales()
  {
    /*
     * used in the processing and contain the
     * language_country style identifer used
     * by the ResourceManager
     */
    return locales;
  }
  
  /**
   * Returns null when no locale manager is current.
   */
  public final String getString2( int key )
  {
    if ( currentManager != null )
    {
      return currentManager.getString( key );
    }
    return null;
  }
  
  public final String getFormattedNumber( int key, int num )
  {
    return getFormattedString( key, num + "" );
  }
  
  /**
   * Only the first "{}" is replaced; a message without "{}" is returned as it is.
   */
  public final String getFormattedString( int key, String replace )
  {
    String msg = getString2( key );
    
    if ( msg == null )
    {
      return null;
    }
    
    final String find = "{}";
    int pos = msg.indexOf( find );
    StringBuffer sb = new StringBuffer();
    if ( pos != -1 )
    {
      sb.append( msg.substring( 0, pos ) + replace + msg.substring( pos + find.length() ) );
    }
    return pos != -1 ? sb.toString() : msg;
  }
  
  /**
   * Placeholders are numbered from one, so element 0 fills "{1}"; each is replaced once.
   */
  public final String getFormattedStrings( int key, Vector replace )
  {
    String msg = getString2( key );
    
    if ( msg == null )
    {
      return null;
    }
    
    // With no replacement the message is returned unchanged.
    if ( replace.size() > 0 )
    {
      String find = null;
      int pos = 0;
      
      for ( int i = 0; i < replace.size(); i++ )
      {
        find = "{" + (i + 1) + "}";
        pos = msg.indexOf( find );
        
        if ( pos != -1 )
        {
          msg = msg.substring( 0, pos ) + (String) replace.elementAt( i ) + msg.substring( pos + find.length() );
        }
      }
    }

    return msg;
  }
  
  /**
   * Matches the display name case-insensitively and returns the chosen display name; on no match
   * the current locale stays in place.
   */
  public final String selectLocaleByName( String locale )
  {
    if ( locales != null )
    {
      ResourceManager rm = null;
      
      String project = "Snapfish";
      
      for ( int i = 0, count = locales.length; i < count; i++ )
      {
        rm = ResourceManager.getManager( project, locales[ i ] );
        if ( rm.getString( 129 ).equalsIgnoreCase( locale ) )
        {
          currentManager = ResourceManager.getManager( project, locales[ i ] );
          return currentManager.getString( 129 );
        }
      }
    }
    
    return currentManager.getString( 129 );
  }
  
  /**
   * On an unknown locale falls back to the first supported locale and returns the identifier
   * actually in use.
   */
  public final String setLocale( String locale )
  {
    String project = "Snapfish";
    
    try
    {
      currentManager = ResourceManager.getManager( project, locale );
    }
    catch ( ResourceException rex )
    {
      currentManager = ResourceManager.getManager( project, locales[ 0 ] );
    }
    
    return currentManager.getLocale();
  }
  
  /**
   * Retrieves a data chunk from the snapfishc resources
   */
  public final byte[] getData( int key )
  {
    if ( dataManager != null )
    {
      return dataManager.getData( key );
    }
    
    return null;
  }
  
}
