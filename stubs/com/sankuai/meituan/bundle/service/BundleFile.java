/*
 * Stand-in for the maker's bundle download SDK (outside code that no registry serves): a bundle
 * archive, by its address or stored name, with its MD5 and size when known.
 */
package com.sankuai.meituan.bundle.service;

public class BundleFile {
    public String url;
    public String hash;
    public long size;
}
