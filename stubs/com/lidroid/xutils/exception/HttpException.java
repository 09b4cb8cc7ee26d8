/* Stand-in for xUtils 2 (not served by any registry): the members that UpDateControl calls. */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
    public HttpException(String message) {
        super(message);
    }
}
