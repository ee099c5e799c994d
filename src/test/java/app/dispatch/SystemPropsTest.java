/*
 * Checks SystemProps reads of a system property. An unset property gives the default, and a set
 * one is read as int, long, string or boolean. A value out of bounds or not a number throws
 * IllegalStateException. The property is cleared after each test, so no value leaks into the next.
 */
package app.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class SystemPropsTest {
    private static final String NAME = "app.dispatch.test.prop";

    @After
    public void clear() {
        System.clearProperty(NAME);
    }

    @Test
    public void readsPropertyWithDefaultAndBounds() {
        assertEquals(7, SystemProps.systemProp(NAME, 7, 1, 10));
        assertTrue(SystemProps.systemProp(NAME, true));

        System.setProperty(NAME, "9");
        assertEquals(9, SystemProps.systemProp(NAME, 7, 1, 10));
        assertEquals(9L, SystemProps.systemProp(NAME, 7L, 1L, 10L));
        assertEquals("9", SystemProps.systemProp(NAME));
        // The text "9" does not read as true, so the boolean read gives false.
        assertFalse(SystemProps.systemProp(NAME, true));

        // 9 is above the maximum 8.
        assertThrows(IllegalStateException.class, () -> SystemProps.systemProp(NAME, 7, 1, 8));
        System.setProperty(NAME, "nine");
        assertThrows(IllegalStateException.class, () -> SystemProps.systemProp(NAME, 7L, 1L, 10L));
    }

    @Test
    public void maskWidensLeftOutBounds() {
        System.setProperty(NAME, "1000");
        // Bit 8 stands for a left-out maximum; without it 1000 is out of range.
        assertEquals(1000, SystemProps.systemProp$default(NAME, 7, 1, 10, 8, null));
        // Mask 4 leaves out only the minimum, so the maximum 10 still holds and 1000 fails.
        assertThrows(IllegalStateException.class, () -> SystemProps.systemProp$default(NAME, 7L, 1L, 10L, 4, null));
        System.setProperty(NAME, "0");
        // Bit 4 stands for a left-out minimum, which is 1.
        assertThrows(IllegalStateException.class, () -> SystemProps.systemProp$default(NAME, 7, 0, 10, 4, null));
    }
}
