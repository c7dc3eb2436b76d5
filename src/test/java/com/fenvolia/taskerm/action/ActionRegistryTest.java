/*
 * Walks the compiled class folder for every concrete ActionBase subclass and checks that
 * ActionRegistry lists exactly those classes. Each must also be found again under its own code, so
 * a class left out of the registry, or one sharing another's code, fails here.
 */
package com.fenvolia.taskerm.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActionRegistryTest {
    /** The compiled app classes: the class path folder holding ActionBase. */
    private static Path classesDir() {
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            if (new File(entry, "com/fenvolia/taskerm/action/ActionBase.class").isFile()) {
                return new File(entry).toPath();
            }
        }
        // Null when no class path entry holds ActionBase; the test asserts against this.
        return null;
    }

    @Test
    public void registryHoldsEveryActionClassUnderItsOwnCode() throws Exception {
        Path root = classesDir();
        assertNotNull(root);
        Set<String> found = new TreeSet<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                String name = root.relativize(file).toString();
                if (!name.endsWith(".class")) {
                    continue;
                }
                // The relative path minus ".class" (six characters), with separators turned into
                // dots, is the class name; nested classes keep their $. Passing false skips static
                // initialisers.
                Class<?> type = Class.forName(name.substring(0, name.length() - 6).replace(File.separatorChar, '.'), false, ActionBase.class.getClassLoader());
                if (ActionBase.class.isAssignableFrom(type) && !Modifier.isAbstract(type.getModifiers())) {
                    found.add(type.getName());
                }
            }
        }
        Set<String> registered = new TreeSet<>();
        AllActions all = ActionRegistry.getAllActions();
        for (ActionBase<?, ?, ?> action : all.getAllActions()) {
            registered.add(action.getClass().getName());
            assertEquals(action.getClass().getName(), action, all.getActionByCode(action.getCode()));
        }
        // Sorted sets, so a failure shows both lists in the same order, and duplicates count once.
        assertEquals(found, registered);
    }
}
