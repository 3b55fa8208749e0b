package com.dianping.archive;

/**
 * A model that reads its members from an archive.
 */
public interface Archivable {
    void decode(ArchiveReader reader) throws ArchiveException;
}
