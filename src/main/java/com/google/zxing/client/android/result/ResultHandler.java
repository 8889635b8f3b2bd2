/*
 * Wraps one parsed zxing result together with the activity that shows it. It reports the result's
 * type and display text, and turns the result into a system action. handleButtonPress switches on
 * the parsed type and casts the result to the matching subclass. The contact and calendar cases
 * build an insert intent, the geo case opens a view intent on the geo URI, and the Wi-Fi case
 * configures a network through WifiManager. Every action starts from the held activity, so a
 * handler is only usable while that activity is alive.
 */
package com.google.zxing.client.android.result;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.provider.CalendarContract;
import android.provider.ContactsContract;

import com.google.zxing.client.android.Contents;
import com.google.zxing.client.result.AddressBookParsedResult;
import com.google.zxing.client.result.CalendarParsedResult;
import com.google.zxing.client.result.GeoParsedResult;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ParsedResultType;
import com.google.zxing.client.result.WifiParsedResult;

/**
 * Gives the type and display text of a parsed result, and starts its primary action.
 */
public final class ResultHandler {

  /**
   * Every intent is started from this activity; the Wi-Fi case uses only its application context,
   * to reach the system service.
   */
  private final Activity activity;
  private final ParsedResult result;

  /**
   * Package-private, so handlers come from ResultHandlerFactory, which parses the raw result
   * before wrapping it.
   */
  ResultHandler(Activity activity, ParsedResult result) {
    this.activity = activity;
    this.result = result;
  }

  public ParsedResultType getType() {
    return result.getType();
  }

  public CharSequence getDisplayContents() {
    return result.getDisplayResult();
  }

  /**
   * Button 0 is the primary action: a contact card opens the new-contact screen, a place opens on
   * the map, a Wi-Fi code joins its network and an event opens the new-event screen. Other types
   * have none.
   */
  public void handleButtonPress(int index) {
    // Each case casts to the subclass that belongs to the type just switched on, so the cast
    // matches the result the type came from.
    switch (result.getType()) {
      case ADDRESSBOOK:
        addContact((AddressBookParsedResult) result);
        break;
      case GEO:
        // ACTION_VIEW on the geo URI lets the system pick whichever installed app handles geo
        // URIs.
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
            Uri.parse(((GeoParsedResult) result).getGeoURI())));
        break;
      case WIFI:
        connectToNetwork((WifiParsedResult) result);
        break;
      case CALENDAR:
        addEvent((CalendarParsedResult) result);
        break;
      default:
        break;
    }
  }

  private void addContact(AddressBookParsedResult contact) {
    // ACTION_INSERT on the contacts URI opens the new-contact editor prefilled from the extras;
    // nothing is stored until the user confirms there.
    Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
    String[] names = contact.getNames();
    // Only the first name is used; a null or empty array leaves the name out, and the address
    // below follows the same rule.
    if (names != null && names.length > 0) {
      intent.putExtra(ContactsContract.Intents.Insert.NAME, names[0]);
    }
    putAll(intent, Contents.PHONE_KEYS, contact.getPhoneNumbers());
    putAll(intent, Contents.EMAIL_KEYS, contact.getEmails());
    intent.putExtra(ContactsContract.Intents.Insert.NOTES, contact.getNote());
    String[] addresses = contact.getAddresses();
    if (addresses != null && addresses.length > 0) {
      intent.putExtra(ContactsContract.Intents.Insert.POSTAL, addresses[0]);
    }
    intent.putExtra(ContactsContract.Intents.Insert.COMPANY, contact.getOrg());
    intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, contact.getTitle());
    activity.startActivity(intent);
  }

  // One value a key; values beyond the keys are dropped.
  private static void putAll(Intent intent, String[] keys, String[] values) {
    // The null check sits in the loop condition, so a null values array ends the loop before its
    // length is read; keys must not be null. With two keys and three values, i runs 0 and 1 and
    // the third value is dropped.
    for (int i = 0; values != null && i < Math.min(keys.length, values.length); i++) {
      intent.putExtra(keys[i], values[i]);
    }
  }

  private void connectToNetwork(WifiParsedResult wifi) {
    WifiConfiguration config = new WifiConfiguration();
    // Plain-text SSIDs and passphrases go into WifiConfiguration wrapped in double quotes, so an
    // SSID of Home is stored as "Home" with the quotes.
    config.SSID = '"' + wifi.getSsid() + '"';
    String type = wifi.getNetworkEncryption();
    // Names are compared ignoring case; any other value, including null, falls through to an open
    // network with no key management.
    if ("WEP".equalsIgnoreCase(type)) {
      // WEP puts the key in slot 0 and makes that slot the transmit key, with shared-key
      // authentication.
      config.wepKeys[0] = '"' + wifi.getPassword() + '"';
      config.wepTxKeyIndex = 0;
      config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
      config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
    } else if ("WPA".equalsIgnoreCase(type)) {
      config.preSharedKey = '"' + wifi.getPassword() + '"';
      config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
    } else {
      config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
    }
    WifiManager manager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    // Wi-Fi is switched on before the network is added. addNetwork returns the new network id, and
    // enableNetwork with true enables that id and disables the other networks.
    manager.setWifiEnabled(true);
    manager.enableNetwork(manager.addNetwork(config), true);
  }

  private void addEvent(CalendarParsedResult event) {
    Intent intent = new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI);
    // getStart is read without a null check, so a calendar result must have a start; times go in
    // as epoch milliseconds, and the end is put only when present.
    intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, event.getStart().getTime());
    if (event.getEnd() != null) {
      intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, event.getEnd().getTime());
    }
    // The all-day flag is taken from the start date only.
    intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, event.isStartAllDay());
    intent.putExtra(CalendarContract.Events.TITLE, event.getSummary());
    intent.putExtra(CalendarContract.Events.EVENT_LOCATION, event.getLocation());
    intent.putExtra(CalendarContract.Events.DESCRIPTION, event.getDescription());
    activity.startActivity(intent);
  }
}
