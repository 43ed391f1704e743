/*
 * Drives the running app's network service from JUnit by reflection: each request is built from a
 * class loaded through the MIDlet's class loader, handed to the service, and the reply comes back
 * as a call on a dynamic-proxy listener. Every recorded call puts two entries into one shared
 * queue, the method name and then its first argument, so readers must take them in pairs and in
 * order. Session values from one step, the client id from client init and the auth string from
 * login, are set back on the service before the requests that follow.
 */
package com.hp.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The app's own NetworkService and ServerRequest against the photo-service stand-in on loopback:
 * requests built from the app's DTOs, replies read by its parsers and routed to its listeners.
 */
public class NetworkIT extends Phone.Tests {

    private static final String DTO = "com.hp.mobile.networking.dto.server.";
    /**
     * Taken from the app in boot, which JUnit runs before each test, so every test works on the
     * service of a newly started phone.
     */
    private Object network;
    /** The listener calls, as "method" followed by its argument. */
    private final LinkedBlockingQueue<Object> calls = new LinkedBlockingQueue<>();

    @Before
    public void boot() throws Exception {
        // the MIDlet's constructor builds the network service; with no "Print" nothing is shown
        phone = new Phone().start();
        network = phone.app("network");
    }

    private Class<?> app(String name) throws ClassNotFoundException {
        // Looking classes up through the MIDlet's own loader gives objects of the same runtime
        // types that the app's code is written against.
        return MIDletBridge.getCurrentMIDlet().getClass().getClassLoader().loadClass(name);
    }

    private Object dto(String name, Object... args) throws Exception {
        // Picks the first public constructor whose parameter count matches; constructors with
        // equal counts are not told apart, so for example the three-argument OrderPicture call
        // takes whichever three-parameter constructor comes first. With no match it throws with
        // the class name.
        for (Constructor<?> c : app(DTO + name).getConstructors()) {
            if (c.getParameterCount() == args.length) {
                return c.newInstance(args);
            }
        }
        throw new IllegalArgumentException(name);
    }

