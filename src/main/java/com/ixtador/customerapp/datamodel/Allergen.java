/*
 * Holds an allergen only as a stored record id. The custom serialization for the disk cache writes
 * that one long and reads it back into the id.
 */
package com.ixtador.customerapp.datamodel;

import com.orm.SugarRecord;
import com.ixtador.disklrucache.Cacheable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class Allergen extends SugarRecord implements Cacheable {

    public Allergen() {}

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeLong(this.getId());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        setId(in.readLong());
    }
}
