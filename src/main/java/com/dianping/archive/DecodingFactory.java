package com.dianping.archive;

/**
 * Makes the model for an archived object of the given type hash, and arrays of it. Every creator
 * form the models use is one of these.
 */
public interface DecodingFactory<T> {
    T createInstance(int type);

    T[] createArray(int size);
}
