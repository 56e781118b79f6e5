/*
 * Checks that an array type with dimensions 2 and 3 lists its members and prints its declaration.
 */
package sybetro.project.datatypes.arrays;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ArrayTest {

    @Test
    public void membersComeInStorageOrderAndTheDeclarationListsEachDimension() {
        Array array = new Array();
        array.setName("Table");
        array.setType("WORD");
        array.getDimensions().addAll(Arrays.asList(2, 3));
        // Six index lists come out in row-major order with the last index running fastest:
        // position 2 is [0, 2] and position 3 wraps to [1, 0].
        List<List<Integer>> members = Array.getArrayMembers(array);
        assertEquals(6, members.size());
        assertEquals(Arrays.asList(0, 2), members.get(2));
        assertEquals(Arrays.asList(1, 0), members.get(3));
        // Each dimension gets its own bracket pair after the name, ending with a newline.
        assertEquals("typedef WORD Table[2][3];\n", array.toString());
    }
}
