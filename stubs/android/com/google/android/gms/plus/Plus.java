// Stand-in for Google+ (Plus): account and people calls on the signed-in client.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.model.people.PersonBuffer;

public final class Plus {
	public static final Api<Object> API = new Api<Object>("Plus.API");

	public static final class AccountApi {
		/**
		 * Does nothing here, whereas the SDK forgets the account the user chose.
		 */
		public static void clearDefaultAccount(GoogleApiClient client) {
		}

		public static PendingResult<Status> revokeAccessAndDisconnect(GoogleApiClient client) {
			client.revoke();
			return new PendingResult<Status>(new Status(CommonStatusCodes.SUCCESS));
		}
	}

	/** The stand-in account has no Google+ circles, so the visible people are none. */
	public static final class PeopleApi {
		public static PendingResult<People.LoadPeopleResult> loadVisible(GoogleApiClient client, String pageToken) {
			return new PendingResult<People.LoadPeopleResult>(new People.LoadPeopleResult(new Status(CommonStatusCodes.SUCCESS), new PersonBuffer()));
		}
	}
}
