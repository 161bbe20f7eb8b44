package com.alvero.youmonitor.repository2;

import java.io.IOException;

/**
 * Like Consumer, except that accept may throw IOException.
 */
public interface ThrowingConsumer<T> {

    /**
     * Performs this operation on the given argument.
     *
     * @param t the input argument
     */
    void accept(T t) throws IOException;
}
