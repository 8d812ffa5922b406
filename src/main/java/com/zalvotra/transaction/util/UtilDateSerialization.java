/*
 * Package-private Gson serializer that writes a Date as a JSON number of milliseconds since the
 * epoch instead of a formatted date string. For example, new Date(0) becomes 0, and a date one
 * second later becomes 1000.
 */
package com.zalvotra.transaction.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Date;

/**
 * Gson 自定义类型数据处理类--用 JsonSerializer 对Date类进行序列化
 */

class UtilDateSerialization implements JsonSerializer<Date> {

    @Override
    public JsonElement serialize(Date src, Type typeOfSrc,
                                 JsonSerializationContext context) {
        return new JsonPrimitive(src.getTime()); // 1970年1月1日（UTC/GMT）以来的毫秒数
    }

}
