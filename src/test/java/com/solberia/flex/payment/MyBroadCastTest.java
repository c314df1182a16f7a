/*
 * Checks that MyBroadCast calls the listener given to setOnResponse once for each intent it
 * receives. A result with an RRN becomes a Response that carries the RRN and the card number, and
 * a result without an RRN or a timeout becomes null.
 */
package com.solberia.flex.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyBroadCastTest {

    @Test
    public void aResultWithItsRrnIsHandedOnAndOneWithoutItOrATimeoutAsNull() {
        MyBroadCast receiver = new MyBroadCast();
        List<Response> responses = new ArrayList<>();
        receiver.setOnResponse(responses::add);
        receiver.onReceive(RuntimeEnvironment.getApplication(), new Intent()
                .putExtra("ResponseCode", "00").putExtra("RRN", "604212").putExtra("CardNumber", "6037-****-1234"));
        // A response code alone is not enough, so this result with code 51 and no RRN is passed on
        // as null.
        receiver.onReceive(RuntimeEnvironment.getApplication(), new Intent().putExtra("ResponseCode", "51"));
        receiver.onReceive(RuntimeEnvironment.getApplication(), new Intent().putExtra("TimeOut", "true"));

        // All three intents reach the listener, including the two null ones, so none is dropped.
        assertEquals(3, responses.size());
        assertEquals("604212", responses.get(0)._RRN);
        assertEquals("6037-****-1234", responses.get(0).CN);
        assertNull(responses.get(1));
        assertNull(responses.get(2));
    }
}
