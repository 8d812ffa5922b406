/*
 * Gson deserializer that reads each JSON date element as a long count of epoch milliseconds and
 * wraps it in a Date, so dates must arrive as millisecond numbers.
 */
package com.zalvotra.transaction.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;
import java.util.Date;

/**
 * Gson 自定义类型数据处理类--用 JsonDeserializer 对Date类进行反序列化
 */

class UtilDateDeserialization implements JsonDeserializer<Date> {

    @Override
    public Date deserialize(JsonElement json, Type typeOfT,
                            JsonDeserializationContext context) {
        return new Date(json.getAsLong()); // 代表了一个1970年1月1日（UTC/GMT）以来的毫秒数
    }

}
