package com.melvibex.app.models

import b4.EngagementMode

/** One entry of the engagement menu and the list it opens. */
class MenuItemModel(val title: String, val mode: EngagementMode)
