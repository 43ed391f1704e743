package com.hp.mobile.components.chapi;

import com.hp.mobile.SnapfishPrints.SnapfishPrints;
import com.hp.mobile.modules.registration.RegistrationFlow;
import com.hp.mobile.modules.request.RequestState;

import java.util.Vector;

import javax.microedition.content.Invocation;
import javax.microedition.midlet.MIDlet;

/**
 * Handles files passed via CHAPI 
 */
public final class FileInvocationHandler extends ChapiHandlerBase {
    public FileInvocationHandler(MIDlet midlet, boolean dynamicRegistration, boolean exitMidlet) {
        super(midlet, dynamicRegistration, exitMidlet);
    }
    
    protected final int handleInvocation(Invocation i) {
        // Get the filenames
        Vector v = new Vector();
        String url = i.getURL();
        // A non-empty URL takes precedence, and the arguments are then ignored.
        if (url!=null && !url.equals("")) {
            v.addElement(url);
        } else {
            String[] argArray = i.getArgs();
            for (int n=0; n<argArray.length; n++) {
                // Does it start with "file:///"?
                if (argArray[n].startsWith("file:///")) {
                    // Yes it does - we're good
                    v.addElement(argArray[n]);
                } else {
                    // Does it start with a slash?
                    if (argArray[n].startsWith("/")) {
                        // Yes
                        // Is is /card?
                        if (argArray[n].indexOf("/card")==0) {
                            // Yes
                            argArray[n] = new StringBuffer().append("file:///e:").append(argArray[n].substring("/card".length())).toString();
                            v.addElement(argArray[n]);
                        } else if (argArray[n].indexOf("/usb/DCIM")==0) {
                            argArray[n] = new StringBuffer().append("file:///c:/camera").append(argArray[n].substring("/usb/DCIM".length())).toString();
                            v.addElement(argArray[n]);
                        } else if (argArray[n].indexOf("/usb/picture")==0) {
                            argArray[n] = new StringBuffer().append("file:///c:/pictures").append(argArray[n].substring("/usb/picture".length())).toString();
                            v.addElement(argArray[n]);
                        } else if (argArray[n].indexOf("/usb/video")==0) {
                            argArray[n] = new StringBuffer().append("file:///c:/videos").append(argArray[n].substring("/usb/video".length())).toString();
                            v.addElement(argArray[n]);
                        } else if (argArray[n].indexOf("/usb/")==0) {
                            argArray[n] = new StringBuffer().append("file:///c:/").append(argArray[n].substring("/usb/".length())).toString();
                            v.addElement(argArray[n]);
                        }
                    } else {
                        // No - so we need to prepend the "file:///"
                        argArray[n] = new StringBuffer().append("file:///").append(argArray[n]).toString();
                        v.addElement(argArray[n]);
                    }
                }	
            }
        }
        int[] ids = resolveImageIds(v);
        if (SnapfishPrints.modules.getCurrentModule()==-1) {
            // No module is active yet
            if (ids.length<=0) {
                // Nothing valid for the first load
                SnapfishPrints.modules.setModuleState(1, 18);
                // With no usable ids, module 1 is given state 18 before switching to it.
                SnapfishPrints.modules.switchTo(1, -1);
            } else {
                // With ids, module 5's state gets the handler ID as session key and module 4's
                // state receives the ids; module 1 is still the module switched to.
                RegistrationFlow myFlow = (RegistrationFlow) SnapfishPrints.modules.getModuleState(5);
                myFlow.setSessionKey(super.getHandlerId());
                RequestState myState = (RequestState)SnapfishPrints.modules.getModuleState(4);
                myState.applyIds(ids, true);
                SnapfishPrints.modules.switchTo(1, -1);
            }
        } else {
            // A module is already active
            if (ids.length>0) {
                // Start the request with these ids
                RequestState myState = (RequestState)SnapfishPrints.modules.getModuleState(4);
                myState.applyIds(ids, true);
                // Module 4 is given state -2 and switched to, with the current module passed as
                // the second argument. When no ids were found here, nothing changes, but OK is
                // still returned.
                SnapfishPrints.modules.setModuleState(4, -2);
                SnapfishPrints.modules.switchTo(4, SnapfishPrints.modules.getCurrentModule());
            }
        }
        
        return Invocation.OK;
    }
    
    /**
     * @return an Array containing the non-zero ids resolved
     * for the given file names
     */
    private static int[] resolveImageIds(Vector files) {
        // Starts empty, so an empty file list yields a zero-length array and imageManager is not
        // called.
        int[] ids = new int[0];
        
        if (files.size()>0)
        {
            int[] newIds = SnapfishPrints.imageManager.resolveIds(files);
            // Two passes are needed because the count of non-zero ids is known only after
            // filtering; order is kept, so {7, 0, 12} becomes {7, 12}.
            Vector realIds = new Vector();
            for (int i=0; i<newIds.length; i++) {
                if (newIds[i] != 0) {
                    realIds.addElement(new Integer(newIds[i]));
                }
            }
            ids = new int[realIds.size()];
            for (int i=0; i<realIds.size(); i++) {
                ids[i] = ((Integer)realIds.elementAt(i)).intValue();
            }
        }
        
        return ids;
    }   
}
