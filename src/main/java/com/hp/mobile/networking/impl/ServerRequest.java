/*
 * Sends one Hessian call over an HTTP POST and turns the reply into a callback on a single
 * listener. execute() runs the phases in order on the caller's thread: it opens the connection,
 * writes the call in sendRequest(), then reads and dispatches the reply in readResponse(),
 * advancing state as it goes and checking the cancelled flag between phases. cancel() may be
 * called from another thread; it sets the flag and, while sending, aborts the upload through the
 * shared hessianOutput field. Outcomes reach the listener as a typed success callback, as the
 * response object itself when its code is non-zero, or as a NetworkError coded -10000 for a cancel
 * and -10001 or -10004 for failures.
 */
package com.hp.mobile.networking.impl;

import com.caucho.hessian.micro.HessianReplyInput;
import com.caucho.hessian.micro.HessianUploadOutput;
import com.hp.mobile.networking.dto.server.AlbumPhotoResponse;
import com.hp.mobile.networking.dto.server.PriceSfPrintOrderResponse;
import com.hp.mobile.networking.dto.server.SendPasswordReminderResponse;
import com.hp.mobile.networking.dto.server.GetCountryResponse;
import com.hp.mobile.networking.dto.server.UserInfoResponse;
import com.hp.mobile.networking.dto.server.PricingResponse;
import com.hp.mobile.networking.dto.server.LoginResponse;
import com.hp.mobile.networking.dto.server.GetTnCResponse;
import com.hp.mobile.networking.dto.server.ClientLoginOrRegisterResponse;
import com.hp.mobile.networking.dto.server.PlaceOrderResponse;
import com.hp.mobile.networking.dto.server.ClientInitResponse;
import com.hp.mobile.networking.dto.server.UpdateUserInfoResponse;
import com.hp.mobile.networking.dto.server.ServerStatusResponse;
import com.hp.mobile.networking.dto.server.UploadPhotoRequest;
import com.hp.mobile.networking.ErrorListener;
import com.hp.mobile.networking.NetworkError;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.pki.CertificateException;

/**
 * Abstracts Serve requests from rest of the API.
 */
public final class ServerRequest {
	// 0 idle, 1 opening connection, 2 sending, 3 receiving, 4 closing
	private int state = 0;
	/**
	 * Set by cancel() from another thread and polled by execute() between phases and by
	 * readResponse() once the reply has come; an in-progress connect or read is not interrupted by it.
	 */
	private boolean cancelled = false;
	/**
	 * Supplies the URL, the remote method name and the request object that writes the call body.
	 */
	private PendingRequest config;
	/**
	 * Only the first element of the listeners Vector is kept; readResponse() casts it to the
	 * listener interface that matches the reply type, so it must implement that interface.
	 */
	private ErrorListener listener;
	/**
	 * Non-null only while sendRequest() is writing, so cancel() can abort the upload;
	 * sendRequest() clears it in its finally block.
	 */
	private HessianUploadOutput hessianOutput = null;
	/**
	 * Set while readResponse() parses the reply and cleared in its finally block.
	 */
	private HessianReplyInput hessianInput = null;

	/**
	 * Creates {PendingRequest} to be sent to server.
	 * Responses are to be handled by the first provided {ErrorListener}.
	 * @param config  Request to be sent.
	 * @param eventIds  Vector of registered events.
	 * @param listeners  Listeners interested in the response.
	 */
	public ServerRequest(PendingRequest config, Vector eventIds, Vector listeners) {
		this.config = config;
		if(!eventIds.isEmpty()) {
			eventIds.elementAt(0);
		}
		// The listeners Vector must not be empty, since Vector.elementAt(0) throws
		// ArrayIndexOutOfBoundsException otherwise.
		listener = (ErrorListener)listeners.elementAt(0);
	}
	
	/**
	 * Gets current state of the request.
	 * @return Current state of the request.
	 */
	public final int getState() {
		// Values follow the phase codes listed above the state field; after an exception execute()
		// does not reset it, so it keeps the phase that failed.
		return state;
	}
	
