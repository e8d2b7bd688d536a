/*
 * Maps the top-level response, whose "slider" and "categories" arrays become MainPISliderJson and
 * MainPICategoryJson lists.
 */
package ir.meldemex.govahinameplus.model.jsonClasses

import com.google.gson.annotations.SerializedName

data class MainPIJson(
    @SerializedName("slider") val sliderList: List<MainPISliderJson>,
    @SerializedName("categories") val categoryList: List<MainPICategoryJson>
)
