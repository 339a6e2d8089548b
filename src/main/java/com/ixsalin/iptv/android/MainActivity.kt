/*
 * The launch screen reads a connection from its Intent and hosts the preview fragment for it. It
 * then tells the activity-scoped content view model to select the HOME navigation entry.
 */
package com.ixsalin.iptv.android

import android.os.Bundle

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider

import app.content.ContentBrowserViewModel

import browse.MenuType
import browse.ViewModelProviderHelper

import com.ixsalin.iptv.android.fragments.netflix.NetflixPreviewFragment
import com.ixsalin.iptv.android.models.ConnectionInfoModel

/** The launcher: shows the content rows of the connection in its Intent, starting at HOME. */
class MainActivity : FragmentActivity() {
    companion object {
        const val EXTRA_CONNECTION = "connection"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation the fragment manager restores the fragment itself, so adding it again
        // here would stack a second copy.
        if (savedInstanceState == null) {
            // The Intent must carry a ConnectionInfoModel under EXTRA_CONNECTION, or the !!
            // throws.
            val connection = intent.getParcelableExtra<ConnectionInfoModel>(EXTRA_CONNECTION)!!
            supportFragmentManager.beginTransaction()
                .add(android.R.id.content, NetflixPreviewFragment.newInstance(connection, ""))
                .commit()
        }
        // This runs on every creation, recreation included, so HOME is selected again each time
        // the activity is rebuilt.
        ViewModelProvider(this, ViewModelProviderHelper.getFactory(this))
            .get(ContentBrowserViewModel::class.java)
            .selectNavItem(MenuType.HOME)
    }
}
