/*
 * A live channel row item that keeps only BaseModel's fields.
 */
package com.ixsalin.iptv.android.models;

public class LiveChannelModel extends BaseModel {
}
