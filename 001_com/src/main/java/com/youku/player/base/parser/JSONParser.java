/*
 * Parses a JSON string with fastjson into an instance of the class given to the constructor, and
 * returns null when either the input string or that class is null.
 */
package com.youku.player.base.parser;

import com.alibaba.fastjson.JSON;

import org.json.JSONException;

public class JSONParser<T> implements Parser<T> {
    
    private Class<?> clzz;
    
    public JSONParser(Class<?> clzz) {
        this.clzz = clzz;
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public T parse(String json) throws JSONException {
        T targetObject = null;
        if(json==null){
            return targetObject;
        }
        if(clzz==null){
            return targetObject;
        }
        targetObject=(T) JSON.parseObject(json, clzz);
        return targetObject;
    }

}
