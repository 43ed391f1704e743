package com.hp.mobile.networking.dto.server;

import com.hp.mobile.networking.NetworkError;
import java.io.IOException;

/**
 * A response carrying a photo id and its album id
 * 
 */
public final class AlbumPhotoResponse extends NetworkError {
	/** Photo id */
	private String photoId;
	/** Album id */
	private long albumId;

	/**
	 * @return The photo id
	 */
	public final String getPhotoId() {
		return photoId;
	}

	/**
	 * @return The album id
	 */
	public final long getAlbumId() {
		return albumId;
	}

	/**
	 * Extract the parametered message from the response
	 * 
	 * @param in
	 *            The response
	 * @return The response
	 * @throws IOException
	 *             is thrown on failure
	 */
	public static AlbumPhotoResponse parse(com.caucho.hessian.micro.HessianReplyInput in) throws IOException {
		AlbumPhotoResponse to = new AlbumPhotoResponse();
		int tag = 0x3f;
		while (tag != 'z') {
			tag = in.a();
			if (tag == 'z') {
				break;
			}
			switch (tag) {
			case 'S': {
				String key = in.b();
				switch (in.a()) {
				case 'I': {
					Integer value = in.c();
					// The status keys here have no underscore prefix, unlike those in
					// PriceSfPrintOrderResponse.
					if (key.equals("statusCode")) {
						to.setCode(value.intValue());
					}
				}
					break;
				case 'L': {
					long value = in.e();
					if (key.equals("albumId")) {
						to.albumId = value;
					}
				}
					break;
				case 'S': {
					String value = in.b();
					if (key.equals("statusString")) {
						to.setDetail(value);
					}
					// The key is "photoID", with ID in capitals, and it must match exactly.
					if (key.equals("photoID")) {
						to.photoId = value;
					}
				}
					break;
				case 'N': {
					// NOP
				}
					break;
				default: {
					// The detail text names a login request, although this parser reads album
					// photo responses.
					to.setCode(-1);
					to.setDetail("Login request has unknown tag '" + tag + "'");
				}
				}
			}
				break;
			}
		}
		return to;
	}
}
