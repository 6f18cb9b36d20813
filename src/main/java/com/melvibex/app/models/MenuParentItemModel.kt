package com.melvibex.app.models

/** A section of the engagement menu: its title and entries. */
class MenuParentItemModel {
    private var title: String? = null
    private val menus = ArrayList<MenuItemModel>()

    fun getTitle() = title
    fun setTitle(title: String?) {
        this.title = title
    }

    fun getMenus() = menus
}
