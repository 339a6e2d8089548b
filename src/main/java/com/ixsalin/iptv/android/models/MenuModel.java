/*
 * A navigation menu entry that keeps only BaseModel's fields.
 */
package com.ixsalin.iptv.android.models;

public class MenuModel extends BaseModel {
}
