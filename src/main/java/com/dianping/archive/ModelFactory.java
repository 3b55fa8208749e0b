package com.dianping.archive;

/**
 * Another name the account models give their creator.
 */
public abstract class ModelFactory<T> extends ArchiveCreator<T> {
}
