package ie.velledex.data

/** English month names, January first, so month m (1–12) is MONTH_NAMES[m - 1]. */
val MONTH_NAMES = listOf(
    "January", "February", "March", "April", "May", "June",
    "July", "August", "September", "October", "November", "December",
)
