package com.google.zxing.client.android;

import android.provider.ContactsContract;

/**
 * Intent extra keys for a new contact: a holds the phone keys, b the e-mail keys, in the order the
 * numbers and addresses fill them.
 */
public final class Contents {

  public static final String[] a = {
      ContactsContract.Intents.Insert.PHONE,
      ContactsContract.Intents.Insert.SECONDARY_PHONE,
      ContactsContract.Intents.Insert.TERTIARY_PHONE
  };

  public static final String[] b = {
      ContactsContract.Intents.Insert.EMAIL,
      ContactsContract.Intents.Insert.SECONDARY_EMAIL,
      ContactsContract.Intents.Insert.TERTIARY_EMAIL
  };

  private Contents() {
  }
}
