package app.list

/* ===================== Data models ===================== */

data class RcAdaptorInfoCategoryCapsule(val id: Int, val image: ImageSource?, val content: String)
