/*
 * Holds one asset, identified only by its name string.
 */
package app.core

data class Asset(val assetName: String)
