/*
 * Reads the display names of all contacts and returns three strings: the count of non-empty names,
 * a space-separated list of names that are not purely Latin letters and whitespace, and a
 * space-separated list of Latin-only names. One instance is kept, bound to the first Context
 * given.
 */
package com.sellarel.input.supporter;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

public final class ContactNameReader {
    private static ContactNameReader instance = null;
    private Context context = null;

    private ContactNameReader(){}

    private ContactNameReader(Context context) {
        this.context = context;
    }

    public static ContactNameReader getInstance(Context context) {
        if (instance == null) {
            instance = new ContactNameReader(context);
        }
        return instance;
    }

    /**
     * Returns null when the query yields no cursor; with no contacts it returns {"0", "", ""}.
     */
    public final String[] readContactNames() {
        String latinNames = "";     // names made of latin letters only
        String localNames = "";     // all other names

        int count = 0;

        String[] res = null;

        ContentResolver cr = context.getContentResolver();
        Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
                null, null, null, null);

        if (cur != null) {
            if (cur.moveToFirst()) {
                String name;
                do {
                    name = cur.getString(
                            cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)
                    );
                    // Null and empty names are skipped and do not add to the count.
                    if (name != null && name.length() > 0) {
                        count++;

                        // separate names made of latin letters (a-z, A-Z) and spaces from all other names

                        String sign = "";   // "2" marks latin names, "1" all others
                        // Latin names are only trimmed, so "ab cd" stays two words in its list;
                        // every other name loses all whitespace and becomes a single token.
                        if (name.matches("[a-zA-Z\\s]+")) {
                            sign = "2";
                            name = name.trim();
                        } else {
                            sign = "1";
                            name = name.replaceAll("\\s", "");
                        }

                        if (sign.startsWith("1")) {
                            localNames += name + " ";
                        } else if (sign.startsWith("2")) {
                            latinNames += name + " ";
                        }
                    }
                } while (cur.moveToNext());
            }

            cur.close();

            // Both lists end with a trailing space, and the count is stored as text in the first
            // element.
            res = new String[]{String.valueOf(count), localNames, latinNames};
        }

        return res;
    }
}
