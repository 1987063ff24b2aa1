// Stand-in for Google+ PersonBuffer, a list of people.
package com.google.android.gms.plus.model.people;

public final class PersonBuffer {
}