	/**
	 * Stops execution of {PendingRequest} with fire-and-forget semantics.
	 */
	public final void cancel() {
		cancelled = true;
		// The stream is aborted only during the sending phase; in any other phase only the flag is
		// set, and execute() or readResponse() notices it at the next check.
		if(state == 2 && hessianOutput != null) {
			hessianOutput.cancel();
		}
	}
	
	/**
	 * Starts execution of {PendingRequest}. Synchronous method.
	 */
	public final void execute() {
		boolean onCancel = false;
			
		// The flag is reset at the start, so a cancel() made before execute() begins has no
		// effect; only a cancel arriving after this line is seen.
		cancelled = false;
		state = 1;
		HttpConnection connection = null;
		try {
			// Catches a cancel from another thread that lands between the reset and this check,
			// before any connection is opened.
			if(cancelled) {
				onCancel = true;
			} else {
				// Connector.open may throw ConnectionNotFoundException or IllegalArgumentException
				// for a bad URL; both end in the catch blocks below with code -10001.
				connection = (HttpConnection)Connector.open(config.url);
			}
			if(!onCancel) {
				if(cancelled) {
					onCancel = true;
					if(connection != null) {
						connection.close();
					}
				} else {
					state = 2;
					// sendRequest() returns true only when the photo-upload writer reports a
					// cancel; other requests always return false here.
					onCancel = sendRequest(connection);
					if(onCancel && connection != null) {
						connection.close();
					}
				}
			}
			if(!onCancel) {
				// Second check between phases: a cancel that arrived while sending but was not
				// seen by the writer still stops the request before the reply is read.
				if(cancelled) {
					onCancel = true;
						if(connection != null) {
						connection.close();
					}
				} else {
					state = 3;
					// readResponse returns true only for a cancel made while the reply was awaited;
					// it reports its own failures to the listener.
					onCancel = readResponse(connection);
					if(onCancel && connection != null) {
						connection.close();
					}
				}
			}
			// Every cancel path, whichever phase it came from, ends here with state reset to 0 and
			// a -10000 error with an empty message.
			if(onCancel) {
				state = 0;
				listener.onError(new NetworkError(-10000, ""));
			} else {
				// State 4 is held only for the close call, then drops back to idle.
				state = 4;
				if(connection != null) {
					connection.close();
				}
				state = 0;
			}
			
			return;
		} catch(IOException ex) {
			ex.printStackTrace();
			listener.onError(new NetworkError(-10001, ex.getMessage()));
		} catch(Exception ex) {
			ex.printStackTrace();
			listener.onError(new NetworkError(-10001, ex.getMessage()));
		} finally {
			// An exception skips the closes above, so the connection is closed here too; closing a
			// closed connection has no effect.
			try {
				if(connection != null) {
					connection.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Sends request to server blocking caller until request is done or cancelled.
	 * 
	 * @return True if sending was cancelled.
	 * 
	 * @throws ConnectionNotFoundException - if the connection cannot be made.
	 * @throws IllegalArgumentException - if the request is invalid.
	 * @throws CertificateException - if a secured connection cannot be established.
	 * @throws IOException - if an I/O error occurs.
	 */
	private boolean sendRequest(HttpConnection connection) throws Exception {
		boolean onCancel = false;
        OutputStream os = null;
        
        try{ 
        	// POST with an octet-stream body; the HTTP request is not transmitted until
        	// readResponse() asks for the status code.
        	connection.setRequestMethod(HttpConnection.POST);
        	connection.setRequestProperty("Content-Type", "application/octet-stream");
        	// write request
        	os = connection.openOutputStream();

        	// Stored in the field so cancel() can reach it while state is 2.
        	hessianOutput = new HessianUploadOutput(os);
        	hessianOutput.startCall(config.remoteMethod);
        	
        	/* check for special case - large photo upload */
        	UploadPhotoRequest photoUpload = new UploadPhotoRequest();
        	String photoUploadName = photoUpload.getMethod();
        	String requestName = config.request.getMethod();
        	if(requestName.equals(photoUploadName)){
        		// Photo uploads write their own fields so they can report progress to the listener
        		// and stop part-way; the return value is true when the upload was cancelled.
        		onCancel = ((UploadPhotoRequest)config.request).writeFields(hessianOutput, 
            			(com.hp.mobile.modules.upload.UploadListener)listener);
        		
        	} else {
            	// create request bytes
            	config.request.writeTo(hessianOutput);
        	}

        	// The call is completed and flushed even after a cancelled photo upload; execute()
        	// then sees the true result and closes the connection.
        	hessianOutput.completeCall();
        	
        	os.flush();
        	
        }catch(final ConnectionNotFoundException exception){
            // The rethrows pass these exceptions up to execute() unchanged, where they become
            // -10001 errors.
            throw exception;
        } catch(final IllegalArgumentException exception){
            throw exception;
        } catch(final CertificateException exception){
            throw exception;
        } catch(final IOException exception){
            throw exception;
        } finally {
			try{
				if(os != null) {
		        	os.close();
				}
				// Cleared so a cancel() arriving after sending no longer touches the finished
				// output.
				hessianOutput = null;
		    } catch (Exception ex) {
			    ex.printStackTrace();
			}
		}

		return onCancel;
	}
	
	/**
	 * Blocks caller waiting for response delivery and delivers it to user before returning.
	 * @param connection  Connection with unread response.
	 */
	private boolean readResponse(HttpConnection connection) {
		InputStream is = null;
		
		try{
	        // Blocks until the server replies, so a cancel() made during the wait is only seen
	        // afterwards by the check below.
	        int status = connection.getResponseCode();
	        // A cancel made while the reply was awaited is seen now that it has come: the reply is
	        // dropped and execute() reports the cancel.
	        if (cancelled) {
	        	return true;
	        }
	        if (status != HttpConnection.HTTP_OK){
	        	// The message combines code and text, for example a 404 reply with text Not Found
	        	// gives "404: Not Found".
	        	listener.onError(new NetworkError(-10004, "" + connection.getResponseCode() + ": " + connection.getResponseMessage()));
	        	return false;
	        }
            is = connection.openInputStream();
			if(is == null){
				listener.onError(new NetworkError(-10004, ""));
				return false;
			}

			hessianInput = new HessianReplyInput(is);
			// reply start 'r'
			int tag = hessianInput.a();
			// A Hessian reply must open with 'r'; anything else is reported as -10004 with the
			// stream closed at once.
			if(tag != 'r') {
				is.close();
				hessianInput = null;
				listener.onError(new NetworkError(-10004, ""));
				return false;
			}
			// skip reply version bytes
			tag = hessianInput.a();

			tag = hessianInput.a();

			// The tag after the two skipped values must be 'M', which in Hessian 1 begins a map,
			// the form every response type below is parsed from.
			tag = hessianInput.a();

			if (tag != 'M') {
				StringBuffer buf = new StringBuffer();
				
				// Takes tag values until -1 so the remaining stream is drained before the -10004
				// error is reported.
				while(tag != -1) {
					buf.append((char)tag);
					tag = hessianInput.a();
				}
				listener.onError(new NetworkError(-10004, ""));
				return false;
			}
			
			tag = hessianInput.a(); 
			
			// A typed map carries 't' before its type name; without it the reply cannot be
			// dispatched.
			if (tag != 't') {
				listener.onError(new NetworkError(-10004, ""));
				return false;
			}
			
			String type = hessianInput.b();

			AlbumPhotoResponse photoResponse = null;
			GetCountryResponse countryResponse = null;
	        LoginResponse loginResponse = null;
	        PricingResponse pricingResponse = null;
	        PlaceOrderResponse orderResponse = null;
	        PriceSfPrintOrderResponse orderPriceResponse = null;
	        SendPasswordReminderResponse reminderResponse = null;
	        ClientLoginOrRegisterResponse clientLoginResponse = null;
	        UpdateUserInfoResponse updateUserResponse = null;
	        UserInfoResponse userInfoResponse = null;
	        ServerStatusResponse validationResponse = null;
	        GetTnCResponse tncResponse = null;
	        ClientInitResponse startSessionResponse = null;
	        
			// Dispatch is by substring match in this order, so a type name containing more than
			// one of these strings takes the first branch that matches.
			if(type.indexOf("UploadPhotoResponse") >= 0){
				photoResponse = AlbumPhotoResponse.parse(hessianInput);
				// A non-zero code marks a server-side error; the parsed response is itself a
				// NetworkError and is passed to onError as is.
				if(photoResponse.getCode() != 0){
					// Code 9997 also clears the stored registration session before the error is
					// delivered; the same pattern repeats in every branch below.
					if (isSessionExpired(photoResponse)) {
						com.hp.mobile.modules.registration.RegistrationFlow.clearSession();
					}
					listener.onError(photoResponse);
				} else {
					((com.hp.mobile.modules.upload.UploadListener)listener).onSuccess(photoResponse);
				}
			} else if(type.indexOf("GetCountriesResponse") >= 0){
				countryResponse = GetCountryResponse.parse(hessianInput);
				if(countryResponse.getCode() != 0){
					if (isSessionExpired(countryResponse)) {
						com.hp.mobile.modules.registration.RegistrationFlow.clearSession();
					}
					listener.onError(countryResponse);
				} else {
					((com.hp.mobile.modules.prints.PrintsListener)listener).onCatalogLoaded(countryResponse);
				}
			} else if(type.indexOf("GetSFPrintOptionsResponse") >= 0){
				// This reply type is parsed with LoginResponse and delivered to onProductsLoaded.
				loginResponse = LoginResponse.parse(hessianInput);
				if(loginResponse.getCode() != 0){
					if (isSessionExpired(loginResponse)) {
						com.hp.mobile.modules.registration.RegistrationFlow.clearSession();
					}
					listener.onError(loginResponse);
				} else {
					((com.hp.mobile.modules.prints.PrintsListener)listener).onProductsLoaded(loginResponse);
				}
			} else if(type.indexOf("PriceSFPrintOrderResponse") >= 0){
				orderPriceResponse = PriceSfPrintOrderResponse.parse(hessianInput);
				if(orderPriceResponse.getCode() != 0){
					if (isSessionExpired(orderPriceResponse)) {
						com.hp.mobile.modules.registration.RegistrationFlow.clearSession();
					}
					listener.onError(orderPriceResponse);
				} else {
					((com.hp.mobile.modules.prints.PrintsListener)listener).saveOrderInfo(orderPriceResponse);
				}
			} else if(type.indexOf("PlaceSFPrintOrderResponse") >= 0){
				orderResponse = PlaceOrderResponse.parse(hessianInput);
				if(orderResponse.getCode() != 0){
					if (isSessionExpired(orderResponse)) {
						com.hp.mobile.modules.registration.RegistrationFlow.clearSession();
					}
					listener.onError(orderResponse);
				} else {
					((com.hp.mobile.modules.prints.PrintsListener)listener).onDetailsLoaded(orderResponse);
				}
			} else if(type.indexOf("PreparePriceOrderResponse") >= 0) {
				pricingResponse = PricingResponse.parse(hessianInput);
				if(pricingResponse.getCode() != 0){
					if (isSessionExpired(pricingResponse)) {
						com.hp.mobile.modules.registration.RegistrationFlow.clearSession();
					}
					listener.onError(pricingResponse);
				} else {
					((com.hp.mobile.modules.prints.PrintsListener)listener).onRegistrationResult(pricingResponse);
				}
			} else if(type.indexOf("ClientLoginOrRegisterResponse") >= 0) {
				clientLoginResponse = ClientLoginOrRegisterResponse.parse(hessianInput);
				if(clientLoginResponse.getCode() != 0){
					if (isSessionExpired(clientLoginResponse)) {
						com.hp.mobile.modules.registration.RegistrationFlow.clearSession();
					}
					listener.onError(clientLoginResponse);
				} else {
					((com.hp.mobile.modules.registration.RegistrationReplyListener)listener).handleLoginResponse(clientLoginResponse);
				}
			} else if(type.indexOf("SFUpdateUserInfoResponse") >= 0) {
				updateUserResponse = UpdateUserInfoResponse.parse(hessianInput);
				if(updateUserResponse.getCode() != 0){
					if (isSessionExpired(updateUserResponse)) {
						com.hp.mobile.modules.registration.RegistrationFlow.clearSession();
					}
					listener.onError(updateUserResponse);
				} else {
					((com.hp.mobile.modules.registration.RegistrationReplyListener)listener).handleSubmitResult(updateUserResponse);
				}
			} else if(type.indexOf("SFGetUserInfoResponse") >= 0) {
				userInfoResponse = UserInfoResponse.parse(hessianInput);
				if(userInfoResponse.getCode() != 0){
					if (isSessionExpired(userInfoResponse)) {
						com.hp.mobile.modules.registration.RegistrationFlow.clearSession();
					}
					listener.onError(userInfoResponse);
				} else {
					((com.hp.mobile.modules.registration.RegistrationReplyListener)listener).handleProfileResponse(userInfoResponse);
				}
			} else if(type.indexOf("SendPasswordReminderResponse") >= 0) {
				reminderResponse = SendPasswordReminderResponse.parse(hessianInput);
				if(reminderResponse.getCode() != 0){
					if (isSessionExpired(reminderResponse)) {
						com.hp.mobile.modules.registration.RegistrationFlow.clearSession();
					}
					listener.onError(reminderResponse);
				} else {
					((com.hp.mobile.modules.registration.RegistrationReplyListener)listener).finishVerification();
				}
			} else if(type.indexOf("ClientInitResponse") >= 0) {
				startSessionResponse = ClientInitResponse.parse(hessianInput);
				if(startSessionResponse.getCode() != 0){
					if (isSessionExpired(startSessionResponse)) {
						com.hp.mobile.modules.registration.RegistrationFlow.clearSession();
					}
					listener.onError(startSessionResponse);
				} else {
					((com.hp.mobile.modules.registration.RegistrationReplyListener)listener).handleStartResponse(startSessionResponse);
				}
			} else if(type.indexOf("GetInternationalAddressFormatResponse") >= 0){
				// Parsed with ServerStatusResponse.read rather than parse, and delivered to
				// handleValidation.
				validationResponse = ServerStatusResponse.read(hessianInput);
				if(validationResponse.getCode() != 0){
					if (isSessionExpired(validationResponse)) {
						com.hp.mobile.modules.registration.RegistrationFlow.clearSession();
					}
					listener.onError(validationResponse);
				} else {
					((com.hp.mobile.modules.registration.RegistrationReplyListener)listener).handleValidation(validationResponse);	
				}
			} else if(type.indexOf("GetTnCResponse") >= 0) {
				tncResponse = GetTnCResponse.parse(hessianInput);
				if(tncResponse.getCode() != 0){
					if (isSessionExpired(tncResponse)) {
						com.hp.mobile.modules.registration.RegistrationFlow.clearSession();
					}
					listener.onError(tncResponse);
				} else {
					((com.hp.mobile.modules.registration.RegistrationReplyListener)listener).handleTncResponse(tncResponse);
				}
			} else {
				// An unknown type is thrown as an IOException so the catch below reports it as
				// -10001 with the text "Wrong serialized type: " followed by the type name.
				throw new IOException("Wrong serialized type: " + type); 
			}

			// Runs after the listener callback, so a failure here can still add an IOException
			// error after a success was delivered.
			hessianInput.completeReply();

		} catch(final ConnectionNotFoundException exception){
			// These errors are reported with an empty message, unlike IOException, which keeps its
			// own message.
			listener.onError(new NetworkError(-10001, ""));
		} catch(final IllegalArgumentException exception){
			listener.onError(new NetworkError(-10001, ""));
		} catch (final IOException exception) {   
			listener.onError(new NetworkError(-10001, exception.getMessage()));
			exception.printStackTrace();
		} finally {
			try{
				if(is != null) {
		        	is.close();
				}
				hessianInput = null;
		    } catch (Exception ex) {
			    ex.printStackTrace();
			}
		}

		// Failures are delivered through the listener, so execute() never counts a reading error
		// as a cancel.
		return false;
	}
	
	/**
	 * Code 9997 is the only value treated as an expired session.
	 */
	private static boolean isSessionExpired(final NetworkError response) {
		if (response.getCode() == 9997) {
			return true;
		}

		return false;
	}
}