    /** A listener of the app's interface that records each call but an upload's progress. */
    private Object listener(String iface) throws Exception {
        Class<?> type = app(iface);
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, m, args) -> {
            // Object methods such as toString are left out so that printing or comparing the proxy
            // adds nothing to the queue; onProgress is left out because an upload's progress
            // reports would break the name and argument pairs.
            if (m.getDeclaringClass() != Object.class && !m.getName().equals("onProgress")) {
                calls.add(m.getName());
                // A call without arguments still adds an entry, the empty string, so the next name
                // is always read from a name position.
                calls.add(args == null ? "" : args[0]);
            }
            return null;
        });
    }

    /** Waits for the next listener call, which must be this method, and gives its argument. */
    private Object reply(String method) throws InterruptedException {
        // Twenty seconds cover the network round trip; the argument is queued right after its
        // name, so one second is enough. On a timeout the name is null and the assertion below
        // fails.
        Object name = calls.poll(20, TimeUnit.SECONDS);
        Object arg = calls.poll(1, TimeUnit.SECONDS);
        // The message carries the argument, so an unexpected onError shows its error object.
        assertEquals(method + " (" + arg + ")", method, name);
        return arg;
    }

    private static int code(Object error) {
        return (Integer) Phone.call(error, "getCode");
    }

    private Object signIn(Object registration, String password) throws Exception {
        Object login = dto("ClientLoginOrRegisterRequest");
        Phone.call(login, "setEmailAddr", "ann@example.com");
        Phone.call(login, "setPassword", password);
        Phone.call(login, "setCountry", "US");
        Phone.call(login, "setLanguage", "en");
        Phone.call(login, "setLoginOnly", false);
        Phone.call(login, "setApplicationId", "SnapfishPrints");
        Phone.call(network, "attachSubmitListener", registration);
        Phone.call(network, "send", login);
        // Only the method name is taken; its argument stays queued, and the caller must poll it
        // next or every later pair is read shifted by one.
        return calls.poll(20, TimeUnit.SECONDS);
    }

    private long clientInit(Object registration) throws Exception {
        Object init = dto("ClientInitRequest");
        Phone.call(init, "setVersion", "1.0");
        Phone.call(init, "setApplicationId", "SnapfishPrints");
        Phone.call(init, "setLocaleLanguage", "en");
        Phone.call(network, "attachInitListener", registration);
        Phone.call(network, "send", init);
        long clientId = (Long) Phone.call(reply("handleStartResponse"), "getClientId");
        // The id is set on the service so that later requests carry it.
        Phone.call(network, "setClientId", clientId);
        return clientId;
    }

    @Test
    public void clientInitLoginAndPriceQuote() throws Exception {
        Object registration = listener("com.hp.mobile.modules.registration.RegistrationReplyListener");
        assertNotEquals(0L, clientInit(registration));

        assertEquals("handleLoginResponse", signIn(registration, "secret1"));
        // The argument of handleLoginResponse, polled right after the name that signIn returned.
        Object login = calls.poll(1, TimeUnit.SECONDS);
        assertEquals("en_US", Phone.call(login, "getCountry"));
        String auth = (String) Phone.call(login, "getAuthString");
        assertTrue(auth.length() > 0);
        Phone.call(network, "setAuthCode", auth);

        Object prints = listener("com.hp.mobile.modules.prints.PrintsListener");
        Object options = dto("PrintOptionsRequest");
        Phone.call(options, "setLanguage", "en_US");
        Phone.call(network, "addProductsListener", prints);
        Phone.call(network, "requestProducts", options);
        Object products = Phone.call(reply("onProductsLoaded"), "getProducts");
        String sku = null;
        // Every product is checked, so if several have the code REP the last one wins; its first
        // SKU's UPC is used, and with no REP product the sku stays null.
        for (int i = 0; i < Array.getLength(products); i++) {
            Object product = Array.get(products, i);
            if ("REP".equals(Phone.call(product, "getCode"))) {
                sku = (String) Phone.call(Array.get(Phone.call(product, "getSkus"), 0), "getUpc");
            }
        }
        Object pictures = Array.newInstance(app(DTO + "OrderPicture"), 1);
        Array.set(pictures, 0, dto("OrderPicture", "", sku, 3));
        Object quote = dto("PriceOrderRequest");
        Phone.call(quote, "setProductCode", "REP");
        Phone.call(quote, "setPhotoFinishSku", "");
        Phone.call(quote, "setPictures", pictures);
        Phone.call(network, "addPricingListener", prints);
        Phone.call(network, "requestPricing", quote);
        // The pricing result arrives through onRegistrationResult on the prints listener, not
        // through a pricing-named method.
        Object pricing = reply("onRegistrationResult");
        assertTrue((Double) Phone.call(pricing, "getTotal") > 0);
        // a new account still lacks its card, shipping and billing data
        assertNotEquals(0, Phone.call(pricing, "getMissingUserInfo"));
    }

    /** Uploads a photo of this declared size from a stream that gives at most 1000 bytes a read, as a stream may. */
    private void upload(Object listener, byte[] data, long size) throws Exception {
        Object photo = dto("UploadPhoto");
        Phone.call(photo, "setPhotoName", "a.jpg");
        Phone.call(photo, "setSizeInBytes", size);
        Phone.call(photo, "setPhotoStream", new ByteArrayInputStream(data) {
            @Override
            public synchronized int read(byte[] b, int off, int len) {
                // Capping every read at 1000 bytes makes the upload loop over short reads; code
                // that trusted a single read to fill its buffer would send only part of the photo.
                return super.read(b, off, Math.min(len, 1000));
            }
        });
        Object request = dto("UploadPhotoRequest");
        Phone.call(request, "setAlbumName", "");
        Phone.call(request, "setPhoto", photo);
        Phone.call(network, "addListener", listener);
        Phone.call(network, "send", request);
    }

    @Test
    public void uploadSendsAStreamOfShortReadsWholeAndEndsOneThatEndsEarly() throws Exception {
        Object registration = listener("com.hp.mobile.modules.registration.RegistrationReplyListener");
        clientInit(registration);
        assertEquals("handleLoginResponse", signIn(registration, "secret1"));
        Phone.call(network, "setAuthCode", Phone.call(calls.poll(1, TimeUnit.SECONDS), "getAuthString"));
        phone.photo("a.jpg", 100, 100);
        byte[] jpeg = Files.readAllBytes(new File(phone.fs, "c:/pictures/a.jpg").toPath());
        Object uploads = listener("com.hp.mobile.modules.upload.UploadListener");
        upload(uploads, jpeg, jpeg.length);
        reply("onSuccess");
        // The stored copy must match the file byte for byte, which shows that every short read was
        // sent in order.
        assertArrayEquals(jpeg, phone.server.photos(Phone.EMAIL).get(0));
        // a stream shorter than its declared size still ends the photo's bytes: the service reads the call and refuses it
        upload(uploads, jpeg, 20000);
        String error = (String) Phone.call(reply("onError"), "describe");
        assertTrue(error, error.contains("received " + jpeg.length + " of 20000 bytes"));
    }

    @Test
    public void wrongPasswordAndStaleTokenAreErrors() throws Exception {
        Object registration = listener("com.hp.mobile.modules.registration.RegistrationReplyListener");
        clientInit(registration);
        assertEquals("handleLoginResponse", signIn(registration, "secret1"));
        // The login argument is discarded to keep the queue's pairs aligned for the next signIn.
        calls.poll(1, TimeUnit.SECONDS);

        assertEquals("onError", signIn(registration, "wrong-1"));
        assertNotEquals(0, code(calls.poll(1, TimeUnit.SECONDS)));

        Phone.call(network, "saveSession", "ann@example.com", "secret1", "");
        Phone.call(network, "setAuthCode", "not-a-token");
        Object prints = listener("com.hp.mobile.modules.prints.PrintsListener");
        Object options = dto("PrintOptionsRequest");
        Phone.call(options, "setLanguage", "en_US");
        Phone.call(network, "addProductsListener", prints);
        Phone.call(network, "requestProducts", options);
        assertEquals(9997, code(reply("onError")));
        // an expired session is forgotten
        assertEquals("", Phone.call(network, "getClientId"));
        assertEquals("", Phone.call(network, "getAuthCode"));
    }
}
