/*
 * The two calls mirror each other: a file written by serialization is read back by
 * deSerialization, and the caller casts the result to the model's class.
 */
package cn.garretix.sightplus.general.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Keeps a response model in a cache file (Java serialization) and reads it back.
 */
public class CacheProviders {

    public static void serialization(File file, Serializable model) throws IOException {
        // try-with-resources closes the stream even when writing fails; an existing file is
        // overwritten.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(model);
        }
    }

    public static Object deSerialization(File file) throws IOException, ClassNotFoundException {
        // Throws ClassNotFoundException when the file holds a class the app no longer has, and
        // IOException for a missing or damaged file.
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        }
    }
}
