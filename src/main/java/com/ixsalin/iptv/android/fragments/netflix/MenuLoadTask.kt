package com.ixsalin.iptv.android.fragments.netflix

import browse.MenuType

import com.ixsalin.iptv.android.models.MenuModel

import tasks.BackgroundTask

/** Fills the given list with one menu per top navigation type and publishes it as the home menu row. */
class MenuLoadTask(
    private val menuList: ArrayList<MenuModel>,
    private val fragment: NetflixPreviewFragment
) :
    BackgroundTask<Void?, Void?>() {
    /**
     * The list is cleared first so that a repeated run does not append a second set. One menu per
     * MenuType is added, in declaration order.
     */
    override fun doInBackground(vararg args: Void?): Void? {
        menuList.clear()
        for (menuType in MenuType.values()) {
            val menu = MenuModel()
            menu.setName(menuType.type)
            menuList.add(menu)
        }
        return null
    }

    override fun onPostExecute(aVoid: Void?) {
        super.onPostExecute(aVoid)
        fragment.browserViewModel.setHomeMenus(menuList)
    }
}
