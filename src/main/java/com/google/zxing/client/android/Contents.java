/*
 * Two fixed arrays of ContactsContract insert keys let a caller put the first, second and third
 * phone number or e-mail address under matching extras; with three keys each, a fourth value has
 * no key.
 */
package com.google.zxing.client.android;

import android.provider.ContactsContract;

/**
 * Intent extra keys for a new contact: the phone keys and the e-mail keys, in the order the
 * numbers and addresses fill them.
 */
public final class Contents {

  public static final String[] PHONE_KEYS = {
      ContactsContract.Intents.Insert.PHONE,
      ContactsContract.Intents.Insert.SECONDARY_PHONE,
      ContactsContract.Intents.Insert.TERTIARY_PHONE
  };

  public static final String[] EMAIL_KEYS = {
      ContactsContract.Intents.Insert.EMAIL,
      ContactsContract.Intents.Insert.SECONDARY_EMAIL,
      ContactsContract.Intents.Insert.TERTIARY_EMAIL
  };

  private Contents() {
  }
}
