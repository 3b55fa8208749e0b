package com.dianping.archive;

/**
 * A DecodingFactory that may be written in either form, create/newArray or
 * createInstance/createArray: each pair calls the other, so a model overrides one of them.
 */
public abstract class ArchiveCreator<T> implements DecodingFactory<T> {
    public T create(int type) {
        return createInstance(type);
    }

    public T[] newArray(int size) {
        return createArray(size);
    }

    @Override
    public T createInstance(int type) {
        return create(type);
    }

    @Override
    public T[] createArray(int size) {
        return newArray(size);
    }
}
