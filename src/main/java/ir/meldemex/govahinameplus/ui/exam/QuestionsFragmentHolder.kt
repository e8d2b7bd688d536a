package ir.meldemex.govahinameplus.ui.exam

/**
 * Hands the questions screen to its dialog listeners.
 */
class QuestionsFragmentHolder(val fragment: QuestionsFragment)
