/*
 * An empty type declaring no fields, constructors or methods.
 */
package com.ixsalin.iptv.android.models.mode_code;

public class Show {
}
