/*
 * Callbacks for the sign-in, registration and account replies. Each handler takes one typed reply
 * object. Because the interface extends ErrorListener, a failed or dropped request reaches the
 * implementer through onError instead; NetworkService.cancel, for one, reports error -10000 that
 * way.
 */
package com.hp.mobile.modules.registration;

import com.hp.mobile.networking.ErrorListener;
import com.hp.mobile.networking.dto.server.ClientInitResponse;
import com.hp.mobile.networking.dto.server.ClientLoginOrRegisterResponse;
import com.hp.mobile.networking.dto.server.GetTnCResponse;
import com.hp.mobile.networking.dto.server.ServerStatusResponse;
import com.hp.mobile.networking.dto.server.UpdateUserInfoResponse;
import com.hp.mobile.networking.dto.server.UserInfoResponse;

/**
 * Receives the replies of the sign-in, registration and account requests.
 */
public interface RegistrationReplyListener extends ErrorListener {

	public void handleLoginResponse(ClientLoginOrRegisterResponse response);

	public void handleSubmitResult(UpdateUserInfoResponse response);

	public void handleProfileResponse(UserInfoResponse response);

	/**
	 * Unlike the other callbacks here, this one takes no reply object.
	 */
	public void finishVerification();

	public void handleStartResponse(ClientInitResponse response);

	public void handleValidation(ServerStatusResponse response);

	public void handleTncResponse(GetTnCResponse response);
}
