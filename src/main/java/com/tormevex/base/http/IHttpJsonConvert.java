package com.tormevex.base.http;

/**
 * 把服务器返回的文本转成调用者要的对象；返回 null 时请求算作失败（onFail "result is null"）。
 */
public interface IHttpJsonConvert {
    Object convert(String body);
}
