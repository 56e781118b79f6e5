/*
 * Saves two project objects with Writer to an XML file in a temporary folder and reads them back
 * with Reader. The read copy must equal the original, keep empty strings as empty strings, and
 * keep list sizes, names and plain fields.
 */
package core.persist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import sybetro.project.bacnet.AnalogInput;
import sybetro.project.bacnet.BACnetObjects;
import sybetro.project.users.User;
import sybetro.project.users.UserGroup;
import sybetro.project.users.Users;

public class WriterReaderTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void usersWithAnEmptyPasswordComeBackEqual() throws Exception {
        Users users = new Users();
        User user = new User("operator", "");
        user.getGroups().set(1, Boolean.TRUE);
        users.getUsers().add(user);
        users.getGroups().add(new UserGroup("Admin"));
        File file = new File(dir.getRoot(), "users.xml");
        Writer.writeObjectToFile(users, file);

        Users read = (Users) Reader.readObjectFromFile(Users.class, file);
        assertEquals(user, read.getUsers().get(0));
        // The empty password must be read back as the empty string, not as null.
        assertEquals("", read.getUsers().get(0).getPassword());
        assertEquals(32, read.getUsers().get(0).getGroups().size());
        assertEquals("Admin", read.getGroups().get(0).getName());
    }

    @Test
    public void bacnetObjectsKeepEmptyFieldsAndTheDeviceId() throws Exception {
        BACnetObjects objects = new BACnetObjects();
        objects.setDeviceId(4194303);
        AnalogInput input = new AnalogInput();
        input.setName("T1");
        input.setAddress("MW12");
        input.setComment("");
        objects.getAnalogInputs().add(input);
        File file = new File(dir.getRoot(), "bacnet.xml");
        Writer.writeObjectToFile(objects, file);

        BACnetObjects read = (BACnetObjects) Reader.readObjectFromFile(BACnetObjects.class, file);
        assertEquals(4194303, read.getDeviceId());
        assertEquals(input, read.getAnalogInputs().get(0));
        assertEquals("", read.getAnalogInputs().get(0).getComment());
        // The read object must have no project set.
        assertNull(read.project);
    }
}
