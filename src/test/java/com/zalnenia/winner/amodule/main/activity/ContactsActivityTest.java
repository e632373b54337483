/*
 * Registers PhoneContacts as the provider for ContactsContract.AUTHORITY and fills it with four
 * phone rows before each test, so ContactsActivity reads these rows as the device's contacts. The
 * tests select rows and press the right toolbar button, then check the records the backend now
 * holds: customers for agent 1001, or talents when the screen is given the talent-import address.
 * names and row read only the RecyclerView's attached children; the h1500dp qualifier gives the
 * list enough height for every row to be attached.
 */
package com.zalnenia.winner.amodule.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.yinglan.alphatabs.AlphaTabsIndicator;
import com.zalnenia.winner.AppTestSupport;
import com.zalnenia.winner.R;
import com.zalnenia.winner.amodule.main.fragment.CustomFragmentV2;
import com.zalnenia.winner.consts.HttpUrl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** J18: importing the phone's contacts as customers. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1500dp")
public class ContactsActivityTest extends AppTestSupport {

    /** The phone's contacts provider: one row per number, as Phone.CONTENT_URI serves them. */
    public static class PhoneContacts extends ContentProvider {
        /**
         * Each row maps a column name to its value; rows are kept in the order they were added.
         */
        final List<Map<String, Object>> phones = new ArrayList<>();

        /**
         * Adds one row per phone number, so a contact with two numbers is added twice under the
         * same contactId. PHOTO_ID is always 0.
         */
        void add(long contactId, String name, String number) {
            Map<String, Object> row = new TreeMap<>();
            row.put(Phone.CONTACT_ID, contactId);
            row.put(Phone.NUMBER, number);
            row.put(Phone.DISPLAY_NAME, name);
            row.put(Phone.PHOTO_ID, 0);
            phones.add(row);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Map<String, Object> row : phones) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    values[i] = row.get(projection[i]);
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private PhoneContacts contacts;

    @Before
    public void fillContacts() {
        // The provider instance is kept so that a test can add more rows before it builds the
        // screen.
        contacts = Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        // The numbers are written in different formats. Contact 3 has two numbers, and the import
        // below keeps only 13900003333 for it.
        contacts.add(1, "张三", "+86 138-0000-1111");
        contacts.add(2, "Alice", "139 0000 2222");
        contacts.add(3, "李四", "13900003333");
        contacts.add(3, "李四", "13900004444");
    }

    @Test
    public void importsTheChosenContactsAsCustomers() {
        MainActivity main = loginAs("1001", "pass1001");
        ((AlphaTabsIndicator) main.findViewById(R.id.main_bottom)).getTabView(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View tab = main.getSupportFragmentManager().findFragmentByTag(CustomFragmentV2.class.getCanonicalName() + 1).getView();
        tab.findViewById(R.id.tv_customer_import).performClick();
        ContactsActivity screen = open(nextStarted(main));
        // Four provider rows become three names, one per contact, and they are not shown in the
        // order they were added.
        waitUntil(() -> names(screen).equals(List.of("Alice", "李四", "张三")));

        screen.findViewById(R.id.tv_select_all).performClick();
        screen.findViewById(R.id.toolbar_btn_right).performClick();
        waitUntil(screen::isFinishing);
        // Agent 1001's five existing customers are listed first, followed by the three imports.
        // Numbers are reduced to plain digits: "+86 138-0000-1111" becomes 13800001111 and "139
        // 0000 2222" becomes 13900002222.
        assertEquals(List.of("张伟 13900000001", "李娜 13900000002", "王芳 13900000003", "刘洋 13900000004", "陈静 13900000005",
                "Alice 13900002222", "李四 13900003333", "张三 13800001111"), customersOf("1001"));
        // "android:switcher:" plus the pager id and position is the tag FragmentPagerAdapter gives
        // its pages, so this finds page 0's list.
        RecyclerView open = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":0")
                .getView().findViewById(R.id.recyclerView);
        waitUntil(() -> open.getAdapter().getItemCount() == 6);
    }

