/*
 * A movie row item that keeps only BaseModel's fields.
 */
package com.ixsalin.iptv.android.models;

public class VodModel extends BaseModel {
}
