/*
 * A series row item that keeps only BaseModel's fields.
 */
package com.ixsalin.iptv.android.models;

public class SeriesModel extends BaseModel {
}
