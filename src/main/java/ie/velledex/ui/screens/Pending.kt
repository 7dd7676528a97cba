/*
 * Two-valued marker: NONE or CAMERA, with no other pending state possible.
 */
package ie.velledex.ui.screens

internal enum class Pending { NONE, CAMERA }
