/*
 * Checks that GrowableArray grows to fit the index set: from 2, index 2 gives size 4 and index 9
 * gives 10; items stay, and unset or too large indexes read null.
 */
package app.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class GrowableArrayTest {

    @Test
    public void growsAndKeepsItems() {
        GrowableArray array = new GrowableArray(2);
        array.set(0, "a");
        array.set(2, "c");
        assertEquals(4, array.size());
        array.set(9, "j");
        assertEquals(10, array.size());
        assertEquals("a", array.get(0));
        assertNull(array.get(1));
        assertEquals("c", array.get(2));
        assertEquals("j", array.get(9));
        assertNull(array.get(40));
    }
}
