/*
 * Tests how ConstantsEntry values sort and compare, built from a name, a type, a value and a
 * fourth argument.
 */
package sybetro.project.constants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

public class ConstantsEntryTest {

    @Test
    public void basicTypesSortBeforeDataTypesInTableOrder() {
        // Motor is a data type and WORD and BIT are basic types, so "motor" sorts last.
        List<ConstantsEntry> entries = Arrays.asList(new ConstantsEntry("motor", "Motor", "1,2", ""),
                new ConstantsEntry("b", "WORD", "2", ""), new ConstantsEntry("a", "BIT", "1", ""));
        List<String> names = entries.stream().sorted().map(ConstantsEntry::getName).collect(Collectors.toList());
        // The result b, a shows that the basic types are not ordered by name, since "b" (WORD)
        // comes before "a" (BIT).
        assertEquals(Arrays.asList("b", "a", "motor"), names);
    }

    @Test
    public void equalityIgnoresTheLibraryAndTakesNullForEmpty() {
        // The entry built with null as its last argument and tagged with library lib1 must equal,
        // and hash like, one built with "" and no library. A different value ("2") still makes the
        // two entries unequal.
        ConstantsEntry read = new ConstantsEntry("a", "WORD", "1", null);
        read.setLib("lib1");
        assertEquals(new ConstantsEntry("a", "WORD", "1", ""), read);
        assertEquals(new ConstantsEntry("a", "WORD", "1", "").hashCode(), read.hashCode());
        assertNotEquals(new ConstantsEntry("a", "WORD", "2", ""), read);
    }
}
