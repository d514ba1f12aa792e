/*
 * One warehouse table row, items still encoded, with the revision that save compares against.
 */
package com.fendario.warehouse.storage;

public final class StoredWarehouse {
    public final int level; public final String language; public final String items; public final long revision;
    public StoredWarehouse(int level, String language, String items, long revision) { this.level = level; this.language = language; this.items = items; this.revision = revision; }
}
