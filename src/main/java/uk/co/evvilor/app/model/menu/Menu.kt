package uk.co.evvilor.app.model.menu

/**
 * Menu data class representing menu item
 */

data class Menu(
    val menuText: String,
    val menuImage: Int,
    val isMainMenu: Boolean,
    val hasChild: Boolean,
    var isExpended: Boolean,
    val parentIndex: Int,
    val mainNavigation: String,
    val subNavigation: Int
)
