/*
 * Turns a whole List into a Base64 string with Java object serialization, and back again. A list
 * the isEmpty check rejects becomes null, and a null or empty string reads back as null.
 */
package app.serial;

import android.text.TextUtils;
import android.util.Base64;

import com.velnorel.common.utils.CollectionUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

/**
 * Desc: 序列化List
 */
public class ListSerializer {
    public static String serialize(List list) throws IOException {
        if(CollectionUtils.isEmpty(list)) {
            return null;
        }

        // 序列化
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Every element must be Serializable, or writeObject throws and the IOException reaches
        // the caller.
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        oos.writeObject(list);
        // Base64.DEFAULT output includes line breaks, and deserialize decodes with the same flag.
        String listString = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
        oos.close();
        return listString;
    }

    public static List deserialize(String listString) throws IOException, ClassNotFoundException {
        if(TextUtils.isEmpty(listString)) {
            return null;
        }

        // 反序列化
        byte[] base64Bytes = Base64.decode(listString.getBytes(), Base64.DEFAULT);
        ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
        ObjectInputStream ois = new ObjectInputStream(bais);
        // Throws ClassCastException if the stored object is not a List.
        List list =  (List) ois.readObject();
        ois.close();
        return list;
    }
}
