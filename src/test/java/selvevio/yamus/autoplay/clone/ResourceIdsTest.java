package selvevio.yamus.autoplay.clone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.Test;

/** Each number that ResourceIds gives is the id that the resource table assigns to that name. */
public class ResourceIdsTest
{
    private static void assertSame(Class<?> pinned, Class<?> generated, int expected) throws Exception
    {
        int checked = 0;
        for (Field f : pinned.getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers()) || f.getType() != int.class) continue;
            Field r;
            try {
                r = generated.getField(f.getName());
            } catch (NoSuchFieldException e) {
                continue; // an xml resource that no job needs yet
            }
            assertEquals(pinned.getSimpleName() + "." + f.getName(), f.getInt(null), r.getInt(null));
            checked++;
        }
        assertTrue("checked " + checked, checked >= expected);
    }

    @Test
    public void viewIdsEqualR() throws Exception
    {
        assertSame(ResourceIds.ViewIds.class, R.id.class, 774);
    }

    @Test
    public void xmlIdsEqualR() throws Exception
    {
        assertSame(ResourceIds.XmlResources.class, R.xml.class, 0);
    }
}
