// Stand-in for Google+ People results.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.model.people.PersonBuffer;

public final class People {
	public static final class LoadPeopleResult {
		private final Status status;
		private final PersonBuffer buffer;

		LoadPeopleResult(Status status, PersonBuffer buffer) {
			this.status = status;
			this.buffer = buffer;
		}

		public Status getStatus() {
			return status;
		}

		public PersonBuffer getPersonBuffer() {
			return buffer;
		}
	}
}
