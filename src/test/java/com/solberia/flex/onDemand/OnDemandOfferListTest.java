/*
 * Checks that OnDemandOfferList merges each answer into its stored offers by id, keeps the latest
 * copy of each offer, drops an offer on any cancel, and lists what is left newest first. It also
 * checks that an answer it cannot read gives false and changes nothing. setUp clears the list
 * because the list comes from getInstance, and a shared instance would otherwise keep entries from
 * an earlier test.
 */
package com.solberia.flex.onDemand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OnDemandOfferListTest {
    private OnDemandOfferList offers;

    @Before
    public void setUp() {
        offers = OnDemandOfferList.getInstance(RuntimeEnvironment.getApplication());
        offers.clear();
    }

    /**
     * The asserts compare text, not parsed JSON, so getData must write its entries with the same
     * key order and spacing as this builder.
     */
    private static String entry(int id, String type, String time) {
        return "{\"id\":" + id + ",\"type\":\"" + type + "\",\"time\":\"" + time + "\"}";
    }

    private static String answer(String... entries) {
        return "{\"data\":[" + String.join(",", entries) + "]}";
    }

    @Test
    public void offersMergeByIdAndSortNewestFirst() {
        assertTrue(offers.addData(answer(entry(1, "new", "09:00"), entry(2, "new", "11:00"))));
        // a later copy replaces the stored one, an earlier copy does not
        assertTrue(offers.addData(answer(entry(3, "new", "10:00"), entry(1, "new", "09:30"), entry(1, "new", "08:00"))));
        // The expected order is traced from both answers: id 2 at 11:00, id 3 at 10:00, then id 1
        // at 09:30. For id 1, 09:30 replaced 09:00, and 08:00 was ignored.
        assertEquals(answer(entry(2, "new", "11:00"), entry(3, "new", "10:00"), entry(1, "new", "09:30")),
                "{\"data\":" + offers.getData() + "}");

        // a cancel removes the offer whether it is newer or older than the stored one
        assertTrue(offers.addData(answer(entry(2, "cancel", "12:00"), entry(3, "cancel", "08:00"))));
        // Id 2 is cancelled at 12:00, later than its 11:00, and id 3 at 08:00, earlier than its
        // 10:00, so only id 1 is left.
        assertEquals("[" + entry(1, "new", "09:30") + "]", offers.getData());
    }

    @Test
    public void aMalformedAnswerLeavesTheListUnchanged() {
        offers.addData(answer(entry(1, "new", "09:00")));
        String before = offers.getData();
        // The four inputs cover text that is not JSON, a data field that is not an array, a
        // missing data field, and an entry without an id.
        for (String malformed : new String[]{"<html>", "{\"data\":5}", "{}", answer("{\"type\":\"new\"}")}) {
            assertFalse(malformed, offers.addData(malformed));
            assertEquals(malformed, before, offers.getData());
        }
    }
}
