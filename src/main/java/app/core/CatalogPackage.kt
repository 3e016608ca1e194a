package app.core

/**
 * Data classes for the package system
 */

data class CatalogPackage(
    val id: String,
    val name: String,
    val description: String,
    val logoUrl: String,
    val isActive: Boolean,
    val sortOrder: Int
)
