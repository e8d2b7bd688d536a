package app.list

/* ===================== Data models ===================== */

data class RcAdaptor1SimpleTileCapsule(val id: Int, val title: String, val locked: Boolean = false)
