package com.dianping.archive;

/**
 * The name the account models give their creator.
 */
public abstract class Decoder<T> extends ArchiveCreator<T> {
}
