// Stand-in for the app's OA server: reads its data file and the app's JSON fields, and writes its
// replies, through fastjson. Objects keep their key order; null values are written; a map or list
// met twice is written twice.
package oastub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;

public final class Json {
    public static Object parse(String text) {
        return JSON.parse(text, Feature.OrderedField);
    }

    public static String write(Object value) {
        return JSON.toJSONString(value, SerializerFeature.WriteMapNullValue,
                SerializerFeature.DisableCircularReferenceDetect);
    }
}
