package com.ixsalin.iptv.android.models

import browse.ContentCategory

/** One row of the content page: its kind, its title and its items. */
class HomeContentGroup(
    val contentType: ContentCategory,
    val name: String,
    val items: List<BaseModel>,
    val position: Int = 0
)
