/*
 * Stand-in for the maker's bundle download SDK (outside code that no registry serves): how a
 * bundle is fetched; force fetches it even when one of that name is stored.
 */
package com.sankuai.meituan.bundle.service;

public class BundleOptions {
    public boolean force;
}
