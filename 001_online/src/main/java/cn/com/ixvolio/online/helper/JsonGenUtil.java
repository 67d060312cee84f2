/*
 * Serialises an object to a JSON string with Jackson. It writes through a generator into an
 * in-memory byte buffer as UTF-8, then decodes that buffer back into a String, and serialisation
 * failures surface as IOException.
 */
package cn.com.ixvolio.online.helper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.codehaus.jackson.JsonEncoding;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.map.ObjectMapper;

public class JsonGenUtil {

    public static String genJsonString(Object obj) throws IOException {
        ObjectMapper objectMapper = new ObjectMapper();
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        JsonGenerator jsonGenerator = objectMapper.getJsonFactory().createJsonGenerator(bout, JsonEncoding.UTF8);
        jsonGenerator.writeObject(obj);
        String jsonstring = bout.toString("UTF8");
        bout.close();
        return jsonstring;
    }

}
