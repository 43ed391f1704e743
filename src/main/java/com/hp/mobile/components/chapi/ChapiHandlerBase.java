/*
 * Runs a content-handler server for the MIDlet. With dynamic registration the constructor
 * registers or unregisters the handler and then calls SnapfishPrints.exit(). Otherwise it looks up
 * the already registered server, makes this object its request listener and starts a worker
 * thread. invocationRequestNotify queues each incoming Invocation in a shared Vector and wakes the
 * worker through a lock object. run takes the requests in arrival order and passes each to the
 * overridable handleInvocation, then reports the returned status to the server through finish. The
 * "register" key in SnapfishPrints.storage records whether registration was done.
 */
package com.hp.mobile.components.chapi;

import com.hp.mobile.SnapfishPrints.SnapfishPrints;

import java.util.Vector;

import javax.microedition.content.ContentHandlerException;
import javax.microedition.content.ContentHandlerServer;
import javax.microedition.content.Invocation;
import javax.microedition.content.Registry;
import javax.microedition.content.RequestListener;
import javax.microedition.midlet.MIDlet;

public abstract class ChapiHandlerBase implements Runnable, RequestListener {
    /**
     * Filled at the back by the listener callback and emptied from the front by run, so requests
     * are handled first in, first out.
     */
    private Vector pendingRequests;
    /**
     * Used only for wait/notifyAll between the listener and the worker thread.
     */
    private Object lock;
    /**
     * Set by the constructor, registerDynamically or unregister; processInvocation and
     * getHandlerId both dereference it.
     */
    private ContentHandlerServer theServer;
    protected MIDlet midlet;
    
    /**
     * Stored under "register" once the handler is registered and compared against it when deciding
     * whether to unregister.
     */
    private static String registeredFlag = "Y";
    
    public ChapiHandlerBase(MIDlet midlet, boolean dynamicRegistration, boolean exitAfterRegistration) {
        pendingRequests = new Vector();
        lock = new Object();
        this.theServer = null;
        this.midlet = midlet;
        
        // Should we dynamically register
        if (dynamicRegistration) {
            // If a server already exists, the flag is recorded and the MIDlet exits. Otherwise
            // registerDynamically gets dynamicRegistration, which is true here, so its finally
            // block also exits.
            if (exitAfterRegistration) {
                try {
                    theServer = Registry.getServer(midlet.getClass().getName());
                    SnapfishPrints.storage.putString("register", registeredFlag);
                    SnapfishPrints.exit();
                } catch (ContentHandlerException che) {
                    // no server yet... need to do the Dynamic registration
                    registerDynamically(dynamicRegistration);
                }
            } else {
                // see if we are registered
                String registered = SnapfishPrints.storage.getString("register");
                // A missing or different flag leads to unregister, which exits in its own finally,
                // so every dynamic-registration path ends with SnapfishPrints.exit().
                if(registered == null || (!registered.equals(registeredFlag))) {
                    // not registered
                    unregister();
                } else {
                    // already registered: exit the midlet
                    SnapfishPrints.exit();
                }
            }
        } else {
            // The listener is set before the worker starts; the worker just waits until the first
            // notify.
            try {
                theServer = Registry.getServer(midlet.getClass().getName());
                theServer.setListener(this);
                // trigger runnable to listen
                (new Thread(this)).start();
            } catch (ContentHandlerException che) {
                // no server registered, nothing to listen to
            }
        }
    }
    
    public final void run() {
        // Process queued invocations, waiting while the queue is empty
        while (true) {
            if (pendingRequests.size() > 0) {
                Invocation request = (Invocation) pendingRequests.elementAt(0);
                pendingRequests.removeElementAt(0);
                processInvocation( request );
            } else {
                synchronized(lock) {
                    try {
                        // Checked again under the lock: a request queued since the check above
                        // notifies only after this wait has begun.
                        if (pendingRequests.size() == 0)
                            lock.wait();
                    } catch (InterruptedException ie) {
                        // An interrupt is only printed; the loop goes on and checks the queue
                        // again.
                        ie.printStackTrace();
                    }
                }
            }
        }
    }
    
    /**
     * getRequest(false) does not block and may return null, in which case nothing is queued.
     */
    public final void invocationRequestNotify(ContentHandlerServer handler) {
        // Queue the new request and wake the worker thread
        Invocation request = handler.getRequest(false);
        if (request != null) {
            pendingRequests.addElement(request);
            synchronized( lock ) {
                lock.notifyAll();
            }
        }
    }
    
    /**
     * Exactly one finish call is made per dequeued request, whatever the handler does.
     */
    private void processInvocation( Invocation request ) 
    {
        int status;
        
        // Report any exception from the handler as an error
        try {
            status=handleInvocation(request);
        } catch (Exception e) {
            // A thrown exception becomes ERROR, and its message, or toString when the message is
            // null, is attached to the request as data.
            status=Invocation.ERROR;
            String message = e.getMessage();
            request.setData((message != null ? message : e.toString()).getBytes());
        }
        theServer.finish(request, status);
    }
    
    /**
     * The default accepts every request without acting on it; subclasses override this.
     */
    protected int handleInvocation(Invocation request) {
        return Invocation.OK;
    }
    
    protected final String getHandlerId() {
        return theServer.getID();
    }
    
    /**
     * Reads one MIME type, one suffix string and the handler ID from the application properties
     * and registers this MIDlet's class name as the handler; the flag is stored only if register
     * succeeds. Any failure forces an exit, so this returns without exiting only when registration
     * succeeded and the argument was false.
     */
    protected final void registerDynamically(boolean exitAfterRegistration) {
        try {
            // gather the new suffixes and types
            String[] registerTypes = new String[] {
                    SnapfishPrints.getProperty("SnapfishPrints-Handler-Type")
            };
            String[] registerSuffixes = new String[] {
                    SnapfishPrints.getProperty("SnapfishPrints-Handler-Suffixes")
            };
            String id = SnapfishPrints.getProperty("SnapfishPrints-Handler-ID");
            theServer = Registry.getRegistry(this.midlet.getClass().getName()).register(this.midlet.getClass().getName(), registerTypes, registerSuffixes, null, null, id, null);
            SnapfishPrints.storage.putString("register", registeredFlag);
        } catch(Exception cpe) {
            // cannot register for some reason, exit anyway
            if(!exitAfterRegistration){
                exitAfterRegistration = true;
            }
        } finally {
            if(exitAfterRegistration){
                // exit if we are to exit after registration
                SnapfishPrints.exit();
            }
        }
    }

    /**
     * The flag is removed only when reg.unregister reports success; exceptions are swallowed, and
     * the finally block always exits.
     */
    protected final void unregister(){
        try {
            Registry reg = Registry.getRegistry(this.midlet.getClass().getName());
            theServer = Registry.getServer(this.midlet.getClass().getName());
            if(theServer != null) {
                if(reg.unregister(midlet.getClass().getName())) {
                    SnapfishPrints.storage.remove("register");
                }
            }
        } catch (ContentHandlerException che){
            che.getErrorCode();
        } catch (Exception e){
        } finally{
            SnapfishPrints.exit();
        }
    }
}
