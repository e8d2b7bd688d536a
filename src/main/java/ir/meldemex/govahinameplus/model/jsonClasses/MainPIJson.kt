package ir.meldemex.govahinameplus.model.jsonClasses

import q5.b_2

/**
 * The property names sliderList and categoryList differ from their annotation strings.
 */
data class MainPIJson(
    @b_2("slider") val sliderList: List<MainPISliderJson>,
    @b_2("categories") val categoryList: List<MainPICategoryJson>
)
