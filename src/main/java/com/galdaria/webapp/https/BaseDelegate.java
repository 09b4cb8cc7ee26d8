package com.galdaria.webapp.https;

import com.squareup.okhttp.Request;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class BaseDelegate {

    /**
     * The reply is parsed into the type argument that the subclass gives.
     */
    public static abstract class ResultCallback<T> {

        /**
         * Read from the subclass's generic superclass, so the callback must be a subclass with a
         * concrete type argument: new ResultCallback<InitDataMode>() {} parses into InitDataMode.
         */
        final Type mType = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];

        public abstract void onError(Request request, Object parseName, Exception e);

        public abstract void onResponse(T response, Object parseName);
    }
}
