package app.list

/* The names the screens use for the list models. */
typealias TileItem = RcAdaptor1SimpleTileCapsule
typealias TitleIconItem = RcAdaptor2TitleIconCapsule
typealias BookmarkItem = RcAdaptor3TitleBigPicCapsule
typealias CategoryCapsule = RcAdaptorInfoCategoryCapsule
typealias ExpandableItem = RcAdaptor6ExpandableCapsule
