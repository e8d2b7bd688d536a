/*
 * SignsListFragmentArgs is ContentArgs, so the signs list reads just a title.
 */
package ui.trafficSigns.viewmodel

typealias SignsListFragmentArgs = ui.exam.base.ContentArgs
