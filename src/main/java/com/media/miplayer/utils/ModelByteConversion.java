/*
 * Turns a StationModel into a byte array and back using Java object serialization. Each method
 * returns null when the stream throws an IOException, so callers must check the result.
 */
package com.media.miplayer.utils;

import com.media.miplayer.models.StationModel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ModelByteConversion {
    // Convert model to byte array
    public byte[] getModelAsByteArray(StationModel model) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream out = null;

        try {
            out = new ObjectOutputStream(bos);
            out.writeObject(model);
            // The flush pushes ObjectOutputStream's buffered data into bos before the bytes are
            // copied.
            out.flush();
            return bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // Closing a ByteArrayOutputStream has no effect; the returned array has already
                // been copied.
                bos.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    // Convert byte array to model

    public StationModel getModelFromByteArray(byte[] bytes) {
        ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
        ObjectInput in = null;
        try {
            in = new ObjectInputStream(bis);
            Object obj = in.readObject();
            // The cast is not inside any catch, so bytes holding another class throw
            // ClassCastException to the caller.
            return (StationModel) obj;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

}