    @Test
    public void importedContactsAreMarkedAndSelectAllSkipsThem() {
        loginAs("1001", "pass1001");
        ContactsActivity first = screen(null).get();
        first.onLetterChanged("Q", 16, 300f);
        waitUntil(() -> names(first).size() == 3);
        first.onLetterChanged("Q", 16, 300f);
        // Only contact 3 is selected and imported from this first screen.
        row(first, "李四").findViewById(R.id.checkbox).performClick();
        first.findViewById(R.id.toolbar_btn_right).performClick();
        waitUntil(first::isFinishing);

        ContactsActivity again = screen(null).get();
        // On a second opening, the imported contact shows tv_added and its checkbox is hidden.
        waitUntil(() -> names(again).size() == 3 && row(again, "李四").findViewById(R.id.tv_added).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, row(again, "李四").findViewById(R.id.checkbox).getVisibility());
        // Select all checks the two contacts not yet imported and leaves contact 3 unchecked.
        again.findViewById(R.id.tv_select_all).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((CheckBox) row(again, "Alice").findViewById(R.id.checkbox)).isChecked());
        assertTrue(((CheckBox) row(again, "张三").findViewById(R.id.checkbox)).isChecked());
        assertFalse(((CheckBox) row(again, "李四").findViewById(R.id.checkbox)).isChecked());
    }

    @Test
    public void contactsUnderOneSignKeepTheirOrderAtTheEnd() {
        // Two names starting with "#" are added in this order. The list places them after the
        // lettered names, still in the order they were added.
        contacts.add(4, "#甲", "13900005555");
        contacts.add(5, "#乙", "13900006666");
        loginAs("1001", "pass1001");
        ContactsActivity screen = screen(null).get();
        waitUntil(() -> names(screen).size() == 5);
        assertEquals(List.of("Alice", "李四", "张三", "#甲", "#乙"), names(screen));
    }

    @Test
    public void talentImportKeepsItsAddressWhenTheScreenIsRecreated() {
        loginAs("1001", "pass1001");
        // The talent-import address is passed as the url extra, and recreate() checks that the
        // rebuilt screen still uses it. The selected contact then reaches backend.learn.talents,
        // not the agent's customers.
        ActivityController<ContactsActivity> controller = screen(HttpUrl.URL_TALENT_IMPORT_CONTACT);
        controller.recreate();
        ContactsActivity screen = controller.get();
        waitUntil(() -> names(screen).size() == 3);
        row(screen, "Alice").findViewById(R.id.checkbox).performClick();
        screen.findViewById(R.id.toolbar_btn_right).performClick();
        waitUntil(screen::isFinishing);
        assertTrue(backend.learn.talents.stream().anyMatch(t -> "13900002222".equals(t.get("mobile").getAsString())));
        assertFalse(customersOf("1001").contains("Alice 13900002222"));
    }

    /** The contacts screen as the JS bridge or the talents screen start it, with their address. */
    private ActivityController<ContactsActivity> screen(String url) {
        // With no url extra, the screen uses its own default address, which the tests above show
        // imports contacts as customers.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactsActivity.class);
        if (url != null) {
            intent.putExtra("url", url);
        }
        return Robolectric.buildActivity(ContactsActivity.class, intent).setup();
    }

    private List<String> customersOf(String agent) {
        List<String> found = new ArrayList<>();
        // Keeps only the given agent's customers, each formatted as "name mobile", in the
        // backend's order.
        for (JsonObject customer : backend.customer.customers) {
            if (agent.equals(customer.get("agent_code").getAsString())) {
                found.add(customer.get("name").getAsString() + " " + customer.get("mobile").getAsString());
            }
        }
        return found;
    }

    private static List<String> names(ContactsActivity screen) {
        // Reads only the rows currently attached to the RecyclerView, in display order.
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }

    private static View row(ContactsActivity screen, String name) {
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.contentEquals(((TextView) list.getChildAt(i).findViewById(R.id.tv_name)).getText())) {
                return list.getChildAt(i);
            }
        }
        // Failing with the missing name makes the failed test show which row was absent.
        throw new AssertionError("no row " + name);
    }
}
