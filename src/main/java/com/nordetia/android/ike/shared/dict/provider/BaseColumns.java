package com.nordetia.android.ike.shared.dict.provider;

/**
 * Basic column names for content providers, mirroring
 * <code>android.provider.BaseColumns</code>.
 * 
 */
public interface BaseColumns {

    /**
     * The unique ID for a row.
     * <P>Type: INTEGER (long)</P>
     */
    public static final String _ID = "_id";

    /**
     * The count of rows in a directory.
     * <P>Type: INTEGER</P>
     */
    public static final String _COUNT = "_count";
}
